/*
 * Maps one network definition, including per-node addressing and Windows domain or workgroup
 * settings, to a JPA entity, and implements OpenJPA's PersistenceCapable contract directly so that
 * OpenJPA can manage it. Each public getter and setter goes through a private static pcGet/pcSet
 * helper. When no StateManager is attached, the helper reads or writes the plain field. Once
 * OpenJPA attaches a StateManager, reads are reported to it and writes are handed to it. OpenJPA
 * then moves values in and out by numeric field index through pcReplaceField, pcProvideField and
 * pcCopyField. Those indexes follow the alphabetical order of pcFieldNames, and the static block
 * registers that metadata with PCRegistry when the class loads.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Identifiable;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 *	<code>NetworkEntity</code> is an entity represents the network definition.
 */
@Entity
public class NetworkEntity implements Identifiable, PersistenceCapable {
	/** 
	 *	The identity of the network.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	private String	id;
	/**
	 *	The name of the network.
	 */
	@Basic
	private String 	name;
	/**
	 *	The DNS1 address.
	 */
	@Basic
	private String 	dns1;
	/**
	 *	The DNS2 address.
	 */
	@Basic
	private String 	dns2;
	/**
	 *	The network gateway1.
	 */
	@Basic
	private String  gateway1;
	/**
	 *	The network gateway2.
	 */
	@Basic
	private String 	gateway2;
	/**
	 *	The domain name.
	 */
	@Basic
	private String  domain;
	/**
	 *	The domain suffixe used to resolve the host name by system. 
	 */
	@Basic
	private String  domainSuffixes;
	/**
	 *	The subnet net mask for the network.
	 */
	@Basic
	private String 	subnet;
	/**
	 *	The network uses DHCP.
	 */
	@Basic
	private boolean	useDHCP;
	/**
	 *	The windows internet name server 1.
	 */
	@Basic
	private String 	wins1;
	/**
	 *	The windows internet name server 2.
	 */
	@Basic
	private String 	wins2;
	
	/**
	 * The network id which the network belongs to
	 */
	@Basic
	private String  networkId;
	
	/**
	 *	The node's IP address.
	 */
	@Basic
	private String  ipAddress;
	
	/**
	 * The node's host name.
	 */
	@Basic
	private String	hostname;
	
	/**
	 * The windows computer name for the node.
	 */
	@Basic
	private String	computerName;
	
	/**
	 * The windows domain name for the node.
	 */
	@Basic
	private String	windowsDomain;
	
	/**
	 * The windows domain user name used to join the node into windows domain.
	 */
	@Basic
	private String	windowsDomainUser;
	
	/**
	 * The windows domain password used to join the node into windows domain.
	 */
	@Basic
	private String	windowsDomainPassword;
	
	
	/**
	 * The windows base work group name for the node;
	 */
	@Basic
	private String	workgroup;
	
	/**
	 *  Whether to use DNS to resolve local DNS1/DNS2 etc
	 */
	@Basic
	private boolean obtainFromDNS;
	
	
	
	/**
	 *	Sets the identity of the network into the current object.
	 */
	public void setId(String id) {
		// Goes through pcSetid rather than assigning id directly, so that a managed instance tells
		// its StateManager about the change; a direct write would escape change tracking.
		pcSetid(this, id);
	}
	
	/**
	 *	Returns the identity of the network.
	 */
	public String getId() {
		// Reads through pcGetid, which reports the access to an attached StateManager before
		// returning the field; hashCode and equals depend on this same value.
		return pcGetid(this);
	}
	
	/**
	 *	Sets the DNS1 value for current network.
	 */
	public void setDns1(String dns1) {
		pcSetdns1(this, dns1);
	}
	
	/**
	 *	Returns the DNS1 value for the current network.
	 */
	public String getDns1() {
		return pcGetdns1(this);
	}
	
	/**
	 *	Sets the DNS2 value of the current network.
	 */
	public void setDns2(String dns2) {
		pcSetdns2(this, dns2);
	}
	
	/**
	 *	Returns the DNS2 value of the current network.
	 */
	public String getDns2() {
		return pcGetdns2(this);
	}
	
	/**
	 *	Sets the name of the network.
	 */
	public void setName(String name) {
		pcSetname(this, name);
	}
	
	/**
	 *	Returns the name of the network.
	 */
	public String getName() {
		return pcGetname(this);
	}
	
	/**
	 *	Sets the gateway1 value of current network.
	 */
	public void setGateway1(String gateway1) {
		pcSetgateway1(this, gateway1);
	}
	
	/**
	 *	Returns the gateway1 value of current network.
	 */
	public String getGateway1() {
		return pcGetgateway1(this);
	}
	
	/**
	 *	Sets the gateway2 of current network.
	 */
	public void setGateway2(String gateway2) {
		pcSetgateway2(this, gateway2);
	}
	
	/**
	 *	Returns the gateway2 of current network.
	 */
	public String getGateway2() {
		return pcGetgateway2(this);
	}
	
