/*
 * Builds the 2.4.2 deploy request from its template. Besides the name, the OIDs and the
 * customization properties, it fills two optional slots, priority and remote restart. These hold
 * raw JSON member text, and each becomes an empty string when its value is null, so those members
 * are left out of the body.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.io.Replacement;

public class DeployWorkload242RequestJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "deployWorkload242Request.json";
	private final static String VA_OID = "VA_OID";
	private final static String TARGET_OID = "TARGET_OID";
	private final static String VA_PROPERTIES = "CUSTOMIZATION_PROPERTIES";
	private final static String WORKLOAD_PRIORITY = "WORKLOAD_PRIORITY";
	private final static String WORKLOAD_NAME = "WORKLOAD_NAME";
	private final static String WORKLOAD_REMOTERESTART = "WORKLOAD_REMOTERESTART";
	public DeployWorkload242RequestJSON()
	{
		super(REQUEST_FILE, DeployWorkload242RequestJSON.class);
	}
	
	public DeployWorkload242RequestJSON(String vaOID, String targetOID, 
			String workloadName,String priority, MultivaluedProperties customizationProps, String remoteRestart)
	{
		this();
		setWorkloadName(workloadName);
		setVirtualApplianceOID(vaOID);
		setTargetOID(targetOID);
		setPriority(priority);
		setRemoteRestart(remoteRestart);
		addPropertiesReplacement(VA_PROPERTIES, customizationProps);
	}
	
	public boolean setWorkloadName(String name)
	{
		return addReplacement(new Replacement(WORKLOAD_NAME, name));
	}
	
	/**
	 * A non-null value such as "5" yields "priority": "5","approvalRequired":
	 * "false","liveVirtualServerRelocation": "true", with every member quoted and a trailing
	 * comma. The template therefore has to place the slot before another member. A null value
	 * leaves all three members out.
	 */
	public boolean setPriority(String priority)
	{
		StringBuilder buffer = new StringBuilder();
		if(priority != null){
			buffer.append("\"");
			buffer.append("priority");
			buffer.append("\"");
			buffer.append(": ");
			buffer.append("\"");
			buffer.append(priority);
			buffer.append("\"");
			buffer.append(",");
			buffer.append("\"");	
			buffer.append("approvalRequired");
			buffer.append("\"");	
			buffer.append(": ");
			buffer.append("\"");
			buffer.append("false");
			buffer.append("\"");
			buffer.append(",");	
			buffer.append("\"");	
			buffer.append("liveVirtualServerRelocation");
			buffer.append("\"");	
			buffer.append(": ");
			buffer.append("\"");
			buffer.append("true");
			buffer.append("\"");	
			buffer.append(",");	
		}
		
		
		return addReplacement(new Replacement(WORKLOAD_PRIORITY, buffer.toString()));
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
	 * "yes" yields "remoteRestart": "yes", with a trailing comma, like the priority slot; null
	 * yields an empty replacement and no member.
	 */
	public boolean setRemoteRestart(String remoteRestart){
		StringBuilder rr = new StringBuilder();
		if(remoteRestart != null){
			rr.append("\"remoteRestart\": " + "\"" + remoteRestart + "\"" + ",");
		}
		
		return addReplacement(new Replacement(WORKLOAD_REMOTERESTART, rr.toString()));
	}
	
	/**
	 * Only delegates; the template with all its slots filled is rendered in the base class.
	 */
	public String toJSONString()
	{
		return super.toJSONString();
	}
}
