/*
 * Maps one cloud group record onto the cloudGroups table and exposes it to OpenJPA through the
 * PersistenceCapable contract. The record holds connection details, credentials, messaging
 * settings, sync flags and state text. Every public getter and setter goes through a private
 * static pc accessor. Once a StateManager is attached, that accessor reports the read, or hands
 * the old and new values to the manager instead of assigning the field. The manager moves values
 * in and out by absolute field index through the replace, provide and copy switches. Those indices
 * follow the order of pcFieldNames, so the names, types and flags tables, every switch, every
 * accessor offset and the managed field count must stay aligned.
 */
package com.ibm.cfs.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * pcStateManager is null while an instance is new or unattached, and in that state every accessor
 * falls back to plain field access, so the class also works as an ordinary bean.
 */
@Entity
@Table(name="cloudGroups")
public class CloudGroupEntity implements PersistenceCapable {
	/**
	 * The key is a String the provider assigns from a table-based generator on persist. It sits at
	 * index 7 of pcFieldNames, and pcGetid, pcSetid and pcCopyKeyFieldsFromObjectId all hard-code
	 * that 7.
	 */
	@Id
	@Column(nullable=false)
	@GeneratedValue(strategy=GenerationType.TABLE)
	private String id;
	
	@Basic
	private String cloudGroupName;

	/**
	 * Widened to 1024 characters; the other String columns carry no length and take the provider
	 * default.
	 */
	@Basic
	@Column(length=1024)
	private String cloudGroupDescription;

	@Basic
	private String cloudType;
		
	@Basic
	private String hostname;

	@Basic
	private String username;

	@Basic
	private String password;

	@Basic
	private String version;

	@Basic
	private Integer cloudPort;

	@Basic
	private String state;
	
	/**
	 * Mapped as a large object, so status text is not held to the default column length the other
	 * String fields get.
	 */
	@Lob
	private String status;
	
	/**
	 * A wrapper type, so the value can be null, and callers that unbox getMock() must handle that
	 * case.
	 */
	@Basic
	private Boolean mock;

	@Basic
	private String mockType;

	@Basic
	private Integer timeout;

	/**
	 * This is the only primitive among the persistent fields. It cannot be null and starts false.
	 * It uses the boolean-specific replace, provide and setting calls and Boolean.TYPE in
	 * pcFieldTypes, where every other field uses the object or String variants.
	 */
	@Basic
	private boolean jmsSSL;

	@Basic
	private Integer jmsPort;
	
	/**
	 * Starts false on an instance built with new, but pcClearFields sets it to null. An instance
	 * created with clear true therefore reads null until a value is loaded or set.
	 */
	@Basic
	private  Boolean deploymentSyncDoneFlag = false;
	
	/**
	 * Follows the same default and clearing rule as deploymentSyncDoneFlag.
	 */
	@Basic
	private Boolean applianceSyncDoneFlag = false;
	
	@Basic
	private String tenantName;
	
	@Basic
	private String qpidUsername;
	
	@Basic
	private String qpidPassword;
	
	/**
	 * Unlike jmsSSL this is a wrapper, so isSslEnabled can return null.
	 */
	@Basic
	private Boolean sslEnabled;
	
	@Basic
	private String region;
	
	/**
	 * Method setCloudGroupName
	 * @param cloudGroupName name to use for CloudGroup
	 */
	public void setCloudGroupName(String cloudGroupName) {
		// On a managed instance this call does not assign the field itself. The manager receives
		// the old and new value and performs the write.
		pcSetcloudGroupName(this, cloudGroupName);
	}

	/**
	 * Method getCloudGroupName
	 * @return name of CloudGroup
	 */
	public String getCloudGroupName() {
		// On a managed instance accessingField runs before the read, so the manager can act on the
		// field before its value is returned.
		return pcGetcloudGroupName(this);
	}

	/**
	 * Method setCloudGroupDescription
	 * @param cloudGroupDescription description of CloudGroup
	 */
	public void setCloudGroupDescription(String cloudGroupDescription) {
		pcSetcloudGroupDescription(this, cloudGroupDescription);
	}

	/**
	 * Method getCloudGroupDescription
	 * @return description of CloudGroup
	 */
	public String getCloudGroupDescription() {
		return pcGetcloudGroupDescription(this);
	}

	/**
	 * Method setHostname
	 * @param hostname of CloudGroup
	 */
	public void setHostname(String hostname) {
		pcSethostname(this, hostname);
	}

	/**
	 * Method getHostname
	 * @return hostname of CloudGroup
	 */
	public String getHostname() {
		return pcGethostname(this);
	}

	//////////////////////////////////////////////////////////////
	// sslEnabled related methods (start)
	//////////////////////////////////////////////////////////////
	/**
	 * Method isSslEnabled
	 * @return sslEnabled of CloudGroup
	 */
	public Boolean isSslEnabled() {
		// Returns the wrapper, which is null when never set or after clearing; unboxing it
		// straight into a boolean would throw NullPointerException.
		return pcGetsslEnabled(this);
	}