	/**
	 *	Sets the domain name of current network.
	 */
	public void setDomain(String domain) {
		pcSetdomain(this, domain);
	}
	
	/**
	 *	Gets the domain name of current network.
	 */
	public String getDomain() {
		return pcGetdomain(this);
	}
	
	/**
	 * Undocumented setter for the domain suffixes, managed field index 4; like every setter here,
	 * it goes through the tracking helper.
	 */
	public void setDomainSuffixes(String domainSuffixes) {
		pcSetdomainSuffixes(this, domainSuffixes);
	}
	
	/**
	 * Returns managed field 4 and records the read with the StateManager when one is attached.
	 */
	public String getDomainSuffixes() {
		return pcGetdomainSuffixes(this);
	}
	
	/**
	 *	Sets the subnet mask of the network.
	 */
	public void setSubnet(String subnet) {
		pcSetsubnet(this, subnet);
	}
	
	/**
	 *	Returns the subnet mask of the network.
	 */
	public String getSubnet() {
		return pcGetsubnet(this);
	}
	
	/**
	 *	Sets whether the current network uses DHCP.
	 */
	public void setUseDHCP(boolean useDHCP) {
		// A boolean field, so the helper calls settingBooleanField instead of settingStringField;
		// the field is index 14.
		pcSetuseDHCP(this, useDHCP);
	}

	/**
	 *	Returns whether the current network uses DHCP.
	 */
	public boolean isUseDHCP() {
		// Reads index 14; with no StateManager attached, an instance that was never set returns
		// the Java default false.
		return pcGetuseDHCP(this);
	}
		
	/**
	 *	Returns the WINS1 value of the network.
	 */
	public String	getWins1() {
		return pcGetwins1(this);
	}
	
	/**
	 *	Sets the WINS1 value of the network.
	 */
	public void	setWins1(String wins1) {
		pcSetwins1(this, wins1);
	}
	
	/**
	 *	Returns the WINS2 value of the network.
	 */
	public String	getWins2() {
		return pcGetwins2(this);
	}
	
	/**
	 *	Sets the WINS2 value of the network.
	 */
	public void	setWins2(String value) {
		pcSetwins2(this, value);
	}
	
	/**
	 * Parent network identifier at index 11; it is a separate value from id, which is the primary
	 * key of this row.
	 */
	public String getNetworkId(){
		return pcGetnetworkId(this);
	}
	/**
	 * Writes index 11 through the tracking helper.
	 */
	public void setNetworkId(String networkId){
		pcSetnetworkId(this, networkId);
	}
	
	/**
	 *	Sets the IP address for the peer.
	 */
	public void setIpAddress(String ipAddress) {
		// Writes the node address, managed field index 9.
		pcSetipAddress(this, ipAddress);
	}
	
	/**
	 *	Returns IP address of current peer.
	 */
	public String getIpAddress() {
		return pcGetipAddress(this);
	}
	

	/**
	 * Host name is managed field index 7.
	 */
	public void setHostname(String hostname){
		pcSethostname(this, hostname);
	}
	/**
	 * Reads index 7 with access notification.
	 */
	public String getHostname(){
		return pcGethostname(this);
	}

	/**
	 * Computer name is index 0, the first entry in pcFieldNames because the indexes are
	 * alphabetical.
	 */
	public String getComputerName() {
		return pcGetcomputerName(this);
	}

	/**
	 * Writes index 0 through pcSetcomputerName.
	 */
	public void setComputerName(String computerName) {
		pcSetcomputerName(this, computerName);
	}

	/**
	 * The Windows domain is a separate field, index 15, from domain at index 3; the two are stored
	 * and read independently.
	 */
	public String getWindowsDomain() {
		return pcGetwindowsDomain(this);
	}
	/**
	 * Writes index 15; the parameter name domain shadows nothing here because the helper is told
	 * the field explicitly.
	 */
	public void setWindowsDomain(String domain){
		pcSetwindowsDomain(this, domain);
	}
	/**
	 * Windows domain user is index 17.
	 */
	public String getWindowsDomainUser(){
		return pcGetwindowsDomainUser(this);
	}
	/**
	 * Writes index 17 through the tracking helper.
	 */
	public void setWindowsDomainUser(String user){
		pcSetwindowsDomainUser(this, user);
	}

	/**
	 * Password is stored as an ordinary basic string column, index 16, and is returned as stored.
	 */
	public String getWindowsDomainPassword()
	{
		return pcGetwindowsDomainPassword(this);
	}
	/**
	 * Writes index 16 through pcSetwindowsDomainPassword.
	 */
	public void setWindowsDomainPassword(String password){
		pcSetwindowsDomainPassword(this, password);
	}
	
	/**
	 * Workgroup is index 20, the last managed field.
	 */
	public String getWorkgroup(){
		return pcGetworkgroup(this);
	}
	/**
	 * Writes index 20 through the tracking helper.
	 */
	public void setWorkgroup(String workgroup){
		pcSetworkgroup(this, workgroup);
	}
	
