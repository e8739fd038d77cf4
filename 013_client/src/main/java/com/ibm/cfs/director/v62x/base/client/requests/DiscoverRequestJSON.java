/*
 * Builds a discovery request from a template by collecting host addresses and, optionally,
 * resource type names, each stored already wrapped in double quotes. Nothing is substituted until
 * toJSONString runs. At that point the addresses are joined into the IPADDRESSES placeholder, and
 * the types fill RESOURCE_TYPES only when there are any. The constructor that takes resource types
 * uses its own template; the other two use discoverRequest.json.
 */
package com.ibm.cfs.director.v62x.base.client.requests;

import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;
import com.ibm.cfs.director.client.common.util.NetUtils;
import com.ibm.cfs.director.client.common.util.RequestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DiscoverRequestJSON extends GenericRequestJSON 
{

	protected static final String REQUEST_FILE = "discoverRequest.json";
	protected static final String REQUEST_FILE_WITH_RESOURCE_TYPES = "discoverRequestWithResources.json";

	protected static final String IPADDRESSES_SUB = "IPADDRESSES";
	protected static final String RESOURCE_TYPES_SUB = "RESOURCE_TYPES";

	private List<String> ips;
	private List<String> types;
	
	public DiscoverRequestJSON(String hostOrIP) 
	{
		super(REQUEST_FILE, DiscoverRequestJSON.class);
		init();
		addHostOrIP(hostOrIP);
	}

	public DiscoverRequestJSON(Collection<String> hostsOrIPs) 
	{
		super(REQUEST_FILE, DiscoverRequestJSON.class);
		init();
		addHostsOrIPs(hostsOrIPs);
	}
	
	public DiscoverRequestJSON(Collection<String> ipsToDiscover, 
			Collection<DirectorResourceType> resourceTypes) 
	{
		super(REQUEST_FILE_WITH_RESOURCE_TYPES, DiscoverRequestJSON.class);
		init();
		addHostsOrIPs(ipsToDiscover);
		addResourceTypes(resourceTypes);	
	}

	/**
	 * The fields are not set where they are declared, so every constructor calls this before
	 * adding entries; otherwise add would hit a null list.
	 */
	private void init()
	{
		this.ips = new ArrayList<String>();
		this.types = new ArrayList<String>();
	}
	
	public void addHostsOrIPs(Collection<String> hostsOrIPs)
	{
		for(String ip : hostsOrIPs)
		{
			addHostOrIP(ip);
		}
	}
	
	public void addHostOrIP(String hostOrIP)
	{
		// Each entry is first turned into an address by NetUtils.toIPAddress and then wrapped in
		// double quotes, so the list holds values ready to be joined into JSON.
		String formattedIP = RequestUtils.encloseString(NetUtils.toIPAddress(hostOrIP), "\"");
		ips.add(formattedIP);
	}
	
	public void addResourceTypes(Collection<DirectorResourceType> resourceTypes)
	{
		for(DirectorResourceType type : resourceTypes)
		{
			// Stores the enum constant's name, quoted the same way as the addresses.
			addResourceType(type.name());
		}
	}
	
	private void addResourceType(String type)
	{
		String formattedType = RequestUtils.encloseString(type, "\"");
		types.add(formattedType);		
	}

	@Override
	public String toJSONString()
	{
		// The replacements are built here at call time rather than in a constructor, so addresses
		// and types added after construction are still included.
		String ipString = RequestUtils.toCommaList(ips);
		addReplacement(new Replacement(IPADDRESSES_SUB, ipString), true);

		if(!types.isEmpty()) // optional
		{
			
			String typesString = RequestUtils.toCommaList(types);
			addReplacement(new Replacement(RESOURCE_TYPES_SUB, typesString), true);
		}
		
		return super.toJSONString();

	}
	
	@Override
	public String toString()
	{
		// Printing or logging the object therefore builds the full request JSON.
		return toJSONString();
	}
}
