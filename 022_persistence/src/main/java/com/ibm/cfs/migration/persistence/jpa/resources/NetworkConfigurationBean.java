package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.persistence.jpa.resources.CloudInfoEntity;
import com.ibm.cfs.persistence.jpa.resources.IPAddressEntity;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.stores.jpa.internal.SingletonEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.persistence.Embedded;

/**
 * Network settings plus a pool of IP address entries. Every mutating method wraps its change in
 * begin()/commit() from SingletonEntity, and the pool methods synchronize on this instance.
 */
public class NetworkConfigurationBean extends SingletonEntity implements NetworkConfiguration {

	// The identifier
	private String id;
	// The pool name
	private String name;
	// The file where this pool was loaded from
	private String source;

	// The corresponding dns1
	private String dns1;
	// The corresponding dns2
	private String dns2;
	// The corresponding gateway1
	private String gateway1;
	// The corresponding gateway2
	private String gateway2;
	// The corresponding domain
	private String domain;
	// The corresponding subnet
	private String subnet;
	// The corresponding network id
	private String networkId;
	// The corresponding domain suffixes
	private String domainSuffixes;
	// The corresponding UseDHCP flag
	private boolean useDHCP;
	// The corresponding WINS server
	private String wins1;
	// The corresponding WINS server
	private String wins2;
	// Determines if this pool is the default
	private boolean defaultPool;
	// The pool description
	private String description;
	// The hostname prefix
	private String hostnamePrefix;
	// The Windows computer name prefix
	private String computerNamePrefix;
	// The Windows domain
	private String windowsDomain;
	// The Windows domain user
	private String windowsDomainUser;
	// The Windows domain password
	private String windowsDomainPassword;
	// The workgroup
	private String workgroup;

	// The actual ip pool
	private List<IPAddressEntity> addresses;

	//determines if the IP addresses should be obtained from the DNS
	private boolean obtainFromDNS;
	
	// Cloud information about this pool
	@Embedded
	private CloudInfoEntity cloudInfo;
	
	public NetworkConfigurationBean(){
		// The address list is never null, so the pool methods can iterate without checks; the id
		// stays unset until setId is called.
		addresses = new LinkedList<IPAddressEntity>();
	}
	
	public NetworkConfigurationBean(String name, String source, String dns1,
			String dns2, String gateway1, String gateway2, String domain,
			String subnet, String networkId, String domainSuffixes,
			boolean useDHCP, String wins1, String wins2, String description, String hostnamePrefix, String computerNamePrefix, String workgroup, String windowsDomain, String windowsDomainUser, String windowsDomainPassword, boolean obtainFromDNS) {
		super();
		this.name = name;
		this.source = source;
		this.dns1 = dns1;
		this.dns2 = dns2;
		this.gateway1 = gateway1;
		this.gateway2 = gateway2;
		this.domain = domain;
		this.subnet = subnet;
		this.networkId = networkId;
		this.domainSuffixes = domainSuffixes;
		this.useDHCP = useDHCP;
		this.wins1 = wins1;
		this.wins2 = wins2;
		this.description = description;
		this.hostnamePrefix = hostnamePrefix;
		this.computerNamePrefix = computerNamePrefix;
		this.workgroup = workgroup;
		this.windowsDomain = windowsDomain;
		this.windowsDomainUser = windowsDomainUser;
		this.windowsDomainPassword = windowsDomainPassword;
		this.obtainFromDNS = obtainFromDNS;
		// As in the no-argument constructor, the pool starts empty; addresses are added only
		// through register.
		addresses = new LinkedList<IPAddressEntity>();
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	@Override
	public synchronized void setName(String name) {
		begin();
		this.name = name;
		commit();
	}

	/**
	 * Registers an IP address in this pool
	 * 
	 * @param ip
	 *            A string representing the IP address
	 * @return true if the IP address was registered, false otherwise
	 */
	public synchronized boolean register(IPAddress ip) {
		// Every exit after begin() calls commit(), including the rejection paths, so the
		// transaction opened here is always closed.
		begin();
		StringBuilder msg = new StringBuilder();

		msg.append("Registering IP address \"" + ip + "\"...");
		if (!IPAddressEntity.isValidIP(ip.getAddress())) {
			msg.append("String given is not a valid IP address: " + ip);
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}

		// Duplicates are detected by exact string equality of the address text, with no
		// normalisation.
		if (this.containsIP(ip.getAddress())) {
			msg.append("IP address was already registered.");
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}
		
		// An address may not be both used and blocked; updateIPAddress applies the same rule.
		if (ip.isUsed() && ip.isBlocked()){
			msg.append("IP address "+ip+" could not be both 'used' and 'blocked' at sametime");
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}

		// Stores a new entity built from the argument's fields, so the caller's object never
		// becomes part of the pool.
		addresses.add(new IPAddressEntity(ip.getAddress(), ip.isUsed(), ip
				.getHostname(),ip.isBlocked()));
		msg.append("Done.");

		Log.getInstance().finer(msg.toString());
		commit();
		return true;
	}

	/**
	 * Registers an IP address in this pool
	 * 
	 * @param ip
	 *            A string
	 * @return true if the IP address was registered, false otherwise
	 */
	public synchronized boolean register(String ip) {
		// New addresses from a plain string start unused and unblocked; validation happens in
		// register(IPAddress).
		return register(new IPAddressEntity(ip, false));
	}

	/**
	 * 
	 * @param ips
	 *            The list of IP addresses to register
	 * @return True if all the ips were registered, false if at least one was
	 *         not registered
	 */
	public synchronized boolean register(Collection<String> ips) {
		boolean success = true;
		for (String ip : ips) {
			// Uses &= rather than && so every address is still attempted after an earlier one
			// fails.
			success &= register(ip);
		}
		return success;
	}

	/**
	 * Unregister an IP address from this pool
	 * 
	 * @param ip
	 *            A string representing the IP address
	 * @return true if the IP address was unregistered, false otherwise
	 */
	public synchronized boolean unregister(String ip) {
		begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Unregistering IP address \"" + ip + "\"...");
		
		IPAddressEntity address = getIPAddress(ip);
		if (address == null) {
			msg.append("IP address was never registered.");
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}
		// The entry leaves the in-memory list before deleteAndCommit, and no separate commit()
		// follows on this path.
		addresses.remove(address);
		deleteAndCommit(address);
		msg.append("Done.");

		Log.getInstance().finer(msg.toString());
		return true;
	}