	/**
	 * Writes boolean index 12 through settingBooleanField when managed.
	 */
	public void setObtainFromDNS(boolean obtainFromDNS){
		pcSetobtainFromDNS(this, obtainFromDNS);
	}
	
	/**
	 * This getter is named obtainFromDNS rather than get or is; it reads boolean index 12.
	 */
	public boolean obtainFromDNS(){
		return pcGetobtainFromDNS(this);
	}
	
	/**
	 * Only the identifier contributes to the hash, so entities with equal ids hash alike
	 * regardless of their other fields.
	 */
	public int hashCode(){
	    int result = 17;
	    // Worked numbers: with a null id the result is 31*17+1 = 528; otherwise it is 527 plus the
	    // id's String hash, with int arithmetic wrapping on overflow.
	    result = 31*result + (pcGetid(this) == null ? 1 : pcGetid(this).hashCode());	      	   
	    return result;
	}
	
	/**
	 * Identity short-circuit first; any non-NetworkEntity argument, null included, reaches the
	 * final false.
	 */
	public boolean equals(Object object){
	    if (object == this)
           return true;
		if(object instanceof NetworkEntity){
			NetworkEntity nw = (NetworkEntity)object;
			// When this id is set, equality is plain String equality with the other id, so an
			// other entity with a null id compares unequal; when this id is null, the decision
			// falls to the hash comparison on the next line.
			if(pcGetid(this)!=null) return pcGetid(this).equals(nw.getId());
			else if(this.hashCode()== nw.hashCode()) return true;
			else return false;
		}
		else return false;
	}
	/**
	 * Reports the enhancement contract version that OpenJPA checks against its own; the value is a
	 * fixed constant returned as is.
	 */
	@Override
	public int pcGetEnhancementContractVersion() 
	{
	     return 1468245;
	}

	/**
	 * Resets each of the 21 managed fields to its Java default, null for strings and false for
	 * booleans; pcNewInstance calls it when asked for a cleared instance.
	 */
	protected void pcClearFields() 
	{
		this.computerName = null;
		this.dns1 = null;
		this.dns2 = null;
		this.domain = null;
		this.domainSuffixes = null;
		this.gateway1 = null;
		this.gateway2 = null;
		this.hostname = null;
		this.id = null;
		this.ipAddress = null;
		this.name = null;
		this.networkId = null;
		this.obtainFromDNS = false;
		this.subnet = null;
		this.useDHCP = false;
		this.windowsDomain = null;
		this.windowsDomainPassword = null;
		this.windowsDomainUser = null;
		this.wins1 = null;
		this.wins2 = null;
		this.workgroup = null;
	}

	/**
	 * OpenJPA factory that builds a fresh instance bound to the given StateManager and primary
	 * key.
	 */
	@Override
	public PersistenceCapable pcNewInstance(StateManager stateManager,
			Object oid, boolean clear) {
		// Built through the public no-arg constructor; the receiver's own state is not copied.
		NetworkEntity entity = new NetworkEntity();
		if (clear)
			entity.pcClearFields();
		// Assigned directly, not through pcReplaceStateManager, because the new instance has no
		// previous manager to hand off from.
		entity.pcStateManager = stateManager;
		// Copies the key after clearing, so the id survives a clear=true request; oid must be a
		// StringId or the cast inside throws ClassCastException.
		entity.pcCopyKeyFieldsFromObjectId(oid);
		return entity;	
	}

	/**
	 * Same as the other factory, but without an object id, so id is left null or at whatever the
	 * constructor produced.
	 */
	@Override
	public PersistenceCapable pcNewInstance(StateManager stateManager,
			boolean clear) {
		NetworkEntity entity = new NetworkEntity();
		if (clear)
			entity.pcClearFields();
		entity.pcStateManager = stateManager;
		return entity;	
	}
	
	  /** <b>FOR USE BY ENHANCER ONLY</b>. */
	protected static int pcGetManagedFieldCount() {
	    // Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of
	    // switch cases below; all four are 21.
	    return 21;
	}

	/**
	 * OpenJPA calls this to load one field from the StateManager into this instance by absolute
	 * index.
	 */
	@Override
	public void pcReplaceField(int fieldIndex) 
	{
	    // Converts the absolute index to this class's local index; with pcInheritedFieldCount at
	    // 0, absolute 8 maps to local 8, which is id.
	    int i = fieldIndex - pcInheritedFieldCount;
	    // Negative local indexes would belong to a superclass, and this class has none to delegate
	    // to, so they are rejected.
	    if (i < 0)
	        throw new IllegalArgumentException();
	    switch (i)
	    {
	        // Each case pulls the value from the StateManager with the typed replace call matching
	        // the field type, string or boolean.
	        case 0:  computerName = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 1:  dns1 = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 2:  dns2 = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 3:  domain = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 4:  domainSuffixes = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 5:  gateway1 = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 6:  gateway2 = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 7:  hostname = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 8:  id = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 9:  ipAddress = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 10:  name = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 11:  networkId = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        // Index 12 is a boolean, so replaceBooleanField is used; calling the string variant
	        // would not match the field type.
	        case 12:  obtainFromDNS = pcStateManager.replaceBooleanField(this, fieldIndex);
	                 return;
	        case 13:  subnet = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 14:  useDHCP = pcStateManager.replaceBooleanField(this, fieldIndex);
	                 return;
	        case 15:  windowsDomain = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 16:  windowsDomainPassword = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 17:  windowsDomainUser = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 18:  wins1 = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 19:  wins2 = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        case 20:  workgroup = pcStateManager.replaceStringField(this, fieldIndex);
	                 return;
	        // Local indexes above 20 do not name a field and raise IllegalArgumentException.
	        default:
	            throw new IllegalArgumentException();
	    }
	}

