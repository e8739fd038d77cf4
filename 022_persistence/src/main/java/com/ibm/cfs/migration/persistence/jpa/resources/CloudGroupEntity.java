/*
 * Maps one row of the cloudGroups table to a Java object and implements OpenJPA's
 * PersistenceCapable contract so the runtime can manage it. Public getters and setters delegate to
 * private static pcGet/pcSet helpers. These touch the field directly when no StateManager is
 * attached; otherwise they report each read and write to the attached StateManager by field index.
 * The 22 persistent fields are numbered 0 to 21 in alphabetical order, and pcFieldNames,
 * pcFieldTypes, the switches in pcReplaceField, pcProvideField and pcCopyField, and the index
 * constants in the helpers all share that numbering, so they must change together. The static
 * initializer registers this metadata with PCRegistry when the class loads, and identity is a
 * StringId built from the id field.
 */
package com.ibm.cfs.migration.persistence.jpa.resources;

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
 * JPA entity, enhanced for OpenJPA, for the cloudGroups table. It holds information about a cloud group,
 * such as the cloud group name, description and cloud type.
 */

@Entity
@Table(name="cloudGroups")
public class CloudGroupEntity implements PersistenceCapable
{

	
	/**
	 * Primary key, filled from a table-based generator on persist. Its field index is 7, which
	 * pcCopyKeyFieldsFromObjectId and pcGetid hard-code. Note that pcIsDetached treats any
	 * non-empty value on an unmanaged instance as detached.
	 */
	@Id
    @Column(nullable=false)
    @GeneratedValue(strategy=GenerationType.TABLE)
    private String id;
	
	@Basic
	private String cloudGroupName;
	

	/**
	 * Declared with a 1024-character column, unlike the other String columns, which take the
	 * provider's default length.
	 */
	@Basic
	@Column(length = 1024)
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
	

	// State of the resource
	@Basic 
	private String state;
	
	// Status message
	@Lob
	private String status;
	@Basic
	private Boolean mock;
	@Basic
	private String mockType;
	
	@Basic
	private Integer timeout;
	/**
	 * Stored as a primitive, so it is never null and reads false until set, unlike the Boolean
	 * wrapper fields such as sslEnabled and mock.
	 */
	@Basic
	private boolean jmsSSL;						// SSL enabled?
	@Basic
	private Integer jmsPort; 
	
	/**
	 * Starts as false for an instance built with the constructor, but pcClearFields resets it to
	 * null. An instance created through pcNewInstance with clearFields true therefore holds null
	 * until the StateManager loads it.
	 */
	@Basic
	private Boolean deploymentSyncDoneFlag = false;
	    
		
	@Basic
	private Boolean applianceSyncDoneFlag = false;
	
	@Basic
	private String tenantName;
	
	@Basic
	private String qpidUsername;
	
	@Basic
	private String qpidPassword;
	
	/**
	 * A wrapper type, so it can be null when the column was never set. isSslEnabled passes that
	 * null straight through.
	 */
	@Basic
	private Boolean sslEnabled;
	
	/**
	 * The static initializer also calls this constructor to build the prototype instance handed to
	 * PCRegistry, so it must stay free of side effects that need a live persistence context.
	 */
	public CloudGroupEntity()
	{
		super();
	}
	/**
	 * Each public setter forwards to its pcSet helper rather than assigning the field. This lets a
	 * managed instance report the change to its StateManager; assigning the field directly would
	 * bypass change tracking.
	 */
	public void setCloudGroupName(String name)
	{
		this.pcSetcloudGroupName(this, name);
	}
	/**
	 * Each public getter forwards to its pcGet helper, so a managed instance can have the field
	 * loaded before the value is returned.
	 */
	public String getCloudGroupName()
	{
		return this.pcGetcloudGroupName(this);
	}
	public void setCloudGroupDescription(String desc)
	{
		this.pcSetcloudGroupDescription(this, desc);
	}
	public String getCloudGroupDescription()
	{
		return this.pcGetcloudGroupDescription(this);
	}
	public void setHostname(String hostname)
	{
		this.pcSethostname(this, hostname);
	}
	public String getHostname()
	{
		return this.pcGethostname(this);
	}
	/**
	 * Returns the Boolean wrapper, which may be null. A caller that unboxes it into a boolean gets
	 * a NullPointerException for a row where the column is empty.
	 */
	public Boolean isSslEnabled() {
		return this.pcGetsslEnabled(this);
	}
	public void setSslEnabled(Boolean sslEnabled) {
		this.pcSetsslEnabled(this, sslEnabled);
	}
	public void setUsername(String username)
	{
		this.pcSetusername(this, username);
	}
	public String getUsername()
	{
		return this.pcGetusername(this);
	}
	public void setPassword(String password)
	{
		this.pcSetpassword(this, password);
	}	
	public String getPassword()
	{
		return this.pcGetpassword(this);
	}
	public void setVersion(String version)
	{
		this.pcSetversion(this, version);
	}
	public String getVersion()
	{
		return this.pcGetversion(this);
	}
	public void setCloudPort (Integer port)
	{
		this.pcSetcloudPort(this, port);
	}
	public Integer getCloudPort ()
	{
		return this.pcGetcloudPort(this);
	}
	
