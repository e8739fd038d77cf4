/*
 * Holds a list of domains and a map from domain id to domain. The map is rebuilt on every
 * setDomains call, so getDomain finds a domain by id without scanning the list.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Domains extends OpenStackRESTResource {

	private List<Domain> domains = null;

	/**
	 * The map is created in the constructor and is only cleared or refilled afterwards, so it is
	 * never null.
	 */
	private Map <String,Domain>domainMap = null;

	public Domains(){
		domainMap = new HashMap<String,Domain>();
	}

	/**
	 * @return the domains
	 */
	public List<Domain> getDomains() {
		return domains;
	}

	public Domain getDomain(String uuid){
		// Returns null for an unknown id, and for every id after setDomains(null).
		return domainMap.get(uuid);
	}

	/**
	 * @param domains the domains to set
	 */
	public void setDomains(List<Domain> domains) {
		this.domains = domains;

		if(this.domains == null){
			domainMap.clear();
		}
		else{
		  domainMap.clear();
		  for( Domain domain:domains) {
			  // Null entries and entries without an id stay in the list but are left out of the
			  // map. With duplicate ids, the later entry wins.
			  if(domain != null && domain.getId()!=null){
				  domainMap.put(domain.getId(), domain);
			  }
		  }
		}
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append( "[Domains:\n" );
		List<Domain> tmpDomains = getDomains();
		if(tmpDomains != null){
			for( Domain t:tmpDomains) {
				buffer.append(t);
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}
}