	/**
	 * Method setSslEnabled
	 * @param sslEnabled of CloudGroup
	 */
	public void setSslEnabled(Boolean sslEnabled) {
		// Null is accepted and stored as-is.
		pcSetsslEnabled(this, sslEnabled);
	}
	//////////////////////////////////////////////////////////////
	// sslEnabled related methods (end)
	//////////////////////////////////////////////////////////////
	
	/**
	 * Method setUsername
	 * 
	 * @param username user id
	 */
	public void setUsername(String username) {
		pcSetusername(this, username);
	}

	/**
	 * Method getUsername
	 * @return user id
	 */
	public String getUsername() {
		return pcGetusername(this);
	}

	/**
	 * Method setPassword
	 * 
	 * @param password user password
	 */
	public void setPassword(String password) {
		pcSetpassword(this, password);
	}

	/**
	 * Method getPassword
	 * @return password user password
	 */
	public String getPassword() {
		return pcGetpassword(this);
	}

	/**
	 * Method setVersion
	 * 
	 * @param version version of CloudGroup
	 */
	public void setVersion(String version) {
		pcSetversion(this, version);
	}

	/**
	 * Method getVersion
	 * @return version version of CloudGroup
	 */
	public String getVersion() {
		return pcGetversion(this);
	}

	/**
	 * Method setCloudPort
	 * @param cloudPort port to use to access the CloudGroup
	 */
	public void setCloudPort(Integer cloudPort) {
		pcSetcloudPort(this, cloudPort);
	}

	/**
	 * Method getCloudPort
	 * @return cloudPort to use to access the CloudGroup 
	 */
	public Integer getCloudPort() {
		return pcGetcloudPort(this);
	}

	/**
	 * Method setState
	 * 
	 * @param state current state of CloudGroup
	 */
	public void setState(String state) {
		pcSetstate(this, state);
	}

	/**
	 * Method getState
	 * @return current state of CloudGroup
	 */
	public String getState() {
		return pcGetstate(this);
	}

	/**
	 * Method setStatus
	 * 
	 * @param status status of CloudGroup
	 */
	public void setStatus(String status) {
		pcSetstatus(this, status);
	}

	/**
	 * Method getStatus
	 * @return status of CloudGroup
	 */
	public String getStatus() {
		return pcGetstatus(this);
	}

	/**
	 * Method setMock
	 * @param mock indicates if this CloudGroup is actual or a mock
	 */
	public void setMock(Boolean mock) {
		pcSetmock(this, mock);
	}

	/**
	 * Method getMock
	 * @return mock indicates if this CloudGroup is actual or a mock
	 */
	public Boolean getMock() {
		return pcGetmock(this);
	}

	/**
	 * Method setMockType
	 * @param mockType type of mock
	 */
	public void setMockType(String mockType) {
		pcSetmockType(this, mockType);
	}

	/**
	 * Method getMockType
	 * @return mockType type of mock
	 */
	public String getMockType() {
		return pcGetmockType(this);
	}

	/**
	 * Method setTimeout
	 * @param timeout value
	 */
	public void setTimeout(Integer timeout) {
		pcSettimeout(this, timeout);
	}

	/**
	 * Method getTimeout
	 * @return timeout timeout value
	 */
	public Integer getTimeout() {
		return pcGettimeout(this);
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		// Changing the key of a managed instance is reported to the manager like any other field,
		// under index 7.
		pcSetid(this, id);
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return pcGetid(this);
	}

	/**
	 * Method setCloudType
	 * @param cloudType 
	 */
	public void setCloudType(String cloudType) {
		pcSetcloudType(this, cloudType);
	}

	/**
	 * Method getCloudType
	 * @return cloudType
	 */
	public String getCloudType() {
		return pcGetcloudType(this);
	}

	/**
	 * Method isJmsSSLEnable
	 * @return jmsSSL 
	 */
	public boolean isJmsSSLEnable() {
		// Primitive result: an unset or cleared jmsSSL reads as false, never null.
		return pcGetjmsSSL(this);
	}

	/**
	 * Method setJmsSSLEnable
	 * @param jmsSSL 
	 */
	public void setJmsSSLEnable(boolean jmsSSL) {
		pcSetjmsSSL(this, jmsSSL);
	}

	/**
	 * Method getJmsPort
	 * @return jmsPort
	 */
	public Integer getJmsPort() {
		return pcGetjmsPort(this);
	}

	/**
	 * Method setJmsPort
	 * @param jmsPort
	 */
	public void setJmsPort(Integer jmsPort) {
		pcSetjmsPort(this, jmsPort);
	}
	
	/**
	 * Method getDeploymentSyncDone,if the Deployment sync is done with this Cloudgroup
	 * @return Boolean
	 */
	public Boolean getDeploymentSyncDone() {
		// Can return true, false or null. Null only appears after pcClearFields or an explicit
		// null, because the field starts false.
		return pcGetdeploymentSyncDoneFlag(this);
	}

