/*
 * Builds the virtual server disk update request. The template depends on whether the customization
 * properties contain a "diskname" key.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;

import java.util.Properties;

public class UpdateVirtualServerDiskRequestJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "updateVirtualServerDiskRequest.json";
	private final static String REQUEST_FILE_NEW = "powerOnUpdateVirtualServerDiskRequest.json";
	private final static String VA_PROPERTIES = "CUSTOMIZATION_PROPERTIES";

	public UpdateVirtualServerDiskRequestJSON()
	{
		super(REQUEST_FILE, UpdateVirtualServerDiskRequestJSON.class);
	}
	
	public UpdateVirtualServerDiskRequestJSON(Properties customizationProps)
	{
		this();
		
		// Only the presence of the key counts, not its value. The template switch runs before the
		// properties are added, so they are registered against the powerOn template.
		if (customizationProps.containsKey("diskname"))
		{
			update(REQUEST_FILE_NEW, UpdateVirtualServerDiskRequestJSON.class);
		}
		
		addPropertiesReplacement(VA_PROPERTIES, customizationProps);	
	}
	
	public String toJSONString()
	{
		return super.toJSONString();
	}

}