	public void setState(String state)
	{
		this.pcSetstate(this, state);
	}
	
	public String getState()
	{
		return this.pcGetstate(this);
	}
	
	public void setStatus(String status)
	{
		this.pcSetstatus(this, status);
	}
	
	public String getStatus()
	{
		return this.pcGetstatus(this);
	}
	
	public void setMock(Boolean b)
	{
		this.pcSetmock(this, b);
	}
	/**
	 * May return null, because mock is a wrapper with no initializer and pcClearFields also sets
	 * it to null.
	 */
	public Boolean getMock()
	{
		return this.pcGetmock(this);
	}
	public void setMockType(String mockType)
	{
		this.pcSetmockType(this, mockType);
	}
	
	public String getMockType()
	{
		return this.pcGetmockType(this);
	}
	
	public void setTimeout(Integer timeout)
	{
		this.pcSettimeout(this, timeout);
	}
	
	public Integer getTimeout()
	{
		return this.pcGettimeout(this);
	}
	
	/**
	 * Usually left to the id generator. On an unmanaged instance, setting it to "abc" makes
	 * pcIsDetached return TRUE, while "" or null leaves that check undecided.
	 */
	public void setId(String id)
	{
		this.pcSetid(this, id);
	}
	
	public String getId()
	{
		return this.pcGetid(this);
	}
	
	public void setCloudType(String cloudType)
	{
		this.pcSetcloudType(this, cloudType);
	}
	
	public String getCloudType()
	{
		return this.pcGetcloudType(this);
	}
	
	/**
	 * @return the jmsSSL
	 */
	public boolean isJmsSSLEnable() 
	{
		return pcGetjmsSSL(this);
	}

	/**
	 * @param bool the jmsSSL to set
	 */
	public void setJmsSSLEnable(boolean bool) 
	{
		pcSetjmsSSL(this, bool);
	}
	
	/**
	 * @return the jmsPort
	 */
	public Integer getJmsPort() 
	{
		return pcGetjmsPort(this);
	}

	/**
	 * @param port the jmsPort to set
	 */
	public void setJmsPort(Integer port) 
	{
		pcSetjmsPort(this, port);
	}
	/**
	 * @return the deploymentSyncDoneFlag
	 */
	public Boolean getDeploymentSyncDone() 
	{
		// Returns false for a freshly constructed entity, because of the field initializer. It can
		// return null after pcClearFields if nothing has replaced the field since.
		return pcGetdeploymentSyncDoneFlag(this);
	}

	/**
	 * @param deploymentSyncDoneFlag the deploymentSyncDoneFlag
	 */
	public void setDeploymentSyncDone(Boolean deploymentSyncDoneFlag) 
	{
		pcSetdeploymentSyncDoneFlag(this, deploymentSyncDoneFlag);
	}
	
	/**
	 * @return the applianceSyncDoneFlag
	 */
	public Boolean getApplianceSyncDone() 
	{
		return pcGetapplianceSyncDoneFlag(this);
	}

	/**
	 * @param applianceSyncDoneFlag the applianceSyncDoneFlag to set
	 */
	public void setApplianceSyncDone(Boolean applianceSyncDoneFlag) 
	{
		pcSetapplianceSyncDoneFlag(this, applianceSyncDoneFlag);
	}
	
