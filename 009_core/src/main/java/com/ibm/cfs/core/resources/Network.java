/*
 * Holds the addressing, name-resolution and Windows domain or workgroup settings of one network
 * adapter as plain string and boolean fields. Callers fill it either through the typed setters or
 * by property name through setValue, which writes the same fields, so both paths leave the object
 * in the same state. Nothing is checked or converted except useDHCP, which setValue parses from
 * text, and no field depends on another.
 */
package com.ibm.cfs.core.resources;

/**
 * The settings of one network adapter of a virtual server.
 */
public class Network {
	/**
	 * Only setId changes the id; setValue has no name for it and rejects "id".
	 */
	private String id;
	private String name;
	private String dns1;
	private String dns2;
	private String domain;
	private String domainSuffixes;
	private String gateway1;
	private String gateway2;
	private String networkId;
	private String subnet;
	private String wins1;
	private String wins2;
	private String hostname;
	private String ipAddress;
	private String windowsDomain;
	private String windowsDomainUser;
	/**
	 * Kept as a plain string like the other fields; toString leaves it out.
	 */
	private String windowsDomainPassword;
	private String workgroup;
	private String computerName;
	private boolean useDHCP;
	/**
	 * Read through ObtainFromDNS and written only through setObtainFromDNS, because setValue has
	 * no branch for it and throws on "obtainFromDNS".
	 */
	private boolean obtainFromDNS;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDns1() {
		return dns1;
	}

	public void setDns1(String dns1) {
		this.dns1 = dns1;
	}

	public String getDns2() {
		return dns2;
	}

	public void setDns2(String dns2) {
		this.dns2 = dns2;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomainSuffixes() {
		return domainSuffixes;
	}

	public void setDomainSuffixes(String domainSuffixes) {
		this.domainSuffixes = domainSuffixes;
	}

	public String getGateway1() {
		return gateway1;
	}

	public void setGateway1(String gateway1) {
		this.gateway1 = gateway1;
	}

	public String getGateway2() {
		return gateway2;
	}

	public void setGateway2(String gateway2) {
		this.gateway2 = gateway2;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}

	public String getWins1() {
		return wins1;
	}

	public void setWins1(String wins1) {
		this.wins1 = wins1;
	}

	public String getWins2() {
		return wins2;
	}

	public void setWins2(String wins2) {
		this.wins2 = wins2;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getWindowsDomain() {
		return windowsDomain;
	}

	public void setWindowsDomain(String windowsDomain) {
		this.windowsDomain = windowsDomain;
	}

	public String getWindowsDomainUser() {
		return windowsDomainUser;
	}

	public void setWindowsDomainUser(String windowsDomainUser) {
		this.windowsDomainUser = windowsDomainUser;
	}

	public String getWindowsDomainPassword() {
		return windowsDomainPassword;
	}

	public void setWindowsDomainPassword(String windowsDomainPassword) {
		this.windowsDomainPassword = windowsDomainPassword;
	}

	public String getWorkgroup() {
		return workgroup;
	}

	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	/**
	 * Starts false and stays false until setUseDHCP or setValue("useDHCP", ...) changes it.
	 */
	public boolean isUseDHCP() {
		return useDHCP;
	}

	public void setUseDHCP(boolean useDHCP) {
		this.useDHCP = useDHCP;
	}

	/**
	 * @return true when the DNS settings are obtained automatically
	 */
	public boolean ObtainFromDNS() {
		return obtainFromDNS;
	}

	public void setObtainFromDNS(boolean obtainFromDNS) {
		this.obtainFromDNS = obtainFromDNS;
	}

	/**
	 * Sets the field that the given property name stands for, e.g. "ipAddress", "wins1" or "useDHCP".
	 * An unknown name is rejected.
	 */
	public void setValue(String propertyName, String value) {
		// Names are matched exactly and case-sensitively, so "IpAddress" falls through to the
		// exception. The two names "computerName" and "computerNamePrefix" both land in
		// computerName. For useDHCP, Boolean.parseBoolean gives true only for "true" in any case:
		// "TRUE" sets true, while "yes", "1" or null set false without error. The exception
		// carries only the rejected name as its message, and a null name is also rejected.
		if ("name".equals(propertyName))
			this.name = value;
		else if ("dns1".equals(propertyName))
			this.dns1 = value;
		else if ("dns2".equals(propertyName))
			this.dns2 = value;
		else if ("domain".equals(propertyName))
			this.domain = value;
		else if ("domainSuffixes".equals(propertyName))
			this.domainSuffixes = value;
		else if ("gateway1".equals(propertyName))
			this.gateway1 = value;
		else if ("gateway2".equals(propertyName))
			this.gateway2 = value;
		else if ("networkId".equals(propertyName))
			this.networkId = value;
		else if ("subnet".equals(propertyName))
			this.subnet = value;
		else if ("wins1".equals(propertyName))
			this.wins1 = value;
		else if ("wins2".equals(propertyName))
			this.wins2 = value;
		else if ("hostname".equals(propertyName))
			this.hostname = value;
		else if ("ipAddress".equals(propertyName))
			this.ipAddress = value;
		else if ("windowsDomain".equals(propertyName))
			this.windowsDomain = value;
		else if ("windowsDomainUser".equals(propertyName))
			this.windowsDomainUser = value;
		else if ("windowsDomainPassword".equals(propertyName))
			this.windowsDomainPassword = value;
		else if ("workgroup".equals(propertyName))
			this.workgroup = value;
		else if ("computerName".equals(propertyName) || "computerNamePrefix".equals(propertyName))
			this.computerName = value;
		else if ("useDHCP".equals(propertyName))
			this.useDHCP = Boolean.parseBoolean(value);
		else
			throw new IllegalArgumentException(propertyName);
	}

	@Override
	public String toString() {
		// Fields are joined as they are, so id "n1", name "eth0" and no address print as "Network
		// [n1] eth0 null".
		return "Network [" + id + "] " + name + " " + ipAddress;
	}
}
