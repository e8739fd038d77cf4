/*
 * Keeps a process-wide cache of port lists keyed by deployment id in a static concurrent map;
 * callers save, read, derive port ids from and clear entries using the same id.
 */
package com.ibm.cfs.cloud.openstack.utilities.internal;

import com.ibm.cfs.openstack.client.resources.Port;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortsCacheUtils {

	private PortsCacheUtils() {
	}
	
	/**
	 * ConcurrentHashMap rejects null keys, so a null id throws on get and remove, and on put when
	 * a non-empty list is saved.
	 */
	private static Map <String, List<Port>> portsMap = new ConcurrentHashMap <String, List<Port>> ();
	
	public static void savePortsByDeploymentId(String id, List<Port> ports) {
		// Null or empty lists are not stored, so any earlier entry for the id stays in place.
		if (ports != null && ports.size() > 0) {
			portsMap.put(id, ports);
		}
	}
	
	public static List<Port> getCachedPortsByDeployment (String id) {
		return portsMap.get(id);
	}
	
	public static List<String> getCachedPortIdsByDeploymentId (String id) {
		List<Port> ports = portsMap.get(id);
		// The result is an empty list, never null, when nothing is cached for the id.
		List<String> portIds = new ArrayList<String>();
		if (ports != null && ports.size() > 0) {
			for (Port port: ports) {
				portIds.add(port.getId());
			}
			return portIds;
		}
		return portIds;
	}
	
	public static void clearCachedPortIdsByDeploymentId (String id) {
		portsMap.remove(id);
	}
}
