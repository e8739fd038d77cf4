/*
 * Builds the JSON text for one virtual server: identity fields, sub-resource links, a flattened IP
 * string, a localized state, and arrays of virtualization properties and capabilities. The
 * resource wrapper supplies the URIs and the locale, and the wrapped server supplies the data. Any
 * exception thrown while building becomes a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.VirtualServerResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class VirtualServerResourceMarshaller implements Marshaller<VirtualServerResource> {

	public VirtualServerResourceMarshaller() {
	}

	@Override
	public String marshal(VirtualServerResource vsResource)
			throws MarshallerException {
		VirtualServer vs = vsResource.getBaseObject();
		Locale userLocale = vsResource.getLocale();
		try {
			JSONObject jsonVS = new JSONObject();
			jsonVS.put("uri", vsResource.getUri()); //$NON-NLS-1$
			jsonVS.put("credentialsUri", (vsResource.getUri() + "/credentials"));
			jsonVS.put("id", vs.getId()); //$NON-NLS-1$
			jsonVS.put("cloudId", vs.getCloudId()); //$NON-NLS-1$
			jsonVS.put("hostname", vs.getHostname()); //$NON-NLS-1$
			
			// The uri key is written a second time, rebuilt from the base URI and the server id.
			// Base B and id 42 give B/cloud/api/virtualServers/42, which is also the prefix of the
			// three links below.
			String vsURI = vsResource.getBaseUri() + "/cloud/api" + "/virtualServers" + "/" + vs.getId();
			jsonVS.put("uri", vsURI);
			jsonVS.put("storagesUri", (vsURI + "/storages"));
			jsonVS.put("backups", (vsURI + "/backups"));
			jsonVS.put("snapshots", (vsURI + "/snapshots"));
			// Drops the square brackets from the collection's string form, so a collection
			// printing as [a, b] is sent as a, b.
			jsonVS.put("ip", //$NON-NLS-1$ 
					vs.getIpAddresses().toString().replaceAll("\\[","").replaceAll("\\]","")); //$NON-NLS-1$ //$NON-NLS-2$
			JSONObject jsonState = MarshallingUtils
					.getJsonForLocalizable(vs.getState(),userLocale);
			jsonVS.put("state", jsonState); //$NON-NLS-1$
			
			// Each value list is read by position as description, value and category. A list with
			// fewer than three items throws, and the catch below turns that into a
			// MarshallerException.
			Map<String, List<String>> vsProperties = vs.getVirtualizationProperties(userLocale);			
			Iterator<Entry<String, List<String>>> itProperty = vsProperties.entrySet().iterator();
			while (itProperty.hasNext()){
				JSONObject vsProperty = new JSONObject();
				Map.Entry<String, List<String>> property = itProperty.next();
				List<String> propertyValues = property.getValue();
				vsProperty.put("id", property.getKey());
				vsProperty.put("description",  propertyValues.get(0));
				vsProperty.put("value",  propertyValues.get(1));
				vsProperty.put("category",  propertyValues.get(2));
				jsonVS.append("properties", vsProperty);
			}		

			// No array is seeded for properties or capabilities, so an empty map writes nothing
			// under that key.
			for (Map.Entry<VirtualServer.Capability, Boolean> capability : vs
					.getCapabilities().entrySet()) {
				JSONObject vsCapabilities = new JSONObject();
				vsCapabilities.put("id", capability.getKey().name());
				vsCapabilities.put("isEnabled", capability.getValue());
				jsonVS.append("capabilities", vsCapabilities);

			}
			return jsonVS.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(),
					"marshalling.error", e.getMessage());
		}

	}

}
