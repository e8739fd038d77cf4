/*
 * Maps one charge to the database, with its start and end date, a unit price, a unit count and the
 * product charged. It implements OpenJPA's PersistenceCapable contract so a StateManager can
 * manage it. The two amounts are held as Strings and converted to and from BigDecimal only in
 * getUnitPrice, setUnitPrice, getUnits and setUnits, so the StateManager only ever sees String
 * values for them. The other public accessors pass values straight to private static pcGet and
 * pcSet methods, which skip the StateManager while none is attached. Field indexes run date 0,
 * endDate 1, id 2, product 3, unitPrice 4 and units 5.
 */
package com.ibm.cfs.persistence.jpa.resources.billing;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * One charge of a bill: units of a product at a unit price over a period. Amounts are stored as
 * text, as in CreditEntity, so their scale survives.
 */
@Entity
public class ChargeEntity implements PersistenceCapable {

    /**
     * Generated by the table strategy like the bill's id; index 2, the key slot.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;

    /**
     * Start of the charge period; index 0. Nothing here checks it against endDate.
     */
    @Basic
    private Date date;

    /**
     * Index 1.
     */
    @Basic
    private Date endDate;

    /**
     * Decimal text such as "2.50"; index 4.
     */
    @Basic
    private String unitPrice;

    /**
     * Decimal text; index 5.
     */
    @Basic
    private String units;

    /**
     * Many charges can refer to one product. Removal is not cascaded, so deleting a charge keeps
     * its product. Index 3.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH })
    private CloudProductEntity product;

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public Date getDate() {
        return pcGetdate(this);
    }

    public void setDate(Date date) {
        pcSetdate(this, date);
    }

    public Date getEndDate() {
        return pcGetendDate(this);
    }

    public void setEndDate(Date endDate) {
        pcSetendDate(this, endDate);
    }

    /**
     * Converts on every call: stored "2.50" gives a BigDecimal of scale 2, and null stays null.
     * The pc accessor runs twice, once for the null test and once to parse, so a managed instance
     * reports accessingField twice. Text that is not a number throws NumberFormatException here,
     * not when it is stored.
     */
    public BigDecimal getUnitPrice() {
        return pcGetunitPrice(this) == null ? null : new BigDecimal(pcGetunitPrice(this));
    }

    /**
     * BigDecimal.toString keeps the scale but may use exponent form. For example, 2.50 is stored
     * as "2.50", while 1E+3 with scale -3 is stored as "1E+3", which getUnitPrice parses back to
     * the same value and scale.
     */
    public void setUnitPrice(BigDecimal unitPrice) {
        pcSetunitPrice(this, unitPrice == null ? null : unitPrice.toString());
    }

    /**
     * Same conversion as getUnitPrice, applied to the unit count.
     */
    public BigDecimal getUnits() {
        return pcGetunits(this) == null ? null : new BigDecimal(pcGetunits(this));
    }

    /**
     * Same as setUnitPrice: for example, 10 is stored as "10" and 0.500 as "0.500".
     */
    public void setUnits(BigDecimal units) {
        pcSetunits(this, units == null ? null : units.toString());
    }

    public CloudProductEntity getProduct() {
        return pcGetproduct(this);
    }