	/** <b>FOR USE BY ENHANCER ONLY</b>. */
	public void pcReplaceFields(int[] indexes) {
	    // Replaces the fields in array order; a repeated index is simply replaced again, and an
	    // invalid one throws partway, leaving earlier fields already replaced.
	    for (int i = 0; i < indexes.length; i++)
	        pcReplaceField(indexes[i]);
	}

	/** <b>FOR USE BY ENHANCER ONLY</b>. */
	public void pcProvideField(int fieldIndex) {
	    // Uses the same local-index mapping and negative check as pcReplaceField, so both methods
	    // agree on which index means which field.
	    int i = fieldIndex - pcInheritedFieldCount;
	    if (i < 0)
	        throw new IllegalArgumentException();
	    switch (i)
	    {
	        case 0:  pcStateManager.providedStringField(this, fieldIndex,
	                    computerName);
	                 return;
	        case 1:  pcStateManager.providedStringField(this, fieldIndex,
	                    dns1);
	                 return;
	        case 2:  pcStateManager.providedStringField(this, fieldIndex,
	                    dns2);
	                 return;
	        case 3:  pcStateManager.providedStringField(this, fieldIndex,
	                    domain);
	                 return;
	        case 4:  pcStateManager.providedStringField(this, fieldIndex,
	                    domainSuffixes);
	                 return;
	        case 5:  pcStateManager.providedStringField(this, fieldIndex,
	                    gateway1);
	                 return;
	        case 6:  pcStateManager.providedStringField(this, fieldIndex,
	                    gateway2);
	                 return;
	        case 7:  pcStateManager.providedStringField(this, fieldIndex,
	                    hostname);
	                 return;
	        case 8:  pcStateManager.providedStringField(this, fieldIndex,
	                    id);
	                 return;
	        case 9:  pcStateManager.providedStringField(this, fieldIndex,
	                    ipAddress);
	                 return;
	        case 10:  pcStateManager.providedStringField(this, fieldIndex,
	                    name);
	                 return;
	        case 11:  pcStateManager.providedStringField(this, fieldIndex,
	                    networkId);
	                 return;
	        // Booleans are handed over with providedBooleanField; indexes 12 and 14 are the only
	        // two booleans.
	        case 12:  pcStateManager.providedBooleanField(this, fieldIndex,
	                    obtainFromDNS);
	                 return;
	        case 13:  pcStateManager.providedStringField(this, fieldIndex,
	                    subnet);
	                 return;
	        case 14:  pcStateManager.providedBooleanField(this, fieldIndex,
	                    useDHCP);
	                 return;
	        case 15:  pcStateManager.providedStringField(this, fieldIndex,
	                    windowsDomain);
	                 return;
	        case 16:  pcStateManager.providedStringField(this, fieldIndex,
	                    windowsDomainPassword);
	                 return;
	        case 17:  pcStateManager.providedStringField(this, fieldIndex,
	                    windowsDomainUser);
	                 return;
	        case 18:  pcStateManager.providedStringField(this, fieldIndex,
	                    wins1);
	                 return;
	        case 19:  pcStateManager.providedStringField(this, fieldIndex,
	                    wins2);
	                 return;
	        case 20:  pcStateManager.providedStringField(this, fieldIndex,
	                    workgroup);
	                 return;
	        // Rejects indexes past the last field, index 20.
	        default:
	            throw new IllegalArgumentException();
	    }
	}

	/** <b>FOR USE BY ENHANCER ONLY</b>. */
	public void pcProvideFields(int[] indexes) {
	    // Provides each listed field in order; a bad index throws after earlier fields have
	    // already been provided.
	    for (int i = 0; i < indexes.length; i++)
	        pcProvideField(indexes[i]);
	}