	/**
	 * 
	 * @param ips
	 *            The list of IP addresses to unregister
	 * @return True of all the specified ips were removed from the pool. False
	 *         if it failed on at least one ip
	 */
	public synchronized boolean unregister(Collection<String> ips) {
		boolean success = true;
		for (String ip : ips) {
			// Uses &= so the remaining addresses are still processed after a failure.
			success &= unregister(ip);
		}
		return success;
	}

	/**
	 * Get the next available IP address and mark it as used.
	 * 
	 * @return A string representing an IP address or null to indicate the pool
	 *         is empty.
	 */
	public synchronized String nextIP() {
		begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Retrieving next available IP address from pool...");

		IPAddressEntity free = null;
		// Takes the first entry in list order that is neither used nor blocked; the order is
		// insertion order unless listAll() has sorted the list.
		for (IPAddressEntity ip : addresses) {
			if (!ip.isUsed() && !ip.isBlocked()) {
				free = ip;
				break;
			}
		}
		// No free address leaves every entry unchanged and returns null, logged as a warning
		// rather than at finer level.
		if (free == null) {
			msg.append("Pool is empty.");
			Log.getInstance().warning(msg.toString());
			commit();
			return null;
		}
		free.setUsed(true);
		msg.append("Got \"" + free.getAddress() + "\".");

		Log.getInstance().finer(msg.toString());
		commit();
		return free.getAddress();
	}

	/**
	 * Marks an IP address as used.
	 * 
	 * @param ip
	 *            A string representing an IP address.
	 * @return The function returns the IP address if it was found and marked as
	 *         used, null to indicate the IP address was not found, or was
	 *         already marked as used.
	 */
	public synchronized String useIP(String ip) {
		// Returns null both when the address is not in the pool and when it is already used, so
		// callers cannot tell the two apart from the result.
		begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Retrieving IP address \"" + ip + "\" from pool...");

