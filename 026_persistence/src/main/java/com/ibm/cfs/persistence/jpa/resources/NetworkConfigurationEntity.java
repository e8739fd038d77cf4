/*
 * Persists one network configuration: a named pool of IP addresses together with its DNS, gateway,
 * WINS, domain, hostname and Windows settings, plus an optional linked cloud group. Pool
 * operations hand out, claim, return, update, add and remove addresses under the instance lock.
 * Most of them wrap their changes in the inherited begin and commit calls and commit on every
 * early return as well. loadFromProperties fills settings and addresses from a Properties object:
 * known keys go to setters that check their values, other keys are read as address entries, and
 * gateways and secondary values are then checked against the result. Getters, setters and pool
 * methods reach the fields through static pcGet/pcSet accessors, which talk to the OpenJPA state
 * manager when one is attached and touch the raw field otherwise. The field index table near the
 * end fixes which number belongs to which field.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.CloudGroupToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToCloudGroupConverter;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.stores.jpa.internal.SingletonEntity;
import com.ibm.cfs.util.IPAddressUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * Implements NetworkConfiguration as an OpenJPA persistence-capable entity with a unique name
 * column. The addresses list is the one place where pool membership and each address's used and
 * blocked flags live.
 */
@Entity
@Table(uniqueConstraints=@UniqueConstraint(columnNames={"name"}))
public class NetworkConfigurationEntity extends SingletonEntity implements NetworkConfiguration, PersistenceCapable {
	
	// Generated by the provider, so a new entity has a null id until it is persisted;
	// pcNewObjectIdInstance wraps this value in a StringId.
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private String id;
	
	// The table's unique constraint applies to this column, so two stored pools cannot share a
	// name.
	@Basic
	private String name;
	
	// Written by setSourceFile or by the "source" property key and read back through
	// getSourceFile.
	@Basic
	private String source;
	
	// Setters store any value; only loadFromProperties checks it for a valid address, and
	// validateSecondaryValues clears dns2 when it equals dns1.
	@Basic
	private String dns1;
	@Basic
	private String dns2;
	// After a load, validateGateways may clear either gateway when it equals a pool address or
	// falls outside the subnet of the lowest pool address.
	@Basic
	private String gateway1;
	
	@Basic
	private String gateway2;
	
	@Basic
	private String domain;
	
	// Mask text; loadFromProperties stores it only when IPAddressUtils.isSubnetMaskValid accepts
	// it and stores null otherwise.
	@Basic
	private String subnet;
	
	@Basic
	private String networkId;
	
	// Several domains kept as one comma-separated string.
	@Basic
	private String domainSuffixes;
	
	// When true, freeCount and usedCount return -1 instead of counting; nextIP, useIP and the list
	// methods do not consult it.
	@Basic
	private boolean useDHCP;
	
	@Basic
	private String wins1;
	
	@Basic
	private String wins2;
	
	// Not a constructor argument, so it starts false and changes only through
	// setDefaultNetworkConfiguration.
	@Basic
	private boolean defaultPool;
	
	@Basic
	private String description;
	
	@Basic
	private String hostnamePrefix;
	
	@Basic
	private String computerNamePrefix;
	
	@Basic
	private String windowsDomain;
	
	@Basic
	private String windowsDomainUser;
	
	// Set through setWindowsDomainPassword or the "windowsDomainPassword" property key, with no
	// format check.
	@Basic
	private String windowsDomainPassword;

	@Basic
	private String workgroup;
	
	// Read through obtainFromDNS(), which has no get or is prefix.
	@Basic
	private boolean obtainFromDNS;
	
	// The pool itself. Cascade ALL makes persist, merge and remove of this entity reach its
	// address rows. listAll and getMatchingIpAddresses sort this list in place, so the last sort
	// decides which address nextIP hands out first.
	@OneToMany(cascade={CascadeType.ALL})
	private List<IPAddressEntity> addresses;
	