	public String getTenantName() {
		return pcGettenantName(this);
	}
	public void setTenantName(String tenantName) {
		this.pcSettenantName(this, tenantName);
	}
	
	public String getQpidUsername() {
		return pcGetqpidUsername(this);
	}
	public void setQpidUsername(String qpidUsername) {
		this.pcSetqpidUsername(this, qpidUsername);
	}
	
	public String getQpidPassword() {
		return pcGetqpidPassword(this);
	}
	public void setQpidPassword(String qpidPassword) {
		this.pcSetqpidPassword(this, qpidPassword);
	}
	
	/**
	 * Returns a fixed enhancement contract version to the OpenJPA runtime. The value is not used
	 * anywhere else in this class.
	 */
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	/**
	 * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError. The
	 * static initializer relies on it, so a failure there stops the class from loading.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Resets every persistent field to its type default: null for references and false for the
	 * primitive jmsSSL. This includes the two sync flags, whose declared initializers are false.
	 */
	protected void pcClearFields() {
		this.applianceSyncDoneFlag=null;
		this.cloudGroupDescription=null;
		this.cloudGroupName=null;
		this.cloudPort=null;
		this.cloudType=null;
		this.deploymentSyncDoneFlag=null;
		this.hostname=null;
		this.id=null;
		this.jmsPort=null;
		this.jmsSSL=false;
		this.mock=null;
		this.mockType=null;
		this.password=null;
		this.qpidPassword=null;
		this.qpidUsername=null;
		this.sslEnabled=null;
		this.state=null;
		this.status=null;
		this.tenantName=null;
		this.timeout=null;
		this.username=null;
		this.version=null;
	}

	/**
	 * Builds a fresh instance for the given StateManager and copies the key from objectId into id.
	 * objectId must be a StringId, or the cast in pcCopyKeyFieldsFromObjectId throws
	 * ClassCastException. The key is copied after the optional clear, so clearing does not wipe
	 * it.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
		CloudGroupEntity entity = new CloudGroupEntity();
		if (clearFields) {
			entity.pcClearFields();
		}

		entity.pcStateManager = stateManager;
		entity.pcCopyKeyFieldsFromObjectId(objectId);
		return entity;
	}

	/**
	 * Same as the other overload but sets no key, so id stays null (or whatever clearing left)
	 * until the StateManager replaces it.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
		CloudGroupEntity entity = new CloudGroupEntity();
		if (clearFields) {
			entity.pcClearFields();
		}

		entity.pcStateManager = stateManager;
		return entity;
	}

	/**
	 * Must equal the length of pcFieldNames and the number of switch cases (22). Adding a
	 * persistent field without updating all of them breaks the index mapping.
	 */
	protected static int pcGetManagedFieldCount() {
		return 22;
	}

	/**
	 * Pulls one field's value from the StateManager into this instance. The StateManager calls it
	 * when loading or refreshing state.
	 */
	public void pcReplaceField(int fieldIndex) {
		// Converts the absolute index into this class's own 0-based index. Because
		// pcInheritedFieldCount stays 0, both numbers are the same here, and a negative result is
		// rejected.
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		} else {
			switch (relativeIndex) {
			case 0:
				// Case numbers follow the alphabetical order of pcFieldNames. For example, 0 is
				// applianceSyncDoneFlag and 21 is version.
				this.applianceSyncDoneFlag = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 1:
				this.cloudGroupDescription = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 2:
				this.cloudGroupName = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 3:
				this.cloudPort = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 4:
				this.cloudType = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 5:
				this.deploymentSyncDoneFlag = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 6:
				this.hostname = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 7:
				this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 8:
				this.jmsPort = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 9:
				// jmsSSL is the only primitive field, so it uses replaceBooleanField rather than
				// replaceObjectField plus a cast.
				this.jmsSSL = this.pcStateManager.replaceBooleanField(this, fieldIndex);
				return;
			case 10:
				this.mock = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 11:
				this.mockType = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 12:
				this.password = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 13:
				this.qpidPassword = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 14:
				this.qpidUsername = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 15:
				this.sslEnabled = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 16:
				this.state = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 17:
				this.status = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 18:
				this.tenantName = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 19:
				this.timeout = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
				return;
			case 20:
				this.username = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			case 21:
				this.version = this.pcStateManager.replaceStringField(this, fieldIndex);
				return;
			// Any index of 22 or more is rejected, which guards against a StateManager built for
			// different metadata.
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Replaces fields in the order the array lists them. An empty array does nothing, and an
	 * invalid index stops the loop with IllegalArgumentException after the earlier fields were
	 * already replaced.
	 */
	public void pcReplaceFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; ++i) {
			this.pcReplaceField(fieldIndices[i]);
		}

	}

