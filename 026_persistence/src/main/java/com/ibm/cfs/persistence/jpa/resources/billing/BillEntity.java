/*
 * Maps a bill, with its list of charges and the one resource it bills, to the database. It
 * implements OpenJPA's PersistenceCapable contract directly, so the runtime's StateManager can
 * watch and drive each field. Every public getter and setter goes through a private static pcGet
 * or pcSet accessor. That accessor touches the field directly while no StateManager is attached,
 * and otherwise reports the read or hands the write to the StateManager. The StateManager loads
 * and saves fields by absolute index through pcReplaceField and pcProvideField, so the metadata
 * arrays, pcClearFields, each switch and the accessors' index constants must all agree on one
 * field order.
 */
package com.ibm.cfs.persistence.jpa.resources.billing;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * A bill: its charges and the billable resource it is for. The id is the invoice number.
 */
@Entity
public class BillEntity implements PersistenceCapable {

    /**
     * The key is a String drawn from a table-based generator. It is field index 3, and the only
     * field pcCopyKeyFieldsFromObjectId fills from a StringId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;

    /**
     * A Boolean, so null is possible besides true and false; field index 0.
     */
    @Basic
    private Boolean active;

    /**
     * Stored as a basic value; field index 2.
     */
    @Basic
    private Currency currency;

    /**
     * Starts as an empty ArrayList so a new bill can take charges straight away. CascadeType.ALL
     * carries persist, merge, refresh and remove on to each charge. Field index 1.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<ChargeEntity> charges = new ArrayList<ChargeEntity>();

    /**
     * Many bills can share one resource. Remove is left out of the cascade, so deleting a bill
     * keeps its resource. Field index 4.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
    private BillableEntity resource;

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    /**
     * Reads the same id field as getId; the bill has no separate invoice-number field.
     */
    public String getInvoiceNumber() {
        return pcGetid(this);
    }

    /**
     * Returns the boxed field, which may be null, so unboxing it without a check can throw
     * NullPointerException.
     */
    public Boolean isActive() {
        return pcGetactive(this);
    }

    public void setActive(Boolean active) {
        pcSetactive(this, active);
    }

    public Currency getCurrency() {
        return pcGetcurrency(this);
    }

    public void setCurrency(Currency currency) {
        pcSetcurrency(this, currency);
    }

    /**
     * Returns the list held in the field, not a copy, so changes to it are changes to the bill. It
     * may be null after pcClearFields.
     */
    public List<ChargeEntity> getCharges() {
        return pcGetcharges(this);
    }

    public void setCharges(List<ChargeEntity> charges) {
        pcSetcharges(this, charges);
    }

    /**
     * Reads the resource field, the one setResource writes.
     */
    public BillableEntity getConsumer() {
        return pcGetresource(this);
    }

