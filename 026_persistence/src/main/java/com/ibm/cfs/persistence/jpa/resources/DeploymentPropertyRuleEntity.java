package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.persistence.jpa.internal.Messages;

import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * Embeddable JPA configuration rule for a deployment property. Configuration rules in this
 * class specify the min, max, maxLen, minLen, increment, and incrementType properties
 * that are to be used for generating values of deployment properties.
 */
@Embeddable
public class DeploymentPropertyRuleEntity implements PersistenceCapable {
	
	/**
	 * Minimum numeric value to be used in key-value pair
	 */
	@Basic
	private String minn;
	
	/**
	 * Maximum numeric value to be used in key-value pair
	 */
	@Basic
	private String maxx;
	
	/**
	 * Minimum length of strings
	 */
	@Basic
	private String minLen;

	/**
	 * Maximum length of strings
	 */
	@Basic
	private String maxLen;
	
	/**
	 * Increment used to change values of numeric strings
	 */
	@Basic
	private String increment;
	
	/**
	 * Increment type that comes into play when generating strings
	 */
	@Basic
	private String incrementType;

	/**
	 * Creates a new DeploymentPropertyRuleEntity object
	 */
	public DeploymentPropertyRuleEntity() {}

	/**
	 * Creates a new DeploymentPropertyRuleEntity object, initializing configuration 
	 * properties to values obtained from the specified DeploymentPropertyRuleEntity
	 * object.
	 * @param rule the object from which configuration properties are to be obtained
	 */
	public DeploymentPropertyRuleEntity(DeploymentPropertyRuleEntity rule) {
		if(rule.getMin() != null) {
			// The value goes through BigDecimal and back to text, so it may not match the source
			// string exactly. For example, "1e3" is stored as "1E+3". A non-numeric source value
			// throws NumberFormatException here.
			minn=rule.getMin() + "";
		}
		
		if(rule.getMax() != null) {
			maxx=rule.getMax() + "";
		}
		
		if(rule.getIncrement() != null) {
			increment=rule.getIncrement() + "";
		}
		
		if(rule.getMaxLen() != null) {
			maxLen=rule.getMaxLen() + "";
		}
		
		if(rule.getMinLen() != null) {
			minLen=rule.getMinLen() + "";
		}

		// incrementType is copied without numeric parsing and may be null.
		this.incrementType=rule.incrementType;
	}
	
	/**
	 * Asserts that the given string is not null
	 * @param value the string
	 */
	private void assertString(String value) {
		// Only null is rejected. An empty or non-numeric string passes and fails later when a
		// getter parses it.
		if(value == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.null.string"));
		}
	}
	
	/**
	 * Gets the maximum allowable length of the generated string
	 * @return the maximum allowable length of the generated string
	 */
	public BigDecimal getMaxLen() {
		if(pcGetmaxLen(this) == null) {
			return null;
		}
		// Setters accept any non-null string, so a stored value that is not a decimal number makes
		// this getter throw NumberFormatException.
		return new BigDecimal(pcGetmaxLen(this));
	}
	
	/**
	 * Sets the maximum allowable length of the generated string
	 * @param maxLen maximum allowable length of the generated string
	 */
	public void setMaxLen(String maxLen) {
		// Because null is refused, a length or bound cannot be cleared once set. Only
		// setIncrementType accepts null.
		assertString(maxLen);
		pcSetmaxLen(this, maxLen);
	}

	/**
	 * Gets the minimum allowable length of the generated string
	 * @return the minimum allowable length of the generated string
	 */
	public BigDecimal getMinLen() {
		if(pcGetminLen(this) == null) {
			return null;
		}
		return new BigDecimal(pcGetminLen(this));
	}

	/**
	 * Sets the minimum allowable length of the generated string
	 * @param minLen minimum allowable length of the generated string
	 */
	public void setMinLen(String minLen) {
		assertString(minLen);
		pcSetminLen(this, minLen);
	}

	/**
	 * Gets the minimum value of the generated string
	 * @return the minimum value of the generated string
	 */
	public BigDecimal getMin() {
		if(pcGetminn(this) == null) {
			return null;
		}
		return new BigDecimal(pcGetminn(this));
	}

	/**
	 * Sets the minimum value of the generated string
	 * @param min minimum value of the generated string
	 */
	public void setMin(String min) {
		assertString(min);
		pcSetminn(this, min);
	}

