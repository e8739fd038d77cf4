package com.ibm.cfs.migration.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * An object for an entry in the cloud configuration database table
 */
@Entity
public class CloudConfigurationEntity implements PersistenceCapable {
	/**
	 * Every new instance, including the prototype handed to PCRegistry, starts with this id, so
	 * all of them map to the same single row unless setId supplies another key.
	 */
	public static final String UNIQUE_ID = "1";
	// The unique id field
	@Id
	private String id = UNIQUE_ID;
	// The DataPower device host name
	@Basic
	private String hostname;
	// The username for the deployment controller
	@Basic 
	private String username;
	// A byte array encrypting the password
	@Basic
	private byte[] password;
	// A byte array encoding the keystore password or alias
	@Basic
	private byte[] keystorePassword;
	// A byte array encryting the DES key used to encrypt the password and keystore password
	@Basic
	private byte[] desKey;
	// The version of the vm control the cloud resources are installed on
	@Basic
	private String vmcVersion;
	
	// The port number for the cloud connection
	@Basic
	private Integer cloudPort;

	// Whether the state has changed and so the underlying database entry should be updated
	@Basic
	private boolean stateChanged;
	// A string indicating the state
	@Basic
	private String state;

	// A text field holding a status message.
	@Lob
	private String status;
	
	// Whether to use a mock cloud connector
	@Basic
	private Boolean mock;

	// The type of mock cloud connector to use if mock is true
	@Basic
	private String mockType;
	
	// The timeout to wait for cloud connector completion
	@Basic
	private Integer timeout;
	
	/**
	 * @return Returns the unique id
	 */
	public String getId() {
		// Reads through pcGetid, so a managed entity lets its state manager load the field before
		// it is returned.
		return pcGetid(this);
	}
	/**
	 * Sets the unique id
	 * @param id The unique id
	 */
	public void setId(String id) {
		// Routed through pcSetid, so a managed entity records the key change instead of silently
		// overwriting the field.
		pcSetid(this, id);
	}
	/**
	 * @return Returns the DataPower host name
	 */
	public String getHostname() {
		return pcGethostname(this);
	}
	/**
	 * Sets the DataPower host name
	 * @param hostname The DataPower host name
	 */
	public void setHostname(String hostname) {
		pcSethostname(this, hostname);
	}
	/**
	 * @return Returns the username
	 */
	public String getUsername() {
		return pcGetusername(this);
	}
	/**
	 * Sets the username
	 * @param username The username
	 */
	public void setUsername(String username) {
		pcSetusername(this, username);
	}
	/**
	 * @return Returns the encrypted Password
	 */
	public byte[] getPassword() {
		return pcGetpassword(this);
	}
	/**
	 * Sets the encrypted password
	 * @param passwd The encrypted password
	 */
	public void setPassword(byte[] passwd) {
		pcSetpassword(this, passwd);
	}
	/**
	 * @return Returns the keystore password
	 */
	public byte[] getKeystorePassword() {
		return pcGetkeystorePassword(this);
	}
	/**
	 * Sets the keystore password
	 * @param passwd The keystore password
	 */
	public void setKeystorePassword(byte[] passwd) {
		pcSetkeystorePassword(this, passwd);
	}
	/**
	 * @return Returns the encrypted DES key
	 */
	public byte[] getDesKey() {
		return pcGetdesKey(this);
	}
	/**
	 * Sets the encrypted DES key
	 * @param key The encrypted DES key
	 */
	public void setDESKey(byte[] key) {
		pcSetdesKey(this, key);
	}
	/**
	 * @return the version of the VM control the cloud container resources are running on
	 */
	public String getVMControlVersion() {
		return pcGetvmcVersion(this);
	}
	/**
	 * Sets the version of the VM control the cloud container resources are running on
	 * @param version The version of the VM control the cloud container resources are running on
	 */
	public void setVMControlVersion(String version) {
		pcSetvmcVersion(this, version);
	}
	/**
	 * @return Returns the connection port number
	 */
	public Integer getCloudPort() {
		// May return null: the field is an Integer with no initializer, and pcClearFields resets
		// it to null.
		return pcGetcloudPort(this);
	}
	/**
	 * Sets the connection port number
	 * @param port The connection port number
	 */
	public void setCloudPort(Integer port) {
		pcSetcloudPort(this, port);
	}
	/**
	 * @return Returns the DataPower ISDS state
	 */
	public String getState() {
		return pcGetstate(this);
	}
	/**
	 * Sets the DataPower ISDS state
	 * @param state The DataPower ISDS state
	 */
	public void setState(String state) {
		pcSetstate(this, state);
	}
	/**
	 * @return the string holding status information
	 */
	public String getStatus() {
		return pcGetstatus(this);
	}
	/**
	 * Sets the string holding status information
	 * @param status the status information
	 */
	public void setStatus(String status) {
		pcSetstatus(this, status);
	}

