/*
 * Parses a JSON request body into a CloudGroupResource carrying cloud connection, messaging and
 * mock settings. Every field is read as a trimmed string. Booleans and integers are converted only
 * when their key is present; otherwise their setters are not called. mockType is the one field
 * given a fallback. Malformed JSON, or a non-integer port, JMS port or timeout, raises a
 * ParserException.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudGroupResource;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class CloudGroupResourceParser implements Parser<CloudGroupResource> {

	public CloudGroupResourceParser() {

	}

	@Override
	public CloudGroupResource parse(String jsonString) throws ParserException {

		JSONObject jsonCloudGroup = null;
		try {
			jsonCloudGroup = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}

		CloudGroup cloudGroup = new CloudGroup();
		cloudGroup.setCloudGroupName(optStringOrNull(jsonCloudGroup, "name"));
		cloudGroup.setCloudGroupDescription(optStringOrNull(jsonCloudGroup, "description"));
		cloudGroup.setHostname(optStringOrNull(jsonCloudGroup, "hostname"));
		cloudGroup.setUsername(optStringOrNull(jsonCloudGroup, "username"));
		
		// The JSON key regionName maps to the region setter.
		cloudGroup.setRegion(optStringOrNull(jsonCloudGroup, "regionName"));
		
		String pass = optStringOrNull(jsonCloudGroup, "password");
		if (pass != null) {
			cloudGroup.setPassword(pass);
		}
		cloudGroup.setCloudType(optStringOrNull(jsonCloudGroup, "cloudType"));
		cloudGroup.setVersion(optStringOrNull(jsonCloudGroup, "version"));
		cloudGroup.setTenantName(optStringOrNull(jsonCloudGroup, "tenantName"));
		cloudGroup.setQpidUsername(optStringOrNull(jsonCloudGroup, "qpidUsername"));
		// The messaging credentials are passed through without the presence check used for
		// password, so a missing key sets null.
		cloudGroup.setQpidPassword(optStringOrNull(jsonCloudGroup, "qpidPassword"));
		
		String sslEnabled = optStringOrNull(jsonCloudGroup, "sslEnabled");
		boolean ssl = false;
		if (sslEnabled != null){
			// Boolean.valueOf yields true only for true in any letter case. Any other text, such
			// as yes or 1, sets the flag off rather than failing. The same holds for mock and
			// isJmsSSL below.
			ssl = Boolean.valueOf(sslEnabled);
			cloudGroup.setSslEnabled(ssl);
		}
		
		String mock = optStringOrNull(jsonCloudGroup, "mock");
		boolean isMock = false;
		if (mock != null){
			isMock = Boolean.valueOf(mock);
			cloudGroup.setMock(isMock);
		}
		
		String mockType = optStringOrNull(jsonCloudGroup, "mockType");
		// An empty string needs its own check because the trim helper returns it as is. Both a
		// missing and a blank value select memory.
		if (mockType != null && !mockType.isEmpty()) {
			cloudGroup.setMockType(mockType);
		} else {
			cloudGroup.setMockType("memory");
		}

		String jmsPortString = optStringOrNull(jsonCloudGroup, "jmsPort");
		if (jmsPortString != null) {
			try {
				// All three integer fields follow the same rule: trimmed text such as 1234 parses,
				// and anything else raises a ParserException with that field's own message key and
				// the text.
				int port = Integer.valueOf(jmsPortString);
				cloudGroup.setJmsPort(port);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(),
						"error.parsing.cloud.jms.port", jmsPortString);
			}
		}
		
		String jmsSSlEnable = optStringOrNull(jsonCloudGroup, "isJmsSSL");
		boolean jmsEnable  = false;
		if (jmsSSlEnable != null){
			jmsEnable  = Boolean.valueOf(jmsSSlEnable);
			cloudGroup.setJmsSslEnable(jmsEnable);
		}

		String timeoutString = optStringOrNull(jsonCloudGroup, "timeout");
		if (timeoutString != null) {
			try {
				// The timeout is stored as given, with no range check, so zero or negative values
				// pass.
				int timeout = Integer.valueOf(timeoutString);
				cloudGroup.setTimeout(timeout);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(),
						"error.parsing.cloud.timeout", timeoutString);
			}
		}

		String portString = optStringOrNull(jsonCloudGroup, "port");
		if (portString != null) {
			try {
				int port = Integer.valueOf(portString);
				cloudGroup.setCloudPort(port);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(),
						"error.parsing.cloud.port", portString);
			}
		}

		return new CloudGroupResource(cloudGroup);
	}

	private String optStringOrNull(JSONObject json, String name) {
		String value = json.optString(name, null);
		if (value == null) {
			return null;
		}
		return value.trim();
	}
}
