/*
 * Tracks one discovery run: its ID, the IP addresses and resource types it covers, a status, a
 * percent-complete value and a last-updated time. Every value is a string or a list of strings.
 * Both lists start out empty, and their setters replace them by reference. toString passes each
 * list through RequestUtils.toCommaList and wraps the result in brackets.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.director.client.common.util.RequestUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryStatus extends RESTResource
{	
	private String discoveryId;
	private List<String> ipAddresses = new ArrayList<String>();
	private List<String> resourceTypes = new ArrayList<String>();
	private String status;
	/**
	 * Kept as text, not as a number, so nothing here checks that it falls between 0 and 100.
	 */
	private String percentComplete;
	private String lastUpdated;
	
	public String getDiscoveryId() {
		return discoveryId;
	}
	public void setDiscoveryId(String discoveryId) {
		this.discoveryId = discoveryId;
	}
	public List<String> getIpAddresses() {
		return ipAddresses;
	}
	/**
	 * Stores the caller's list itself. A null list is passed to RequestUtils.toCommaList when
	 * toString runs.
	 */
	public void setIpAddresses(List<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}
	public List<String> getResourceTypes() {
		return resourceTypes;
	}
	public void setResourceTypes(List<String> resourceTypes) {
		this.resourceTypes = resourceTypes;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPercentComplete() {
		return percentComplete;
	}
	public void setPercentComplete(String percentComplete) {
		this.percentComplete = percentComplete;
	}
	
	public String getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	@Override
	public String toString()
	{
		String rep = "\n(DiscoveryStatus[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "discoveryID:" + getDiscoveryId() + "\n";
		rep += "lastUpdated:" + getLastUpdated() + "\n";
		rep += "percentComplete:" + getPercentComplete() + "\n";
		rep += "status:" + getStatus() + "\n";
		// The list is joined by RequestUtils.toCommaList, and this line adds only the label and
		// the opening bracket.
		rep += "ipAddress[" + RequestUtils.toCommaList(getIpAddresses());
		rep += "]\n";
		rep += "resourceTypes[" + RequestUtils.toCommaList(getResourceTypes());
		rep += "]\n";
		rep += "status:" + getStatus() + ")\n";

		return rep;
	}

}
