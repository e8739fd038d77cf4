/*
 * Parses a JSON request body into a CloudConfigurationResource holding connection settings: host,
 * credentials, cloud type, version and port. Values are trimmed. Malformed JSON or a non-integer
 * port raises a ParserException.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class CloudConfigurationResourceParser implements Parser<CloudConfigurationResource> {
	@Override
	public CloudConfigurationResource parse(String jsonString) throws ParserException {
		JSONObject jsonCloudConfiguration = null;
		try {
			jsonCloudConfiguration = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString); //$NON-NLS-1$
		}
		
		CloudConfiguration cc = new CloudConfiguration();
		cc.setHostname(optStringOrNull(jsonCloudConfiguration, "hostname"));
		cc.setUsername(optStringOrNull(jsonCloudConfiguration, "username"));
		cc.setCloudType(optStringOrNull(jsonCloudConfiguration, "cloudType"));
		cc.setVersion(optStringOrNull(jsonCloudConfiguration, "version"));
		String pass = optStringOrNull(jsonCloudConfiguration, "password");
		// Without a password key, setPassword is never called.
		if (pass != null) {
			cc.setPassword(pass);
		} 
		String portString = optStringOrNull(jsonCloudConfiguration, "port");
		if (portString != null) {
			try {
				// The text is already trimmed, so " 8080 " becomes 8080. Text such as 80a fails
				// and is reported with the offending string, without the original exception as
				// cause.
				int port = Integer.valueOf(portString);
				cc.setCloudPort(port);
			} catch (NumberFormatException e) {
				throw new ParserException(Messages.getInstance(), "error.parsing.cloud.port", portString);
			}
		}
		
		return new CloudConfigurationResource(cc);
	}
	
	private String optStringOrNull(JSONObject json, String name) {
		String value = json.optString(name, null);
		if (value == null)
			return null;
		return value.trim();
	}
}
