/*
 * Builds the 2.4.2 resilience update request. The same resilient string fills both the RESILIENT
 * slot and the live relocation slot. A remote-restart member is added only when the target is KVM.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

public class UpdateResilient242RequestJSON extends GenericRequestJSON  {


	private final static String REQUEST_FILE = "updateResilient242Request.json";
	/**
	 * Unlike the other request templates, these keys carry dollar delimiters, which must match the
	 * tokens in updateResilient242Request.json exactly.
	 */
	private final static String RESILIENT = "$RESILIENT$";
	private final static String REMOTE_RESTART = "$REMOTE_RESTART$";
	private final static String LIVE_VIRTUAL_SERVER_RELOCATION = "$LIVE_VIRTUAL_SERVER_RELOCATION$";
	public UpdateResilient242RequestJSON()
	{
		super(REQUEST_FILE, UpdateResilient242RequestJSON.class);
	}
	
	public UpdateResilient242RequestJSON(String resilient , boolean isKVM )
	{
		this();
		setResilient(resilient);
		if(isKVM){
			// With "true" the slot becomes "remoteRestart": true, unquoted, so resilient has to be
			// a JSON literal; non-KVM targets get an empty slot.
			setRemoteRestart("\"remoteRestart\": "+ resilient + ",");
		}else{
			setRemoteRestart("");
		}
		setLiveVirtualServerRelocation(resilient);
	}
	
	public boolean setResilient(String resilient)
	{
		return addReplacement(new Replacement(RESILIENT, resilient));
	}
	
	public boolean setRemoteRestart(String remoteRestart){
	
		return addReplacement(new Replacement(REMOTE_RESTART, remoteRestart));
	}
	public boolean setLiveVirtualServerRelocation(String liveVirtualServerRelocation){

		return addReplacement(new Replacement(LIVE_VIRTUAL_SERVER_RELOCATION,liveVirtualServerRelocation));
	}
	public String toString()
	{
		return super.toString();
	}
}