    public void setResource(BillableEntity resource) {
        pcSetresource(this, resource);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * A name's position here is its field index, and pcFieldTypes and pcFieldFlags must follow the
     * same order. Inserting a field shifts every later index, so the switches, the accessors, the
     * key index in pcCopyKeyFieldsFromObjectId and pcGetManagedFieldCount must all change with it.
     */
    private static String[] pcFieldNames = { "active", "charges", "currency", "id", "resource" };
    /**
     * charges is registered by its raw List type.
     */
    private static Class[] pcFieldTypes = { Boolean.class, List.class, Currency.class, String.class, BillableEntity.class };
    /**
     * One byte per field in pcFieldNames order, passed on to PCRegistry as given.
     */
    private static byte[] pcFieldFlags = { 26, 5, 26, 26, 10 };
    /**
     * No persistent superclass, which matches pcInheritedFieldCount being 0 and makes absolute and
     * relative field indexes equal.
     */
    private static Class pcPCSuperclass = null;
    /**
     * Null while the bill is unmanaged, and every accessor and status query branches on it. It is
     * transient, so serializing a bill does not carry it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Set and read by the runtime through pcSetDetachedState and pcGetDetachedState. pcIsDetached
     * consults it only when no StateManager is attached.
     */
    private transient Object pcDetachedState;

    static {
        // Runs once when the class loads, after the static arrays above are set, since Java
        // initializes static members in text order. The new instance passed along also runs the
        // field initializer, so its charges is an empty list.
        PCRegistry.register(BillEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BillEntity", new BillEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Sets all five fields to null, charges included, so a cleared instance has no list until the
     * StateManager supplies one.
     */
    protected void pcClearFields() {
        this.active = null;
        this.charges = null;
        this.currency = null;
        this.id = null;
        this.resource = null;
    }

    /**
     * Builds a managed instance for a known id: it optionally clears the fields, attaches sm, then
     * copies the key from oid. oid must be a StringId or the cast throws ClassCastException.
     * Copying after attaching is fine because pcCopyKeyFieldsFromObjectId writes the field
     * directly rather than through pcSetid.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        BillEntity result = new BillEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * As above but without an id, so id stays null until the StateManager replaces it.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        BillEntity result = new BillEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames; the switches accept relative indexes 0 to 4 and
     * nothing else.
     */
    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    /**
     * Loads one field from the StateManager. The absolute index has pcInheritedFieldCount taken
     * off; with that at 0, index 3 picks id and goes through replaceStringField, and the rest go
     * through replaceObjectField with a cast. Negative or unknown indexes throw
     * IllegalArgumentException, and with no StateManager the call throws NullPointerException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.active = (Boolean) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.charges = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.currency = (Currency) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 3:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.resource = (BillableEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Goes through indices in order, so an invalid index throws after the earlier fields have
     * already been replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * The reverse of pcReplaceField: it passes the field's current value to the StateManager and
     * leaves the field unchanged.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.active);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.charges);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.currency);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index, this.resource);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    /**
     * Copies values by reference, so after copying index 1 both bills hold the same charges list.
     */
    protected void pcCopyField(BillEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.active = source.active;
            return;
        case 1:
            this.charges = source.charges;
            return;
        case 2:
            this.currency = source.currency;
            return;
        case 3:
            this.id = source.id;
            return;
        case 4:
            this.resource = source.resource;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * other must be a BillEntity managed by the same non-null StateManager. A different manager
     * throws IllegalArgumentException, and both being unmanaged throws IllegalStateException.
     */
    public void pcCopyFields(Object other, int[] indices) {
        BillEntity source = (BillEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * With no StateManager, the status queries from here down answer null for context, object id
     * and version, and false for the flags. Otherwise they ask the StateManager.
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

    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        // RedefinitionHelper.dirtyCheck runs on the StateManager before its dirty flag is read.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    /**
     * Does nothing on an unmanaged bill.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * An attached StateManager chooses what replaces it and may throw SecurityException; only an
     * unmanaged bill takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * With a StateManager, returns its answer. Without one, returns TRUE when a detached state
     * other than the DESERIALIZED marker is held, and null otherwise.
     */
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

    /**
     * Both overloads throw InternalException on every call; ids for this class come from
     * pcNewObjectIdInstance instead.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Stores the key under absolute index pcInheritedFieldCount + 3, the id slot.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 3, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    /**
     * key must be a String, or the cast throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(BillEntity.class, (String) key);
    }

    /**
     * Wraps the id as it stands, null included.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId(BillEntity.class, this.id);
    }

    /**
     * The pattern shared by all the pc accessors. Unmanaged, the field is read or written
     * directly. Managed, accessingField is called before the read so an unloaded field can be
     * fetched, and the write is handed to the StateManager with the old and new value.
     */
    private static final Boolean pcGetactive(BillEntity instance) {
        if (instance.pcStateManager == null)
            return instance.active;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.active;
    }

    private static final void pcSetactive(BillEntity instance, Boolean value) {
        if (instance.pcStateManager == null) {
            instance.active = value;
            return;
        }
        // The field is not assigned on this path; storing value is left to the StateManager.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.active, value, 0);
    }

    private static final List pcGetcharges(BillEntity instance) {
        if (instance.pcStateManager == null)
            return instance.charges;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.charges;
    }

    private static final void pcSetcharges(BillEntity instance, List value) {
        if (instance.pcStateManager == null) {
            instance.charges = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.charges, value, 0);
    }

    private static final Currency pcGetcurrency(BillEntity instance) {
        if (instance.pcStateManager == null)
            return instance.currency;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.currency;
    }

    private static final void pcSetcurrency(BillEntity instance, Currency value) {
        if (instance.pcStateManager == null) {
            instance.currency = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 2, instance.currency, value, 0);
    }

    private static final String pcGetid(BillEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.id;
    }

    private static final void pcSetid(BillEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        // id goes through settingStringField because its slot is a String one, as in
        // pcReplaceField case 3.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 3, instance.id, value, 0);
    }

    private static final BillableEntity pcGetresource(BillEntity instance) {
        if (instance.pcStateManager == null)
            return instance.resource;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.resource;
    }

    private static final void pcSetresource(BillEntity instance, BillableEntity value) {
        if (instance.pcStateManager == null) {
            instance.resource = value;
            return;
        }
        // Index 4 here must match case 4 in pcReplaceField, pcProvideField and pcCopyField.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 4, instance.resource, value, 0);
    }
}
