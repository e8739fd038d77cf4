/*
 * Turns a JSON request body into an IaasGatewayResource that wraps a new IaasGateway. Every field
 * is read through optStringOrNull, so values arrive trimmed and a null result means the key gave
 * no string. Most setters run only when a value is present, which leaves the gateway's own values
 * in place for missing keys. Flags go through Boolean.valueOf, and the two ports and the timeout
 * go through Integer.valueOf; each numeric failure maps to its own message key.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IaasGatewayResource;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class IaasGatewayResourceParser implements Parser<IaasGatewayResource> {


	@Override
	public IaasGatewayResource parse(String jsonString) throws ParserException {
		JSONObject jsonCloudGroup = null;

		try {
			// Text that cannot be parsed is reported under error.parsing.json.request, with the
			// raw string as its argument.
			jsonCloudGroup = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}

		IaasGateway iaasGateway = new IaasGateway();

		iaasGateway.setCloudGroupName(optStringOrNull(jsonCloudGroup, "name"));
		iaasGateway.setCloudGroupDescription(optStringOrNull(jsonCloudGroup, "description"));

		iaasGateway.setHostname(optStringOrNull(jsonCloudGroup, "hostname"));
		iaasGateway.setUsername(optStringOrNull(jsonCloudGroup, "username"));
		String pass = optStringOrNull(jsonCloudGroup, "password");
		iaasGateway.setTenantName(optStringOrNull(jsonCloudGroup, "tenantName"));
		// The password setter is skipped when there is no value, unlike the name, description,
		// host, user and tenant setters above, which are handed null.
		if (pass != null){
			iaasGateway.setPassword(pass);
		}
		iaasGateway.setVersion(optStringOrNull(jsonCloudGroup, "version"));
		String sslEnabled = optStringOrNull(jsonCloudGroup, "sslEnabled");
		boolean ssl = false;
		if (sslEnabled != null) {
			// Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" store
			// false.
			ssl = Boolean.valueOf(sslEnabled);
			iaasGateway.setSslEnabled(ssl);
		}
		
		String mock = optStringOrNull(jsonCloudGroup, "mock");
		boolean isMock = false;
		if (mock != null) {
			isMock = Boolean.valueOf(mock);
			iaasGateway.setMock(isMock);
		}
		
		String mockType = optStringOrNull(jsonCloudGroup, "mockType");
		 
		// default behavior, if no mock type set it to memory
		if (mockType == null || mockType.isEmpty()){
			// A value made only of spaces also lands here, because trimming leaves it empty.
			iaasGateway.setMockType("memory");
		} else {
			iaasGateway.setMockType(mockType);
		}

		String jmsPortString = optStringOrNull(jsonCloudGroup, "jmsPort");
		if (jmsPortString != null) {
			try {
				// Because the text is trimmed first, " 8080 " parses to 8080, while "80a" ends in
				// the jms.port message key with the trimmed text as its argument.
				int port = Integer.valueOf(jmsPortString);
				iaasGateway.setJmsPort(port);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(), "error.parsing.cloud.jms.port",
						new Object[] { jmsPortString });
			}
		}
		
		String jmsSSlEnable = optStringOrNull(jsonCloudGroup, "isJmsSSL");
		boolean jmsEnable = false;
		if (jmsSSlEnable != null) {
			jmsEnable = Boolean.valueOf(jmsSSlEnable);
			iaasGateway.setJmsSslEnable(jmsEnable);
		}
		
		
		String timeoutString = optStringOrNull(jsonCloudGroup, "timeout");
		if (timeoutString != null) {
			try {
				int timeout = Integer.valueOf(timeoutString);
				iaasGateway.setTimeout(timeout);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(), "error.parsing.cloud.timeout",
						new Object[] { timeoutString });
			}
		}
		
		String portString = optStringOrNull(jsonCloudGroup, "port");
		if (portString != null){
			try {
				int port = Integer.valueOf(portString);
				iaasGateway.setCloudPort(port);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(), "error.parsing.cloud.port",
						new Object[] { portString });
			}
		}
		

		
		return new IaasGatewayResource(iaasGateway);

	}

	/**
	 * Reads a key as a trimmed string and passes a null result from optString through unchanged.
	 */
	private String optStringOrNull(JSONObject json, String name) {
		String value = json.optString(name, null);
		return value == null? null: value.trim();
	}
}
