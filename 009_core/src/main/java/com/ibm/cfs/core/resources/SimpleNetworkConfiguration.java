/*
 * Keeps one network configuration in memory: plain fields for addressing, name service, domain and
 * Windows settings, plus a list of IPAddress objects that the query methods scan in insertion
 * order. An address counts as free only when it is neither used nor blocked, while usedCount and
 * listUsed look only at the used flag, so a used and blocked address is counted by both usedCount
 * and blockedCount. Addresses enter only through register(IPAddress) or register(String), and
 * reset swaps in a fresh empty list. Returned lists are unmodifiable wrappers, and
 * getMatchingIpAddresses also writes a running match total back into the Pagination it is given.
 */
package com.ibm.cfs.core.resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SimpleNetworkConfiguration implements NetworkConfiguration {
	private String name;
	private String id;
	private String dns1;
	private String dns2;
	private String gateway1;
	private String gateway2;
	private String subnet;
	private String wins1;
	private String wins2;
	private boolean useDHCP;
	private String domain;
	private String domainSuffixes;

	private String networkId;
	private String description;
	private String hostnamePrefix;
	private String computerNamePrefix;
	private String workgroup;
	private String windowsDomain;
	private String windowsDomainUser;
	private String windowsDomainPassword;
	/**
	 * Holds registered addresses in insertion order with no duplicate check; every count, lookup
	 * and list method walks it from the start.
	 */
	private List<IPAddress> addresses;
	private boolean obtainFromDNS;
	private CloudGroup cloudInfo;
	private String source;

	/**
	 * Only the name and an empty address list are set here; every other field stays null or false
	 * until its setter runs.
	 */
	public SimpleNetworkConfiguration(String name){
		this.name = name;
		addresses = new ArrayList<IPAddress>();
	}

	@Override
	public int blockedCount() {
		int num = 0;
		for( IPAddress ipAddr : addresses ) {
			if( ipAddr.isBlocked() ) num++;
		}
		return(num);
	}
	
	/**
	 * Delegates to findIP, so it uses the same exact, case-sensitive string match and needs a
	 * non-null argument.
	 */
	@Override
	public boolean containsIP( String ip ) {
		IPAddress ipAddr = findIP(ip);
		if( ipAddr != null) {
			return( true );
		}
		return(false);
	}
	
	/**
	 * Looks up each string with findIP and keeps the hits in input order; strings with no match
	 * are dropped, and a string given twice yields its address twice.
	 */
	@Override
	public Collection<IPAddress> findExistingIPs(Collection<String> ipsToFind){
		List<IPAddress> foundList = new ArrayList<IPAddress>();
		for( String ipAddr : ipsToFind ) {
			IPAddress foundIp = findIP(ipAddr);
			if( foundIp != null) {
				foundList.add( foundIp );
			}
		}
		return(Collections.unmodifiableList(foundList));
	}

	/**
	 * Returns the first registered address whose getAddress text equals ipToFind exactly, or null;
	 * a null ipToFind throws NullPointerException on the first comparison when the list is not
	 * empty.
	 */
	@Override
	public IPAddress findIP(String ipToFind) {
		for( IPAddress ipAddr : addresses ) {
			if( ipToFind.equals( ipAddr.getAddress() )) {
				return( ipAddr );
			}
		}
		return(null);
	}


	@Override
	public int freeCount() {
		int free = 0;
		for( IPAddress ipAddr : addresses ) {
			if( !ipAddr.isUsed() && !ipAddr.isBlocked() ) {
				free++;
			}
		}
		return(free);
	}
	
	@Override
	public CloudGroup getCloudInfoResource() {
		return this.cloudInfo;
	}

	@Override
	public String getComputerNamePrefix() {
		return computerNamePrefix;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDns1() {
		return dns1;
	}

	@Override
	public String getDns2() {
		return dns2;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public String getDomainSuffixes() {
		return domainSuffixes;
	}

	@Override
	public String getGateway1() {
		return gateway1;
	}

	@Override
	public String getGateway2() {
		return gateway2;
	}

	@Override
	public String getHostnamePrefix() {
		return hostnamePrefix;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * A null pagination returns listAll. Otherwise the filter map is read first, then each address
	 * is tested against every active filter, and each match raises the pagination total and is
	 * kept if its 1-based position falls in the requested window.
	 */
	@Override
	public List<IPAddress> getMatchingIpAddresses(Pagination pagination) {

		if (pagination == null) {
			return listAll();
		}

		String ipAddress = null;

		Boolean isUsed = null;
		Boolean isBlocked = null;

		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
		for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters
				.entrySet()) {
			// A value of "*" leaves that filter off, so its local stays null and the loop below
			// skips that test.
			if (filter.getValue().equals("*")) {
				continue;
			}
				if (filter.getKey().equals(Attribute.IP_ADDRESS)) {
					ipAddress = filter.getValue();
				}
				if (filter.getKey().equals(
						Attribute.IS_USED)) {
					// Boolean.parseBoolean gives true only for "true" in any case; any other text,
					// such as "yes", filters for false.
					isUsed = Boolean.parseBoolean(filter.getValue());
				}
				if (filter.getKey().equals(
						Attribute.IS_BLOCKED)) {
					isBlocked = Boolean.parseBoolean(filter.getValue());
				}
		}

		int start = pagination.getStart();
		int count = pagination.getCount();

		List<IPAddress> addrList = new ArrayList<IPAddress>();
		for (IPAddress ip : addresses) {
			
			if(ipAddress != null){
				
				if (ip.getHostname() != null && !ip.getHostname().isEmpty()) {
					if(!ip.getAddress().contains(ipAddress) && !ip.getHostname().contains(ipAddress)) continue;
				} else {
					if(!ip.getAddress().contains(ipAddress)) continue;
				}
			}
			
			if(isUsed != null && !isUsed.equals(ip.isUsed())) continue;

			if(isBlocked != null && !isBlocked.equals(ip.isBlocked())) continue;

			// Counting continues from whatever total the pagination already holds, so a caller
			// wanting positions counted from 1 must pass a total of 0.
			int total = pagination.getTotal();
			total++;
			pagination.setTotal(total);
			// Start and count both 0 means no window, and every match is kept. Otherwise, with
			// start 10 and count 5, total values 11 through 15 pass, so the 11th to 15th matches
			// are returned while total keeps counting all matches.
			if ((start == 0) && (count == 0)) {
				addrList.add(ip);
			} else if ((total >= (start + 1) && total <= (start + count))) {
				addrList.add(ip);
			}

		}

		return Collections.unmodifiableList(addrList);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNetworkId() {
		return( networkId );
	}

	@Override
	public String getResourceType() {
		return( ResourceType.NETWORK_CONFIGURATION.toString() );
	}

	@Override
	public String getSourceFile() {
		return source;
	}

	@Override
	public String getSubnet() {
		return subnet;
	}

	@Override
	public String getWindowsDomain() {
		return windowsDomain;
	}

	@Override
	public String getWindowsDomainPassword() {
		return windowsDomainPassword;
	}

	@Override
	public String getWindowsDomainUser() {
		return windowsDomainUser;
	}

	@Override
	public String getWins1() {
		return wins1;
	}

	@Override
	public String getWins2() {
		return wins2;
	}

	@Override
	public String getWorkgroup() {
		return workgroup;
	}

	@Override
	public boolean isDefaultNetworkConfiguration() {
		return false;
	}

	@Override
	public boolean isUseDHCP() {
		return useDHCP;
	}

	/**
	 * Wraps the live list, so later register calls show through this view, but after reset it
	 * still refers to the old list.
	 */
	@Override
	public List<IPAddress> listAll() {
		return Collections.unmodifiableList(addresses);
	}

	@Override
	public Collection<IPAddress> listFree() {
		List<IPAddress> freeList = new ArrayList<IPAddress>();
		for( IPAddress ip : addresses ) {
			if( !ip.isUsed() && !ip.isBlocked() ) {
				freeList.add(ip);
			}
		}
		return(Collections.unmodifiableList(freeList));
	}

	@Override
	public Collection<IPAddress> listUsed() {
		List<IPAddress> usedList = new ArrayList<IPAddress>();
		for( IPAddress ip : addresses ) {
			if( ip.isUsed() ) {
				usedList.add(ip);
			}
		}
		return( Collections.unmodifiableList(usedList) );
	}

	@Override
	public void loadFromProperties(Properties ipPoolProps, List<NetworkConfiguration> existingPools) {
	}

	@Override
	public String nextIP() {
		return null;
	}

	@Override
	public boolean obtainFromDNS() {
		return obtainFromDNS;
	}

	@Override
	public boolean register(Collection<String> ips) {
		return false;
	}

	/**
	 * Appends without looking for an equal address; ArrayList.add returns true, so a call that
	 * does not throw reports success.
	 */
	@Override
	public boolean register(IPAddress ip) {
		return( addresses.add( ip )); 
	}

	@Override
	public boolean register(IPAddress ip, boolean transaction) {
		return false;
	}

	@Override
	public IPAddress register(List<IPAddress> ips) {
		return null;
	}

	/**
	 * Wraps the string in a new SimpleIPAddress, passing null and two false flags, then appends it
	 * through register(IPAddress).
	 */
	@Override
	public boolean register(String ip) {
		IPAddress ipAddr = new SimpleIPAddress(ip, null, false, false);
		return(register(ipAddr));
	}

	/**
	 * Replaces the list rather than clearing it, so views returned earlier by listAll keep the old
	 * addresses.
	 */
	@Override
	public void reset() {
		addresses = new ArrayList<IPAddress>();		
	}

	@Override
	public boolean returnIP(String ip) {
		return false;
	}

	@Override
	public void setCloudInfoResource(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	@Override
	public void setComputerNamePrefix(String computerNamePrefix) {
		this.computerNamePrefix = computerNamePrefix;
	}

	@Override
	public void setDefaultNetworkConfiguration(boolean defaultPool) {
		
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	@Override
	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	@Override
	public void setDomain(String domain) {
		this.domain = domain;
	}

	@Override
	public void setDomainSuffixes(String domainSuffixes) {
		this.domainSuffixes = domainSuffixes;
	}

	@Override
	public void setGateway1(String gateway1) {
		this.gateway1 = gateway1;
	}

	@Override
	public void setGateway2(String gateway2) {
		this.gateway2 = gateway2;
	}

	@Override
	public void setHostnamePrefix(String hostnamePrefix) {
		this.hostnamePrefix = hostnamePrefix;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setNetworkId(String networkId){
		this.networkId = networkId;
	}

	@Override
	public void setObtainFromDNS(boolean obtainFromDNS) {
		this.obtainFromDNS = obtainFromDNS;
		
	}

	@Override
	public void setSourceFile(String sourceFile) {
		this.source = sourceFile;
	}

	@Override
	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}

	@Override
	public void setUseDHCP(boolean useDHCP) {
		this.useDHCP = useDHCP;
	}

	@Override
	public void setWindowsDomain(String domain) {
		this.windowsDomain = domain;
	}

	@Override
	public void setWindowsDomainPassword(String password) {
		this.windowsDomainPassword = password;
	}

	@Override
	public void setWindowsDomainUser(String user) {
		this.windowsDomainUser = user;
	}

	@Override
	public void setWins1(String wins1) {
		this.wins1 = wins1;
	}

	@Override
	public void setWins2(String wins2) {
		this.wins2 = wins2;		
	}

	@Override
	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}

	@Override
	public int size() {
		return( addresses.size() );
	}

	@Override
	public boolean unregister(Collection<String> ips) {
		return(false);
	}

	@Override
	public boolean unregister(String ip) {
		return(false);
	}

	@Override
	public boolean updateIPAddress(IPAddress ip) {
		return(false);
	}

	/**
	 * Counts used addresses whether or not they are blocked, unlike freeCount, which excludes
	 * both.
	 */
	@Override
	public int usedCount() {
		int used = 0;
		for( IPAddress ipAddr : addresses ) {
			if( ipAddr.isUsed()  ) {
				used++;
			}
		}
		return( used );
	}

	@Override
	public String useIP(String ip) {
		return null;
	}

}