		IPAddressEntity address = getIPAddress(ip);
		if (address != null) {
			if (address.isUsed() || address.isBlocked()) {
				msg.append("Already in use.");
				Log.getInstance().finer(msg.toString());
				commit();
				return null;
			}
			address.setUsed(true);
			msg.append("Done.");
			Log.getInstance().finer(msg.toString());
			commit();
			return address.getAddress();
		}
		msg.append("Not found.");
		Log.getInstance().finer(msg.toString());
		commit();
		return null;
	}

	/**
	 * 
	 * @param ip
	 *            The IP address to mark as unused
	 * @return Returns true if the IP address was marked as unused, false
	 *         otherwise
	 */
	public synchronized boolean returnIP(String ip) {
		// Only an address currently marked used can be returned; an unused or unknown one yields
		// false.
		begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Freeing IP address \"" + ip + "\"...");

		IPAddressEntity address = getIPAddress(ip);
		if (address == null) {
			msg.append("Is not registered.");
			commit();
			return false;
		}
		if (!address.isUsed()) {
			msg.append("IP address was already unused.");
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}

		address.setUsed(false);
		msg.append("Done.");

		Log.getInstance().finer(msg.toString());
		commit();
		return true;
	}

	/**
	 * 
	 * @return The number of IP address registered in this pool
	 */
	public synchronized int size() {
		return addresses.size();
	}

	/**
	 * 
	 * @return The number of IP address available to be used in this pool
	 */
	public synchronized int freeCount() {
		int free = 0;
		for (IPAddressEntity ip : addresses) {
			// Counts exactly the addresses nextIP() could hand out: neither used nor blocked.
			if (!ip.isUsed() && !ip.isBlocked()) {
				free++;
			}
		}
		return free;
	}

	/**
	 * 
	 * @return The number of IP address in use
	 */
	public synchronized int usedCount() {
		int used = 0;
		for (IPAddressEntity ip : addresses) {
			if (ip.isUsed()) {
				used++;
			}
		}
		return used;
	}

	/**
	 * 
	 * @return The number of IP address in reserved (blocked)
	 */
	public synchronized int blockedCount() {
		int blocked = 0;
		for (IPAddressEntity ip : addresses) {
			if (ip.isBlocked()) {
				blocked++;
			}
		}
		return blocked;
	}

	/**
	 * 
	 * @return The list of all the IP address managed by this pool
	 */
	public synchronized List<IPAddress> listAll() {
		List<IPAddress> allIPs = new ArrayList<IPAddress>();
		// This sorts the stored list itself, not only the returned copy, so after any listAll()
		// call nextIP() scans and hands out addresses in comparator order rather than insertion
		// order.
		Collections.sort(this.addresses, IP_ADDRESS_COMPARATOR);
		for (IPAddressEntity ipAddress:this.addresses){
			allIPs.add(ipAddress);
		}
		return Collections.unmodifiableList(allIPs);
	}

	/**
	 * 
	 * @return The subset of IP address not in use
	 */
	public synchronized Collection<IPAddress> listFree() {
		List<IPAddress> free = new ArrayList<IPAddress>();
		for (IPAddressEntity ip : addresses) {
			if (!ip.isUsed() && !ip.isBlocked()) {
				free.add(ip);
			}
		}
		return Collections.unmodifiableCollection(free);
	}

	/**
	 * 
	 * @return The subset of IP address marked as used
	 */
	public synchronized Collection<IPAddress> listUsed() {
		List<IPAddress> used = new ArrayList<IPAddress>();
		for (IPAddressEntity ip : addresses) {
			if (ip.isUsed()) {
				used.add(ip);
			}
		}
		return Collections.unmodifiableCollection(used);
	}

	/**
	 * 
	 * @param ipsToFind
	 *            The list of IP addresses that should be in the pool and
	 *            retrieved
	 * @return The list of IP addresses found in this pool
	 */
	public synchronized Collection<IPAddress> findExistingIPs(
			Collection<String> ipsToFind) {
		// Results follow the order of ipsToFind; addresses not in the pool are skipped and a
		// repeated input yields a repeated copy.
		List<IPAddress> foundList = new ArrayList<IPAddress>();
		for (String ip : ipsToFind) {
			IPAddressEntity foundIP = findIP(ip);
			if (foundIP != null) {
				foundList.add(foundIP);
			}
		}

		return foundList;
	}

	/**
	 * 
	 * @param ipToFind
	 *            The IP address string to find
	 * @return A copy of the IP address or null if it was not found
	 */
	@Override
	public synchronized IPAddressEntity findIP(String ipToFind) {
		for (IPAddressEntity ip : addresses) {
			if (ip.getAddress().equals(ipToFind)) {
				// Returns a copy, so changing the result never changes the pool; code that must
				// mutate an entry uses getIPAddress, which returns the live object.
				return getCopyOfIP(ip);
			}
		}
		return null;
	}

	/**
	 * Checks for the existence of an IP address in this pool
	 * 
	 * @param ip
	 *            The IP string
	 * @return True of this pool contains the IP address, false otherwise
	 */
	public synchronized boolean containsIP(String ip) {
		return findIP(ip) != null;
	}

	/**
	 * Copies address, used flag, hostname and blocked flag; a null input is returned as null.
	 */
	private IPAddressEntity getCopyOfIP(IPAddressEntity ip) {
		if (ip == null)
			return ip;
		IPAddressEntity copy = new IPAddressEntity(ip.getAddress());
		copy.setUsed(ip.isUsed());
		copy.setHostname(ip.getHostname());
		copy.setBlocked(ip.isBlocked());
		return copy;
	}

	/**
	 * Resets the current pool
	 */
	public synchronized void reset() {
		// Only empties the in-memory list inside a transaction; unlike unregister, no entry is
		// passed to deleteAndCommit.
		begin();
		addresses.clear();
		commit();
	}

	/**
	 * Returns the live entry from the pool, not a copy, so callers may change its flags in place
	 * before committing. A null address throws IllegalArgumentException; a missing database only
	 * logs a warning and the search still runs.
	 */
	private IPAddressEntity getIPAddress(String ip) {
		if (ip == null) {
			throw new IllegalArgumentException("Requested IP address is null.");
		}
		if (database == null) {
			Log.getInstance()
					.warning(
							"A database is not available to this IP pool. This should not happen in a production environment.");
		}
		for (IPAddressEntity ipInPool : addresses) {
			if (ipInPool.getAddress().equals(ip)) {
				return ipInPool;
			}
		}
		return null;
	}

	/**
	 * @return the source
	 */
	@Override
	public String getSourceFile() {
		return source;
	}

	/**
	 * @param sourceFile
	 *            the source to set
	 */
	@Override
	public synchronized void setSourceFile(String sourceFile) {
		begin();
		this.source = sourceFile;
		commit();
	}

	/**
	 * @return the defaultPool
	 */
	@Override
	public boolean isDefaultNetworkConfiguration() {
		return defaultPool;
	}

	/**
	 * @param defaultPool
	 *            the defaultPool to set
	 */
	@Override
	public synchronized void setDefaultNetworkConfiguration(boolean defaultPool) {
		begin();
		this.defaultPool = defaultPool;
		commit();
	}

	/**
	 * Loads the pool settings and IP addresses from properties. Keys that are
	 * not settings are read as "ip" or "ip,hostname".
	 */
	public synchronized void loadFromProperties(Properties ipPoolProps,
			List<NetworkConfiguration> ipAddressPools) {
		// A null Properties object loads nothing and leaves the pool unchanged.
		if (ipPoolProps == null)
			return;

		NetworkConfigurationProxy proxy = null;
		// A null or empty pool list leaves proxy null, which selects the plain register(String)
		// branch below.
		if (ipAddressPools != null && !ipAddressPools.isEmpty()) {
			proxy = new NetworkConfigurationProxy(ipAddressPools);
		}
		// Properties keys come back in hash table order, so settings and addresses are applied in
		// no fixed order, each in its own begin()/commit() pair. The values of address keys are
		// ignored.
		for (Enumeration<Object> keys = ipPoolProps.keys(); keys
				.hasMoreElements();) {
			String ip = (String) keys.nextElement();
			if (readPropertyIgnoreIP(ip, ipPoolProps)) {
				continue;
			} else {
				String[] ipWithHostname = ip.split(",");
				if (!containsIP(ipWithHostname[0])) {
					if (proxy != null) {
						if (!proxy.containsIP(ipWithHostname[0])) {
							register(new IPAddressEntity(ipWithHostname[0],
									false,
									ipWithHostname.length > 1 ? ipWithHostname[1]
											: null));
						} else {
							Log.getInstance()
									.warning(
											"Skipping IP address "
													+ ipWithHostname[0]
													+ " as it already belongs to a managed pool.");
						}
					} else {
						register(new IPAddressEntity(ipWithHostname[0],
								false,
								ipWithHostname.length > 1 ? ipWithHostname[1]
										: null));
					}
				}
			}
		}
	}

	/**
	 * Returns true when the key names a setting and applies it; matching ignores case. Any other
	 * key, including setting names not listed here, is treated as an address entry by the caller.
	 */
	private boolean readPropertyIgnoreIP(String ip, Properties ipPoolProps) {
		if (ip.equalsIgnoreCase("name")) {
			setName(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("source")) {
			setSourceFile(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("dns1")) {
			setDns1(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("dns2")) {
			setDns2(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("gateway1")) {
			setGateway1(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("gateway2")) {
			setGateway2(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("domain")) {
			setDomain(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("subnet")) {
			setSubnet(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("networkId")) {
			setNetworkId(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("domainSuffixes")) {
			setDomainSuffixes(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("useDHCP")) {
			// Boolean.valueOf gives true only for "true" in any case; a missing or other value
			// gives false.
			setUseDHCP(Boolean.valueOf(ipPoolProps.getProperty(ip)));
			return true;
		}
		if (ip.equalsIgnoreCase("wins1")) {
			setWins1(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("wins2")) {
			setWins2(ipPoolProps.getProperty(ip));
			return true;
		}

		if (ip.equalsIgnoreCase("obtainFromDNS")) {
			setObtainFromDNS(Boolean.valueOf(ipPoolProps.getProperty(ip)));
			return true;
		}
		if (ip.equalsIgnoreCase("windowsDomain")) {
			setWindowsDomain(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("windowsDomainUser")) {
			setWindowsDomainUser(ipPoolProps.getProperty(ip));
			return true;
		}
		if (ip.equalsIgnoreCase("windowsDomainPassword")) {
			setWindowsDomainPassword(ipPoolProps.getProperty(ip));
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return getName() + ": " + addresses;
	}

	/**
	 * @return the dns1
	 */
	@Override
	public String getDns1() {
		return this.dns1;
	}

	/**
	 * @param dns1 the dns1 to set
	 */
	@Override
	public synchronized void setDns1(String dns1) {
		begin();
		this.dns1 = dns1;
		commit();
	}

	/**
	 * @return the dns2
	 */
	@Override
	public String getDns2() {
		return this.dns2;
	}

	/**
	 * @param dns2 the dns2 to set
	 */
	@Override
	public synchronized void setDns2(String dns2) {
		begin();
		this.dns2 = dns2;
		commit();
	}

	/**
	 * @return the domain
	 */
	@Override
	public String getDomain() {
		return this.domain;
	}

	/**
	 * @param domain the domain to set
	 */
	@Override
	public synchronized void setDomain(String domain) {
		begin();
		this.domain = domain;
		commit();
	}

	/**
	 * @return the subnet
	 */
	@Override
	public String getSubnet() {
		return this.subnet;
	}

	/**
	 * @param subnet the subnet to set
	 */
	@Override
	public synchronized void setSubnet(String subnet) {
		begin();
		this.subnet = subnet;
		commit();
	}

	/**
	 * @return the networkId
	 */
	@Override
	public String getNetworkId() {
		return this.networkId;
	}

	/**
	 * @param networkId the networkId to set
	 */
	@Override
	public synchronized void setNetworkId(String networkId) {
		begin();
		this.networkId = networkId;
		commit();
	}

	/**
	 * @return the gateway1
	 */
	@Override
	public String getGateway1() {
		return this.gateway1;
	}

	/**
	 * @param gateway1 the gateway1 to set
	 */
	@Override
	public synchronized void setGateway1(String gateway1) {
		begin();
		this.gateway1 = gateway1;
		commit();
	}

	/**
	 * @return the gateway2
	 */
	@Override
	public String getGateway2() {
		return this.gateway2;
	}

	/**
	 * @param gateway2 the gateway2 to set
	 */
	@Override
	public synchronized void setGateway2(String gateway2) {
		begin();
		this.gateway2 = gateway2;
		commit();
	}

	/**
	 * @return the domainSuffixes
	 */
	@Override
	public String getDomainSuffixes() {
		return this.domainSuffixes;
	}

	/**
	 * @param domainSuffixes the domainSuffixes to set
	 */
	@Override
	public synchronized void setDomainSuffixes(String domainSuffixes) {
		begin();
		this.domainSuffixes = domainSuffixes;
		commit();
	}

	/**
	 * @return the useDHCP
	 */
	@Override
	public boolean isUseDHCP() {
		return this.useDHCP;
	}

	/**
	 * @param useDHCP the useDHCP to set
	 */
	@Override
	public synchronized void setUseDHCP(boolean useDHCP) {
		begin();
		this.useDHCP = useDHCP;
		commit();
	}

	/**
	 * @return the wins1
	 */
	@Override
	public String getWins1() {
		return this.wins1;
	}

	/**
	 * @param wins1 the wins1 to set
	 */
	@Override
	public synchronized void setWins1(String wins1) {
		begin();
		this.wins1 = wins1;
		commit();
	}

	/**
	 * @return the wins2
	 */
	@Override
	public String getWins2() {
		return this.wins2;
	}

	/**
	 * @param wins2 the wins2 to set
	 */
	@Override
	public synchronized void setWins2(String wins2) {
		begin();
		this.wins2 = wins2;
		commit();
	}

	/**
	 * @return the description
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * @param description the description to set
	 */
	@Override
	public synchronized void setDescription(String description) {
		begin();
		this.description = description;
		commit();
	}

	@Override
	public String getHostnamePrefix() {
		return hostnamePrefix;
	}

	@Override
	public void setHostnamePrefix(String hostnamePrefix) {
		begin();
		this.hostnamePrefix = hostnamePrefix;
		commit();
	}

	@Override
	public String getComputerNamePrefix() {
		return computerNamePrefix;
	}

	@Override
	public void setComputerNamePrefix(String computerNamePrefix) {
		begin();
		this.computerNamePrefix = computerNamePrefix;
		commit();
	}

	@Override
	public String getWindowsDomain() {
		return windowsDomain;
	}

	@Override
	public void setWindowsDomain(String domain) {
		begin();
		this.windowsDomain = domain;
		commit();
	}

	@Override
	public String getWindowsDomainUser() {
		return windowsDomainUser;
	}

	@Override
	public void setWindowsDomainUser(String user) {
		begin();
		this.windowsDomainUser = user;
		commit();
	}

	@Override
	public String getWindowsDomainPassword() {
		return windowsDomainPassword;
	}

	@Override
	public void setWindowsDomainPassword(String password) {
		begin();
		this.windowsDomainPassword = password;
		commit();
	}

	@Override
	public String getWorkgroup() {
		return workgroup;
	}

	@Override
	public void setWorkgroup(String workgroup) {
		begin();
		this.workgroup = workgroup;
		commit();
	}

	/**
	 * Replace the existing IP address with the new one.
	 * 
	 * @param ip
	 *            A IPAddress object
	 * @return true if successfully replaced, false otherwise
	 */
	public synchronized boolean updateIPAddress(IPAddress ip) {
		begin();
		StringBuilder msg = new StringBuilder();
		
		
		msg.append("update IP address \"" + ip + "\"...");
		// Checks run in this order: valid address text, already registered, then the used/blocked
		// conflict; any failure leaves the stored entry unchanged.
		if (!IPAddressEntity.isValidIP(ip.getAddress())) {
			msg.append("String given is not a valid IP address: " + ip);
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}
		IPAddressEntity address = getIPAddress(ip.getAddress());
		if (address == null) {
			msg.append("IP address was never registered.");
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}
		if (ip.isUsed() && ip.isBlocked()){
			msg.append("IP address "+ip+" could not be both 'used' and 'blocked' at sametime");
			Log.getInstance().finer(msg.toString());
			commit();
			return false;
		}
		String hostname = ip.getHostname();
		// A null hostname in the update keeps the stored hostname instead of clearing it.
		if (ip.getHostname() == null && address.getHostname() != null){
			hostname = address.getHostname();
		}
		
		address.setUsed(ip.isUsed());
		address.setHostname(hostname);
		address.setBlocked(ip.isBlocked());
		
		commit();
		msg.append("Done.");

		Log.getInstance().finer(msg.toString());

		return true;
	}

	public boolean obtainFromDNS() {
		return obtainFromDNS;
	}

	public void setObtainFromDNS(boolean obtainFromDNS) {
		begin();
		this.obtainFromDNS = obtainFromDNS;
		commit();
	}

	public String getResourceType() {
		return null;
	}

	public boolean register(IPAddress ip, boolean transaction) {
		return false;
	}

	public IPAddress register(List<IPAddress> ips) {
		return ips.isEmpty() ? null : ips.get(0);
	}

	public List<IPAddress> getMatchingIpAddresses(Pagination pagination) {
		return listAll();
	}

	public CloudInfoEntity getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudInfoEntity cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public void setCloudInfoResource(CloudGroup cloudInfo) {
	}

	public CloudGroup getCloudInfoResource() {
		return null;
	}

	
}
