/*
 * Builds the create-virtual-server request body from the createVirtualServerRequest.json template
 * by filling its CUSTOMIZATION_PROPERTIES slot with the given properties through the base class
 * replacement mechanism.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;

import java.util.Properties;

public class CreateVSRequestJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "createVirtualServerRequest.json";
	private final static String VS_PROPERTIES = "CUSTOMIZATION_PROPERTIES";

	public CreateVSRequestJSON()
	{
		super(REQUEST_FILE, CreateVSRequestJSON.class);
	}
	
	public CreateVSRequestJSON(Properties customizationProps)
	{
		this();
		addPropertiesReplacement(VS_PROPERTIES, customizationProps);		
	}
	
	/**
	 * Returns the boolean reported by the base class for adding the replacement.
	 */
	public boolean setVSProps(Properties customizationProps)
	{
		return addPropertiesReplacement(VS_PROPERTIES, customizationProps);
	}
	
	public String toJSONString()
	{
		return super.toJSONString();
	}
}
