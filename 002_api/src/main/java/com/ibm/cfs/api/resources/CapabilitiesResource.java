/*
 * Turns a map of capability flags into CapabilityResource entries, one per map entry, each
 * carrying the capability and its Boolean flag.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.VirtualServer;

import java.util.Map;

public class CapabilitiesResource extends ResourceList<CapabilityResource> {

	public CapabilitiesResource() {
	}
	
	public CapabilitiesResource(Map<VirtualServer.Capability,Boolean> capabilitiesMap) {
		// Entries are added in the map's iteration order.
		for (Map.Entry<VirtualServer.Capability,Boolean> entry: capabilitiesMap.entrySet()) {
			add(new CapabilityResource(entry.getKey(),entry.getValue()));
		}	
	}
}
