/*
 * Builds the KVM disk update request by filling the CUSTOMIZATION_PROPERTIES slot of
 * kvmOnUpdateVirtualServerDiskRequest.json.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;

import java.util.Properties;

public class UpdateVirtualServerDiskRequestKVMJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "kvmOnUpdateVirtualServerDiskRequest.json";
	
	private final static String VA_PROPERTIES = "CUSTOMIZATION_PROPERTIES";

	public UpdateVirtualServerDiskRequestKVMJSON()
	{
		super(REQUEST_FILE, UpdateVirtualServerDiskRequestKVMJSON.class);
	}
	
	/**
	 * Unlike the non-KVM disk request, the template is fixed, whatever keys the properties hold.
	 */
	public UpdateVirtualServerDiskRequestKVMJSON(Properties customizationProps)
	{
		this();
		addPropertiesReplacement(VA_PROPERTIES, customizationProps);	
	}
	
	public String toJSONString()
	{
		return super.toJSONString();
	}

}