	   // Loaded eagerly. Cascade covers persist and merge only, so removing this entity does not
	   // remove the linked group through this mapping.
	   @OneToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE}, fetch=FetchType.EAGER)
	   private CloudGroupEntity cloudGroup;
	   
	   
			// Returns the stored entity itself, while getCloudInfoResource returns a converted
			// CloudGroup.
			public CloudGroupEntity getCloudGroup() {
				return pcGetcloudGroup(this);
			}
			
			// Writes through the state manager with no begin/commit pair, unlike the setting
			// setters further down.
			public void setCloudGroup(CloudGroupEntity cloudGroup) {
				pcSetcloudGroup(this, cloudGroup);
			}
	
	
	// Used by JPA and by the PCRegistry prototype. The list is created here so register can add to
	// a new pool, though pcClearFields sets it back to null when an instance is created with clear
	// set.
	public NetworkConfigurationEntity() {
		this.addresses = new LinkedList<IPAddressEntity>();
	}
	
	
	// Copies each setting argument into its field without checks; defaultPool stays false, id and
	// cloudGroup stay null, and the pool starts empty.
	public NetworkConfigurationEntity(String name, String source,
			String dns1, String dns2, String gateway1, String gateway2,
			String domain, String subnet, String networkId,
			String domainSuffixes, boolean useDHCP, String wins1, String wins2,
			String description, String hostnamePrefix,
			String computerNamePrefix, String workgroup,
			String windowsDomain, String windowsDomainUser, String windowsDomainPassword,
			String systemDomainName, boolean obtainFromDNS) {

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
		this.windowsDomain = windowsDomain;
		this.windowsDomainUser = windowsDomainUser;
		this.windowsDomainPassword = windowsDomainPassword;
		this.workgroup = workgroup;
		this.obtainFromDNS = obtainFromDNS;
		
		this.addresses = new LinkedList<IPAddressEntity>();
	}

	
	// Null until the provider assigns an id on persist.
	public synchronized String getId() {
		return pcGetid(this);
	}
	
	public void setId(String id) {
		pcSetid(this, id);
	}
	
	/**
	 * Gets the name of the IP pool
	 */
	public String getName() {
		return pcGetname(this);
	}
	
	/**
	 * Sets the name of this IP pool
	 * @param name The new name of this IP pool
	 */
	public synchronized void setName(String name) {
		// Runs in its own begin/commit pair; a name already used by another stored pool meets the
		// unique constraint on the name column.
		this.begin();
		pcSetname(this, name);
		this.commit();
	}
	
	/**
	 * Adds a new IP address to the pool if it does not exist yet.
	 * @param ip The new IP address for the pool
	 * @return true if the IP address was registered, false otherwise
	 */
	public synchronized boolean register(IPAddress ip) {
		// Passes commitUpdate true, so this single add runs in its own begin/commit pair.
		return register(ip, true);
	}
	
	// Adds a new IPAddressEntity built from ip after three checks in order: the address must pass
	// IPAddressEntity.isValidIP, the candidate must not already be in the list, and it must not be
	// both used and blocked. With commitUpdate false the caller owns the transaction and nothing
	// here begins or commits; with true, each return path commits what begin opened.
	public synchronized boolean register(IPAddress ip, boolean commitUpdate) {
		if (commitUpdate) this.begin();
		if (IPAddressEntity.isValidIP(ip.getAddress()) == false) {
			if (commitUpdate) this.commit();
			return false;
		}
		// The entity is built from the values of ip, so the caller's object is not the one put in
		// the list.
		IPAddressEntity newEntity = new IPAddressEntity(ip.getAddress(), ip.isUsed(), ip.getHostname(), ip.isBlocked());
		// The duplicate test uses List.contains on the candidate, so it follows IPAddressEntity's
		// own equality.
		if (containsIP(newEntity)) {
			if (commitUpdate) this.commit();
			return false;
		}
		// Example: an address reported used=true and blocked=true is refused even when valid and
		// new, and the list stays as it was.
		if (ip.isUsed() == true && ip.isBlocked() == true) {
			if (commitUpdate) this.commit();
			return false;
		}
		
		pcGetaddresses(this).add(newEntity);
		if (commitUpdate) this.commit();
		return true;
	}
	
	// Adds each address inside one begin/commit pair and stops at the first refusal, returning
	// that IPAddress. Addresses before it stay added and those after it are never tried. Null
	// means every address was added, so an empty list also returns null. Example: for [a, b, c]
	// where b is already in the pool, a is added, b is returned and c is left out.
	public synchronized IPAddress register(List<IPAddress> ips) {
		this.begin();
		for (IPAddress ip : ips) {	
			if (!register(ip, false)) {
				this.commit();
				return ip;
			}
		}
		this.commit();
		return null;
	}
	
	/**
	 * Adds a new IP address to the pool if it does not exist yet.
	 * @param ip The new IP address for the pool
	 * @return true if the IP address was registered, false otherwise
	 */
	public synchronized boolean register(String ip) {
		// Wraps the string as an unused address, so it passes the same checks as
		// register(IPAddress) and gets its own transaction.
		return register(new IPAddressEntity(ip, false));
	}
	
	/**
	 * Adds a set of new IP addresses to the pool.
	 * @param ips The Collection containing the new IP addresses for the pool
	 * @return true if all IP addresses were successfully added to the pool, false otherwise
	 */
	public synchronized boolean register(Collection<String> ips) {
		// The &= operator does not short-circuit, so every string is tried even after a failure,
		// and the result is false if any one failed. Each string commits separately, and an empty
		// collection returns true.
		boolean success = true;
		for (String string : ips) {
			success &= register(string);
		}
		return success;
	}
	
	/**
	 * Removes an IP address from the pool.
	 * @param ip The IP address to be removed
	 * @return true if the IP address was removed, false otherwise
	 */
	public synchronized boolean unregister(String ip) {
		// Finds the stored entity by exact address string; getIPAddress throws
		// IllegalArgumentException for a null ip before any log line is written.
		this.begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Unregistering IP address \"" + ip + "\"...");
		IPAddressEntity address = getIPAddress(ip);
		if (address == null) { //It is not registered
			msg.append("IP address was never registered.");
			Log.getInstance().finer(msg.toString());
			this.commit();
			return false;
		}
		
		// The entity leaves the list first and is then handed to the inherited deleteAndCommit,
		// which ends this path; no separate commit call follows.
		pcGetaddresses(this).remove(address);
		this.deleteAndCommit(address);
		
		msg.append("Done.");
		Log.getInstance().finer(msg.toString());
		return true;
	}
	
	/**
	 * Removes a set of IP address from the pool.
	 * @param ips The Collection containing the IP addresses to be removed
	 * @return true if all IP addresses given were removed from the pool, false otherwise
	 */
	public synchronized boolean unregister(Collection<String> ips) {
		// Same pattern as register(Collection): each address is tried even after a failure, each
		// in its own transaction, and an empty collection returns true.
		boolean success = true;
		for (String string : ips) {
			success &= unregister(string);
		}
		return success;
	}
	
	/**
	 * Gets the first available IP in the pool
	 * @return The IP address obtained from the pool, null if pool is empty
	  */
	public synchronized String nextIP()  {
		// Hands out the first address, in current list order, that is neither used nor blocked,
		// and marks it used. That order is whatever the last in-place sort by listAll or
		// getMatchingIpAddresses left, or insertion order if neither has run. Returns null and
		// logs a warning when no such address exists, including for an empty pool.
		this.begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Retrieving next available IP address from pool...");
		IPAddressEntity free = null;
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (!ip.isUsed() && !ip.isBlocked()) {
				free = ip;
				break;
			}
		}
		
		if (free == null) {
			msg.append("Pool is empty.");
			Log.getInstance().warning(msg.toString());
			this.commit();
			return null;
		}
		
		// Changes the stored entity inside the open transaction, so the commit below records the
		// claim.
		free.setUsed(true);
		
		msg.append("Got \"" + free.getAddress() + "\".");
		Log.getInstance().finer(msg.toString());
		
		this.commit();
		return free.getAddress();
	}
	
	
	/**
	 * Puts an IP address in the used list of the pool
	 * @param ip The IP address to be used
	 * @return the IP address if it was available, null otherwise
	 */
	public synchronized String useIP(String ip)  {
		// Claims one named address: returns null when it is not registered or is already used or
		// blocked, otherwise marks it used and returns its address string.
		this.begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Retrieving IP address \"" + ip + "\" from pool...");
		IPAddressEntity address = getIPAddress(ip);
		if (address == null) {
			msg.append("Not found.");
			Log.getInstance().finer(msg.toString());
			this.commit();
			return null;
		}
		
		// A blocked address is unavailable here, just like a used one.
		if (address.isUsed() == true || address.isBlocked() == true)
		{
			msg.append("Already in use.");
			Log.getInstance().finer(msg.toString());
			this.commit();
			return null;
		}
		
		address.setUsed(true);
		
		msg.append("Done.");
		Log.getInstance().finer(msg.toString());
		this.commit();
		return address.getAddress();
	}
	
	/**
	 * Returns an IP address to the pool so it can be reused.
	 * @param ip The IP address to be returned to the pool
	 * @return true if it was previous retrieved from the pool, false otherwise
	 */
	public synchronized boolean returnIP(String ip) {
		// Only a registered address that is currently used goes back to free; its blocked flag is
		// left as it is. Example: calling this on an address that is already free returns false
		// and changes nothing.
		this.begin();
		StringBuilder msg = new StringBuilder();
		msg.append("Freeing IP address \"" + ip + "\"...");
		IPAddressEntity address = getIPAddress(ip);
		if (address == null) { //It was never part of this pool.
			msg.append("Is not registered.");
			this.commit();
			return false;
		}
		
		if (address.isUsed() == false) { //It is already unused
			msg.append("IP address was already unused.");
			Log.getInstance().finer(msg.toString());
			this.commit();
			return false;
		}
		
		address.setUsed(false);
		
		msg.append("Done.");
		Log.getInstance().finer(msg.toString());
		this.commit();
		return true;
	}
	
	/**
	 * Obtains the size of the IP address pool
	 * @return The number of IP addresses managed by this pool
	 */
	public synchronized int size() {
		// Counts each entry, whether free, used or blocked.
		return pcGetaddresses(this).size();
	}
	
	/**
	 * Obtains the number of available IP addresses in the pool
	 * @return The number of available IP addresses in the pool, -1 if DHCP is used
	 */
	public synchronized int freeCount() {
		// Free means neither used nor blocked. Example: five entries with two used and one blocked
		// give freeCount 2, usedCount 2 and blockedCount 1, while with DHCP on the first two
		// return -1.
		if (this.isUseDHCP() == true) return -1;
		
		int free = 0;
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (!ip.isUsed() && !ip.isBlocked()) {
				free++;
			}
		}
		return free;
	}
	
	/**
	 * Obtains the number of used IP addresses in the pool
	 * @return The number of used IP addresses in the pool, -1 if DHCP is used
	 */
	public synchronized int usedCount() {
		if (this.isUseDHCP() == true) return -1;
		
		int used = 0;
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (ip.isUsed()) {
				used++;
			}
		}
		return used;
	}
	
	/**
	 * Obtains the number of blocked IP addresses in the pool
	 * @return The number of blocked IP addresses in the pool
	 */
	public synchronized int blockedCount() {
		// Unlike freeCount and usedCount, this has no DHCP check and always counts.
		int blocked = 0;
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (ip.isBlocked()) {
				blocked++;
			}
		}
		return blocked;
	}
	
	/**
	 * Obtains a read-only list containing all the IP addresses in the pool
	 * @return A Collection of IpAddress elements containing each one an address of the pool
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<IPAddress> listAll() {
		// Sorts the stored list itself with IP_ADDRESS_COMPARATOR before copying, which also
		// changes the order nextIP walks. The returned list cannot be changed, but its elements
		// are the same objects held in the pool, not copies.
		List<IPAddress> allIPs = new ArrayList<IPAddress>();
		
		Collections.sort(pcGetaddresses(this), NetworkConfiguration.IP_ADDRESS_COMPARATOR);
		for (IPAddressEntity ipAddress : pcGetaddresses(this)) {
			allIPs.add(ipAddress);
		}
		
		return Collections.unmodifiableList(allIPs);
	}
	
	/**
	 * Obtains a read-only list containing all the free IP addresses in the pool
	 * @return A Collection of IpAddress elements containing each one a free address of the pool
	 */
	@SuppressWarnings("unchecked")
	public synchronized Collection<IPAddress> listFree() {
		// Same filter as freeCount but with no DHCP check and no sort, so the order is the list's
		// current order.
		List<IPAddress> free = new ArrayList<IPAddress>();
		
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (!ip.isUsed() && !ip.isBlocked()) {
				free.add(ip);
			}
		}
		
		return Collections.unmodifiableCollection(free);
	}
	
	/**
	 * Obtains a read-only list containing all the used IP addresses in the pool
	 * @return A Collection of IpAddress elements containing each one an used address of the pool
	 */
	@SuppressWarnings("unchecked")
	public synchronized Collection<IPAddress> listUsed() {
		// Counts used addresses without a DHCP check or sort; blocked ones are left out unless
		// they are also marked used.
		List<IPAddress> used = new ArrayList<IPAddress>();
		
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (ip.isUsed()) {
				used.add(ip);
			}
		}
		
		return Collections.unmodifiableCollection(used);
	}
	
	// Filters and pages the pool for a query. A filter whose value is "*" is skipped, and filters
	// on keys other than the three handled here are ignored. Each match raises the pagination
	// total by one, counting on from whatever total the caller left in it.
	public synchronized List<IPAddress> getMatchingIpAddresses(Pagination pagination) {
	  	
		//Without pagination all entries are returned
		if(pagination == null){
			return this.listAll();
		}
		
		String ipAddress = null;
		Boolean isUsed = null;
		Boolean isBlocked = null;
		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
		for(Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()){
			if(filter.getValue().equals("*")){
				continue;//ignore filters that are wild cards
			} else if(filter.getKey().equals(Attribute.IP_ADDRESS)){
			   ipAddress = filter.getValue();
			} else if(filter.getKey().equals(Attribute.IS_USED)){
			   // Boolean.parseBoolean returns true only for a case-insensitive "true", so a value
			   // such as "yes" selects unused addresses.
			   isUsed = Boolean.parseBoolean(filter.getValue());
			} 
			else if(filter.getKey().equals(Attribute.IS_BLOCKED)){
			   isBlocked = Boolean.parseBoolean(filter.getValue());
			}
			//filters for other attributes are ignored
		   }
	
		// Read once and used for the page window in the loop below.
		int start = pagination.getStart();
		int count = pagination.getCount();
	
	
	   List<IPAddress> addrList = new ArrayList<IPAddress>();
	   
	   // In-place sort of the stored list, with the same effect on nextIP as listAll.
	   Collections.sort(pcGetaddresses(this), IP_ADDRESS_COMPARATOR);
	   for(IPAddress ip : pcGetaddresses(this)){
		 if ((ipAddress != null && ((ip.getHostname()!=null && !ip.getHostname().isEmpty()) ? (!ip.getAddress().contains(ipAddress)) && (!ip.getHostname().contains(ipAddress)) : (!ip.getAddress().contains(ipAddress)))) ||
	  			 (isUsed != null && !isUsed.equals(ip.isUsed())) ||
	  			 (isBlocked != null && !isBlocked.equals(ip.isBlocked()))) {
			   continue;
		 }
		 // The total grows for every match, including matches outside the page, so after the loop
		 // it holds the full match count.
		 int total = pagination.getTotal();
		 total += 1;
	  	 pagination.setTotal(total);
	  	 //start and count of 0 mean no paging
	  	 if((start==0&&count==0)||((total>=start+1)&&(total<=(start+count)))){
	  		 addrList.add(ip);
	   }
	  }
	  
	  return Collections.unmodifiableList(addrList);
	}
	
	/**
	 * Finds the set of IP addresses that are already registered in the pool
	 * @param ipsToFind The set of IP addresses to search
	 * @return A Collection containing all those IP addresses that exists in the pool, 
	 * that is, the intersection between both sets. Returns an empty set if there are no IPs in common.
	 */
	public synchronized Collection<IPAddress> findExistingIPs(Collection<String> ipsToFind) {
		// Looks up each string with findIP, so the result holds copies in the order of ipsToFind,
		// and a string given twice appears twice. This list is returned modifiable, unlike the
		// list methods above.
		List<IPAddress> foundList = new ArrayList<IPAddress>();
		for (String ip : ipsToFind) {
			IPAddressEntity foundIP =  findIP(ip);
			if (foundIP != null) foundList.add(foundIP);
		}
		
		return foundList;
	}
	
	// Exact string match on the address. On a match it returns a new entity with address, used,
	// hostname and blocked copied, so changing the result leaves the pool as it was.
	public synchronized IPAddressEntity findIP(String ipToFind) {
		for (IPAddressEntity ip : pcGetaddresses(this)) {
			if (ip.getAddress().equals(ipToFind)) {
				return this.getCopyOfIP(ip);
			}
		}
		
		return null;
	}
	
	/**
	 * Determines if an IP address is already registered in the pool
	 * @param ip IP address to lookup
	 * @return true if the IP address is part of the pool, false otherwise
	 */
	public synchronized boolean containsIP(String ip) {
		// Builds a copy of any match only to test it against null.
		return findIP(ip) != null;
	}
	
	// Unlike containsIP(String), this matches through List.contains and so through IPAddressEntity
	// equality rather than the address string.
	private boolean containsIP(IPAddressEntity ip) {
		return pcGetaddresses(this).contains(ip);
	}
	
	// Null in gives null out; otherwise the new entity gets the address from its constructor and
	// then the used, hostname and blocked values.
	private IPAddressEntity getCopyOfIP(IPAddressEntity ip) {
		if (ip == null) return ip;
		
		IPAddressEntity copy = new IPAddressEntity(ip.getAddress());
		copy.setUsed(ip.isUsed());
		copy.setHostname(ip.getHostname());
		copy.setBlocked(ip.isBlocked());
		
		return copy;
	}
	
	/**
	 * Removes all IP addresses from the pool.
	 */
	public synchronized void reset() {
		// Empties the address list in one transaction; name, gateways and the other settings are
		// kept.
		this.begin();
		pcGetaddresses(this).clear();
		this.commit();
	}
	
	// Returns the stored entity, not a copy, so callers that change its flags change the pool; the
	// methods that change addresses use this, while findIP returns copies. A null ip throws
	// IllegalArgumentException, and a null inherited database only logs a warning before the
	// search goes on.
	private IPAddressEntity getIPAddress(String ip) {
		if (ip == null)
			throw new IllegalArgumentException("Requested IP address is null.");
		
		if (database == null)
			Log.getInstance().warning("A database is not available to this IP pool. This should not happen in a production environment.");
		IPAddressEntity ipInPool = null;
		for (final Iterator iterator = pcGetaddresses(this).iterator(); iterator.hasNext();) {
			ipInPool = (IPAddressEntity) iterator.next();
			// Plain string equality on the address; the first match in list order wins.
			if (ipInPool.getAddress().equals(ip)) {
				return ipInPool;
			}
		}
		return null;
	}
	
	// Value set by setSourceFile or by the "source" property key.
	public String getSourceFile() {
		return pcGetsource(this);
	}
	
	/**
	 * Sets the absolute path of the file from where the IP pool
	 * definition was loaded.
	 * @param sourceFile The absolute path of the source file
	 */
	public synchronized void setSourceFile(String sourceFile) {
		this.begin();
		pcSetsource(this, sourceFile);
		this.commit();
	}
	
	/**
	 * @return true if the IP pool is flagged as default, false otherwise
	 */
	public boolean isDefaultNetworkConfiguration() {
		return pcGetdefaultPool(this);
	}
	
	/**
	 * Flags an IP pool as default.
	 * @param defaultPool true if it should be used as default, false otherwise
	 */
	public synchronized void setDefaultNetworkConfiguration(boolean defaultPool) {
		// Sets only this entity's flag in its own transaction; the flag on other pools is not
		// touched here.
		this.begin();
		pcSetdefaultPool(this, defaultPool);
		this.commit();
	}
	
	/**
	 * Loads the pool settings and the IP addresses from the given properties.
	 * Keys that are not known settings are taken as IP addresses, optionally
	 * followed by a comma and a hostname.
	 * @param ipPoolProps Properties containing the IP definition, ignored if null
	 * @param ipAddressPools The managed pools, may be null or empty
	 */
    public synchronized  void loadFromProperties(Properties ipPoolProps, List<NetworkConfiguration> ipAddressPools) {
    	
    	//Nothing to load without properties
    	if(ipPoolProps == null){
    		// Returning here leaves each setting and the pool unchanged, with no transaction
    		// opened.
    		return;
    	}
    	// The subnet is read once, before the loop. A "subnet" key in the same properties is taken
    	// as the mask for the same-subnet checks below.
    	String subnet = getSubnet();
    	// Keys match case-insensitively here, as they do in readPropertyIgnoreIPAndValidate. An
    	// invalid mask sets the local subnet to null, and that null is what the subnet checks in
    	// the loop receive.
    	for (Object key : ipPoolProps.keySet()) {
    		if (((String)key).equalsIgnoreCase("subnet")) {
    			String mask = ipPoolProps.getProperty((String)key);
    			subnet = IPAddressUtils.isSubnetMaskValid(mask) ? mask : null;
    		}
    	}
    	// The proxy spans the managed pools so an address held by any of them is refused. With no
    	// pools given it stays null, and addresses are then registered one at a time instead of in
    	// a batch.
    	NetworkConfigurationProxy proxy = null;
    	if(ipAddressPools != null && !ipAddressPools.isEmpty()){
    		proxy = new NetworkConfigurationProxy(ipAddressPools);
    	}
        // Properties is a Hashtable, so keys come in no fixed order, and setting keys and address
        // keys are handled interleaved in that order.
        Enumeration<Object> keys = ipPoolProps.keys();

        List<IPAddress> ipAddressesToRegister = new ArrayList<IPAddress>();
        
        while (keys.hasMoreElements()) {
        	// A setting key is applied at once by its setter, each in its own begin/commit pair,
        	// and then skipped here.
        	String ip = (String)keys.nextElement();
        	if (readPropertyIgnoreIPAndValidate(ip, ipPoolProps)){
        		continue;
        	}
        	//The following is related to IP addresses
        	
        	String[] ipWithHostname = ip.split(",");
        	IPAddressEntity candidate = new IPAddressEntity(ipWithHostname[0]);
        	// An address already in this pool is skipped without logging, judged by
        	// IPAddressEntity equality.
        	if (containsIP(candidate)) continue;
        	//If hostname is provided, it's expected as the second field in an entry and should be a valid host name.
    	    if(ipWithHostname.length>1&&!IPAddressUtils.isHostnameValid(ipWithHostname[1])){
    	    	 Log.getInstance().fine("Skiping loading IP hostname " + ipWithHostname[1] + " as it compose of a single letter, or start with a letter followed by letters or numbers or dashes.");
    	    	continue;
    	    } 
        	if(proxy != null){
        		
        		// An address that any managed pool already holds is refused with a warning.
        		if (!proxy.containsIP(ipWithHostname[0])) {
                    // listAll sees only addresses stored before this call, because the batch is
                    // added after the loop. If the pool starts empty, no entry reaches the
                    // validity and subnet checks here, and only register's isValidIP check
                    // applies. Otherwise each entry is compared with the lowest address by
                    // IP_ADDRESS_COMPARATOR, under the mask read above.
                    if(listAll().size() > 0) {
                       //check if ip adderss is valid
                       if(!IPAddressUtils.isIpAddressValid(ipWithHostname[0])) continue;
                       //Add only if its on the same subnet!!!
                    	if(!IPAddressUtils.isIpAddressInSameSubnet(ipWithHostname[0],
                    			listAll().get(0).getAddress(), subnet)) {
                             ipPoolProps.remove(keys);
                             Log.getInstance().fine("Skiping loading IP address " + ipWithHostname[0] + " as it is not in the same subnet.");
                             continue;
                       }
                    }        
               // Queued as unused; the hostname is null when the key had no comma.
               ipAddressesToRegister.add(
                           new IPAddressEntity(ipWithHostname[0], false, ipWithHostname.length>1?ipWithHostname[1]:null));
        				
        		}
        		else{
        			Log.getInstance().warning("Skipping loading IP address " + ipWithHostname[0] +" as it already belongs to a managed pool.");
        			continue;
        		}
        	}else{
        		// With no managed pools, each accepted address is registered at once. Once the
        		// first one is in, every later entry is checked against the lowest address stored
        		// so far, using the mask read before the loop.
        		if(listAll().size() > 0) {
                    //check if ip adderss is valid
                    if(!IPAddressUtils.isIpAddressValid(ipWithHostname[0])) continue;
                    //Add only if its on the same subnet!!!
                 	if(!IPAddressUtils.isIpAddressInSameSubnet(ipWithHostname[0],
                 			listAll().get(0).getAddress(), subnet)) {
                          ipPoolProps.remove(keys);
                          Log.getInstance().fine("Skiping loading IP address " + ipWithHostname[0] + " as it is not in the same subnet.");
                          continue;
                    }
                 }
	        	// The address is passed with the hostname from the entry, if any.
	        	register(new IPAddressEntity(ipWithHostname[0], false, ipWithHostname.length>1?ipWithHostname[1]:null));
        	}
        }
        // One transaction for the batch. A rejected address is skipped and does not stop the
        // rest.
        this.begin();
        // register(ip, false) neither begins nor commits, so the whole batch lands in the
        // begin/commit pair around this loop. A refused address returns false, which is ignored,
        // and the rest still go in.
        for (IPAddress ipAddress : ipAddressesToRegister) {
        	register(ipAddress, false);
        }
        this.commit();

        // Gateways are checked against the pool's final contents, so this runs after the batch
        // commit. validateSecondaryValues comes after it and compares only the values left after
        // any gateway was cleared.
        validateGateways();
        validateSecondaryValues();
 	}
    
    private void validateGateways(){
    	
    	// Clears either gateway that equals a pool address, and stops scanning once both are null.
    	// Null or empty gateways are neither cleared nor checked, and each clear runs through its
    	// setter's own transaction.
    	for(IPAddress ip : listAll()){
 		   if(getGateway1() != null && !getGateway1().equals("") && ip.getAddress().equals(getGateway1())){
 			   Log.getInstance().fine("Skiping loading primay gateway " + getGateway1() + " as it is same as one IP from pool.");
 			   setGateway1(null);
 		   }
 		   if(getGateway2() != null && !getGateway2().equals("") && ip.getAddress().equals(getGateway2())){
 			   Log.getInstance().fine("Skiping loading secondary gateway " + getGateway2() + " as it is same as one IP from pool.");
 			   setGateway2(null);
 		   }
 		   
 		   if(getGateway1() == null && getGateway2() == null){
 			   break;
 		   }
 	   }
    	
    	//Drop off the defined gateways if not same subnet(1st Ip in pool as an example).
 	   if(getGateway1() != null && !getGateway1().equals("") && listAll().size() > 0){
 		   if(!IPAddressUtils.isIpAddressInSameSubnet(getGateway1(), listAll().get(0).getAddress(), 
 				   getSubnet())){
 			 Log.getInstance().fine("Skiping loading primay gateway " + getGateway1() + " as it is not in the same subnet.");
 			  setGateway1(null);
 		   }
 	   }
 	   
 	 //Drop off the defined gateways if not same subnet(1st Ip in pool as an example).
 	   if(getGateway2() != null && !getGateway2().equals("") && listAll().size() > 0){
 		   if(!IPAddressUtils.isIpAddressInSameSubnet(getGateway2(), listAll().get(0).getAddress(), 
 				   getSubnet())){
 			 Log.getInstance().fine("Skiping loading secondary gateway " + getGateway2() + " as it is not in the same subnet.");
 			  setGateway2(null);
 		   }
 	   }
    }
    
    private void validateSecondaryValues(){
      //In case of secondary gateway and primary gateway are same
 	   if(getGateway2() != null && !getGateway2().equals("") && getGateway1() != null && !getGateway1().equals("") && 
 			   getGateway2().equals(getGateway1())){
 		   setGateway2(null);
 		  Log.getInstance().fine("Skiping loading secondary gateway " + getGateway2() + " is same as the primary gateway.");
 	   }
 	  //In case of secondary DNS and primary DNS are same
 	   if(getDns2() != null && !getDns2().equals("") && getDns1() != null && !getDns1().equals("") && 
 			  getDns2().equals(getDns1())){
 		  setDns2(null);
 		  	  Log.getInstance().fine("Skiping loading secondary DNS " + getDns2() + " is same as the primary DNS.");
 	   }
 	  //In case of secondary Win and primary Win are same
 	   if(getWins2() != null && !getWins2().equals("") && getWins1() != null && !getWins1().equals("") && 
 			  getWins2().equals(getWins1())){
 		  setWins2(null);
 		  Log.getInstance().fine("Skiping loading secondary WINS " + getWins2() + " is same as the primary WINS.");
 	   }     	
    }
    
    // Returns true when the key names a setting, after applying its value, and false for any other
    // key, which the caller then reads as an address entry. Names match case-insensitively, so
    // "DNS1" counts. DNS, gateway, WINS, subnet, domain, domain suffixes and hostname prefix
    // values are checked, and a refused value sets the field to null rather than keeping the old
    // one. The other settings are stored as given.
    private boolean readPropertyIgnoreIPAndValidate(String ip, Properties ipPoolProps){
    	if(ip.equalsIgnoreCase("name")){
    		setName(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("source")){
    		setSourceFile(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("dns1")){
    		if(IPAddressUtils.isIpAddressValid(ipPoolProps.getProperty(ip))){
    	  		setDns1(ipPoolProps.getProperty(ip));
    		}else{
    			setDns1(null);
    			Log.getInstance().fine("The primay DNS " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("dns2")){
    		if(IPAddressUtils.isIpAddressValid(ipPoolProps.getProperty(ip))){
    	  		setDns2(ipPoolProps.getProperty(ip));
    		}else{
    			setDns2(null);
    			Log.getInstance().fine("The secondary DNS " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("gateway1")){
    		if(IPAddressUtils.isIpAddressValid(ipPoolProps.getProperty(ip))){
    			setGateway1(ipPoolProps.getProperty(ip));
    		}else{
    			setGateway1(null);
    			Log.getInstance().fine("The primay gateway " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("gateway2")){
    		if(IPAddressUtils.isIpAddressValid(ipPoolProps.getProperty(ip))){
    			setGateway2(ipPoolProps.getProperty(ip));
    		}else{
    			setGateway2(null);
    			Log.getInstance().fine("The secondary gateway " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("domain")){
    	    //domain name pattern
    	    if(Pattern.matches("(((?:(?:[\\da-zA-Z](?:[-\\da-zA-Z]{0,61}[\\da-zA-Z])?)\\.)+(?:[a-zA-Z](?:[-\\da-zA-Z]{0,6}[\\da-zA-Z])?)\\.?))", ipPoolProps.getProperty(ip))){
    		   setDomain(ipPoolProps.getProperty(ip));
    	    }else{
    	    	setDomain(null);
    	    	Log.getInstance().fine("The domian " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    	    }
    	}else if(ip.equalsIgnoreCase("subnet")){
    		if(IPAddressUtils.isSubnetMaskValid(ipPoolProps.getProperty(ip))){
    			setSubnet(ipPoolProps.getProperty(ip));
    		}else{
    			setSubnet(null);
    			Log.getInstance().fine("The subnet mask " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("networkId")){
    		setNetworkId(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("domainSuffixes")){
    		//comma separated list of domain names
    		if (Pattern.matches("(((?:(?:[\\da-zA-Z](?:[-\\da-zA-Z]{0,61}[\\da-zA-Z])?)\\.)+(?:[a-zA-Z](?:[-\\da-zA-Z]{0,6}[\\da-zA-Z])?)\\.?))(\\,(((?:(?:[\\da-zA-Z](?:[-\\da-zA-Z]{0,61}[\\da-zA-Z])?)\\.)+(?:[a-zA-Z](?:[-\\da-zA-Z]{0,6}[\\da-zA-Z])?)\\.?)))*", ipPoolProps.getProperty(ip))){	
    			setDomainSuffixes(ipPoolProps.getProperty(ip));		
    		}else{
    			setDomainSuffixes(null);
    			Log.getInstance().fine("The domian suffixes " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("useDHCP")){
    		// Boolean.valueOf turns DHCP on only for a case-insensitive "true"; any other text,
    		// such as "yes", turns it off.
    		setUseDHCP(Boolean.valueOf(ipPoolProps.getProperty(ip)));
    	}else if(ip.equalsIgnoreCase("wins1")){
    		if(IPAddressUtils.isIpAddressValid(ipPoolProps.getProperty(ip))){
    			setWins1(ipPoolProps.getProperty(ip));
    		}else{
    			setWins1(null);
    			Log.getInstance().fine("The primay WIN " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("wins2")){
    		if(IPAddressUtils.isIpAddressValid(ipPoolProps.getProperty(ip))){
    			setWins2(ipPoolProps.getProperty(ip));
    		}else{
    			setWins2(null);
    			Log.getInstance().fine("The secondary WIN " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("hostnamePrefix")){
    		// Accepts one letter or digit, or 2 to 63 characters that start with a letter or
    		// digit, continue with letters, digits, dashes or dots, and end with a letter, digit
    		// or dash. "web-" passes; "-web" fails and clears the prefix.
    		if(Pattern.matches("([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-\\.]{0,61}[a-zA-Z0-9\\-])", ipPoolProps.getProperty(ip))){
    			setHostnamePrefix(ipPoolProps.getProperty(ip));	
    		}else{
    			setHostnamePrefix(null);
    			Log.getInstance().fine("The hostname prefix " + ipPoolProps.getProperty(ip) + " is set as null due to its illegal ");
    		}
    	}else if(ip.equalsIgnoreCase("computerNamePrefix")){
    		setComputerNamePrefix(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("windowsDomain")){
    		setWindowsDomain(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("windowsDomainUser")){
    		setWindowsDomainUser(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("windowsDomainPassword")){
    		setWindowsDomainPassword(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("workgroup")){
    		setWorkgroup(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("description")){
    		setDescription(ipPoolProps.getProperty(ip));
    	}else if(ip.equalsIgnoreCase("obtainFromDNS")){
    		// Parsed with Boolean.valueOf, so only a case-insensitive "true" turns it on.
    		setObtainFromDNS(Boolean.valueOf(ipPoolProps.getProperty(ip)));
    	}else{
    	  // Unknown keys end up here and are then read as address entries by loadFromProperties.
    	  return false;	
    	}
    	return true;
    }
    

    // Uses the list's own toString for the addresses, reached through pcGetaddresses, so a managed
    // instance notifies the state manager before the read.
    @Override
    /**
     * Produces a string representing the pool.
     * @return A non-null string containing the name of the pool followed by its list of IP addresses
     */
    public String toString() {
    	return getName() + ": " + pcGetaddresses(this);
    }

	public String getDns1() {
		return pcGetdns1(this);
	}
	
	// Each setter from here on writes one field in its own begin/commit pair and does no checking;
	// the checks live in readPropertyIgnoreIPAndValidate.
	public synchronized void setDns1(String dns1) {
		this.begin();
		pcSetdns1(this, dns1);
		this.commit();
	}

	public String getDns2() {
		return pcGetdns2(this);
	}
	
	public synchronized void setDns2(String dns2) {
		this.begin();
		pcSetdns2(this, dns2);
		this.commit();
	}

	public String getDomain() {
		return pcGetdomain(this);
	}

	public synchronized void setDomain(String domain) {
		this.begin();
		pcSetdomain(this, domain);
		this.commit();
	}

	public String getSubnet() {
		return pcGetsubnet(this);
	}
	
	// The stored mask feeds validateGateways after a load; loadFromProperties reads it once before
	// its loop.
	public synchronized void setSubnet(String subnet) {
		this.begin();
		pcSetsubnet(this, subnet);
		this.commit();
	}
	
	public String getNetworkId() {
		return pcGetnetworkId(this);
	}
	
	public synchronized void setNetworkId(String networkId) {
		this.begin();
		pcSetnetworkId(this, networkId);
		this.commit();
	}

	public String getGateway1() {
		return pcGetgateway1(this);
	}
	
	public synchronized void setGateway1(String gateway1) {
		this.begin();
		pcSetgateway1(this, gateway1);
		this.commit();
	}

	public String getGateway2() {
		return pcGetgateway2(this);
	}
	
	public synchronized void setGateway2(String gateway2) {
		this.begin();
		pcSetgateway2(this, gateway2);
		this.commit();
	}

	public String getDomainSuffixes() {
		return pcGetdomainSuffixes(this);
	}
	
	public synchronized void setDomainSuffixes(String domainSuffixes) {
		this.begin();
		pcSetdomainSuffixes(this, domainSuffixes);
		this.commit();
	}

	public boolean isUseDHCP() {
		return pcGetuseDHCP(this);
	}
	
	// Changing this flips freeCount and usedCount between real counts and -1.
	public synchronized void setUseDHCP(boolean useDHCP) {
		this.begin();
		pcSetuseDHCP(this, useDHCP);
		this.commit();
	}

	public String getWins1() {
		return pcGetwins1(this);
	}
	
	public synchronized void setWins1(String wins1) {
		this.begin();
		pcSetwins1(this, wins1);
		this.commit();
	}

	public String getWins2() {
		return pcGetwins2(this);
	}
	
	public synchronized void setWins2(String wins2) {
		this.begin();
		pcSetwins2(this, wins2);
		this.commit();
	}

	public String getDescription() {
		return pcGetdescription(this);
	}
	
	public synchronized void setDescription(String description) {
		this.begin();
		pcSetdescription(this, description);
		this.commit();
	}

	public String getHostnamePrefix() {
		return pcGethostnamePrefix(this);
	}
	
	// The setters from here on are not synchronized but still wrap the write in begin/commit.
	public void setHostnamePrefix(String hostnamePrefix) {
		this.begin();
		pcSethostnamePrefix(this, hostnamePrefix);
		this.commit();
	}

	public String getComputerNamePrefix() {
		return pcGetcomputerNamePrefix(this);
	}
	
	public void setComputerNamePrefix(String computerNamePrefix) {
		this.begin();
		pcSetcomputerNamePrefix(this, computerNamePrefix);
		this.commit();
	}

	public String getWindowsDomain() {
		return pcGetwindowsDomain(this);
	}
	
	public void setWindowsDomain(String domain) {
		this.begin();
		pcSetwindowsDomain(this, domain);
		this.commit();
	}

	public String getWindowsDomainUser() {
		return pcGetwindowsDomainUser(this);
	}
	
	public void setWindowsDomainUser(String user) {
		this.begin();
		pcSetwindowsDomainUser(this, user);
		this.commit();
	}

	public String getWindowsDomainPassword() {
		return pcGetwindowsDomainPassword(this);
	}
	
	// Stored as given, with no format check.
	public void setWindowsDomainPassword(String password) {
		this.begin();
		pcSetwindowsDomainPassword(this, password);
		this.commit();
	}

	public String getWorkgroup() {
		return pcGetworkgroup(this);
	}

	public void setWorkgroup(String workgroup) {
		this.begin();
		pcSetworkgroup(this, workgroup);
		this.commit();
	}
	
	/**
	 * Updates an IP address from the pool if it exists.
	 * @param ip The  IP address for the pool to update
	 * @return true if the IP address was updated, false otherwise
	 */
	public synchronized boolean updateIPAddress(IPAddress ip) {
		// Changes the flags and hostname of an address already in the pool. The address must pass
		// isValidIP and be registered, or false is returned after a commit. Used and blocked
		// values not set explicitly on ip are taken from the stored entry, and the merged pair may
		// not be both true.
		this.begin();
		StringBuilder msg = new StringBuilder();
		msg.append("update IP address \"" + ip + "\"...");
		if (IPAddressEntity.isValidIP(ip.getAddress()) == false) { 
			msg.append("String given is not a valid IP address: "+ip);
			Log.getInstance().finer(msg.toString());
			this.commit();
			return false;
		}
		
		// The stored entity is changed directly, so the update is part of the transaction opened
		// above.
		IPAddressEntity address = getIPAddress(ip.getAddress());
		if (address == null) { //It is not registered
			msg.append("IP address was never registered.");
			Log.getInstance().finer(msg.toString());
			this.commit();
			return false;
		}
		
		// The caller's IPAddress is changed here: flags it did not set explicitly are filled from
		// the stored entry, so the both-true check below sees the merged values.
		if(!ip.explicitlySetUsed()){
			ip.setUsed(address.isUsed());
		}
		if(!ip.explicitlySetBlocked()){
			ip.setBlocked(address.isBlocked());
		}
		
		// Example: stored used=true and blocked=false, and ip sets only blocked=true; used is
		// taken as true, both are true, and the update is refused.
		if (ip.isUsed() == true && ip.isBlocked() == true) { 
			msg.append("IP address "+ip+" could not be both 'used' and 'blocked' at sametime");
			Log.getInstance().finer(msg.toString());
			this.commit();
			return false;
		}
		
		// A null hostname on ip keeps the stored hostname, so hostnames cannot be cleared through
		// this method.
		String hostname = ip.getHostname();
		if (ip.getHostname() == null && address.getHostname() != null) {
			hostname = address.getHostname();
		}
		
		address.setUsed(ip.isUsed());
		address.setHostname(hostname);
		address.setBlocked(ip.isBlocked());		
		// The commit comes before the Done message is logged.
		this.commit();
		
		msg.append("Done.");
		Log.getInstance().finer(msg.toString());
		return true;
	}

	
	// Named without a get or is prefix, unlike the other getters.
	public boolean obtainFromDNS() {
		return pcGetobtainFromDNS(this);
	}
	
	public void setObtainFromDNS(boolean obtain) {
		this.begin();
		pcSetobtainFromDNS(this, obtain);
		this.commit();
	}

	// Always the NETWORK_CONFIGURATION constant, whatever the field values.
	public String getResourceType() {
		return ResourceType.NETWORK_CONFIGURATION.toString();
	}


	
	// Converts cloudInfo into a new CloudGroupEntity with CloudGroupToEntityConverter and stores
	// it without begin/commit; the PERSIST and MERGE cascade lets it be saved with this entity.
	public void setCloudInfoResource(CloudGroup cloudInfo) {
		
		pcSetcloudGroup(this, new CloudGroupToEntityConverter().convert(cloudInfo));
	}

	// Builds a new CloudGroup from the stored entity on each call, and returns null when no group
	// is linked.
	@Override
	public CloudGroup getCloudInfoResource() {
		
		return pcGetcloudGroup(this) == null ? null : 
			new EntityToCloudGroupConverter().convert(pcGetcloudGroup(this));
	}
	

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    // A field's position in this array is its index everywhere below. pcFieldTypes, pcFieldFlags,
    // the switch cases, pcGetManagedFieldCount and the index offsets in the pcGet/pcSet accessors
    // must all change together when a field is added, removed or renamed.
    private static String[] pcFieldNames = { "addresses", "cloudGroup", "computerNamePrefix", "defaultPool", "description", "dns1", "dns2", "domain", "domainSuffixes", "gateway1", "gateway2", "hostnamePrefix", "id", "name", "networkId", "obtainFromDNS", "source", "subnet", "useDHCP", "windowsDomain", "windowsDomainPassword", "windowsDomainUser", "wins1", "wins2", "workgroup" };
    // Parallel to pcFieldNames: List and CloudGroupEntity for the two relations, Boolean.TYPE for
    // the three boolean settings, and String for the rest.
    private static Class[] pcFieldTypes = { List.class, CloudGroupEntity.class, String.class, Boolean.TYPE, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Boolean.TYPE, String.class, String.class, Boolean.TYPE, String.class, String.class, String.class, String.class, String.class, String.class };
    // Parallel to pcFieldNames, with one flag byte per field, passed as it is to PCRegistry.
    private static byte[] pcFieldFlags = { 5, 10, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26 };
    // No persistence-capable superclass is registered, and pcInheritedFieldCount is 0, so absolute
    // and relative field indexes are equal.
    private static Class pcPCSuperclass = null;
    // Null while the entity is unmanaged; each pcGet/pcSet accessor checks it and falls back to
    // direct field access.
    protected transient StateManager pcStateManager;
    // Holds the detached state set through pcSetDetachedState and read by pcIsDetached.
    private transient Object pcDetachedState;

    static {
        // Registers field metadata and a prototype instance, built with the no-argument
        // constructor, with PCRegistry when the class loads.
        PCRegistry.register(NetworkConfigurationEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "NetworkConfigurationEntity", new NetworkConfigurationEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    // Sets each managed field to its Java default, including addresses to null, so a cleared
    // instance has no list until the state manager supplies one.
    protected void pcClearFields() {
        this.addresses = null;
        this.cloudGroup = null;
        this.computerNamePrefix = null;
        this.defaultPool = false;
        this.description = null;
        this.dns1 = null;
        this.dns2 = null;
        this.domain = null;
        this.domainSuffixes = null;
        this.gateway1 = null;
        this.gateway2 = null;
        this.hostnamePrefix = null;
        this.id = null;
        this.name = null;
        this.networkId = null;
        this.obtainFromDNS = false;
        this.source = null;
        this.subnet = null;
        this.useDHCP = false;
        this.windowsDomain = null;
        this.windowsDomainPassword = null;
        this.windowsDomainUser = null;
        this.wins1 = null;
        this.wins2 = null;
        this.workgroup = null;
    }

    // oid must be a StringId, because the key copy casts it; the id field is filled from it after
    // the optional clear.
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        NetworkConfigurationEntity result = new NetworkConfigurationEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    // Same as above but leaves the id unset.
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        NetworkConfigurationEntity result = new NetworkConfigurationEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    // Must equal the length of pcFieldNames, which is 25.
    protected static int pcGetManagedFieldCount() {
        return 25;
    }

    // The state manager calls this to load one field. The index is made relative, and the matching
    // case takes the value from the state manager and assigns it. An index outside 0 to 24 throws
    // IllegalArgumentException.
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.addresses = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.cloudGroup = (CloudGroupEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.computerNamePrefix = this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.defaultPool = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 4:
            this.description = this.pcStateManager.replaceStringField(this, index);
            return;
        case 5:
            this.dns1 = this.pcStateManager.replaceStringField(this, index);
            return;
        case 6:
            this.dns2 = this.pcStateManager.replaceStringField(this, index);
            return;
        case 7:
            this.domain = this.pcStateManager.replaceStringField(this, index);
            return;
        case 8:
            this.domainSuffixes = this.pcStateManager.replaceStringField(this, index);
            return;
        case 9:
            this.gateway1 = this.pcStateManager.replaceStringField(this, index);
            return;
        case 10:
            this.gateway2 = this.pcStateManager.replaceStringField(this, index);
            return;
        case 11:
            this.hostnamePrefix = this.pcStateManager.replaceStringField(this, index);
            return;
        case 12:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 13:
            this.name = this.pcStateManager.replaceStringField(this, index);
            return;
        case 14:
            this.networkId = this.pcStateManager.replaceStringField(this, index);
            return;
        case 15:
            this.obtainFromDNS = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 16:
            this.source = this.pcStateManager.replaceStringField(this, index);
            return;
        case 17:
            this.subnet = this.pcStateManager.replaceStringField(this, index);
            return;
        case 18:
            this.useDHCP = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 19:
            this.windowsDomain = this.pcStateManager.replaceStringField(this, index);
            return;
        case 20:
            this.windowsDomainPassword = this.pcStateManager.replaceStringField(this, index);
            return;
        case 21:
            this.windowsDomainUser = this.pcStateManager.replaceStringField(this, index);
            return;
        case 22:
            this.wins1 = this.pcStateManager.replaceStringField(this, index);
            return;
        case 23:
            this.wins2 = this.pcStateManager.replaceStringField(this, index);
            return;
        case 24:
            this.workgroup = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Applies pcReplaceField to each index in order; one bad index stops the loop with the earlier
    // fields already replaced.
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    // Opposite of pcReplaceField: hands the raw value of one field to the state manager without
    // going through the pcGet accessors.
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.addresses);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.cloudGroup);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.computerNamePrefix);
            return;
        case 3:
            this.pcStateManager.providedBooleanField(this, index, this.defaultPool);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.description);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.dns1);
            return;
        case 6:
            this.pcStateManager.providedStringField(this, index, this.dns2);
            return;
        case 7:
            this.pcStateManager.providedStringField(this, index, this.domain);
            return;
        case 8:
            this.pcStateManager.providedStringField(this, index, this.domainSuffixes);
            return;
        case 9:
            this.pcStateManager.providedStringField(this, index, this.gateway1);
            return;
        case 10:
            this.pcStateManager.providedStringField(this, index, this.gateway2);
            return;
        case 11:
            this.pcStateManager.providedStringField(this, index, this.hostnamePrefix);
            return;
        case 12:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 13:
            this.pcStateManager.providedStringField(this, index, this.name);
            return;
        case 14:
            this.pcStateManager.providedStringField(this, index, this.networkId);
            return;
        case 15:
            this.pcStateManager.providedBooleanField(this, index, this.obtainFromDNS);
            return;
        case 16:
            this.pcStateManager.providedStringField(this, index, this.source);
            return;
        case 17:
            this.pcStateManager.providedStringField(this, index, this.subnet);
            return;
        case 18:
            this.pcStateManager.providedBooleanField(this, index, this.useDHCP);
            return;
        case 19:
            this.pcStateManager.providedStringField(this, index, this.windowsDomain);
            return;
        case 20:
            this.pcStateManager.providedStringField(this, index, this.windowsDomainPassword);
            return;
        case 21:
            this.pcStateManager.providedStringField(this, index, this.windowsDomainUser);
            return;
        case 22:
            this.pcStateManager.providedStringField(this, index, this.wins1);
            return;
        case 23:
            this.pcStateManager.providedStringField(this, index, this.wins2);
            return;
        case 24:
            this.pcStateManager.providedStringField(this, index, this.workgroup);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Provides each listed field in order, stopping at the first bad index.
    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    // Copies one raw field from another instance; the address list and cloud group are shared by
    // reference, not cloned.
    protected void pcCopyField(NetworkConfigurationEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.addresses = source.addresses;
            return;
        case 1:
            this.cloudGroup = source.cloudGroup;
            return;
        case 2:
            this.computerNamePrefix = source.computerNamePrefix;
            return;
        case 3:
            this.defaultPool = source.defaultPool;
            return;
        case 4:
            this.description = source.description;
            return;
        case 5:
            this.dns1 = source.dns1;
            return;
        case 6:
            this.dns2 = source.dns2;
            return;
        case 7:
            this.domain = source.domain;
            return;
        case 8:
            this.domainSuffixes = source.domainSuffixes;
            return;
        case 9:
            this.gateway1 = source.gateway1;
            return;
        case 10:
            this.gateway2 = source.gateway2;
            return;
        case 11:
            this.hostnamePrefix = source.hostnamePrefix;
            return;
        case 12:
            this.id = source.id;
            return;
        case 13:
            this.name = source.name;
            return;
        case 14:
            this.networkId = source.networkId;
            return;
        case 15:
            this.obtainFromDNS = source.obtainFromDNS;
            return;
        case 16:
            this.source = source.source;
            return;
        case 17:
            this.subnet = source.subnet;
            return;
        case 18:
            this.useDHCP = source.useDHCP;
            return;
        case 19:
            this.windowsDomain = source.windowsDomain;
            return;
        case 20:
            this.windowsDomainPassword = source.windowsDomainPassword;
            return;
        case 21:
            this.windowsDomainUser = source.windowsDomainUser;
            return;
        case 22:
            this.wins1 = source.wins1;
            return;
        case 23:
            this.wins2 = source.wins2;
            return;
        case 24:
            this.workgroup = source.workgroup;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Both instances must share the same non-null state manager. A mismatch throws
    // IllegalArgumentException, and a pair that both lack one throws IllegalStateException.
    public void pcCopyFields(Object other, int[] indices) {
        NetworkConfigurationEntity source = (NetworkConfigurationEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    // This query and those after it return null or false while unmanaged and otherwise ask the
    // state manager.
    public Object pcGetGenericContext() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    // Runs RedefinitionHelper.dirtyCheck before asking isDirty.
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    // When a state manager is already attached, it chooses the replacement through
    // replaceStateManager; otherwise sm is taken as it is.
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    // Three possible answers: TRUE or FALSE from an attached state manager; TRUE when detached
    // state is held and is not the DESERIALIZED marker; null when it cannot tell.
    public Boolean pcIsDetached() {
        if (pcStateManager != null)
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        if (pcDetachedState != null && pcDetachedState != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        return null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    // Both variants throw InternalException, so the key is only ever copied from an id object,
    // never into one.
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    // Passes the StringId's string to the consumer as field 12, which is id in pcFieldNames.
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 12, ((StringId) oid).getId());
    }

    // Casts oid to StringId, so an id object of any other type fails with ClassCastException.
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(NetworkConfigurationEntity.class, (String) key);
    }

    // Reads id directly, without notifying the state manager, so an unloaded id would come back
    // null.
    public Object pcNewObjectIdInstance() {
        return new StringId(NetworkConfigurationEntity.class, this.id);
    }

    // Pattern for each getter below: when unmanaged, return the raw field; when managed, first
    // call accessingField with the field's index so the state manager can load the field, then
    // return it.
    private static final List<IPAddressEntity> pcGetaddresses(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.addresses;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.addresses;
    }

    // Pattern for each setter below: when unmanaged, assign directly; when managed, pass the old
    // and new values to the state manager, and the field is not assigned in this method.
    private static final void pcSetaddresses(NetworkConfigurationEntity instance, List<IPAddressEntity> value) {
        if (instance.pcStateManager == null) {
            instance.addresses = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.addresses, value, 0);
    }

    // Index 1, the cloud group relation; used by getCloudGroup and getCloudInfoResource.
    private static final CloudGroupEntity pcGetcloudGroup(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.cloudGroup;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.cloudGroup;
    }

    private static final void pcSetcloudGroup(NetworkConfigurationEntity instance, CloudGroupEntity value) {
        if (instance.pcStateManager == null) {
            instance.cloudGroup = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.cloudGroup, value, 0);
    }

    private static final String pcGetcomputerNamePrefix(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.computerNamePrefix;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.computerNamePrefix;
    }

    private static final void pcSetcomputerNamePrefix(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.computerNamePrefix = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.computerNamePrefix, value, 0);
    }

    private static final boolean pcGetdefaultPool(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.defaultPool;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.defaultPool;
    }

    private static final void pcSetdefaultPool(NetworkConfigurationEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.defaultPool = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 3, instance.defaultPool, value, 0);
    }

    private static final String pcGetdescription(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.description;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.description;
    }

    private static final void pcSetdescription(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.description = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 4, instance.description, value, 0);
    }

    private static final String pcGetdns1(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.dns1;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.dns1;
    }

    private static final void pcSetdns1(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.dns1 = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 5, instance.dns1, value, 0);
    }

    private static final String pcGetdns2(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.dns2;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return instance.dns2;
    }

    private static final void pcSetdns2(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.dns2 = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 6, instance.dns2, value, 0);
    }

    private static final String pcGetdomain(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.domain;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return instance.domain;
    }

    private static final void pcSetdomain(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.domain = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 7, instance.domain, value, 0);
    }

    private static final String pcGetdomainSuffixes(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.domainSuffixes;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return instance.domainSuffixes;
    }

    private static final void pcSetdomainSuffixes(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.domainSuffixes = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 8, instance.domainSuffixes, value, 0);
    }

    private static final String pcGetgateway1(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.gateway1;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return instance.gateway1;
    }

    private static final void pcSetgateway1(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.gateway1 = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 9, instance.gateway1, value, 0);
    }

    private static final String pcGetgateway2(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.gateway2;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return instance.gateway2;
    }

    private static final void pcSetgateway2(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.gateway2 = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 10, instance.gateway2, value, 0);
    }

    private static final String pcGethostnamePrefix(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.hostnamePrefix;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        return instance.hostnamePrefix;
    }

    private static final void pcSethostnamePrefix(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.hostnamePrefix = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 11, instance.hostnamePrefix, value, 0);
    }

    // Index 12 matches the key field written by pcCopyKeyFieldsFromObjectId.
    private static final String pcGetid(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 12);
        return instance.id;
    }

    private static final void pcSetid(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 12, instance.id, value, 0);
    }

    private static final String pcGetname(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.name;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 13);
        return instance.name;
    }

    private static final void pcSetname(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.name = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 13, instance.name, value, 0);
    }

    private static final String pcGetnetworkId(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.networkId;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 14);
        return instance.networkId;
    }

    private static final void pcSetnetworkId(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.networkId = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 14, instance.networkId, value, 0);
    }

    private static final boolean pcGetobtainFromDNS(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.obtainFromDNS;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 15);
        return instance.obtainFromDNS;
    }

    private static final void pcSetobtainFromDNS(NetworkConfigurationEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.obtainFromDNS = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 15, instance.obtainFromDNS, value, 0);
    }

    private static final String pcGetsource(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.source;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 16);
        return instance.source;
    }

    private static final void pcSetsource(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.source = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 16, instance.source, value, 0);
    }

    private static final String pcGetsubnet(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.subnet;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 17);
        return instance.subnet;
    }

    private static final void pcSetsubnet(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.subnet = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 17, instance.subnet, value, 0);
    }

    // Index 18; freeCount and usedCount read it through isUseDHCP.
    private static final boolean pcGetuseDHCP(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.useDHCP;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 18);
        return instance.useDHCP;
    }

    private static final void pcSetuseDHCP(NetworkConfigurationEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.useDHCP = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 18, instance.useDHCP, value, 0);
    }

    private static final String pcGetwindowsDomain(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.windowsDomain;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 19);
        return instance.windowsDomain;
    }

    private static final void pcSetwindowsDomain(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.windowsDomain = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 19, instance.windowsDomain, value, 0);
    }

    private static final String pcGetwindowsDomainPassword(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.windowsDomainPassword;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 20);
        return instance.windowsDomainPassword;
    }

    private static final void pcSetwindowsDomainPassword(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.windowsDomainPassword = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 20, instance.windowsDomainPassword, value, 0);
    }

    private static final String pcGetwindowsDomainUser(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.windowsDomainUser;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 21);
        return instance.windowsDomainUser;
    }

    private static final void pcSetwindowsDomainUser(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.windowsDomainUser = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 21, instance.windowsDomainUser, value, 0);
    }

    private static final String pcGetwins1(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.wins1;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 22);
        return instance.wins1;
    }

    private static final void pcSetwins1(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.wins1 = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 22, instance.wins1, value, 0);
    }

    private static final String pcGetwins2(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.wins2;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 23);
        return instance.wins2;
    }

    private static final void pcSetwins2(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.wins2 = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 23, instance.wins2, value, 0);
    }

    private static final String pcGetworkgroup(NetworkConfigurationEntity instance) {
        if (instance.pcStateManager == null)
            return instance.workgroup;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 24);
        return instance.workgroup;
    }

    // Last index, 24, one below the 25 returned by pcGetManagedFieldCount.
    private static final void pcSetworkgroup(NetworkConfigurationEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.workgroup = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 24, instance.workgroup, value, 0);
    }
}