	/**
	 * The reverse of pcReplaceField: it hands the current raw value of one field to the
	 * StateManager, for example when flushing or comparing state. It reads the field directly, so
	 * no accessingField callback fires.
	 */
	public void pcProvideField(int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		} else {
			switch (relativeIndex) {
			case 0:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.applianceSyncDoneFlag);
				return;
			case 1:
				this.pcStateManager.providedStringField(this, fieldIndex, this.cloudGroupDescription);
				return;
			case 2:
				this.pcStateManager.providedStringField(this, fieldIndex, this.cloudGroupName);
				return;
			case 3:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.cloudPort);
				return;
			case 4:
				this.pcStateManager.providedStringField(this, fieldIndex, this.cloudType);
				return;
			case 5:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.deploymentSyncDoneFlag);
				return;
			case 6:
				this.pcStateManager.providedStringField(this, fieldIndex, this.hostname);
				return;
			case 7:
				this.pcStateManager.providedStringField(this, fieldIndex, this.id);
				return;
			case 8:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.jmsPort);
				return;
			case 9:
				// The primitive jmsSSL goes through providedBooleanField; every other field uses
				// the String or Object variant.
				this.pcStateManager.providedBooleanField(this, fieldIndex, this.jmsSSL);
				return;
			case 10:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.mock);
				return;
			case 11:
				this.pcStateManager.providedStringField(this, fieldIndex, this.mockType);
				return;
			case 12:
				this.pcStateManager.providedStringField(this, fieldIndex, this.password);
				return;
			case 13:
				this.pcStateManager.providedStringField(this, fieldIndex, this.qpidPassword);
				return;
			case 14:
				this.pcStateManager.providedStringField(this, fieldIndex, this.qpidUsername);
				return;
			case 15:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.sslEnabled);
				return;
			case 16:
				this.pcStateManager.providedStringField(this, fieldIndex, this.state);
				return;
			case 17:
				this.pcStateManager.providedStringField(this, fieldIndex, this.status);
				return;
			case 18:
				this.pcStateManager.providedStringField(this, fieldIndex, this.tenantName);
				return;
			case 19:
				this.pcStateManager.providedObjectField(this, fieldIndex, this.timeout);
				return;
			case 20:
				this.pcStateManager.providedStringField(this, fieldIndex, this.username);
				return;
			case 21:
				this.pcStateManager.providedStringField(this, fieldIndex, this.version);
				return;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Provides fields one at a time in array order. As with pcReplaceFields, a bad index aborts
	 * partway through.
	 */
	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; ++i) {
			this.pcProvideField(fieldIndices[i]);
		}

	}

	/**
	 * Copies references. Every field here is a String, Boolean, Integer or primitive boolean, all
	 * immutable, so the two instances share no mutable state afterwards.
	 */
	protected void pcCopyField(CloudGroupEntity source, int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		} else {
			switch (relativeIndex) {
			case 0:
				this.applianceSyncDoneFlag = source.applianceSyncDoneFlag;
				return;
			case 1:
				this.cloudGroupDescription = source.cloudGroupDescription;
				return;
			case 2:
				this.cloudGroupName = source.cloudGroupName;
				return;
			case 3:
				this.cloudPort = source.cloudPort;
				return;
			case 4:
				this.cloudType = source.cloudType;
				return;
			case 5:
				this.deploymentSyncDoneFlag = source.deploymentSyncDoneFlag;
				return;
			case 6:
				this.hostname = source.hostname;
				return;
			case 7:
				this.id = source.id;
				return;
			case 8:
				this.jmsPort = source.jmsPort;
				return;
			case 9:
				this.jmsSSL = source.jmsSSL;
				return;
			case 10:
				this.mock = source.mock;
				return;
			case 11:
				this.mockType = source.mockType;
				return;
			case 12:
				this.password = source.password;
				return;
			case 13:
				this.qpidPassword = source.qpidPassword;
				return;
			case 14:
				this.qpidUsername = source.qpidUsername;
				return;
			case 15:
				this.sslEnabled = source.sslEnabled;
				return;
			case 16:
				this.state = source.state;
				return;
			case 17:
				this.status = source.status;
				return;
			case 18:
				this.tenantName = source.tenantName;
				return;
			case 19:
				this.timeout = source.timeout;
				return;
			case 20:
				this.username = source.username;
				return;
			case 21:
				this.version = source.version;
				return;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Copies selected fields from another instance of this class, for example between a managed
	 * object and a copy. sourceObject must be a CloudGroupEntity, or the cast throws
	 * ClassCastException.
	 */
	public void pcCopyFields(Object sourceObject, int[] fieldIndices) {
		CloudGroupEntity source = (CloudGroupEntity) sourceObject;
		// Both instances must share the same StateManager. A mismatch is reported first as
		// IllegalArgumentException; if both are null, IllegalStateException follows.
		if (source.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		} else if (this.pcStateManager == null) {
			throw new IllegalStateException();
		} else {
			for (int i = 0; i < fieldIndices.length; ++i) {
				this.pcCopyField(source, fieldIndices[i]);
			}

		}
	}

	/**
	 * This and the following state queries answer null or false for an unmanaged instance, and
	 * otherwise delegate to the StateManager.
	 */
	public Object pcGetGenericContext() {
		return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		return this.pcStateManager == null ? false : this.pcStateManager.isDeleted();
	}

	/**
	 * Runs RedefinitionHelper's dirty check on the StateManager before asking isDirty, so changes
	 * it detects are counted in the answer.
	 */
	public boolean pcIsDirty() {
		if (this.pcStateManager == null) {
			return false;
		} else {
			StateManager stateManager = this.pcStateManager;
			RedefinitionHelper.dirtyCheck(stateManager);
			return stateManager.isDirty();
		}
	}

	public boolean pcIsNew() {
		return this.pcStateManager == null ? false : this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		return this.pcStateManager == null ? false : this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		return this.pcStateManager == null ? false : this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		return this.pcStateManager == null ? false : this.pcStateManager.serializing();
	}

	/**
	 * Does nothing on an unmanaged instance, so marking a field dirty before the entity is
	 * attached has no lasting effect.
	 */
	public void pcDirty(String fieldName) {
		if (this.pcStateManager != null) {
			this.pcStateManager.dirty(fieldName);
		}
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
	}

	/**
	 * When a manager is already attached, the old one decides which manager to keep through
	 * replaceStateManager. Only an unmanaged instance takes the argument directly.
	 */
	public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
		} else {
			this.pcStateManager = stateManager;
		}
	}

	/**
	 * Both forms throw InternalException. This class builds its object id from the id field with
	 * pcNewObjectIdInstance instead.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object objectId) {
		throw new InternalException();
	}

	/**
	 * Passes the StringId's key to the consumer as a String at absolute index
	 * pcInheritedFieldCount + 7, the position of id.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
		StringId stringId = (StringId) objectId;
		consumer.storeStringField(pcInheritedFieldCount + 7, stringId.getId());
	}

	/**
	 * Assigns id directly, without going through pcSetid, so no StateManager is told.
	 * pcNewInstance relies on this while it sets up a new instance.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object objectId) {
		StringId id = (StringId) objectId;
		this.id = id.getId();
	}

	/**
	 * Wraps key in a StringId tied to this class. key must be a String or null; any other type
	 * throws ClassCastException.
	 */
	public Object pcNewObjectIdInstance(Object key) {
		return new StringId(class$("com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity"), (String) key);
	}

	/**
	 * Builds the StringId from the current raw id, which may still be null before the generator
	 * has assigned a value.
	 */
	public Object pcNewObjectIdInstance() {
		return new StringId(class$("com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity"), this.id);
	}

	/**
	 * Each pcGet helper follows this pattern: read the field directly when unmanaged, otherwise
	 * first announce the access with the field's absolute index.
	 */
	private static final Boolean pcGetapplianceSyncDoneFlag(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.applianceSyncDoneFlag;
		} else {
			int field = pcInheritedFieldCount + 0;
			// Announcing the access lets the StateManager load a field that has not been fetched
			// yet, before the value is read.
			entity.pcStateManager.accessingField(field);
			return entity.applianceSyncDoneFlag;
		}
	}

	/**
	 * Each pcSet helper follows this pattern: assign directly when unmanaged, otherwise pass the
	 * old and new values to the StateManager.
	 */
	private static final void pcSetapplianceSyncDoneFlag(CloudGroupEntity entity, Boolean value) {
		if (entity.pcStateManager == null) {
			entity.applianceSyncDoneFlag = value;
		} else {
			// The field is not assigned in this branch. The StateManager receives both values and
			// is responsible for storing the new one and recording the change.
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 0, entity.applianceSyncDoneFlag, value,
					0);
		}
	}

	private static final String pcGetcloudGroupDescription(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.cloudGroupDescription;
		} else {
			int field = pcInheritedFieldCount + 1;
			entity.pcStateManager.accessingField(field);
			return entity.cloudGroupDescription;
		}
	}

	private static final void pcSetcloudGroupDescription(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.cloudGroupDescription = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 1, entity.cloudGroupDescription, value,
					0);
		}
	}

	private static final String pcGetcloudGroupName(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.cloudGroupName;
		} else {
			int field = pcInheritedFieldCount + 2;
			entity.pcStateManager.accessingField(field);
			return entity.cloudGroupName;
		}
	}

	private static final void pcSetcloudGroupName(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.cloudGroupName = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 2, entity.cloudGroupName, value, 0);
		}
	}

	private static final Integer pcGetcloudPort(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.cloudPort;
		} else {
			int field = pcInheritedFieldCount + 3;
			entity.pcStateManager.accessingField(field);
			return entity.cloudPort;
		}
	}

	private static final void pcSetcloudPort(CloudGroupEntity entity, Integer value) {
		if (entity.pcStateManager == null) {
			entity.cloudPort = value;
		} else {
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 3, entity.cloudPort, value, 0);
		}
	}

	private static final String pcGetcloudType(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.cloudType;
		} else {
			int field = pcInheritedFieldCount + 4;
			entity.pcStateManager.accessingField(field);
			return entity.cloudType;
		}
	}

	private static final void pcSetcloudType(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.cloudType = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 4, entity.cloudType, value, 0);
		}
	}

	private static final Boolean pcGetdeploymentSyncDoneFlag(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.deploymentSyncDoneFlag;
		} else {
			int field = pcInheritedFieldCount + 5;
			entity.pcStateManager.accessingField(field);
			return entity.deploymentSyncDoneFlag;
		}
	}

	private static final void pcSetdeploymentSyncDoneFlag(CloudGroupEntity entity, Boolean value) {
		if (entity.pcStateManager == null) {
			entity.deploymentSyncDoneFlag = value;
		} else {
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 5, entity.deploymentSyncDoneFlag, value,
					0);
		}
	}

	private static final String pcGethostname(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.hostname;
		} else {
			int field = pcInheritedFieldCount + 6;
			entity.pcStateManager.accessingField(field);
			return entity.hostname;
		}
	}

	private static final void pcSethostname(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.hostname = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 6, entity.hostname, value, 0);
		}
	}

	private static final String pcGetid(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.id;
		} else {
			int field = pcInheritedFieldCount + 7;
			entity.pcStateManager.accessingField(field);
			return entity.id;
		}
	}

	private static final void pcSetid(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.id = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 7, entity.id, value, 0);
		}
	}

	private static final Integer pcGetjmsPort(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.jmsPort;
		} else {
			int field = pcInheritedFieldCount + 8;
			entity.pcStateManager.accessingField(field);
			return entity.jmsPort;
		}
	}

	private static final void pcSetjmsPort(CloudGroupEntity entity, Integer value) {
		if (entity.pcStateManager == null) {
			entity.jmsPort = value;
		} else {
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 8, entity.jmsPort, value, 0);
		}
	}

	/**
	 * Returns a primitive, so callers never see null, unlike the wrapper-typed helpers.
	 */
	private static final boolean pcGetjmsSSL(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.jmsSSL;
		} else {
			int field = pcInheritedFieldCount + 9;
			entity.pcStateManager.accessingField(field);
			return entity.jmsSSL;
		}
	}

	/**
	 * Uses the boolean-specific callback so the primitive value reaches the StateManager without
	 * boxing.
	 */
	private static final void pcSetjmsSSL(CloudGroupEntity entity, boolean value) {
		if (entity.pcStateManager == null) {
			entity.jmsSSL = value;
		} else {
			entity.pcStateManager.settingBooleanField(entity, pcInheritedFieldCount + 9, entity.jmsSSL, value, 0);
		}
	}

	private static final Boolean pcGetmock(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.mock;
		} else {
			int field = pcInheritedFieldCount + 10;
			entity.pcStateManager.accessingField(field);
			return entity.mock;
		}
	}

	private static final void pcSetmock(CloudGroupEntity entity, Boolean value) {
		if (entity.pcStateManager == null) {
			entity.mock = value;
		} else {
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 10, entity.mock, value, 0);
		}
	}

	private static final String pcGetmockType(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.mockType;
		} else {
			int field = pcInheritedFieldCount + 11;
			entity.pcStateManager.accessingField(field);
			return entity.mockType;
		}
	}

	private static final void pcSetmockType(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.mockType = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 11, entity.mockType, value, 0);
		}
	}

	private static final String pcGetpassword(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.password;
		} else {
			int field = pcInheritedFieldCount + 12;
			entity.pcStateManager.accessingField(field);
			return entity.password;
		}
	}

	private static final void pcSetpassword(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.password = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 12, entity.password, value, 0);
		}
	}

	private static final String pcGetqpidPassword(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.qpidPassword;
		} else {
			int field = pcInheritedFieldCount + 13;
			entity.pcStateManager.accessingField(field);
			return entity.qpidPassword;
		}
	}

	private static final void pcSetqpidPassword(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.qpidPassword = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 13, entity.qpidPassword, value, 0);
		}
	}

	private static final String pcGetqpidUsername(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.qpidUsername;
		} else {
			int field = pcInheritedFieldCount + 14;
			entity.pcStateManager.accessingField(field);
			return entity.qpidUsername;
		}
	}

	private static final void pcSetqpidUsername(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.qpidUsername = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 14, entity.qpidUsername, value, 0);
		}
	}

	private static final Boolean pcGetsslEnabled(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.sslEnabled;
		} else {
			int field = pcInheritedFieldCount + 15;
			entity.pcStateManager.accessingField(field);
			return entity.sslEnabled;
		}
	}

	private static final void pcSetsslEnabled(CloudGroupEntity entity, Boolean value) {
		if (entity.pcStateManager == null) {
			entity.sslEnabled = value;
		} else {
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 15, entity.sslEnabled, value, 0);
		}
	}

	private static final String pcGetstate(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.state;
		} else {
			int field = pcInheritedFieldCount + 16;
			entity.pcStateManager.accessingField(field);
			return entity.state;
		}
	}

	private static final void pcSetstate(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.state = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 16, entity.state, value, 0);
		}
	}

	private static final String pcGetstatus(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.status;
		} else {
			int field = pcInheritedFieldCount + 17;
			entity.pcStateManager.accessingField(field);
			return entity.status;
		}
	}

	private static final void pcSetstatus(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.status = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 17, entity.status, value, 0);
		}
	}

	private static final String pcGettenantName(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.tenantName;
		} else {
			int field = pcInheritedFieldCount + 18;
			entity.pcStateManager.accessingField(field);
			return entity.tenantName;
		}
	}

	private static final void pcSettenantName(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.tenantName = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 18, entity.tenantName, value, 0);
		}
	}

	private static final Integer pcGettimeout(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.timeout;
		} else {
			int field = pcInheritedFieldCount + 19;
			entity.pcStateManager.accessingField(field);
			return entity.timeout;
		}
	}

	private static final void pcSettimeout(CloudGroupEntity entity, Integer value) {
		if (entity.pcStateManager == null) {
			entity.timeout = value;
		} else {
			entity.pcStateManager.settingObjectField(entity, pcInheritedFieldCount + 19, entity.timeout, value, 0);
		}
	}

	private static final String pcGetusername(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.username;
		} else {
			int field = pcInheritedFieldCount + 20;
			entity.pcStateManager.accessingField(field);
			return entity.username;
		}
	}

	private static final void pcSetusername(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.username = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 20, entity.username, value, 0);
		}
	}

	private static final String pcGetversion(CloudGroupEntity entity) {
		if (entity.pcStateManager == null) {
			return entity.version;
		} else {
			int field = pcInheritedFieldCount + 21;
			entity.pcStateManager.accessingField(field);
			return entity.version;
		}
	}

	private static final void pcSetversion(CloudGroupEntity entity, String value) {
		if (entity.pcStateManager == null) {
			entity.version = value;
		} else {
			entity.pcStateManager.settingStringField(entity, pcInheritedFieldCount + 21, entity.version, value, 0);
		}
	}

	/**
	 * Returns TRUE, FALSE or null. An attached StateManager decides the answer outright; without
	 * one, the detached state and the id are checked in turn, and null means undetermined.
	 */
	public Boolean pcIsDetached() {
		if (this.pcStateManager == null) {
			// A stored detached state other than the DESERIALIZED marker counts as proof that the
			// object was detached.
			if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
				return Boolean.TRUE;
			}

			// With no such marker, any non-empty id means the instance came from the database. For
			// example, id "cg-1" returns TRUE, while a new entity with a null id falls through.
			if (null != this.id && !"".equals(this.id)) {
				return Boolean.TRUE;
			}

			// Because pcisDetachedStateDefinitive returns false, this line always yields null,
			// leaving the runtime to decide.
			return this.pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
		}

		if (this.pcStateManager.isDetached()) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	/**
	 * Always false, so pcIsDetached never answers FALSE for an unmanaged instance.
	 */
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	public void pcSetDetachedState(Object detachedState) {
		this.pcDetachedState = detachedState;
	}

	/**
	 * Never assigned in this class, so it stays 0. Absolute field indices therefore equal the
	 * 0-based indices used in the switches.
	 */
	private static int pcInheritedFieldCount;
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	/**
	 * Null because the class has no persistence-capable superclass, which is also why
	 * pcInheritedFieldCount stays 0.
	 */
	private static Class pcPCSuperclass;
	/**
	 * Transient, so Java serialization does not carry the manager along. A deserialized copy
	 * starts out unmanaged, and pcIsDetached then falls back to pcDetachedState and id.
	 */
	protected transient StateManager pcStateManager;
	/**
	 * Holds the value read by pcIsDetached. It is also transient and is set only through
	 * pcSetDetachedState.
	 */
	private transient Object pcDetachedState;

	static {
		// Field names in alphabetical order. Position i here must describe the same field as case
		// i in every switch and as offset i in the helper methods.
		pcFieldNames = new String[] { "applianceSyncDoneFlag", "cloudGroupDescription", "cloudGroupName", "cloudPort",
				"cloudType", "deploymentSyncDoneFlag", "hostname", "id", "jmsPort", "jmsSSL", "mock", "mockType",
				"password", "qpidPassword", "qpidUsername", "sslEnabled", "state", "status", "tenantName", "timeout",
				"username", "version" };
		// Parallel to pcFieldNames. Index 9 uses Boolean.TYPE because jmsSSL is the primitive
		// boolean, while every other entry is a wrapper or String class.
		pcFieldTypes = new Class[] { class$("java.lang.Boolean"), class$("java.lang.String"), class$("java.lang.String"),
				class$("java.lang.Integer"), class$("java.lang.String"), class$("java.lang.Boolean"),
				class$("java.lang.String"), class$("java.lang.String"), class$("java.lang.Integer"), Boolean.TYPE,
				class$("java.lang.Boolean"), class$("java.lang.String"),
				class$("java.lang.String"), class$("java.lang.String"), class$("java.lang.String"),
				class$("java.lang.Boolean"), class$("java.lang.String"), class$("java.lang.String"),
				class$("java.lang.String"), class$("java.lang.Integer"), class$("java.lang.String"),
				class$("java.lang.String") };
		// One flag byte per field, parallel to pcFieldNames; all 22 entries carry the same value.
		pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26,
				26, 26, 26, 26 };
		pcPCSuperclass = null;
		// Registers the class with OpenJPA's PCRegistry together with its metadata arrays and a
		// prototype instance. The arrays must be filled before this call, which is why it comes
		// last in the block.
		PCRegistry.register(class$("com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity"), pcFieldNames,
				pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CloudGroupEntity", new CloudGroupEntity());
	}
}