	/** <b>FOR USE BY ENHANCER ONLY</b>. */
	protected void pcCopyField(NetworkEntity obj, int index) {
	    // Copies the raw field from another instance without going through the StateManager; only
	    // pcCopyFields calls it, after the manager checks.
	    int i = index - pcInheritedFieldCount;
	    if (i < 0)
	        throw new IllegalArgumentException();
	    switch (i)
	    {
	        case 0:  computerName = obj.computerName;
	                 return;
	        case 1:  dns1 = obj.dns1;
	                 return;
	        case 2:  dns2 = obj.dns2;
	                 return;
	        case 3:  domain = obj.domain;
	                 return;
	        case 4:  domainSuffixes = obj.domainSuffixes;
	                 return;
	        case 5:  gateway1 = obj.gateway1;
	                 return;
	        case 6:  gateway2 = obj.gateway2;
	                 return;
	        case 7:  hostname = obj.hostname;
	                 return;
	        // Copying index 8 also copies the primary key, so the target then carries the source's
	        // identity.
	        case 8:  id = obj.id;
	                 return;
	        case 9:  ipAddress = obj.ipAddress;
	                 return;
	        case 10:  name = obj.name;
	                 return;
	        case 11:  networkId = obj.networkId;
	                 return;
	        case 12:  obtainFromDNS = obj.obtainFromDNS;
	                 return;
	        case 13:  subnet = obj.subnet;
	                 return;
	        case 14:  useDHCP = obj.useDHCP;
	                 return;
	        case 15:  windowsDomain = obj.windowsDomain;
	                 return;
	        case 16:  windowsDomainPassword = obj.windowsDomainPassword;
	                 return;
	        case 17:  windowsDomainUser = obj.windowsDomainUser;
	                 return;
	        case 18:  wins1 = obj.wins1;
	                 return;
	        case 19:  wins2 = obj.wins2;
	                 return;
	        case 20:  workgroup = obj.workgroup;
	                 return;
	        default:
	            throw new IllegalArgumentException();
	    }
	}

	/** <b>FOR USE BY ENHANCER ONLY</b>. */
	public void pcCopyFields(Object fromObject, int[] indexes) {
	    // A non-NetworkEntity argument fails this cast with ClassCastException before any check
	    // runs.
	    NetworkEntity temp = (NetworkEntity)fromObject;
	    // Both instances must share the same StateManager object, including the case where both
	    // are null.
	    if (temp.pcStateManager != pcStateManager)
	        throw new IllegalArgumentException();
	    // Reached with matching managers; if both are null the previous check passes, and this one
	    // then refuses with IllegalStateException.
	    if (pcStateManager == null)
	        throw new IllegalStateException();
	    for (int i = 0; i < indexes.length; i++)
	        pcCopyField(temp, indexes[i]);
	}

	/**
	 * Each pc* query below returns a neutral default (null or false) when unmanaged and otherwise
	 * defers to the StateManager.
	 */
	public Object pcGetGenericContext() {
	    if (pcStateManager == null)
	        return null;
	    return pcStateManager.getGenericContext();
	}

	/**
	 * Unmanaged instances have no fetched object id, so the result is null.
	 */
	public Object pcFetchObjectId() {
	    if (pcStateManager == null)
	        return null;
	    return pcStateManager.fetchObjectId();
	}

	/**
	 * An unmanaged instance is never reported as deleted.
	 */
	public boolean pcIsDeleted() {
	    if (pcStateManager == null)
	        return false;
	    return pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
	    if (this.pcStateManager == null)
	        return false;
        // Copied to a local before the dirty check and the query, so both use the same manager
        // reference.
        StateManager sm = this.pcStateManager;
        // Lets OpenJPA's redefinition support compare field values before the dirty flag is read.
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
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

	/**
	 * Reports whether the StateManager is serializing this instance; unmanaged instances answer
	 * false.
	 */
	public boolean pcSerializing() {
	    if (pcStateManager == null)
	        return false;
	    return pcStateManager.serializing();
	}

	/**
	 * Marks a field dirty by name; unmanaged instances ignore the call because nothing is tracking
	 * changes.
	 */
	public void pcDirty(String fieldName) {
	    if (pcStateManager == null)
	        return;
	    pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
	    return pcStateManager;
	}

	/**
	 * Returns the optimistic-lock version held by the StateManager, or null when unmanaged.
	 */
	public Object pcGetVersion() {
	    if (pcStateManager == null)
	        return null;
	    return pcStateManager.getVersion();
	}

	/**
	 * Lets an existing manager decide the replacement through its replaceStateManager, so it can
	 * refuse or substitute; only an unmanaged instance takes sm as is.
	 */
	public void pcReplaceStateManager(StateManager sm)
	    throws SecurityException {
	    if (this.pcStateManager != null)
	        this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
	    else
	        this.pcStateManager = sm;
	}

	/**
	 * Copying key fields into an object id is not supported by this class; each call throws
	 * InternalException.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
	    throw new InternalException();

	}

	/**
	 * Same as the overload above: each call throws InternalException.
	 */
	public void pcCopyKeyFieldsToObjectId(Object oid) {
	    throw new InternalException();

	}

	/**
	 * Feeds the id from the StringId to the consumer at absolute index pcInheritedFieldCount + 8,
	 * the position of id in pcFieldNames.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object obj) {
	    StringId oid = (StringId) obj;
	    consumer.storeStringField(pcInheritedFieldCount + 8, oid.getId());
	}

	/**
	 * Sets id directly from the StringId, bypassing the StateManager; pcNewInstance relies on this
	 * before the instance is returned.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object obj) {
	    StringId oid = (StringId) obj;
	    id = oid.getId();
	}

	/**
	 * Null while the instance is unmanaged; every pcGet/pcSet helper branches on it. It is
	 * transient, so it is not carried by Java serialization.
	 */
	protected transient StateManager pcStateManager;
	/**
	 * Lazily filled cache for String's Class object, used while building pcFieldTypes.
	 */
	static Class stringClass;
	/**
	 * Transient detached-state marker, read and written only through pcGetDetachedState and
	 * pcSetDetachedState.
	 */
	private transient Object pcDetachedState;

	/**
	 * Wraps a raw string key in a StringId bound to this entity class; a non-String argument
	 * throws ClassCastException.
	 */
	public Object pcNewObjectIdInstance(Object obj) {
	    return new StringId(
	        com.ibm.cfs.persistence.jpa.resources.NetworkEntity.class,(String) obj);
	}

	/**
	 * Builds the object id from the current raw id field; no StateManager access is recorded.
	 */
	public Object pcNewObjectIdInstance() {
	    return new StringId(
	        com.ibm.cfs.persistence.jpa.resources.NetworkEntity.class,id);
	}

	/**
	 * Reader pattern shared by every pcGet helper: return the field straight away when unmanaged,
	 * otherwise call accessingField first so the manager can load the value, then return it.
	 */
	private static final String pcGetcomputerName(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.computerName;
	    int i = pcInheritedFieldCount + 0;
	    inst.pcStateManager.accessingField(i);
	    return inst.computerName;
	}

	/**
	 * Writer pattern shared by every pcSet helper: assign directly when unmanaged; when managed,
	 * this branch does not assign the field but passes the old and new values to the StateManager.
	 */
	private static final void pcSetcomputerName(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.computerName = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 0,
	        inst.computerName, val, 0);
	}

