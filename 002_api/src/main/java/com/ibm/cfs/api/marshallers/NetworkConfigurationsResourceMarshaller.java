/*
 * Builds a JSON object whose "networkConfigurations" array holds one entry for each resource in
 * the collection. Each entry comes from the single-configuration marshaller and is parsed back
 * into a JSONObject before it is appended.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.NetworkConfigurationResource;
import com.ibm.cfs.api.resources.NetworkConfigurationsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class NetworkConfigurationsResourceMarshaller implements Marshaller<NetworkConfigurationsResource> {
	@Override
	public String marshal(NetworkConfigurationsResource networkConfigurations) throws MarshallerException {
		try {
			NetworkConfigurationResourceMarshaller    marshaller = new NetworkConfigurationResourceMarshaller();
			JSONObject                                jsonNetworkConfigurations = new JSONObject(); 
			// The empty array is put first so that an empty collection still yields an empty array
			// rather than a missing key.
			jsonNetworkConfigurations.put("networkConfigurations", new JSONArray());

			for (NetworkConfigurationResource networkConfigurationResource : networkConfigurations.getResources()) {
				// The element marshaller returns a string, so the text is parsed back into an
				// object to nest it rather than embed it as a quoted string.
				JSONObject    jsonNetworkConfiguration = new JSONObject(marshaller.marshal(networkConfigurationResource));
				jsonNetworkConfigurations.append("networkConfigurations", jsonNetworkConfiguration);
			}

			return jsonNetworkConfigurations.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() } );
		}
	}
}
