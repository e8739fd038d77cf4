package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Ports;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Caching of Neutron port resources
 */
public class PortCache extends OpenStackSimpleCache<Port> {
	
	/**
	 * Ports are looked up by device or network by scanning every entry, so each query costs one
	 * pass over the cache.
	 */
	private static final int CACHE_INITIAL_CAPACITY = 256;

	public PortCache() {
		super(CACHE_INITIAL_CAPACITY);
	}

	@Override
	protected Port copyResource(Port resource) {
		return new Port(resource);
	}

	@Override
	protected List<Port> copyResources(List<Port> resources) {
		Ports ports = new Ports();
		ports.setPorts(resources);
		return new Ports(ports).getPorts();
	}

	@Override
	protected String getResourceId(Port resource) {
		return resource.getId();
	}
	
	/**
	 * Retrieve a list of ports that match a specified device ID (server ID)
	 * 
	 * @param deviceId The device ID to match
	 * @return Copies of the matching ports, or null if the cache is empty
	 */
	public List<Port> getPortsForInstance(String deviceId) {
		synchronized(LOCK) {
			// An empty cache gives null, while a non-empty cache with no matching port gives an
			// empty list.
			if(cacheMap.size() == 0) return null;
			
			List<Port> listPorts = new ArrayList<Port>();
			Enumeration<Port> enumeration = cacheMap.elements();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					Port port = enumeration.nextElement();
					// A null deviceId matches no port, and ports without a device ID are skipped.
					if ((port != null) && 
						(port.getDeviceId() != null) && 
						(port.getDeviceId().equals(deviceId))){
							// Each match is copied under LOCK so callers never hold the cached
							// Port.
							listPorts.add(new Port(port));
					}						
				}
			}
			return listPorts;
		}
	}
	
	/**
	 * Retrieve a list of ports that match a specified network ID
	 * 
	 * @param networkId The network ID to match
	 * @return Copies of the matching ports, or null if the cache is empty
	 */
	public List<Port> getPortsForNetwork(String networkId) {
		synchronized(LOCK) {
			// As with device lookup, null means the cache is empty and an empty list means nothing
			// matched.
			if(cacheMap.size() == 0) return null;
			
			List<Port> listPorts = new ArrayList<Port>();
			Enumeration<Port> enumeration = cacheMap.elements();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					Port port = enumeration.nextElement();
					// A null networkId matches no port, and ports without a network ID are
					// skipped.
					if ((port != null) && 
						 (port.getNetworkId() != null) && 
						 (port.getNetworkId().equals(networkId))) {
						listPorts.add(new Port(port));
					}						
				}
			}
			return listPorts;
		}
	}
}
