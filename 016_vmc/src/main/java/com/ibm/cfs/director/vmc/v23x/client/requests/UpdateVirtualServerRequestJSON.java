/*
 * Builds the virtual server update request by placing the given customization properties into the
 * CUSTOMIZATION_PROPERTIES slot of updateVirtualServerRequest.json.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;

import java.util.Properties;

public class UpdateVirtualServerRequestJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "updateVirtualServerRequest.json";
	private final static String VA_PROPERTIES = "CUSTOMIZATION_PROPERTIES";

	public UpdateVirtualServerRequestJSON()
	{
		super(REQUEST_FILE, UpdateVirtualServerRequestJSON.class);
	}
	
	public UpdateVirtualServerRequestJSON(Properties customizationProps)
	{
		this();
		addPropertiesReplacement(VA_PROPERTIES, customizationProps);	
	}
	
	public String toJSONString()
	{
		return super.toJSONString();
	}
}
