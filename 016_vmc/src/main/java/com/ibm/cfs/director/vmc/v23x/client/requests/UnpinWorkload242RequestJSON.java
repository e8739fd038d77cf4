/*
 * Builds the 2.4.2 unpin-workload request from unpinWorkload242Request.json, filling only the
 * VIRTUALSERVER_OID slot.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

public class UnpinWorkload242RequestJSON  extends GenericRequestJSON {
	private final static String REQUEST_FILE = "unpinWorkload242Request.json";
	private final static String VS_OID = "VIRTUALSERVER_OID";
	
	public UnpinWorkload242RequestJSON()
	{
		super(REQUEST_FILE, UnpinWorkload242RequestJSON.class);
	}
	
	public UnpinWorkload242RequestJSON(String virtualServerOID)
	{
		this();
		setVirtualServerOID(virtualServerOID);
	}
		
	public boolean setVirtualServerOID(String vsOID)
	{
		return addReplacement(new Replacement(VS_OID, vsOID));
	}
	
	/**
	 * Overrides toString rather than toJSONString, so the body still comes from the inherited
	 * toJSONString.
	 */
	public String toString()
	{
		return super.toString();
	}
}