	/**
	 * @return whether to use a mock cloud connector
	 */
	public Boolean isMock() {
		// Returns the wrapper, so the result is null when nothing was stored or after
		// pcClearFields; callers that unbox it must check for null first.
		return pcGetmock(this);
	}
	/**
	 * Sets whether to use a mock cloud connector 
	 * @param mock whether to use a mock cloud connector
	 */
	public void setMock(Boolean mock) {
		pcSetmock(this, mock);
	}

	/**
	 * @return the mock connector type (if mock is true)
	 */
	public String getMockType() {
		return pcGetmockType(this);
	}
	/**
	 * Sets the mock connector type (if mock is true)
	 * @param type the mock connector (if mock is true)
	 */
	public void setMockType(String type) {
		pcSetmockType(this, type);
	}

	/**
	 * @return the timeout for the cloud connection
	 */
	public Integer getTimeout() {
		// Like getCloudPort, this can be null because the field is a wrapper type that
		// pcClearFields resets to null.
		return pcGettimeout(this);
	}
	/**
	 * Sets the timeout for the cloud connection
	 * @param timeout the timeout for the cloud connection
	 */
	public void setTimeout(Integer timeout) {
		pcSettimeout(this, timeout);
	}

	/**
	 * @return whether the underlying data model state has changed and so the underlying database entry 
	 * should be updated
	 */
	public boolean stateChanged() {
		// Primitive field, so the result is false rather than null when never set or after
		// pcClearFields.
		return pcGetstateChanged(this);
	}
	/**
	 * Sets whether the underlying data model state has changed and so the underlying database entry 
	 * should be updated
	 * @param changed whether the underlying data model state has changed
	 */
	public void setStateChanged(boolean changed) {
		pcSetstateChanged(this,changed);
	}


