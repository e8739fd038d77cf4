/*
 * Persists a sequence record (a string id, a Long counter and a type string) and implements
 * OpenJPA's PersistenceCapable contract directly so the runtime can track it. The public getters
 * and setters delegate to static pc helpers, which touch the field directly while no StateManager
 * is attached and otherwise route the access through that manager. Each managed field has a fixed
 * absolute index: the inherited count plus 0 for counter, 1 for id and 2 for type. The
 * registration arrays, the replace, provide and copy switches and the accessors must all agree on
 * these indexes. The static block registers this metadata with PCRegistry when the class
 * initializes.
 */
package com.ibm.cfs.persistence.jpa.resources;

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

@Entity
public class SequenceEntity  implements 
PersistenceCapable {
	
	/**
	 * Primary key, filled by table-based generation. The object-id methods wrap it in a StringId,
	 * and a non-empty value alone makes pcIsDetached report true for an unmanaged instance.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.TABLE)
	private String id;
	@Basic
	private Long counter;
	@Basic
	private String type;

	
	public String getType() {
		return pcGettype(this);
	}
	public void setType(final String type) {
		pcSettype(this, type);
	}
	public String getId() {
		return pcGetid(this);
	}
	public void setId(final String id) {
		pcSetid(this, id);
	}
	public Long getCounter() {
		return pcGetcounter(this);
	}
	public void setCounter(final Long counter) {
		pcSetcounter(this, counter);
	}
	

	private static int pcInheritedFieldCount = 0;
	/**
	 * Names are listed in index order (0 counter, 1 id, 2 type), and pcFieldTypes and pcFieldFlags
	 * must follow the same order.
	 */
	private static String[] pcFieldNames = new String[]{"counter", "id", "type"};
	/**
	 * Each entry reuses the Class cached in longClass or stringClass, loading and caching it on
	 * first need. Those fields are declared later without initializers, so the values stored here
	 * are not reset afterwards.
	 */
	private static Class[] pcFieldTypes = new Class[]{(SequenceEntity.longClass != null) ? SequenceEntity.longClass : (SequenceEntity.longClass = loadClass("java.lang.Long")),
			(SequenceEntity.stringClass != null) ? SequenceEntity.stringClass : (SequenceEntity.stringClass = loadClass("java.lang.String")), (SequenceEntity.stringClass != null) ? SequenceEntity.stringClass : (SequenceEntity.stringClass = loadClass("java.lang.String"))};
	private static byte[] pcFieldFlags = new byte[]{26, 26, 26};
	private static Class pcPCSuperclass;

	/**
	 * Null while the instance is unmanaged. Most pc methods check it and fall back to plain field
	 * access or a default result such as null or false.
	 */
	protected transient StateManager pcStateManager;


	static Class longClass;

	static Class stringClass;

	static Class entityClass;

	private transient Object pcDetachedState;

	static {
		// Runs after the static field initializers above, so the arrays are already filled. A
		// fresh instance is passed to the registry along with the metadata.
		PCRegistry.register((entityClass != null) ? entityClass : (entityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.SequenceEntity")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "SequenceEntity", new SequenceEntity());
	}

	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can be
	 * used inside static initializers without a try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected void pcClearFields() {
		counter = null;
		id = null;
		type = null;
	}

	/**
	 * The id comes from obj, which must be a StringId or the cast in pcCopyKeyFieldsFromObjectId
	 * fails. Clearing happens before the manager is attached, so it does not go through the
	 * manager.
	 */
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object obj, boolean clear) {
		SequenceEntity entity = new SequenceEntity();
		if (clear)
			entity.pcClearFields();
		entity.pcStateManager = pcStateManager;
		entity.pcCopyKeyFieldsFromObjectId(obj);

		return entity;
	}

	public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
		SequenceEntity entity = new SequenceEntity();
		if (clear)
			entity.pcClearFields();
		entity.pcStateManager = pcStateManager;

		return entity;
	}
	
	protected static int pcGetManagedFieldCount() {
		return 3;
	}

	public void pcReplaceField(int index) {
		// Converts an absolute index to a local one; with no inherited fields, index 2 maps to
		// case 2 (type), while index 3 or -1 throws.
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}

		switch (i) {
		case 0:
			// The manager supplies the new value as an Object, so it is cast back to Long.
			counter = ((Long) pcStateManager.replaceObjectField(this, index));
			return;
		case 1:
			id = pcStateManager.replaceStringField(this, index);
			return;
		case 2:
			type = pcStateManager.replaceStringField(this, index);
			return;
		}

		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; ++i)
			pcReplaceField(fields[i]);
	}

	/**
	 * Pushes the current field value to the manager, the reverse of pcReplaceField, using the same
	 * index mapping.
	 */
	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}

		switch (i) {
		case 0:
			pcStateManager.providedObjectField(this, index, counter);

			return;
		case 1:
			pcStateManager.providedStringField(this, index, id);

			return;
		case 2:
			pcStateManager.providedStringField(this, index, type);

			return;
		}

		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; ++i)
			pcProvideField(fields[i]);
	}

	/**
	 * Copies the raw field from the other instance without notifying any state manager.
	 */
	protected void pcCopyField(SequenceEntity sequenceentity, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();
		}

		switch (i) {
		case 0:
			counter = sequenceentity.counter;

			return;
		case 1:
			id = sequenceentity.id;

			return;
		case 2:
			type = sequenceentity.type;

			return;
		}

		throw new IllegalArgumentException();
	}

	public void pcCopyFields(Object obj, int[] fields) {
		SequenceEntity sequenceentity = (SequenceEntity) obj;
		// The instances must share a manager. Two unmanaged instances pass this check, because
		// both managers are null, and then fail the next one.
		if (sequenceentity.pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; ++i)
			pcCopyField(sequenceentity, fields[i]);
	}

	public Object pcGetGenericContext() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		if (pcStateManager == null) {
			return false;
		}
		// Lets the helper detect pending changes on the manager before it is asked for its dirty
		// flag.
		RedefinitionHelper.dirtyCheck(pcStateManager);
		return pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (pcStateManager == null) {
			return;
		}
		pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.getVersion();
	}

	/**
	 * An already attached manager decides what replaces it; an unmanaged instance simply adopts
	 * sm.
	 */
	public void pcReplaceStateManager(StateManager sm) throws SecurityException {
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(sm);
		}else {
			pcStateManager = sm;
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object obj) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object obj) {
		throw new InternalException();
	}

	/**
	 * Hands the key to the consumer at absolute index 1 (id) instead of writing the field.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object obj) {
		StringId id1 = (StringId) obj;
		fc.storeStringField(1 + pcInheritedFieldCount, id1.getId());
	}

	public void pcCopyKeyFieldsFromObjectId(Object obj) {
		StringId id1 = (StringId) obj;
		id = id1.getId();
	}

	/**
	 * obj must be a String; anything else fails the cast.
	 */
	public Object pcNewObjectIdInstance(Object obj) {
		return new StringId((entityClass != null) ? entityClass : (entityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.SequenceEntity")), (String) obj);
	}

	public Object pcNewObjectIdInstance() {
		return new StringId((entityClass != null) ? entityClass : (entityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.SequenceEntity")), id);
	}

	/**
	 * With a manager attached, accessingField is called before the read, letting the manager act
	 * on the field first.
	 */
	private static final Long pcGetcounter(SequenceEntity sequenceentity) {
		if (sequenceentity.pcStateManager == null)
			return sequenceentity.counter;
		sequenceentity.pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return sequenceentity.counter;
	}

	/**
	 * When managed, the field is not written here; the manager receives the old value, the new
	 * value and the index, and any update of counter goes through it.
	 */
	private static final void pcSetcounter(SequenceEntity sequenceentity, Long l) {
		if (sequenceentity.pcStateManager == null) {
			sequenceentity.counter = l;
			return;
		}
		sequenceentity.pcStateManager.settingObjectField(sequenceentity, pcInheritedFieldCount + 0, sequenceentity.counter, l, 0);
	}

	private static final String pcGetid(SequenceEntity sequenceentity) {
		if (sequenceentity.pcStateManager == null)
			return sequenceentity.id;
		sequenceentity.pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return sequenceentity.id;
	}

	private static final void pcSetid(SequenceEntity sequenceentity, String s) {
		if (sequenceentity.pcStateManager == null) {
			sequenceentity.id = s;
			return;
		}
		sequenceentity.pcStateManager.settingStringField(sequenceentity, pcInheritedFieldCount + 1, sequenceentity.id, s, 0);
	}

	private static final String pcGettype(SequenceEntity sequenceentity) {
		if (sequenceentity.pcStateManager == null)
			return sequenceentity.type;
		sequenceentity.pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return sequenceentity.type;
	}

	private static final void pcSettype(SequenceEntity sequenceentity, String s) {
		if (sequenceentity.pcStateManager == null) {
			sequenceentity.type = s;
			return;
		}
		sequenceentity.pcStateManager.settingStringField(sequenceentity, pcInheritedFieldCount + 2, sequenceentity.type, s, 0);
	}

	/**
	 * Decided in order: the manager's answer if one is attached; true if the detached state is set
	 * and is not the DESERIALIZED marker; true if id is non-empty (for example "seq1"). Otherwise
	 * the result is null, since pcisDetachedStateDefinitive returns false.
	 */
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached())
				return Boolean.TRUE;
			return Boolean.FALSE;
		}
		if ((pcGetDetachedState() != null) && (pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
			return Boolean.TRUE;
		}
		if ((id != null) && (!("".equals(id)))) {
			return Boolean.TRUE;
		}
		if (!(pcisDetachedStateDefinitive())) {
			return null;
		}
		return Boolean.FALSE;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	/**
	 * Stores the value as given, and pcIsDetached reads it back when no manager is attached.
	 */
	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}
}