	/**
	 * Method setDeploymentSyncDone
	 * @param isDone
	 */
	public void setDeploymentSyncDone(Boolean isDone) {
		// Passing null stores null; it does not reset the flag to false.
		pcSetdeploymentSyncDoneFlag(this, isDone);
	}
	
	/**
	 * Method getApplianceSyncDone,if the Appliance sync is done with this Cloudgroup
	 * @return Boolean
	 */
	public Boolean getApplianceSyncDone() {
		return pcGetapplianceSyncDoneFlag(this);
	}

	/**
	 * Method setApplianceSyncDone
	 * @param applianceSyncDoneFlag
	 */
	public void setApplianceSyncDone(Boolean applianceSyncDoneFlag) {
		pcSetapplianceSyncDoneFlag(this, applianceSyncDoneFlag);
	}
	
	//////////////////////////////////////////////////////////////
	// tenantName related methods (start)
	//////////////////////////////////////////////////////////////
	/**
	 * @return the tenantName
	 */
	public String getTenantName() {
		return pcGettenantName(this);
	}

	/**
	 * @param tenantName the tenantName to set
	 */
	public void setTenantName(String tenantName) {
		pcSettenantName(this, tenantName);
	}
	//////////////////////////////////////////////////////////////
	// tenantName related methods (end)
	//////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////
	// qpidUsername related methods (start)
	//////////////////////////////////////////////////////////////
	/**
	 * @return the qpidUsername
	 */
	public String getQpidUsername() {
		return pcGetqpidUsername(this);
	}

	/**
	 * @param qpidUsername the qpidUsername to set
	 */
	public void setQpidUsername(String qpidUsername) {
		pcSetqpidUsername(this, qpidUsername);
	}
	//////////////////////////////////////////////////////////////
	// qpidUsername related methods (end)
	//////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////
	// qpidPassword related methods (start)
	//////////////////////////////////////////////////////////////
	/**
	 * @return the qpidPassword
	 */
	public String getQpidPassword() {
		return pcGetqpidPassword(this);
	}

