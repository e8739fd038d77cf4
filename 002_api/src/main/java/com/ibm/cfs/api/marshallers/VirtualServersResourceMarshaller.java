/*
 * Builds the JSON text for a list of virtual servers as an object holding a virtualServers array.
 * Each entry carries the same identity fields, links, IP string, localized state and capabilities
 * as the single-server form, but no virtualization properties. All entries share the collection's
 * locale, and any exception becomes a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.VirtualServerResource;
import com.ibm.cfs.api.resources.VirtualServersResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;
import java.util.Map;

public class VirtualServersResourceMarshaller implements Marshaller<VirtualServersResource> {

	@Override
	public String marshal(VirtualServersResource virtualServers) throws MarshallerException {
		Locale userLocale = virtualServers.getLocale();
		try {		
			JSONObject jsonVirtualServers = new JSONObject();
			// Seeding the empty array keeps the virtualServers key in the output when the
			// collection has no servers.
			jsonVirtualServers.put("virtualServers", new JSONArray());
			for (VirtualServerResource vs : virtualServers.getResources()) {
				JSONObject jsonVS = new JSONObject();
				jsonVS.put("uri", vs.getUri());
				jsonVS.put("id", vs.getBaseObject().getId()); 
				jsonVS.put("cloudId", vs.getBaseObject().getCloudId()); 
				jsonVS.put("hostname", vs.getBaseObject().getHostname()); 
				
				// The id in this path comes from the resource wrapper, while the id field above
				// comes from the server object. Here credentialsUri is built from this rebuilt
				// URI, and uri is written again with it.
				String vsURI = vs.getBaseUri() + "/cloud/api" + "/virtualServers" + "/" + vs.getId();
				jsonVS.put("credentialsUri", (vsURI + "/credentials"));
				jsonVS.put("uri", vsURI);
				jsonVS.put("storagesUri", (vsURI + "/storages"));
				jsonVS.put("backups", (vsURI + "/backups"));
				jsonVS.put("snapshots", (vsURI + "/snapshots"));
				
				jsonVS.put("ip", //$NON-NLS-1$ 
						vs.getBaseObject().getIpAddresses().toString().replaceAll("\\[","").replaceAll("\\]","")); //$NON-NLS-1$ //$NON-NLS-2$
				JSONObject jsonState = MarshallingUtils
						.getJsonForLocalizable(vs.getBaseObject().getState(),userLocale);
				jsonVS.put("state", jsonState); //$NON-NLS-1$
				
				// Capabilities appear under their enum constant name. An empty map leaves this
				// entry without a capabilities key.
				for (Map.Entry<VirtualServer.Capability, Boolean> capability : vs.getBaseObject().getCapabilities().entrySet()) {
    				JSONObject vsCapabilities = new JSONObject();
    				vsCapabilities.put("id", capability.getKey().name());
    				vsCapabilities.put("isEnabled", capability.getValue());
    				jsonVS.append("capabilities", vsCapabilities);
    				
    			}	
    			jsonVirtualServers.append("virtualServers", jsonVS);
			}
			return jsonVirtualServers.toString();					
		} catch (Exception e){
			throw new MarshallerException(e, Messages.getInstance(), 
					"marshalling.error", e.getMessage());
		}
	}

}
