/*
 * Builds the plain deploy-workload request by loading its template and replacing named slots. The
 * slots take the appliance OID, the target OID, the workload name and the customization
 * properties. The public setters can also be called on an instance made with the no-argument
 * constructor to fill single slots before toJSONString renders the body.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.io.Replacement;

/**
 * Plain deploy request. Unlike the 242 variant, it has no priority or remote restart slots.
 */
public class DeployWorkloadRequestJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "deployWorkloadRequest.json";
	private final static String VA_OID = "VA_OID";
	private final static String TARGET_OID = "TARGET_OID";
	private final static String VA_PROPERTIES = "CUSTOMIZATION_PROPERTIES";
	private final static String WORKLOAD_NAME = "WORKLOAD_NAME";

	public DeployWorkloadRequestJSON()
	{
		super(REQUEST_FILE, DeployWorkloadRequestJSON.class);
	}
	
	/**
	 * Fills the workload name, the appliance OID, the target OID and the customization properties
	 * into deployWorkloadRequest.json.
	 */
	public DeployWorkloadRequestJSON(String vaOID, String targetOID, String workloadName, MultivaluedProperties customizationProps)
	{
		this();
		setWorkloadName(workloadName);
		setVirtualApplianceOID(vaOID);
		setTargetOID(targetOID);
		// Customizations go through addPropertiesReplacement, which takes a properties set, while
		// the three slots above take single strings.
		addPropertiesReplacement(VA_PROPERTIES, customizationProps);
	}
	
	/**
	 * Each setter returns the boolean that the base class reports for addReplacement.
	 */
	public boolean setWorkloadName(String name)
	{
		return addReplacement(new Replacement(WORKLOAD_NAME, name));
	}
	
	public boolean setVirtualApplianceOID(String oid)
	{
		return addReplacement(new Replacement(VA_OID, oid));
	}
	
	public boolean setTargetOID(String oid)
	{
		return addReplacement(new Replacement(TARGET_OID, oid));
	}
	
	/**
	 * Only delegates; rendering happens in the base class once the slots are set.
	 */
	public String toJSONString()
	{
		return super.toJSONString();
	}
}
