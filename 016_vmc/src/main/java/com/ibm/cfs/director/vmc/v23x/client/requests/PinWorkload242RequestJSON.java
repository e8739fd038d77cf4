/*
 * Builds the 2.4.2 pin-workload request from pinWorkload242Request.json, with the virtual server
 * OID as its only substituted value.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

public class PinWorkload242RequestJSON extends GenericRequestJSON 
{
	private final static String REQUEST_FILE = "pinWorkload242Request.json";
	private final static String VS_OID = "VIRTUALSERVER_OID";
	
	public PinWorkload242RequestJSON()
	{
		super(REQUEST_FILE, PinWorkload242RequestJSON.class);
	}
	
	public PinWorkload242RequestJSON(String virtualServerOID)
	{
		this();
		setVirtualServerOID(virtualServerOID);
	}
		
	/**
	 * Returns the base class result of adding the VIRTUALSERVER_OID replacement.
	 */
	public boolean setVirtualServerOID(String vsOID)
	{
		return addReplacement(new Replacement(VS_OID, vsOID));
	}
	
	public String toJSONString()
	{
		return super.toJSONString();
	}
}