    public void setProduct(CloudProductEntity product) {
        pcSetproduct(this, product);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * date and endDate sort before id, so the key sits at index 2. unitPrice sorts before units
     * because Java compares strings by char value, and 'P' is lower than 's'.
     */
    private static String[] pcFieldNames = { "date", "endDate", "id", "product", "unitPrice", "units" };
    /**
     * The amounts are registered as String, not BigDecimal.
     */
    private static Class[] pcFieldTypes = { Date.class, Date.class, String.class, CloudProductEntity.class, String.class, String.class };
    /**
     * One byte per field in pcFieldNames order, handed to PCRegistry unchanged.
     */
    private static byte[] pcFieldFlags = { 26, 26, 26, 10, 26, 26 };
    private static Class pcPCSuperclass = null;
    /**
     * Null while the charge is unmanaged; transient, so it is not serialized with the charge.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Registers the metadata under alias ChargeEntity once when the class loads, after the
        // arrays above are initialized.
        PCRegistry.register(ChargeEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ChargeEntity", new ChargeEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Nulls all six fields. With no initializers in this class, a cleared and an uncleared new
     * instance look the same.
     */
    protected void pcClearFields() {
        this.date = null;
        this.endDate = null;
        this.id = null;
        this.product = null;
        this.unitPrice = null;
        this.units = null;
    }

    /**
     * oid must be a StringId; its value lands in id without going through pcSetid.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        ChargeEntity result = new ChargeEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        ChargeEntity result = new ChargeEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Equals the length of pcFieldNames; relative indexes 0 to 5 are the only ones the switches
     * accept.
     */
    protected static int pcGetManagedFieldCount() {
        return 6;
    }

    /**
     * Example: index 4 loads unitPrice through replaceStringField, while indexes 0, 1 and 3 go
     * through replaceObjectField with a cast to Date or CloudProductEntity. Index 6 and above, or
     * any negative index, throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.date = (Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.endDate = (Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.product = (CloudProductEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 4:
            this.unitPrice = this.pcStateManager.replaceStringField(this, index);
            return;
        case 5:
            this.units = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * An invalid index throws part way, after earlier fields are already replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * Amounts are handed over as their stored text, not as BigDecimal.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.date);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.endDate);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 3:
            this.pcStateManager.providedObjectField(this, index, this.product);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.unitPrice);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.units);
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
     * Date and product are copied by reference, so after copying index 0 both charges share the
     * same Date object.
     */
    protected void pcCopyField(ChargeEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.date = source.date;
            return;
        case 1:
            this.endDate = source.endDate;
            return;
        case 2:
            this.id = source.id;
            return;
        case 3:
            this.product = source.product;
            return;
        case 4:
            this.unitPrice = source.unitPrice;
            return;
        case 5:
            this.units = source.units;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both charges need the same non-null StateManager; otherwise it throws
     * IllegalArgumentException, or IllegalStateException when both are unmanaged.
     */
    public void pcCopyFields(Object other, int[] indices) {
        ChargeEntity source = (ChargeEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * With no StateManager, this and the status queries below return null or false; otherwise they
     * ask the StateManager.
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

    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * An attached StateManager decides its replacement; an unmanaged charge takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Falls back to the detached state only when unmanaged, and ignores the DESERIALIZED marker.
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
     * Both overloads throw InternalException; ids for this class come from pcNewObjectIdInstance.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * The key is stored under pcInheritedFieldCount + 2, the id slot in this class.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 2, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(ChargeEntity.class, (String) key);
    }

    /**
     * Wraps the id as it stands, null included.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId(ChargeEntity.class, this.id);
    }

    /**
     * Managed reads call accessingField first so an unloaded field can be fetched; unmanaged reads
     * return the field directly.
     */
    private static final Date pcGetdate(ChargeEntity instance) {
        if (instance.pcStateManager == null)
            return instance.date;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.date;
    }

    private static final void pcSetdate(ChargeEntity instance, Date value) {
        if (instance.pcStateManager == null) {
            instance.date = value;
            return;
        }
        // The field is not assigned on the managed path; settingObjectField receives the old and
        // the new Date.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.date, value, 0);
    }

    private static final Date pcGetendDate(ChargeEntity instance) {
        if (instance.pcStateManager == null)
            return instance.endDate;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.endDate;
    }

    private static final void pcSetendDate(ChargeEntity instance, Date value) {
        if (instance.pcStateManager == null) {
            instance.endDate = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.endDate, value, 0);
    }

    private static final String pcGetid(ChargeEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.id;
    }

    private static final void pcSetid(ChargeEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.id, value, 0);
    }

    private static final CloudProductEntity pcGetproduct(ChargeEntity instance) {
        if (instance.pcStateManager == null)
            return instance.product;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.product;
    }

    private static final void pcSetproduct(ChargeEntity instance, CloudProductEntity value) {
        if (instance.pcStateManager == null) {
            instance.product = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 3, instance.product, value, 0);
    }

    /**
     * Returns the raw text; getUnitPrice does the parsing.
     */
    private static final String pcGetunitPrice(ChargeEntity instance) {
        if (instance.pcStateManager == null)
            return instance.unitPrice;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.unitPrice;
    }

    /**
     * Receives text already produced by setUnitPrice. Managed writes go to settingStringField with
     * the old text.
     */
    private static final void pcSetunitPrice(ChargeEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.unitPrice = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 4, instance.unitPrice, value, 0);
    }

    private static final String pcGetunits(ChargeEntity instance) {
        if (instance.pcStateManager == null)
            return instance.units;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.units;
    }

    /**
     * units is index 5, the last slot, so a new field sorting after it would take index 6 and
     * pcGetManagedFieldCount would rise to 7.
     */
    private static final void pcSetunits(ChargeEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.units = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 5, instance.units, value, 0);
    }
}
