/*
 * Caches Subnet resources in the simple cache base, with copy and id hooks like the other caches,
 * plus a lookup of the subnets that belong to one network.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SubnetCache extends OpenStackSimpleCache<Subnet> {

	private static final int CACHE_INITIAL_CAPACITY = 32;
	
	public SubnetCache() {
			super(CACHE_INITIAL_CAPACITY);
	}	
	
	@Override
	protected Subnet copyResource(Subnet resource) {
		return new Subnet(resource);
	}

	@Override
	protected List<Subnet> copyResources(List<Subnet> resources) {
		Subnets subnets = new Subnets();
		subnets.setSubnets(resources);		
		return new Subnets(subnets).getSubnets();
	}

	@Override
	protected String getResourceId(Subnet resource) {
		return resource.getId();
	}
	
	
	/**
	 * Scans every cached subnet while holding the shared LOCK and returns copies of those whose
	 * network id equals networkId, so callers can't alter the cached entries. An empty cache
	 * returns null, but a non-empty cache with no match returns an empty list. A null networkId
	 * never matches, because the comparison calls equals on the stored id.
	 */
	public List<Subnet> getSubnetsForNetwork(String networkId) {
		synchronized( LOCK ) {
			if( cacheMap.size() == 0) {
				return null;
			}
			List<Subnet> listSubnets = new ArrayList<Subnet>();
			Enumeration<Subnet> enumeration = cacheMap.elements();
			if( enumeration != null ) {
				while( enumeration.hasMoreElements() ) {
					Subnet subnet = enumeration.nextElement();
					if( subnet != null && subnet.getNetworkId() != null && subnet.getNetworkId().equals(networkId)) {
						listSubnets.add( new Subnet(subnet) );
					}		
				}
			    return listSubnets;
			} else {
				return listSubnets;
			}
		}
	}
}
