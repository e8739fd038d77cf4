package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.VirtualServerResource;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class VirtualServerResourceParser implements Parser<VirtualServerResource> {

	@Override
	public VirtualServerResource parse(String jsonString) throws ParserException {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		}
		catch ( JSONException e ) {
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.request",jsonString);
		}

		VirtualServer vs = new VirtualServer();
		VirtualServerResource resource = new VirtualServerResource(vs);

		// target is optional and null when absent.
		resource.setTarget(jsonObject.optString("target", null));
		// The trimmed state must exactly match a VirtualServer.State constant name, since valueOf
		// is case-sensitive. Exceptions from valueOf are not turned into ParserException here.
		// A missing state stays null.
		String state = optStringOrNull(jsonObject,"state");
		resource.getBaseObject().setState(state == null ? null : VirtualServer.State.valueOf(state));
		
		return resource;
	}

	private String optStringOrNull(JSONObject json, String name){
		String value = json.optString(name, null);
		return ( value == null ) ? null : value.trim();
	}
	
}