	/**
	 * Getter helper for dns1, absolute index pcInheritedFieldCount + 1.
	 */
	private static final String pcGetdns1(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.dns1;
	    int i = pcInheritedFieldCount + 1;
	    inst.pcStateManager.accessingField(i);
	    return inst.dns1;
	}

	/**
	 * Setter helper for dns1; the trailing 0 is passed unchanged to settingStringField.
	 */
	private static final void pcSetdns1(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.dns1 = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 1,
	        inst.dns1, val, 0);
	}

	/**
	 * Index 2 reader for dns2.
	 */
	private static final String pcGetdns2(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.dns2;
	    int i = pcInheritedFieldCount + 2;
	    inst.pcStateManager.accessingField(i);
	    return inst.dns2;
	}

	/**
	 * Index 2 writer for dns2.
	 */
	private static final void pcSetdns2(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.dns2 = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 2,
	        inst.dns2, val, 0);
	}

	/**
	 * Index 3 reader for domain.
	 */
	private static final String pcGetdomain(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.domain;
	    int i = pcInheritedFieldCount + 3;
	    inst.pcStateManager.accessingField(i);
	    return inst.domain;
	}

	/**
	 * Index 3 writer for domain.
	 */
	private static final void pcSetdomain(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.domain = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 3,
	        inst.domain, val, 0);
	}

	/**
	 * Index 4 reader for domainSuffixes.
	 */
	private static final String pcGetdomainSuffixes(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.domainSuffixes;
	    int i = pcInheritedFieldCount + 4;
	    inst.pcStateManager.accessingField(i);
	    return inst.domainSuffixes;
	}

	private static final void pcSetdomainSuffixes(NetworkEntity inst,
	    String val) {
	    if (inst.pcStateManager == null) {
	        inst.domainSuffixes = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 4,
	        inst.domainSuffixes, val, 0);
	}

	/**
	 * Index 5 reader for gateway1.
	 */
	private static final String pcGetgateway1(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.gateway1;
	    int i = pcInheritedFieldCount + 5;
	    inst.pcStateManager.accessingField(i);
	    return inst.gateway1;
	}

	private static final void pcSetgateway1(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.gateway1 = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 5,
	        inst.gateway1, val, 0);
	}

	/**
	 * Index 6 reader for gateway2.
	 */
	private static final String pcGetgateway2(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.gateway2;
	    int i = pcInheritedFieldCount + 6;
	    inst.pcStateManager.accessingField(i);
	    return inst.gateway2;
	}

	private static final void pcSetgateway2(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.gateway2 = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 6,
	        inst.gateway2, val, 0);
	}

	/**
	 * Index 7 reader for hostname.
	 */
	private static final String pcGethostname(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.hostname;
	    int i = pcInheritedFieldCount + 7;
	    inst.pcStateManager.accessingField(i);
	    return inst.hostname;
	}

	private static final void pcSethostname(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.hostname = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 7,
	        inst.hostname, val, 0);
	}

	/**
	 * Index 8 reader for id; hashCode and equals call it, so comparing managed entities records
	 * reads of the key.
	 */
	private static final String pcGetid(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.id;
	    int i = pcInheritedFieldCount + 8;
	    inst.pcStateManager.accessingField(i);
	    return inst.id;
	}

	/**
	 * Index 8 writer; when managed, changing the key goes through the StateManager like any other
	 * field.
	 */
	private static final void pcSetid(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.id = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 8,
	        inst.id, val, 0);
	}

	/**
	 * Index 9 reader for ipAddress.
	 */
	private static final String pcGetipAddress(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.ipAddress;
	    int i = pcInheritedFieldCount + 9;
	    inst.pcStateManager.accessingField(i);
	    return inst.ipAddress;
	}

	private static final void pcSetipAddress(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.ipAddress = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 9,
	        inst.ipAddress, val, 0);
	}

	/**
	 * Index 10 reader for name.
	 */
	private static final String pcGetname(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.name;
	    int i = pcInheritedFieldCount + 10;
	    inst.pcStateManager.accessingField(i);
	    return inst.name;
	}

	private static final void pcSetname(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.name = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 10,
	        inst.name, val, 0);
	}

	/**
	 * Index 11 reader for networkId.
	 */
	private static final String pcGetnetworkId(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.networkId;
	    int i = pcInheritedFieldCount + 11;
	    inst.pcStateManager.accessingField(i);
	    return inst.networkId;
	}

	private static final void pcSetnetworkId(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.networkId = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 11,
	        inst.networkId, val, 0);
	}

	/**
	 * Index 12 reader, returning a primitive boolean.
	 */
	private static final boolean pcGetobtainFromDNS(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.obtainFromDNS;
	    int i = pcInheritedFieldCount + 12;
	    inst.pcStateManager.accessingField(i);
	    return inst.obtainFromDNS;
	}

	/**
	 * Index 12 writer using settingBooleanField.
	 */
	private static final void pcSetobtainFromDNS(NetworkEntity inst,
	    boolean val) {
	    if (inst.pcStateManager == null) {
	        inst.obtainFromDNS = val;
	        return;
	    }
	    inst.pcStateManager.settingBooleanField(inst,pcInheritedFieldCount + 12,
	        inst.obtainFromDNS, val, 0);
	}

	/**
	 * Index 13 reader for subnet.
	 */
	private static final String pcGetsubnet(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.subnet;
	    int i = pcInheritedFieldCount + 13;
	    inst.pcStateManager.accessingField(i);
	    return inst.subnet;
	}

	private static final void pcSetsubnet(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.subnet = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 13,
	        inst.subnet, val, 0);
	}

	/**
	 * Index 14 reader for useDHCP.
	 */
	private static final boolean pcGetuseDHCP(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.useDHCP;
	    int i = pcInheritedFieldCount + 14;
	    inst.pcStateManager.accessingField(i);
	    return inst.useDHCP;
	}

	private static final void pcSetuseDHCP(NetworkEntity inst, boolean val) {
	    if (inst.pcStateManager == null) {
	        inst.useDHCP = val;
	        return;
	    }
	    inst.pcStateManager.settingBooleanField(inst,pcInheritedFieldCount + 14,
	        inst.useDHCP, val, 0);
	}

	/**
	 * Index 15 reader for windowsDomain.
	 */
	private static final String pcGetwindowsDomain(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.windowsDomain;
	    int i = pcInheritedFieldCount + 15;
	    inst.pcStateManager.accessingField(i);
	    return inst.windowsDomain;
	}

	private static final void pcSetwindowsDomain(NetworkEntity inst,
	    String val) {
	    if (inst.pcStateManager == null) {
	        inst.windowsDomain = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 15,
	        inst.windowsDomain, val, 0);
	}

	/**
	 * Index 16 reader for windowsDomainPassword.
	 */
	private static final String pcGetwindowsDomainPassword(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.windowsDomainPassword;
	    int i = pcInheritedFieldCount + 16;
	    inst.pcStateManager.accessingField(i);
	    return inst.windowsDomainPassword;
	}

	private static final void pcSetwindowsDomainPassword(NetworkEntity inst,
	    String val) {
	    if (inst.pcStateManager == null) {
	        inst.windowsDomainPassword = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 16,
	        inst.windowsDomainPassword, val, 0);
	}

	/**
	 * Index 17 reader for windowsDomainUser.
	 */
	private static final String pcGetwindowsDomainUser(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.windowsDomainUser;
	    int i = pcInheritedFieldCount + 17;
	    inst.pcStateManager.accessingField(i);
	    return inst.windowsDomainUser;
	}

	private static final void pcSetwindowsDomainUser(NetworkEntity inst,
	    String val) {
	    if (inst.pcStateManager == null) {
	        inst.windowsDomainUser = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 17,
	        inst.windowsDomainUser, val, 0);
	}

	/**
	 * Index 18 reader for wins1.
	 */
	private static final String pcGetwins1(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.wins1;
	    int i = pcInheritedFieldCount + 18;
	    inst.pcStateManager.accessingField(i);
	    return inst.wins1;
	}

	private static final void pcSetwins1(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.wins1 = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 18,
	        inst.wins1, val, 0);
	}

	/**
	 * Index 19 reader for wins2.
	 */
	private static final String pcGetwins2(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.wins2;
	    int i = pcInheritedFieldCount + 19;
	    inst.pcStateManager.accessingField(i);
	    return inst.wins2;
	}

	private static final void pcSetwins2(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.wins2 = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 19,
	        inst.wins2, val, 0);
	}

	/**
	 * Index 20 reader for workgroup, the highest index.
	 */
	private static final String pcGetworkgroup(NetworkEntity inst) {
	    if (inst.pcStateManager == null)
	        return inst.workgroup;
	    int i = pcInheritedFieldCount + 20;
	    inst.pcStateManager.accessingField(i);
	    return inst.workgroup;
	}

	private static final void pcSetworkgroup(NetworkEntity inst, String val) {
	    if (inst.pcStateManager == null) {
	        inst.workgroup = val;
	        return;
	    }
	    inst.pcStateManager.settingStringField(inst,pcInheritedFieldCount + 20,
	        inst.workgroup, val, 0);
	}

	/**
	 * No statement in this class assigns it, so it stays 0 and absolute and local field indexes
	 * coincide.
	 */
	private static int pcInheritedFieldCount;
	/**
	 * The position of each name is its field index, so this order must match every switch above
	 * and pcFieldTypes; the names are in alphabetical order.
	 */
	private static String[] pcFieldNames =       { 
	    "computerName","dns1","dns2","domain","domainSuffixes","gateway1",
	        "gateway2","hostname","id","ipAddress",
	        "name","networkId","obtainFromDNS","subnet","useDHCP",
	        "windowsDomain","windowsDomainPassword","windowsDomainUser",
	        "wins1","wins2","workgroup",};
	/**
	 * One Class per field in pcFieldNames order; String entries share the lazily cached
	 * stringClass, and indexes 12 and 14 use the primitive boolean type.
	 */
	private static Class[] pcFieldTypes =        { 
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        java.lang.Boolean.TYPE,
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        java.lang.Boolean.TYPE,
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String"))),
	        (stringClass!=null ? stringClass : (stringClass=loadClass("java.lang.String")))
	    };
	/**
	 * One flag byte per field, 21 in all, passed to PCRegistry with the names and types.
	 */
	private static byte[] pcFieldFlags =      { 26, 26, 26, 26, 26, 26, 26, 26,
	    26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, };
	/**
	 * Never assigned, so it is registered as null, meaning no persistent superclass.
	 */
	private static Class pcPCSuperclass;
	/**
	 * Cache for this class's own Class object, filled by loadClass inside the static block.
	 */
	static Class networkEntityClass;

	/**
	 * Registers the field metadata and a template instance with PCRegistry when the class loads,
	 * before any pcNewInstance call; the template is built while the static arrays above are
	 * already initialised.
	 */
	static 
	{
	    PCRegistry.register
	        ((networkEntityClass!=null ? networkEntityClass : (networkEntityClass=loadClass(
	        "com.ibm.cfs.persistence.jpa.resources.NetworkEntity"))),
	         pcFieldNames,pcFieldTypes,pcFieldFlags,pcPCSuperclass,
	        "NetworkEntity",new NetworkEntity());
	}
			

	/** <b>FOR USE BY ENHANCER ONLY</b>. */
	static Class loadClass(String name) {
	    // Converts a missing class into NoClassDefFoundError, so a failure during static
	    // initialisation surfaces as an Error.
	    try {
	        return Class.forName(name);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	/**
	 * Answers true, false or null (unknown) about detachment, checking from the strongest evidence
	 * down.
	 */
	@Override
	public Boolean pcIsDetached() 
	{
		// A managed instance takes the StateManager's answer without further checks.
		if (this.pcStateManager != null) 
		{
			if (this.pcStateManager.isDetached()) 
			{
				return Boolean.TRUE;
			} 
			else
				return Boolean.FALSE;
		}
		// A stored detached state other than the DESERIALIZED marker means the instance was
		// detached.
		if ((this.pcGetDetachedState() != null)
				&& (this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED))
			return Boolean.TRUE;
		// Without a manager or detached state, a non-null, non-empty id is taken as evidence of
		// detachment; for example, a new entity whose id was set through setId reports TRUE here.
		if ((this.id != null) && (!"".equals(this.id)))
			return Boolean.TRUE;
		// pcisDetachedStateDefinitive always returns false, so this test never decides and the
		// method falls through to null.
		if (this.pcisDetachedStateDefinitive()) 
			return Boolean.FALSE;
		return null;
	}
	
	/**
	 * Constant false: it tells pcIsDetached that a missing detached state does not prove the
	 * instance is attached.
	 */
	private boolean pcisDetachedStateDefinitive() 
	{
		return false;
	}

	/**
	 * Returns the raw transient marker; it is null until pcSetDetachedState stores a value.
	 */
	@Override
	public Object pcGetDetachedState() 
	{
		return this.pcDetachedState;
	}

	/**
	 * Stores any object OpenJPA supplies; pcIsDetached reads it back through pcGetDetachedState.
	 */
	@Override
	public void pcSetDetachedState(final Object state) 
	{
		this.pcDetachedState = state;
	}
}