	/**
	 * Gets the maximum value of the generated string
	 * @return the maximum value of the generated string
	 */
	public BigDecimal getMax() {
		if(pcGetmaxx(this) == null) {
			return null;
		}
		return new BigDecimal(pcGetmaxx(this));
	}

	/**
	 * Sets the maximum value of the generated string
	 * @param max maximum value of the generated string
	 */
	public void setMax(String max) {
		assertString(max);
		pcSetmaxx(this, max);
	}

	/**
	 * Gets the increment value of the generated string
	 * @return the increment value of the generated string
	 */
	public BigDecimal getIncrement() {
		if(pcGetincrement(this) == null) {
			return null;
		}
		return new BigDecimal(pcGetincrement(this));
	}

	/**
	 * Sets the increment value of the generated string
	 * @param inc the increment value of the generated string
	 */
	public void setIncrement(String inc) {
		assertString(inc);
		pcSetincrement(this, inc);
	}

	/**
	 * Gets the increment type that comes into play when generating strings
	 * @return the increment type that comes into play when generating strings
	 */
	public String getIncrementType() {
		return pcGetincrementType(this);
	}

	/**
	 * Sets the increment type that comes into play when generating strings
	 * @param it the increment type that comes into play when generating strings
	 */
	public void setIncrementType(String it) {
		pcSetincrementType(this, it);
	}
	
	
	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int h = 17; 
        // A null field contributes 1. With incrementType null, h becomes 31 * 17 + 1 = 528 after
        // this step.
        h = 31 * h + ( null == getIncrementType() ? 1 : getIncrementType().hashCode()); 
        h = 31 * h + ( null == getIncrement() ? 1 : getIncrement().hashCode()); 
        h = 31 * h + ( null == getMax() ? 1 : getMax().hashCode()); 
        // BigDecimal hashing depends on scale, so "1.0" and "1.00" contribute different values.
        h = 31 * h + ( null == getMin() ? 1 : getMin().hashCode()); 
        h = 31 * h + ( null == getMaxLen() ? 1 : getMaxLen().hashCode()); 
        h = 31 * h + ( null == getMinLen() ? 1 : getMinLen().hashCode()); 
        return h;
	}
	
	/**
	 * Compares this object to the specified object
	 * @param obj the object to compare this object to
	 * 
	 * @return true if the object is the same as this object, false otherwise
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == this) { return true; }
		if(obj instanceof DeploymentPropertyRuleEntity) {
			// Two rules count as equal when every field matches.
			DeploymentPropertyRuleEntity other = (DeploymentPropertyRuleEntity)obj;
			if(Objects.equals(getIncrementType(), other.getIncrementType()) && Objects.equals(getIncrement(), other.getIncrement())
					&& Objects.equals(getMax(), other.getMax()) && Objects.equals(getMin(), other.getMin())
					&& Objects.equals(getMaxLen(), other.getMaxLen()) && Objects.equals(getMinLen(), other.getMinLen())) {
				return true;
			}
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("\tRule:\n");
		// incrementType is not part of this text.
		buff.append("\t\tMin: " + (getMin() == null ? "" : getMin()) + "\n");
		buff.append("\t\tMax: " + (getMax() == null ? "" : getMax()) + "\n");
		buff.append("\t\tIncrement: " + (getIncrement() == null ? "" : getIncrement()) + "\n");
		buff.append("\t\tMinLen: " + (getMinLen() == null ? "" : getMinLen()) + "\n");
		buff.append("\t\tMaxLen: " + (getMaxLen() == null ? "" : getMaxLen()) + "\n");
		return buff.toString();
	}
	@Override
	public int pcGetEnhancementContractVersion() { return 1468245; }
	static Class pcClassForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			// A missing class becomes an Error, because this is called from static initializers,
			// which cannot throw checked exceptions.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	protected void pcClearFields() {
		this.increment = null;
		this.incrementType = null;
		this.maxLen = null;
		this.maxx = null;
		this.minLen = null;
		this.minn = null;
	}

	public PersistenceCapable pcNewInstance(StateManager objStateMan,
		Object oid, boolean flag) {
		DeploymentPropertyRuleEntity entity = new DeploymentPropertyRuleEntity();
		// When flag is set, the fresh instance starts with every managed field null.
		if (flag)
			entity.pcClearFields();
		entity.pcStateManager = objStateMan;
		// Has no effect, because this embeddable has no key fields.
		entity.pcCopyKeyFieldsFromObjectId(oid);
		return entity;
	}
	
	public PersistenceCapable pcNewInstance(StateManager objStateMan,
		boolean flag) {
		DeploymentPropertyRuleEntity entity = new DeploymentPropertyRuleEntity();
		if (flag)
			entity.pcClearFields();
		entity.pcStateManager = objStateMan;
		return entity;
	}
	protected static int pcGetManagedFieldCount() {
		// Must equal the length of pcFieldNames. The switches below reject any local index outside
		// 0 to 5.
		return 6;
	}
	public void pcReplaceField(int j) {
		// j is an absolute field index. Subtracting the inherited count gives the index into this
		// class's fields.
		int i = j - DeploymentPropertyRuleEntity.pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			this.increment = this.pcStateManager
					.replaceStringField(this, j);
			break;
		case 1:
			this.incrementType = this.pcStateManager
					.replaceStringField(this, j);
			break;
		case 2:
			this.maxLen = this.pcStateManager
					.replaceStringField(this, j);
			break;
		case 3:
			this.maxx = this.pcStateManager
					.replaceStringField(this, j);
			break;
		case 4:
			this.minLen = this.pcStateManager
					.replaceStringField(this, j);
			break;
		case 5:
			this.minn = this.pcStateManager
					.replaceStringField(this, j);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	public void pcReplaceFields(int[] k) {
		// Each index is handled in array order, and an invalid index throws partway through,
		// leaving the earlier fields already replaced.
		for (int l = 0; l < k.length; ++l) {
			pcReplaceField(k[l]);
		}
	}
	public void pcProvideField(int j) {
		int i = j - DeploymentPropertyRuleEntity.pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			this.pcStateManager.providedStringField(this, j, this.increment);
			break;
		case 1:
			this.pcStateManager.providedStringField(this, j, this.incrementType);
			break;
		case 2:
			this.pcStateManager.providedStringField(this, j, this.maxLen);
			break;
		case 3:
			this.pcStateManager.providedStringField(this, j, this.maxx);
			break;
		case 4:
			this.pcStateManager.providedStringField(this, j, this.minLen);
			break;
		case 5:
			this.pcStateManager.providedStringField(this, j, this.minn);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	public void pcProvideFields(int[] k) {
		for (int l = 0; l < k.length; ++l) {
			pcProvideField(k[l]);
		}
	}
	protected void pcCopyField(DeploymentPropertyRuleEntity entity, int j) {
		int i = j - DeploymentPropertyRuleEntity.pcInheritedFieldCount;
		if (i < 0)
			throw new IllegalArgumentException();
		switch (i) {
		case 0:
			this.increment = entity.increment;
			break;
		case 1:
			this.incrementType = entity.incrementType;
			break;
		case 2:
			this.maxLen = entity.maxLen;
			break;
		case 3:
			this.maxx = entity.maxx;
			break;
		case 4:
			this.minLen = entity.minLen;
			break;
		case 5:
			this.minn = entity.minn;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	public void pcCopyFields(Object obj, int[] k) {
		DeploymentPropertyRuleEntity deploymentpropertyruleentity = (DeploymentPropertyRuleEntity) obj;
		// Both objects must share one state manager, and that manager must not be null. Otherwise
		// an exception is thrown before any field is copied.
		if (deploymentpropertyruleentity.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();
		if (this.pcStateManager == null)
			throw new IllegalStateException();
		for (int l = 0; l < k.length; ++l) {
			pcCopyField(deploymentpropertyruleentity, k[l]);
		}
	}
	public Object pcGetGenericContext() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.getGenericContext();
	}
	public Object pcFetchObjectId() {
		if (this.pcStateManager == null)
			return null;
		return this.pcStateManager.fetchObjectId();
	}
	public boolean pcIsDeleted() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isDeleted();
	}
	public boolean pcIsDirty() {
		if (this.pcStateManager == null)
			return false;
		StateManager stateManager = this.pcStateManager;
		// Lets the state manager detect field changes it was not told about before it answers.
		RedefinitionHelper.dirtyCheck(stateManager);
		return stateManager.isDirty();
	}
	public boolean pcIsNew() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isNew();
	}
	public boolean pcIsPersistent() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isPersistent();
	}
	public boolean pcIsTransactional() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.isTransactional();
	}
	public boolean pcSerializing() {
		if (this.pcStateManager == null)
			return false;
		return this.pcStateManager.serializing();
	}
	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null)
			return;
		this.pcStateManager.dirty(fieldName);
	}
	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.getVersion();
	}

	public void pcReplaceStateManager(StateManager sm) throws SecurityException {
		// An existing state manager decides what replaces it. The new manager is assigned directly
		// only when none is set.
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
		} else
			this.pcStateManager = sm;
	}
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {}
	public void pcCopyKeyFieldsToObjectId(Object obj) {}
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object obj) {}
	public void pcCopyKeyFieldsFromObjectId(Object obj) {}
	public Object pcNewObjectIdInstance() {
		// Returns null because an embeddable has no object id of its own.
		return null;
	}
	public Object pcNewObjectIdInstance(Object obj) {
		return null;
	}
	private static final java.lang.String pcGetincrement(
			DeploymentPropertyRuleEntity entity) {
		// Without a state manager, the object is unmanaged and the field is read directly.
		if (entity.pcStateManager == null)
			return entity.increment;
		// Reports the read to the state manager first so it can load the field before its value is
		// returned.
		entity.pcStateManager.accessingField((DeploymentPropertyRuleEntity.pcInheritedFieldCount + 0));
		return entity.increment;
	}
	private static final void pcSetincrement(
			DeploymentPropertyRuleEntity entity, java.lang.String s) {
		if (entity.pcStateManager == null) {
			entity.increment = s;
			return;
		}
		// With a state manager present, the state manager performs the write and records the
		// change. The field is not assigned directly here.
		entity.pcStateManager.settingStringField(entity, (DeploymentPropertyRuleEntity.pcInheritedFieldCount + 0),
				entity.increment, s, 0);
	}
	private static final java.lang.String pcGetincrementType(
			DeploymentPropertyRuleEntity entity) {
		if (entity.pcStateManager == null)
			return entity.incrementType;
		entity.pcStateManager.accessingField((DeploymentPropertyRuleEntity.pcInheritedFieldCount + 1));
		return entity.incrementType;
	}
	private static final void pcSetincrementType(
			DeploymentPropertyRuleEntity entity, java.lang.String s) {
		if (entity.pcStateManager == null) {
			entity.incrementType = s;
			return;
		}
		entity.pcStateManager.settingStringField(entity, (DeploymentPropertyRuleEntity.pcInheritedFieldCount + 1),
				entity.incrementType, s, 0);
	}
	private static final java.lang.String pcGetmaxLen(
			DeploymentPropertyRuleEntity entity) {
		if (entity.pcStateManager == null)
			return entity.maxLen;
		entity.pcStateManager.accessingField((DeploymentPropertyRuleEntity.pcInheritedFieldCount + 2));
		return entity.maxLen;
	}
	private static final void pcSetmaxLen(DeploymentPropertyRuleEntity entity,
			java.lang.String s) {
		if (entity.pcStateManager == null) {
			entity.maxLen = s;
			return;
		}
		entity.pcStateManager.settingStringField(entity, (DeploymentPropertyRuleEntity.pcInheritedFieldCount + 2),
				entity.maxLen, s, 0);
	}
	private static final java.lang.String pcGetmaxx(
			DeploymentPropertyRuleEntity entity) {
		if (entity.pcStateManager == null)
			return entity.maxx;
		entity.pcStateManager.accessingField((DeploymentPropertyRuleEntity.pcInheritedFieldCount + 3));
		return entity.maxx;
	}
	private static final void pcSetmaxx(DeploymentPropertyRuleEntity entity,
			java.lang.String s) {
		if (entity.pcStateManager == null) {
			entity.maxx = s;
			return;
		}
		entity.pcStateManager.settingStringField(entity, (DeploymentPropertyRuleEntity.pcInheritedFieldCount + 3),
				entity.maxx, s, 0);
	}
	private static final java.lang.String pcGetminLen(
			DeploymentPropertyRuleEntity entity) {
		if (entity.pcStateManager == null)
			return entity.minLen;
		entity.pcStateManager.accessingField((DeploymentPropertyRuleEntity.pcInheritedFieldCount + 4));
		return entity.minLen;
	}
	private static final void pcSetminLen(DeploymentPropertyRuleEntity entity,
			java.lang.String s) {
		if (entity.pcStateManager == null) {
			entity.minLen = s;
			return;
		}
		entity.pcStateManager.settingStringField(entity, (DeploymentPropertyRuleEntity.pcInheritedFieldCount + 4),
				entity.minLen, s, 0);
	}
	private static final java.lang.String pcGetminn(
			DeploymentPropertyRuleEntity entity) {
		if (entity.pcStateManager == null)
			return entity.minn;
		entity.pcStateManager.accessingField((DeploymentPropertyRuleEntity.pcInheritedFieldCount + 5));
		return entity.minn;
	}
	private static final void pcSetminn(DeploymentPropertyRuleEntity entity,
			java.lang.String s) {
		if (entity.pcStateManager == null) {
			entity.minn = s;
			return;
		}
		entity.pcStateManager.settingStringField(entity, (DeploymentPropertyRuleEntity.pcInheritedFieldCount + 5),
				entity.minn, s, 0);
	}
	/**
	 * Zero because pcPCSuperclass is null and no persistent fields come from a superclass. With
	 * zero, the absolute index j equals the local index i.
	 */
	private static int pcInheritedFieldCount = 0;
	/**
	 * The position of each name here is the field's index throughout this class. The switch cases,
	 * the offsets passed to accessingField and settingStringField, and pcFieldTypes and
	 * pcFieldFlags must all keep this order: increment 0, incrementType 1, maxLen 2, maxx 3,
	 * minLen 4, minn 5.
	 */
	private static java.lang.String[] pcFieldNames = new java.lang.String[] {
			"increment", "incrementType", "maxLen", "maxx", "minLen", "minn" };
	private static java.lang.Class[] pcFieldTypes = new java.lang.Class[] {
			DeploymentPropertyRuleEntity.stringClass != null ? DeploymentPropertyRuleEntity.stringClass
					: (DeploymentPropertyRuleEntity.stringClass = pcClassForName("java.lang.String")),
			DeploymentPropertyRuleEntity.stringClass != null ? DeploymentPropertyRuleEntity.stringClass
					: (DeploymentPropertyRuleEntity.stringClass = pcClassForName("java.lang.String")),
			DeploymentPropertyRuleEntity.stringClass != null ? DeploymentPropertyRuleEntity.stringClass
					: (DeploymentPropertyRuleEntity.stringClass = pcClassForName("java.lang.String")),
			DeploymentPropertyRuleEntity.stringClass != null ? DeploymentPropertyRuleEntity.stringClass
					: (DeploymentPropertyRuleEntity.stringClass = pcClassForName("java.lang.String")),
			DeploymentPropertyRuleEntity.stringClass != null ? DeploymentPropertyRuleEntity.stringClass
					: (DeploymentPropertyRuleEntity.stringClass = pcClassForName("java.lang.String")),
			DeploymentPropertyRuleEntity.stringClass != null ? DeploymentPropertyRuleEntity.stringClass
					: (DeploymentPropertyRuleEntity.stringClass = pcClassForName("java.lang.String")) };
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26 };
	private static java.lang.Class pcPCSuperclass = null;
	static {
		// Registers the field names, types and flags with OpenJPA when the class is initialized.
		// Those arrays are declared above so they are already filled in at this point.
		PCRegistry
				.register(
						DeploymentPropertyRuleEntity.entityClass != null ? DeploymentPropertyRuleEntity.entityClass
								: (DeploymentPropertyRuleEntity.entityClass = pcClassForName("com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity")),
						pcFieldNames, pcFieldTypes, pcFieldFlags,
						pcPCSuperclass, null,
						new DeploymentPropertyRuleEntity());
	}
	/**
	 * Declared without an initializer on purpose. Static initializers run in textual order, so an
	 * explicit "= null" here would run after pcFieldTypes has cached the String class and would
	 * reset it.
	 */
	static java.lang.Class stringClass;
	static java.lang.Class entityClass;
	/**
	 * Transient, so a serialized rule carries no state manager and reads and writes its fields
	 * directly after deserialization.
	 */
	protected transient StateManager pcStateManager;
	private transient java.lang.Object pcDetachedState;
	public Boolean pcIsDetached() {
		if (this.pcStateManager != null) {
			if (this.pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		// The DESERIALIZED marker alone does not count as detached.
		if ((pcGetDetachedState() != null)
				&& (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
			return Boolean.TRUE;
		}
		// pcisDetachedStateDefinitive always returns false, so without a state manager the result
		// is TRUE or null, never FALSE. Null means the state is unknown.
		if (pcisDetachedStateDefinitive() == true) {
			return Boolean.FALSE;
		}
		return null;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public java.lang.Object pcGetDetachedState() {
		return this.pcDetachedState;
	}
	public void pcSetDetachedState(java.lang.Object object) {
		this.pcDetachedState = object;
	}
}