	/**
	 * @param qpidPassword the qpidPassword to set
	 */
	public void setQpidPassword(String qpidPassword) {
		pcSetqpidPassword(this, qpidPassword);
	}
	//////////////////////////////////////////////////////////////
	// qpidPassword related methods (end)
	//////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////
	// region related methods (start)
	//////////////////////////////////////////////////////////////
	/**
	 * @return the region
	 */
	public String getRegion() {
		return pcGetregion(this);
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		pcSetregion(this, region);
	}
	//////////////////////////////////////////////////////////////
	// region related methods (end)
	//////////////////////////////////////////////////////////////
	// PCEnhanced fields and methods.
	
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}
	
	/**
	 * Resets every persistent field to its empty value. pcNewInstance calls this when asked to
	 * clear, so the manager can load the instance from scratch. Here both sync flags lose their
	 * false defaults and become null, while primitive jmsSSL becomes false.
	 */
	protected void pcClearFields() {
		applianceSyncDoneFlag = null;
		cloudGroupDescription = null;
		cloudGroupName = null;
		cloudPort = null;
		cloudType = null;
		deploymentSyncDoneFlag = null;
		hostname = null;
		id = null;
		jmsPort = null;
		jmsSSL = false;
		mock = null;
		mockType = null;
		password = null;
		qpidPassword = null;
		qpidUsername = null;
		region = null;
		sslEnabled = null;
		state = null;
		status = null;
		tenantName = null;
		timeout = null;
		username = null;
		version = null;
	}

	/**
	 * Every pc accessor and status query tests this first. It is transient, so Java serialization
	 * drops it and a deserialized copy starts unmanaged.
	 */
	protected transient StateManager pcStateManager;
	
	/**
	 * Detach marker owned by the runtime and read by pcIsDetached; transient like the state
	 * manager.
	 */
	private transient Object pcDetachedState;

	/**
	 * Creates a blank instance for the runtime, optionally cleared, binds it to sm and fills id
	 * from oid. The oid must be a StringId, otherwise the cast inside pcCopyKeyFieldsFromObjectId
	 * throws ClassCastException.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		CloudGroupEntity result = new CloudGroupEntity();
		if (clear) { result.pcClearFields(); } 
		result.pcStateManager = sm;
		// The key is written straight into id without going through pcSetid, so the manager is not
		// told about it as a change.
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result; 
	}

	/**
	 * Same as the overload above, but leaves id unset.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		CloudGroupEntity result = new CloudGroupEntity();
		if (clear) { result.pcClearFields(); } 
		result.pcStateManager = sm;
		return result; 
	}

	/**
	 * Must equal the number of entries in pcFieldNames, pcFieldTypes and pcFieldFlags and the
	 * number of cases in each switch; adding a field means raising it.
	 */
	protected static int pcGetManagedFieldCount() { return 23; } 

	/**
	 * The state manager calls this to push a value into one field. It supplies the value through
	 * the replace call matching the field's type, and object-typed results are cast back to the
	 * declared wrapper.
	 */
	public void pcReplaceField(int field) {
		// Field numbers are absolute across the class hierarchy. Subtracting
		// pcInheritedFieldCount, which is 0 here, gives the index into pcFieldNames; for example
		// field 12 resolves to password.
		int absField = field - pcInheritedFieldCount;
		switch (absField) {
			case 0:
				this.applianceSyncDoneFlag = (Boolean) pcStateManager.replaceObjectField(this, field);
				break;
			case 1:
				this.cloudGroupDescription = pcStateManager.replaceStringField(this, field);
				break;
			case 2:
				this.cloudGroupName = pcStateManager.replaceStringField(this, field);
				break;
			case 3:
				this.cloudPort = (Integer) pcStateManager.replaceObjectField(this, field);
				break;
			case 4:
				this.cloudType = pcStateManager.replaceStringField(this, field);
				break;
			case 5:
				this.deploymentSyncDoneFlag = (Boolean) pcStateManager.replaceObjectField(this, field);
				break;
			case 6:
				this.hostname = pcStateManager.replaceStringField(this, field);
				break;
			case 7:
				this.id = pcStateManager.replaceStringField(this, field);
				break;
			case 8:
				this.jmsPort = (Integer) pcStateManager.replaceObjectField(this, field);
				break;
			case 9:
				// Index 9 is the primitive jmsSSL, so it takes the boolean-specific replace call
				// rather than replaceObjectField.
				this.jmsSSL = pcStateManager.replaceBooleanField(this, field);
				break;
			case 10:
				this.mock = (Boolean) pcStateManager.replaceObjectField(this, field);
				break;
			case 11:
				this.mockType = pcStateManager.replaceStringField(this, field);
				break;
			case 12:
				this.password = pcStateManager.replaceStringField(this, field);
				break;
			case 13:
				this.qpidPassword = pcStateManager.replaceStringField(this, field);
				break;
			case 14:
				this.qpidUsername = pcStateManager.replaceStringField(this, field);
				break;
			case 15:
				this.region = pcStateManager.replaceStringField(this, field);
				break;
			case 16:
				this.sslEnabled = (Boolean) pcStateManager.replaceObjectField(this, field);
				break;
			case 17:
				this.state = pcStateManager.replaceStringField(this, field);
				break;
			case 18:
				this.status = pcStateManager.replaceStringField(this, field);
				break;
			case 19:
				this.tenantName = pcStateManager.replaceStringField(this, field);
				break;
			case 20:
				this.timeout = (Integer) pcStateManager.replaceObjectField(this, field);
				break;
			case 21:
				this.username = pcStateManager.replaceStringField(this, field);
				break;
			case 22:
				this.version = pcStateManager.replaceStringField(this, field);
				break;
			// Any number outside 0 to 22 after the offset is rejected instead of ignored.
			default:
				throw new IllegalArgumentException();
		} 
	} 

	/**
	 * Works through the array in order. A bad index stops the loop with IllegalArgumentException
	 * after the earlier fields were already replaced.
	 */
	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) { pcReplaceField(fields[i]); } 
	} 

	/**
	 * Reverse of pcReplaceField: hands the raw field value to the manager, reading the field
	 * directly so no accessingField callback is triggered.
	 */
	public void pcProvideField(int field) {
		int absField = field - pcInheritedFieldCount;
		switch (absField) {
			case 0:
				pcStateManager.providedObjectField(this, field, this.applianceSyncDoneFlag);
				break;
			case 1:
				pcStateManager.providedStringField(this, field, this.cloudGroupDescription);
				break;
			case 2:
				pcStateManager.providedStringField(this, field, this.cloudGroupName);
				break;
			case 3:
				pcStateManager.providedObjectField(this, field, this.cloudPort);
				break;
			case 4:
				pcStateManager.providedStringField(this, field, this.cloudType);
				break;
			case 5:
				pcStateManager.providedObjectField(this, field, this.deploymentSyncDoneFlag);
				break;
			case 6:
				pcStateManager.providedStringField(this, field, this.hostname);
				break;
			case 7:
				pcStateManager.providedStringField(this, field, this.id);
				break;
			case 8:
				pcStateManager.providedObjectField(this, field, this.jmsPort);
				break;
			case 9:
				pcStateManager.providedBooleanField(this, field, this.jmsSSL);
				break;
			case 10:
				pcStateManager.providedObjectField(this, field, this.mock);
				break;
			case 11:
				pcStateManager.providedStringField(this, field, this.mockType);
				break;
			case 12:
				pcStateManager.providedStringField(this, field, this.password);
				break;
			case 13:
				pcStateManager.providedStringField(this, field, this.qpidPassword);
				break;
			case 14:
				pcStateManager.providedStringField(this, field, this.qpidUsername);
				break;
			case 15:
				pcStateManager.providedStringField(this, field, this.region);
				break;
			case 16:
				pcStateManager.providedObjectField(this, field, this.sslEnabled);
				break;
			case 17:
				pcStateManager.providedStringField(this, field, this.state);
				break;
			case 18:
				pcStateManager.providedStringField(this, field, this.status);
				break;
			case 19:
				pcStateManager.providedStringField(this, field, this.tenantName);
				break;
			case 20:
				pcStateManager.providedObjectField(this, field, this.timeout);
				break;
			case 21:
				pcStateManager.providedStringField(this, field, this.username);
				break;
			case 22:
				pcStateManager.providedStringField(this, field, this.version);
				break;
			default:
				throw new IllegalArgumentException();
		} 
	} 

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) { pcProvideField(fields[i]); } 
	} 

	/**
	 * Copies one raw field from another instance without any state-manager call. Values are
	 * assigned by reference, and every field here is a String, wrapper or primitive.
	 */
	protected void pcCopyField(CloudGroupEntity fromObject, int field) {
		int absField = field - pcInheritedFieldCount;
		switch (absField) {
			case 0:
				this.applianceSyncDoneFlag = fromObject.applianceSyncDoneFlag;
				break;
			case 1:
				this.cloudGroupDescription = fromObject.cloudGroupDescription;
				break;
			case 2:
				this.cloudGroupName = fromObject.cloudGroupName;
				break;
			case 3:
				this.cloudPort = fromObject.cloudPort;
				break;
			case 4:
				this.cloudType = fromObject.cloudType;
				break;
			case 5:
				this.deploymentSyncDoneFlag = fromObject.deploymentSyncDoneFlag;
				break;
			case 6:
				this.hostname = fromObject.hostname;
				break;
			case 7:
				this.id = fromObject.id;
				break;
			case 8:
				this.jmsPort = fromObject.jmsPort;
				break;
			case 9:
				this.jmsSSL = fromObject.jmsSSL;
				break;
			case 10:
				this.mock = fromObject.mock;
				break;
			case 11:
				this.mockType = fromObject.mockType;
				break;
			case 12:
				this.password = fromObject.password;
				break;
			case 13:
				this.qpidPassword = fromObject.qpidPassword;
				break;
			case 14:
				this.qpidUsername = fromObject.qpidUsername;
				break;
			case 15:
				this.region = fromObject.region;
				break;
			case 16:
				this.sslEnabled = fromObject.sslEnabled;
				break;
			case 17:
				this.state = fromObject.state;
				break;
			case 18:
				this.status = fromObject.status;
				break;
			case 19:
				this.tenantName = fromObject.tenantName;
				break;
			case 20:
				this.timeout = fromObject.timeout;
				break;
			case 21:
				this.username = fromObject.username;
				break;
			case 22:
				this.version = fromObject.version;
				break;
			default:
				throw new IllegalArgumentException();
		} 
	} 

	/**
	 * A fromObject that is not a CloudGroupEntity fails the cast with ClassCastException before
	 * either check runs.
	 */
	public void pcCopyFields(Object fromObject, int[] fields) {
		CloudGroupEntity sm = (CloudGroupEntity) fromObject;
		// The manager comparison runs before the null test. Two unmanaged instances pass this line
		// and fail on the next with IllegalStateException instead.
		if (sm.pcStateManager != pcStateManager) throw new IllegalArgumentException(); 
		if (pcStateManager == null) throw new IllegalStateException(); 
		for (int i = 0; i < fields.length; i++) { pcCopyField(sm, fields[i]); } 
	} 

	/**
	 * Each status query from here on returns null or false for an unmanaged instance instead of
	 * throwing.
	 */
	public Object pcGetGenericContext() {
		if (pcStateManager == null) return null; 
		return pcStateManager.getGenericContext();
	} 

	public Object pcFetchObjectId() {
		if (pcStateManager == null) return null; 
		return pcStateManager.fetchObjectId();
	} 

	public boolean pcIsDeleted() {
		if (pcStateManager == null) return false; 
		return pcStateManager.isDeleted();
	} 

	public boolean pcIsDirty() {
		if (pcStateManager == null) return false; 
        StateManager sm = pcStateManager;
        // The helper's dirty check runs against the same manager before its isDirty answer is
        // read.
        RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	} 

	public boolean pcIsNew() {
		if (pcStateManager == null) return false; 
		return pcStateManager.isNew();
	} 

	public boolean pcIsPersistent() {
		if (pcStateManager == null) return false; 
		return pcStateManager.isPersistent();
	} 

	public boolean pcIsTransactional() {
		if (pcStateManager == null) return false; 
		return pcStateManager.isTransactional();
	} 

	public boolean pcSerializing() {
		if (pcStateManager == null) return false; 
		return pcStateManager.serializing();
	} 

	/**
	 * Marks a field dirty by name, and does nothing when unmanaged.
	 */
	public void pcDirty(String fieldName) {
		if (pcStateManager == null) return;
		pcStateManager.dirty(fieldName);
	} 

	public StateManager pcGetStateManager() {
		return pcStateManager;
	} 

	/**
	 * Returns the manager's version for this instance and does not read the version field;
	 * getVersion reads field 22 instead.
	 */
	public Object pcGetVersion() {
		if (pcStateManager == null) return null; 
		return pcStateManager.getVersion();
	} 

	/**
	 * When a manager is already attached, it decides the outcome, and whatever its
	 * replaceStateManager returns becomes the new manager. Only an unmanaged instance takes sm
	 * directly.
	 */
	public void pcReplaceStateManager(StateManager sm)
			throws java.lang.SecurityException {
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(sm); 
		} else {
			pcStateManager = sm; 
		}
	} 

    /**
     * Loads a class by name for the class$ caches, turning ClassNotFoundException into
     * NoClassDefFoundError so the failure surfaces as an error during class initialization.
     */
    static Class class$(String className) {
    	try { 
    		return Class.forName(className); 
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    }
    /**
     * Class caches that start null. Each one is filled on the first ternary that needs it and
     * reused afterwards by pcFieldTypes, the registration block and the StringId factories.
     */
    static Class class$Ljava$lang$Boolean;
    static Class class$Ljava$lang$String;
    static Class class$Ljava$lang$Integer;
    static Class class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity;

	/**
	 * The position of each name defines its absolute field index everywhere in this class.
	 * Reordering or inserting a name shifts every switch case, every accessor offset and the id
	 * offset of 7.
	 */
	private static String[] pcFieldNames = new String[] {
		"applianceSyncDoneFlag",
		"cloudGroupDescription",
		"cloudGroupName",
		"cloudPort",
		"cloudType",
		"deploymentSyncDoneFlag",
		"hostname",
		"id",
		"jmsPort",
		"jmsSSL",
		"mock",
		"mockType",
		"password",
		"qpidPassword",
		"qpidUsername",
		"region",
		"sslEnabled",
		"state",
		"status",
		"tenantName",
		"timeout",
		"username",
		"version",
	};

	/**
	 * Declared type per index, parallel to pcFieldNames. Index 9 is Boolean.TYPE because jmsSSL is
	 * primitive; every other entry is Boolean, String or Integer, matching its field.
	 */
	private static Class[] pcFieldTypes = new Class[] {
		class$Ljava$lang$Boolean == null ? (class$Ljava$lang$Boolean = class$("java.lang.Boolean")) : class$Ljava$lang$Boolean,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$Integer == null ? (class$Ljava$lang$Integer = class$("java.lang.Integer")) : class$Ljava$lang$Integer,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$Boolean == null ? (class$Ljava$lang$Boolean = class$("java.lang.Boolean")) : class$Ljava$lang$Boolean,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$Integer == null ? (class$Ljava$lang$Integer = class$("java.lang.Integer")) : class$Ljava$lang$Integer,
		Boolean.TYPE,
		class$Ljava$lang$Boolean == null ? (class$Ljava$lang$Boolean = class$("java.lang.Boolean")) : class$Ljava$lang$Boolean,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$Boolean == null ? (class$Ljava$lang$Boolean = class$("java.lang.Boolean")) : class$Ljava$lang$Boolean,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$Integer == null ? (class$Ljava$lang$Integer = class$("java.lang.Integer")) : class$Ljava$lang$Integer,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
		class$Ljava$lang$String == null ? (class$Ljava$lang$String = class$("java.lang.String")) : class$Ljava$lang$String,
	};

	/**
	 * One flag byte per field, parallel to pcFieldNames; all three tables must keep the same
	 * length of 23.
	 */
	private static byte[] pcFieldFlags = new byte[] {
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
		26,
	};

	/**
	 * There is no persistent superclass, so registration passes null and field numbering starts at
	 * zero.
	 */
	private static final java.lang.Class pcPCSuperclass = null;

	/**
	 * Offset added to every relative index. With no superclass it stays 0, so absolute and
	 * relative indices are equal; for example id is 0 + 7.
	 */
	private static int pcInheritedFieldCount = 0;

	// Registers the metadata after all static field tables are initialized
	static { 
		// Runs once when the class initializes. The class object comes from the same class$ cache,
		// and a freshly constructed, unmanaged and uncleared instance is registered alongside the
		// metadata.
		PCRegistry.register(
				class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity == null ? (class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity = class$("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity")) : class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity, //Class cls
				pcFieldNames, //String[] fieldNames
				pcFieldTypes, //Class[] fieldTypes
				pcFieldFlags, //byte[] fieldFlags
				pcPCSuperclass, //Class pcSuperclass, 
				"CloudGroupEntity", //String alias, 
				new CloudGroupEntity()); //PersistenceCapable instance
	}

	/**
	 * Both ToObjectId overloads throw InternalException for any input. Key values reach the
	 * instance from an object id through the FromObjectId methods, never the other way round.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier fm, Object oid) {
		throw new InternalException();
	} 

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	} 

	/**
	 * Unwraps the StringId and gives its string to the consumer at absolute index 0 + 7, the id
	 * slot; a non-StringId oid fails the cast.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fm,
			Object oid) {
		StringId o = (StringId) oid;
		fm.storeStringField(pcInheritedFieldCount + 7, o.getId());
	} 

	/**
	 * Writes the key straight into id without notifying any manager.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		StringId o = (StringId) oid;
		this.id = o.getId();
	} 

	/**
	 * Wraps a raw String key in a StringId for this class; a non-String oid fails the cast.
	 */
	public Object pcNewObjectIdInstance(Object oid) {
		return new StringId(class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity == null ? (class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity = class$("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity")) : class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity, (String) oid); 
	} 

	/**
	 * Builds the object id from id as it currently stands, reading the field directly so no
	 * accessingField call is made.
	 */
	public Object pcNewObjectIdInstance() {
		return new StringId(class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity == null ? (class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity = class$("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity")) : class$Lcom$ibm$cfs$persistence$jpa$resources$CloudGroupEntity, this.id); 
	} 

	/**
	 * All private pc getters follow this shape. An unmanaged instance reads the field directly. A
	 * managed one first calls accessingField with the absolute index, here 0 + 0, then returns the
	 * field.
	 */
	private static final Boolean pcGetapplianceSyncDoneFlag (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.applianceSyncDoneFlag;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+0);
		return inst.applianceSyncDoneFlag;
	}

	/**
	 * All private pc setters follow this shape. An unmanaged instance assigns directly. A managed
	 * one passes the current and new value to the type-matching setting call and never assigns the
	 * field here.
	 */
	private static final void pcSetapplianceSyncDoneFlag (CloudGroupEntity inst, Boolean val) {
		if (inst.pcStateManager == null) {inst.applianceSyncDoneFlag = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+0, inst.applianceSyncDoneFlag, val, 0);
	}

	private static final String pcGetcloudGroupDescription (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.cloudGroupDescription;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+1);
		return inst.cloudGroupDescription;
	}

	private static final void pcSetcloudGroupDescription (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.cloudGroupDescription = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+1, inst.cloudGroupDescription, val, 0);
	}

	private static final String pcGetcloudGroupName (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.cloudGroupName;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+2);
		return inst.cloudGroupName;
	}

	private static final void pcSetcloudGroupName (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.cloudGroupName = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+2, inst.cloudGroupName, val, 0);
	}

	private static final Integer pcGetcloudPort (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.cloudPort;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+3);
		return inst.cloudPort;
	}

	private static final void pcSetcloudPort (CloudGroupEntity inst, Integer val) {
		if (inst.pcStateManager == null) {inst.cloudPort = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+3, inst.cloudPort, val, 0);
	}

	private static final String pcGetcloudType (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.cloudType;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+4);
		return inst.cloudType;
	}

	private static final void pcSetcloudType (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.cloudType = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+4, inst.cloudType, val, 0);
	}

	private static final Boolean pcGetdeploymentSyncDoneFlag (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.deploymentSyncDoneFlag;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+5);
		return inst.deploymentSyncDoneFlag;
	}

	private static final void pcSetdeploymentSyncDoneFlag (CloudGroupEntity inst, Boolean val) {
		if (inst.pcStateManager == null) {inst.deploymentSyncDoneFlag = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+5, inst.deploymentSyncDoneFlag, val, 0);
	}

	private static final String pcGethostname (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.hostname;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+6);
		return inst.hostname;
	}

	private static final void pcSethostname (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.hostname = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+6, inst.hostname, val, 0);
	}

	/**
	 * The offset 7 must match the position of id in pcFieldNames and the 7 used in
	 * pcCopyKeyFieldsFromObjectId.
	 */
	private static final String pcGetid (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.id;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+7);
		return inst.id;
	}

	private static final void pcSetid (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.id = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+7, inst.id, val, 0);
	}

	private static final Integer pcGetjmsPort (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.jmsPort;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+8);
		return inst.jmsPort;
	}

	private static final void pcSetjmsPort (CloudGroupEntity inst, Integer val) {
		if (inst.pcStateManager == null) {inst.jmsPort = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+8, inst.jmsPort, val, 0);
	}

	/**
	 * The jmsSSL pair uses primitive boolean values and the boolean-specific setting call, so no
	 * boxing is involved.
	 */
	private static final boolean pcGetjmsSSL (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.jmsSSL;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+9);
		return inst.jmsSSL;
	}

	private static final void pcSetjmsSSL (CloudGroupEntity inst, boolean val) {
		if (inst.pcStateManager == null) {inst.jmsSSL = val;return;}
		inst.pcStateManager.settingBooleanField(inst, (inst.pcInheritedFieldCount)+9, inst.jmsSSL, val, 0);
	}

	private static final Boolean pcGetmock (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.mock;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+10);
		return inst.mock;
	}

	private static final void pcSetmock (CloudGroupEntity inst, Boolean val) {
		if (inst.pcStateManager == null) {inst.mock = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+10, inst.mock, val, 0);
	}

	private static final String pcGetmockType (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.mockType;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+11);
		return inst.mockType;
	}

	private static final void pcSetmockType (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.mockType = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+11, inst.mockType, val, 0);
	}

	private static final String pcGetpassword (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.password;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+12);
		return inst.password;
	}

	private static final void pcSetpassword (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.password = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+12, inst.password, val, 0);
	}

	private static final String pcGetqpidPassword (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.qpidPassword;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+13);
		return inst.qpidPassword;
	}

	private static final void pcSetqpidPassword (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.qpidPassword = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+13, inst.qpidPassword, val, 0);
	}

	private static final String pcGetqpidUsername (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.qpidUsername;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+14);
		return inst.qpidUsername;
	}

	private static final void pcSetqpidUsername (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.qpidUsername = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+14, inst.qpidUsername, val, 0);
	}

	private static final String pcGetregion (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.region;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+15);
		return inst.region;
	}

	private static final void pcSetregion (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.region = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+15, inst.region, val, 0);
	}

	private static final Boolean pcGetsslEnabled (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.sslEnabled;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+16);
		return inst.sslEnabled;
	}

	private static final void pcSetsslEnabled (CloudGroupEntity inst, Boolean val) {
		if (inst.pcStateManager == null) {inst.sslEnabled = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+16, inst.sslEnabled, val, 0);
	}

	private static final String pcGetstate (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.state;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+17);
		return inst.state;
	}

	private static final void pcSetstate (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.state = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+17, inst.state, val, 0);
	}

	private static final String pcGetstatus (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.status;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+18);
		return inst.status;
	}

	private static final void pcSetstatus (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.status = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+18, inst.status, val, 0);
	}

	private static final String pcGettenantName (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.tenantName;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+19);
		return inst.tenantName;
	}

	private static final void pcSettenantName (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.tenantName = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+19, inst.tenantName, val, 0);
	}

	private static final Integer pcGettimeout (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.timeout;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+20);
		return inst.timeout;
	}

	private static final void pcSettimeout (CloudGroupEntity inst, Integer val) {
		if (inst.pcStateManager == null) {inst.timeout = val;return;}
		inst.pcStateManager.settingObjectField(inst, (inst.pcInheritedFieldCount)+20, inst.timeout, val, 0);
	}

	private static final String pcGetusername (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.username;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+21);
		return inst.username;
	}

	private static final void pcSetusername (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.username = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+21, inst.username, val, 0);
	}

	private static final String pcGetversion (CloudGroupEntity inst) {
		if (inst.pcStateManager == null) return inst.version;
		inst.pcStateManager.accessingField((inst.pcInheritedFieldCount)+22);
		return inst.version;
	}

	/**
	 * Offset 22 is the last index; a field placed after version would take 23 and require raising
	 * pcGetManagedFieldCount.
	 */
	private static final void pcSetversion (CloudGroupEntity inst, String val) {
		if (inst.pcStateManager == null) {inst.version = val;return;}
		inst.pcStateManager.settingStringField(inst, (inst.pcInheritedFieldCount)+22, inst.version, val, 0);
	}

	/**
	 * Answers with three values: TRUE, FALSE, or null when detachment cannot be decided from what
	 * the instance holds.
	 */
	public Boolean pcIsDetached() {
		// A managed instance defers entirely to its manager.
		if( this.pcStateManager != null ) return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;        
		
        // Any detached-state marker other than DESERIALIZED counts as proof of detachment; the
        // DESERIALIZED marker alone does not decide.
        if( (this.pcGetDetachedState() != null) &&
            (this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) ) {
            return Boolean.TRUE;
        }

        // An unmanaged object with a non-empty key counts as detached. For example, id "42"
        // returns TRUE, while null or "" falls through. The field is read directly, not through
        // pcGetid.
        if( id != null && !"".equals(id))
           return Boolean.TRUE;
        
        // pcisDetachedStateDefinitive returns false, so an instance with no marker and no key ends
        // with null rather than FALSE.
        if( pcisDetachedStateDefinitive() )
           return Boolean.FALSE;
        
        return null;
	}

    /**
     * Method pcisDetachedStateDefinitive
     * @return false
     */
	private boolean pcisDetachedStateDefinitive() {
		return false;
	} 

    /**
     * Plain accessors for the runtime's detach marker. pcIsDetached reads it through
     * pcGetDetachedState, and nothing here interprets the stored object beyond the DESERIALIZED
     * comparison.
     */
    public Object pcGetDetachedState(){
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state){
        this.pcDetachedState = state;
    }
}