	/**
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
	 */
	public int pcGetEnhancementContractVersion() {
		return 2;
	}
	/** Retrieve the class object for a class name. */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException err) {
			// Turning the checked exception into an Error lets the static field initializers and
			// the static block call this inline without try blocks.
			throw new NoClassDefFoundError(err.getMessage());
		}
	}
	/**
	 * Never assigned, so it stays 0 and an absolute field number equals its local index: field 3
	 * is "id" and field 9 is "stateChanged".
	 */
	private static int pcInheritedFieldCount;
	private static String[] pcFieldNames = new String[] { "cloudPort",
			"desKey", "hostname", "id", "keystorePassword", "mock", "mockType",
			"password", "state", "stateChanged", "status", "timeout",
			"username", "vmcVersion" };
	/**
	 * One type per entry of pcFieldNames, in the same order. Each Class is looked up once and
	 * cached in the static fields declared below; those fields have no initializer, so the cached
	 * values survive their later declaration. stateChanged uses Boolean.TYPE because it is a
	 * primitive boolean.
	 */
	private static Class[] pcFieldTypes = new Class[] {
			(CloudConfigurationEntity.integerClass != null) ? (CloudConfigurationEntity.integerClass) : (CloudConfigurationEntity.integerClass = classForName("java.lang.Integer")),
			(CloudConfigurationEntity.byteArrayClass != null) ? (CloudConfigurationEntity.byteArrayClass) : (CloudConfigurationEntity.byteArrayClass = classForName("[B")),
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")),
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")),
			(CloudConfigurationEntity.byteArrayClass != null) ? (CloudConfigurationEntity.byteArrayClass) : (CloudConfigurationEntity.byteArrayClass = classForName("[B")),
			(CloudConfigurationEntity.booleanClass != null) ? (CloudConfigurationEntity.booleanClass) : (CloudConfigurationEntity.booleanClass = classForName("java.lang.Boolean")),
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")),
			(CloudConfigurationEntity.byteArrayClass != null) ? (CloudConfigurationEntity.byteArrayClass) : (CloudConfigurationEntity.byteArrayClass = classForName("[B")),
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")),
			Boolean.TYPE,
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")),
			(CloudConfigurationEntity.integerClass != null) ? (CloudConfigurationEntity.integerClass) : (CloudConfigurationEntity.integerClass = classForName("java.lang.Integer")),
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")),
			(CloudConfigurationEntity.stringClass != null) ? (CloudConfigurationEntity.stringClass) : (CloudConfigurationEntity.stringClass = classForName("java.lang.String")) };
	/**
	 * One flag byte per field, in the same order as pcFieldNames, passed to PCRegistry unchanged.
	 */
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26,
			26, 26, 26, 26, 26, 26, 26, 26 };
	/**
	 * Never assigned, so the class is registered with no persistent superclass.
	 */
	private static Class pcPCSuperclass;
	/**
	 * Null while the entity is unmanaged; every accessor and status method checks it before
	 * delegating.
	 */
	protected transient StateManager pcStateManager;
	static Class integerClass;
	static Class byteArrayClass;
	static Class stringClass;
	static Class booleanClass;
	static Class cloudConfigurationEntityClass;
	static {
		// Runs after the three tables above are initialized, since static initializers execute in
		// textual order; registering with an empty table would give OpenJPA no field metadata.
		PCRegistry.register((cloudConfigurationEntityClass != null) ? (cloudConfigurationEntityClass) : (cloudConfigurationEntityClass = classForName("com.ibm.cfs.migration.persistence.jpa.resources.CloudConfigurationEntity")),
				pcFieldNames, pcFieldTypes, pcFieldFlags,
				pcPCSuperclass, "CloudConfigurationEntity",
				new CloudConfigurationEntity());
	}
	/**
	 * Resets every field to the Java default, including id, which drops the UNIQUE_ID value set by
	 * the field initializer.
	 */
	protected void pcClearFields() {
		cloudPort = null;
		desKey = null;
		hostname = null;
		id = null;
		keystorePassword = null;
		mock = null;
		mockType = null;
		password = null;
		state = null;
		stateChanged = false;
		status = null;
		timeout = null;
		username = null;
		vmcVersion = null;
	}

	/**
	 * Steps run in this order: clear first, then attach the manager, then copy the key. The id
	 * therefore comes from oid even when clear wiped it; a StringId holding "1" leaves id as "1".
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
			boolean clear) {
		CloudConfigurationEntity result = new CloudConfigurationEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	/**
	 * Without an oid, id keeps UNIQUE_ID unless clear is true, in which case it is null.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		CloudConfigurationEntity result = new CloudConfigurationEntity();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}

	/**
	 * Must equal pcFieldNames.length; the switches below accept local indexes 0 to 13 only.
	 */
	protected static int pcGetManagedFieldCount() {
		return 14;
	}

	/**
	 * The state manager pushes a value into the field chosen by index; a negative index, or 14 and
	 * above, throws IllegalArgumentException. For example field 9 goes to stateChanged through
	 * replaceBooleanField.
	 */
	public void pcReplaceField(int field) {
		int inherited = field - pcInheritedFieldCount;
		if (inherited < 0) {
			throw new IllegalArgumentException();
		}
		switch (inherited) {
		case 0:
			// Wrappers and byte arrays use the Object variant and need a cast; String fields have
			// their own typed replace method.
			this.cloudPort = (java.lang.Integer) this.pcStateManager
					.replaceObjectField(this, field);
			return;
		case 1:
			this.desKey = (byte[]) this.pcStateManager
					.replaceObjectField(this, field);
			return;
		case 2:
			this.hostname = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 3:
			this.id = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 4:
			this.keystorePassword = (byte[]) this.pcStateManager
					.replaceObjectField(this, field);
			return;
		case 5:
			this.mock = (java.lang.Boolean) this.pcStateManager
					.replaceObjectField(this, field);
			return;
		case 6:
			this.mockType = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 7:
			this.password = (byte[]) this.pcStateManager
					.replaceObjectField(this, field);
			return;
		case 8:
			this.state = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 9:
			this.stateChanged = this.pcStateManager.replaceBooleanField(this,
					field);
			return;
		case 10:
			this.status = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 11:
			this.timeout = (java.lang.Integer) this.pcStateManager
					.replaceObjectField(this, field);
			return;
		case 12:
			this.username = this.pcStateManager
					.replaceStringField(this, field);
			return;
		case 13:
			this.vmcVersion = this.pcStateManager
					.replaceStringField(this, field);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Applies each index in array order; an invalid index throws partway, leaving earlier fields
	 * already replaced.
	 */
	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcReplaceField(fields[i]);
		}
	}

	/**
	 * The reverse of pcReplaceField: hands the current raw field value to the state manager, using
	 * the same index table and the same typed variants.
	 */
	public void pcProvideField(int field) {
		int inherited = field - pcInheritedFieldCount;
		if (inherited < 0) {
			throw new IllegalArgumentException();
		}
		switch (inherited) {
		case 0:
			this.pcStateManager.providedObjectField(this, field, this.cloudPort);
			return;
		case 1:
			this.pcStateManager.providedObjectField(this, field, this.desKey);
			return;
		case 2:
			this.pcStateManager.providedStringField(this, field, this.hostname);
			return;
		case 3:
			this.pcStateManager.providedStringField(this, field, this.id);
			return;
		case 4:
			this.pcStateManager.providedObjectField(this, field,
					this.keystorePassword);
			return;
		case 5:
			this.pcStateManager.providedObjectField(this, field, this.mock);
			return;
		case 6:
			this.pcStateManager.providedStringField(this, field, this.mockType);
			return;
		case 7:
			this.pcStateManager.providedObjectField(this, field, this.password);
			return;
		case 8:
			this.pcStateManager.providedStringField(this, field, this.state);
			return;
		case 9:
			this.pcStateManager.providedBooleanField(this, field,
					this.stateChanged);
			return;
		case 10:
			this.pcStateManager.providedStringField(this, field, this.status);
			return;
		case 11:
			this.pcStateManager.providedObjectField(this, field, this.timeout);
			return;
		case 12:
			this.pcStateManager.providedStringField(this, field, this.username);
			return;
		case 13:
			this.pcStateManager
					.providedStringField(this, field, this.vmcVersion);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcProvideField(fields[i]);
		}
	}

	/**
	 * Copies references only, so after copying desKey, password or keystorePassword both entities
	 * hold the same byte array.
	 */
	protected void pcCopyField(CloudConfigurationEntity from, int field) {
		int inherited = field - pcInheritedFieldCount;
		if (inherited < 0) {
			throw new IllegalArgumentException();
		}
		switch (inherited) {
		case 0:
			this.cloudPort = from.cloudPort;
			return;
		case 1:
			this.desKey = from.desKey;
			return;
		case 2:
			this.hostname = from.hostname;
			return;
		case 3:
			this.id = from.id;
			return;
		case 4:
			this.keystorePassword = from.keystorePassword;
			return;
		case 5:
			this.mock = from.mock;
			return;
		case 6:
			this.mockType = from.mockType;
			return;
		case 7:
			this.password = from.password;
			return;
		case 8:
			this.state = from.state;
			return;
		case 9:
			this.stateChanged = from.stateChanged;
			return;
		case 10:
			this.status = from.status;
			return;
		case 11:
			this.timeout = from.timeout;
			return;
		case 12:
			this.username = from.username;
			return;
		case 13:
			this.vmcVersion = from.vmcVersion;
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The source must be this class (otherwise ClassCastException) and share this entity's
	 * non-null state manager; a differing manager is rejected before the null check is reached.
	 */
	public void pcCopyFields(Object fromObject, int[] fields) {
		CloudConfigurationEntity from = (CloudConfigurationEntity) fromObject;
		if (from.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; i++) {
			pcCopyField(from, fields[i]);
		}
	}

	/**
	 * Each of the status methods below answers null or false for an unmanaged entity instead of
	 * failing.
	 */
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

	public boolean pcIsDirty() {
		if (pcStateManager == null)
			return false;
		// Lets OpenJPA run its dirty check on the state manager before the dirty flag is read.
		RedefinitionHelper.dirtyCheck(pcStateManager);
		return pcStateManager.isDirty();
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

	public void pcDirty(String fieldName) {
		if (pcStateManager == null)
			return;
		pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null)
			return null;
		return pcStateManager.getVersion();
	}

	/**
	 * If a manager is already attached it chooses what replaces it, and its return value is kept;
	 * otherwise sm is taken as given. Synchronized so two threads cannot swap managers at the same
	 * time.
	 */
	public synchronized void pcReplaceStateManager(StateManager sm)
			throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
		} else {
			this.pcStateManager = sm;
		}
	}

	/**
	 * Calling either key-to-oid method always throws; object ids are built by
	 * pcNewObjectIdInstance instead.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	/**
	 * Stores the key at field number 3 + 0, the position of "id" in pcFieldNames; oid must be a
	 * StringId or the cast fails.
	 */
	public void pcCopyKeyFieldsFromObjectId(
			FieldConsumer fc, Object oid) {
		StringId id = (StringId) oid;
		fc.storeStringField(3 + pcInheritedFieldCount, id.getId());
	}

	/**
	 * Assigns the raw field without notifying any state manager; pcNewInstance calls it right
	 * after attaching the manager.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		StringId id = (StringId) oid;
		this.id = id.getId();
	}

	/**
	 * obj must be a String; it becomes the key of a StringId bound to this entity class.
	 */
	public Object pcNewObjectIdInstance(Object obj) {
		return new StringId((cloudConfigurationEntityClass != null) ? (cloudConfigurationEntityClass) : (cloudConfigurationEntityClass = classForName("com.ibm.cfs.migration.persistence.jpa.resources.CloudConfigurationEntity")), (String) obj);
	}

	/**
	 * Built from the current raw id, which is null after pcClearFields unless a key was copied in
	 * afterwards.
	 */
	public Object pcNewObjectIdInstance() {
		return new StringId((cloudConfigurationEntityClass != null) ? (cloudConfigurationEntityClass) : (cloudConfigurationEntityClass = classForName("com.ibm.cfs.migration.persistence.jpa.resources.CloudConfigurationEntity")), this.id);
	}

	/**
	 * Every pcGet* helper follows this pattern: when unmanaged, return the field directly; when
	 * managed, call accessingField with the field's absolute index first so the manager can load
	 * an unloaded value before the raw read.
	 */
	private static final Integer pcGetcloudPort(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.cloudPort;
		}
		int field = 0 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.cloudPort;
	}

	/**
	 * Every pcSet* helper follows this pattern: when unmanaged, assign directly; when managed,
	 * pass the old and new values to the typed setting method and leave the write to the manager,
	 * which stores it back through pcReplaceField. For setCloudPort(8443) the call is
	 * settingObjectField(o, 0, old, 8443, 0).
	 */
	private static final void pcSetcloudPort(
			CloudConfigurationEntity o, Integer val) {
		if (o.pcStateManager == null) {
			o.cloudPort = val;
			return;
		}
		o.pcStateManager.settingObjectField(o,
				pcInheritedFieldCount + 0, o.cloudPort, val, 0);
	}

	private static final byte[] pcGetdesKey(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.desKey;
		}
		int field = 1 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.desKey;
	}

	private static final void pcSetdesKey(
			CloudConfigurationEntity o, byte[] val) {
		if (o.pcStateManager == null) {
			o.desKey = val;
			return;
		}
		o.pcStateManager.settingObjectField(o,
				pcInheritedFieldCount + 1, o.desKey, val, 0);
	}

	private static final String pcGethostname(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.hostname;
		}
		int field = 2 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.hostname;
	}

	private static final void pcSethostname(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.hostname = val;
			return;
		}
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 2, o.hostname, val, 0);
	}

	private static final String pcGetid(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.id;
		}
		int field = 3 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.id;
	}

	private static final void pcSetid(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.id = val;
			return;
		}
		// Index 3 is the key field, so on a managed entity this reports a change to the primary
		// key.
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 3, o.id, val, 0);
	}

	private static final byte[] pcGetkeystorePassword(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.keystorePassword;
		}
		int field = 4 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.keystorePassword;
	}

	private static final void pcSetkeystorePassword(
			CloudConfigurationEntity o, byte[] val) {
		if (o.pcStateManager == null) {
			o.keystorePassword = val;
			return;
		}
		o.pcStateManager.settingObjectField(o,
				pcInheritedFieldCount + 4, o.keystorePassword, val, 0);
	}

	private static final Boolean pcGetmock(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.mock;
		}
		int field = 5 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.mock;
	}

	private static final void pcSetmock(
			CloudConfigurationEntity o, Boolean val) {
		if (o.pcStateManager == null) {
			o.mock = val;
			return;
		}
		o.pcStateManager.settingObjectField(o,
				pcInheritedFieldCount + 5, o.mock, val, 0);
	}

	private static final String pcGetmockType(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.mockType;
		}
		int field = 6 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.mockType;
	}

	private static final void pcSetmockType(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.mockType = val;
			return;
		}
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 6, o.mockType, val, 0);
	}

	private static final byte[] pcGetpassword(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.password;
		}
		int field = 7 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.password;
	}

	private static final void pcSetpassword(
			CloudConfigurationEntity o, byte[] val) {
		if (o.pcStateManager == null) {
			o.password = val;
			return;
		}
		o.pcStateManager.settingObjectField(o,
				pcInheritedFieldCount + 7, o.password, val, 0);
	}

	private static final String pcGetstate(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.state;
		}
		int field = 8 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.state;
	}

	private static final void pcSetstate(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.state = val;
			return;
		}
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 8, o.state, val, 0);
	}

	/**
	 * Index 9 is the only primitive field, so its getter and setter use the boolean-specific state
	 * manager calls.
	 */
	private static final boolean pcGetstateChanged(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.stateChanged;
		}
		int field = 9 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.stateChanged;
	}

	private static final void pcSetstateChanged(
			CloudConfigurationEntity o,
			boolean val) {
		if (o.pcStateManager == null) {
			o.stateChanged = val;
			return;
		}
		// settingBooleanField receives the old and new primitive values; no boxing takes place.
		o.pcStateManager.settingBooleanField(o,
				pcInheritedFieldCount + 9, o.stateChanged, val, 0);
	}

	private static final String pcGetstatus(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.status;
		}
		int field = 10 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.status;
	}

	private static final void pcSetstatus(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.status = val;
			return;
		}
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 10, o.status, val, 0);
	}

	private static final Integer pcGettimeout(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.timeout;
		}
		int field = 11 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.timeout;
	}

	private static final void pcSettimeout(
			CloudConfigurationEntity o, Integer val) {
		if (o.pcStateManager == null) {
			o.timeout = val;
			return;
		}
		o.pcStateManager.settingObjectField(o,
				pcInheritedFieldCount + 11, o.timeout, val, 0);
	}

	private static final String pcGetusername(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.username;
		}
		int field = 12 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.username;
	}

	private static final void pcSetusername(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.username = val;
			return;
		}
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 12, o.username, val, 0);
	}

	private static final String pcGetvmcVersion(
			CloudConfigurationEntity o) {
		if (o.pcStateManager == null) {
			return o.vmcVersion;
		}
		int field = 13 + pcInheritedFieldCount;
		o.pcStateManager.accessingField(field);
		return o.vmcVersion;
	}

	private static final void pcSetvmcVersion(
			CloudConfigurationEntity o, String val) {
		if (o.pcStateManager == null) {
			o.vmcVersion = val;
			return;
		}
		o.pcStateManager.settingStringField(o,
				pcInheritedFieldCount + 13, o.vmcVersion, val, 0);
	}

	/**
	 * Managed: the state manager decides. Unmanaged with no detached state, or with the
	 * DESERIALIZED marker: the result is null, meaning unknown, because
	 * pcisDetachedStateDefinitive returns false. Any other stored state gives TRUE. A freshly
	 * constructed entity therefore reports null.
	 */
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		if (pcGetDetachedState() == null
				|| pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
			if (!pcisDetachedStateDefinitive())
				return null;
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * Returning false is what makes the unmanaged, no-state case in pcIsDetached come out as null
	 * rather than FALSE.
	 */
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	/**
	 * Holds whatever object OpenJPA stores through pcSetDetachedState; null until set, and
	 * transient like the state manager.
	 */
	private transient Object pcDetachedState;
}
