/*
 * Maps a billing credit (an id, a date, a decimal amount, a description and a currency) to a JPA
 * entity, and carries the OpenJPA PersistenceCapable plumbing that routes field reads and writes
 * through an attached StateManager. The public getters and setters call private static pcGet/pcSet
 * helpers. With no state manager, these helpers touch the fields directly; otherwise they report
 * each access or change by field index. The state manager reads and writes fields through
 * pcProvideField and pcReplaceField, using indices 0 to 4 for amount, currency, date, description
 * and id, in the order of pcFieldNames. The static block registers the field metadata and a
 * prototype instance with PCRegistry, and pcNewInstance builds further instances from it.
 */
package com.ibm.cfs.persistence.jpa.resources.billing;

import com.ibm.cfs.core.resources.billing.MoneyRelated;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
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
 * Implements MoneyRelated through the accessors below; the amount is kept as a String column and
 * converted to and from BigDecimal only at the accessor boundary.
 */
@Entity
public class CreditEntity implements MoneyRelated, PersistenceCapable {

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public Date getDate() {
        // Returns a new Date built from the stored millisecond value, so a caller who mutates the
        // result does not change the entity's field; pcGetdate runs twice, and each run reports
        // the access when a state manager is attached.
        return (pcGetdate(this) == null) ? null : new Date(pcGetdate(this).getTime());
    }

    public void setDate(Date date) {
        pcSetdate(this, date);
    }

    public BigDecimal getAmount() {
        // Parses the stored text back into a BigDecimal, so a stored "12.50" yields unscaled value
        // 1250 with scale 2 and the scale survives the round trip; a null column gives null.
        return (pcGetamount(this) == null) ? null : new BigDecimal(pcGetamount(this));
    }

    public void setAmount(BigDecimal amount) {
        // Stores BigDecimal.toString(), whose output the BigDecimal(String) constructor in
        // getAmount parses back to an equal value with the same scale, even for forms such as
        // "1E+3"; null is passed through so the column can be cleared.
        if (amount != null) {
            pcSetamount(this, amount.toString());
        } else {
            pcSetamount(this, null);
        }
    }

    public String getDescription() {
        return pcGetdescription(this);
    }

    public void setDescription(String description) {
        pcSetdescription(this, description);
    }

    /**
     * String primary key whose value the persistence provider picks under the AUTO strategy; as
     * field index 4, it is also the only key field the StringId object-id methods below read or
     * fill.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private String id;

    @Basic
    private Date date;

    /**
     * Held as text rather than as a numeric column; getAmount and setAmount do the conversion both
     * ways.
     */
    @Basic
    private String amount;

    @Basic
    @Column(length = 1024)
    private String description;

    @Basic
    private Currency currency;

    public Currency getCurrency() {
        return pcGetcurrency(this);
    }

    public void setCurrency(Currency currency) {
        pcSetcurrency(this, currency);
    }
    /** auto generated method for OpenJPA Enhancer */
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }
    /** auto generated method for OpenJPA Enhancer */
    static Class class$(String className) {
        try {
            // Resolves a class by name for the lazy Class caches below; a missing class surfaces
            // as NoClassDefFoundError rather than as the checked ClassNotFoundException.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Lazily filled Class cache; each use site calls class$ only while the field is still null,
     * then reuses the stored Class.
     */
    static Class class$java$lang$String; 
    static Class class$java$util$Currency; 
    static Class class$java$util$Date; 
    static Class cfs$resources$billing$CreditEntity; 
    /** auto generated field for OpenJPA Enhancer */
    private static String[] pcFieldNames = { "amount", "currency", "date", "description", "id" };
    /** auto generated field for OpenJPA Enhancer */
    private static Class[] pcFieldTypes =
        new Class[] {
            (class$java$lang$String == null)
                ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String,
            (class$java$util$Currency == null)
                ? (class$java$util$Currency = class$("java.util.Currency"))
                : class$java$util$Currency,
            (class$java$util$Date == null)
                ? (class$java$util$Date = class$("java.util.Date"))
                : class$java$util$Date,
            (class$java$lang$String == null)
                ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String,
            (class$java$lang$String == null)
                ? (class$java$lang$String = class$("java.lang.String"))
                : class$java$lang$String };
    /** auto generated field for OpenJPA Enhancer */
    private static byte[] pcFieldFlags =
        new byte[] {
            26,
            26,
            26,
            26,
            26 };
    /** auto generated field for OpenJPA Enhancer */
    private static Class pcPCSuperclass;
    /** auto generated field for OpenJPA Enhancer */
    protected transient StateManager pcStateManager;
    /**
     * Holds detached-state data for an unmanaged instance; pcIsDetached treats any value other
     * than PersistenceCapable.DESERIALIZED as proof of detachment.
     */
    private transient Object pcDetachedState;
    /** auto generated method for OpenJPA Enhancer
     * <p>
     * Registers {@link CreditEntity} with the {@link PCRegistry}.
     */
    static {
        // Runs once at class initialisation. It passes the name, type and flag arrays, which must
        // stay in the same order as the field indices, together with a prototype instance;
        // pcPCSuperclass is still null at this point.
        PCRegistry.register(
            (cfs$resources$billing$CreditEntity == null) ? (cfs$resources$billing$CreditEntity =
                class$("com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity"))
                : cfs$resources$billing$CreditEntity,
            pcFieldNames,
            pcFieldTypes,
            pcFieldFlags,
            pcPCSuperclass,
            "CreditEntity",
            new CreditEntity());
    }
    public CreditEntity() {
        super();
    }
    /** auto generated method for OpenJPA Enhancer */
    protected void pcClearFields() {
        // Resets each of the five managed fields to null; pcNewInstance calls this only when its
        // clear flag is true.
        this.amount = null;
        this.currency = null;
        this.date = null;
        this.description = null;
        this.id = null;
    }
    /** auto generated method for OpenJPA Enhancer */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        CreditEntity result = new CreditEntity();
        if (clear)
            result.pcClearFields();
        // Attaches the new instance to sm before copying the key, then fills only id from the
        // object id; an oid that is not a StringId fails the cast in pcCopyKeyFieldsFromObjectId
        // with ClassCastException.
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    /** auto generated method for OpenJPA Enhancer */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        CreditEntity result = new CreditEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }
    /** auto generated field for OpenJPA Enhancer */
    private static int pcInheritedFieldCount = 0;
    /** auto generated method for OpenJPA Enhancer */
    protected static int pcGetManagedFieldCount() {
        // Five managed fields, matching the lengths of pcFieldNames, pcFieldTypes and pcFieldFlags
        // and the five switch cases below.
        return 5;
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcReplaceField(final int index) {
        // Converts an absolute field index into one local to this class. With
        // pcInheritedFieldCount at 0, an index of 2 selects case 2 and date takes the state
        // manager's value. A negative index, or one above 4, throws IllegalArgumentException.
        final int field_index = index - pcInheritedFieldCount;
        if (field_index < 0) {
            throw new IllegalArgumentException();
        }
        switch (field_index) {
        case 0:
            this.amount = this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
            this.currency = (java.util.Currency) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.date = (java.util.Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 3:
            this.description = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcReplaceFields(final int[] indices) {
        // Replaces fields one at a time in array order; an invalid index throws partway through
        // and leaves the earlier fields already replaced.
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcProvideField(final int index) {
        // Mirror of pcReplaceField: it hands the selected field's current value to the state
        // manager instead of taking a value from it, under the same index rules.
        final int field_index = index - pcInheritedFieldCount;
        if (field_index < 0) {
            throw new IllegalArgumentException();
        }
        switch (field_index) {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.amount);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.currency);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.date);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.description);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcProvideFields(final int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }
    /** auto generated method for OpenJPA Enhancer */
    protected void pcCopyField(final CreditEntity o, int index) {
        // Copies one field by reference from o, without notifying any state manager; the index
        // rules match pcReplaceField.
        final int field_index = index - pcInheritedFieldCount;
        if (field_index < 0) {
            throw new IllegalArgumentException();
        }
        switch (field_index) {
        case 0:
            this.amount = o.amount;
            return;
        case 1:
            this.currency = o.currency;
            return;
        case 2:
            this.date = o.date;
            return;
        case 3:
            this.description = o.description;
            return;
        case 4:
            this.id = o.id;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcCopyFields(final Object other, final int[] indices) {
        // Both instances must share the same state manager, and it must be non-null; an argument
        // that is not a CreditEntity fails the cast with ClassCastException before either check.
        if (((CreditEntity) other).pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField((CreditEntity) other, indices[i]);
        }
    }
    /** auto generated method for OpenJPA Enhancer */
    public Object pcGetGenericContext() {
        // This and the status queries below return null or false when no state manager is
        // attached, as for a transient or detached instance.
        if (pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }
    /** auto generated method for OpenJPA Enhancer */
    public Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }
    /** auto generated method for OpenJPA Enhancer */
    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }
    /** auto generated method for OpenJPA Enhancer */
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        // A dirty-check pass on the state manager runs before its own isDirty answer is read.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }
    /** auto generated method for OpenJPA Enhancer */
    public boolean pcIsNew() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }
    /** auto generated method for OpenJPA Enhancer */
    public boolean pcIsPersistent() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }
    /** auto generated method for OpenJPA Enhancer */
    public boolean pcIsTransactional() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }
    /** auto generated method for OpenJPA Enhancer */
    public boolean pcSerializing() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcDirty(String fieldName) {
        if (pcStateManager == null)
            return;
        pcStateManager.dirty(fieldName);
    }
    /** auto generated method for OpenJPA Enhancer */
    public StateManager pcGetStateManager() {
        return pcStateManager;
    }
    /** auto generated method for OpenJPA Enhancer */
    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcReplaceStateManager(StateManager sm)
        throws SecurityException {
        // An existing state manager picks its successor through replaceStateManager; sm is
        // assigned directly only on first attachment.
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fs, final Object oid) {
        throw new InternalException();
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcCopyKeyFieldsToObjectId(final Object oid) {
        throw new InternalException();
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fc, final Object oid) {
        StringId o = (StringId) oid;
        // Hands the StringId's value to the consumer as field index 4, the id field, rather than
        // assigning it here.
        fc.storeStringField(pcInheritedFieldCount + 4, o.getId());
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcCopyKeyFieldsFromObjectId(final Object oid) {
        StringId o = (StringId) oid;
        // Writes the key straight into id without any state manager notification; a non-StringId
        // oid throws ClassCastException.
        this.id = o.getId();
    }
    /** auto generated method for OpenJPA Enhancer */
    public Object pcNewObjectIdInstance(final Object o) {
        // Wraps a raw String key together with this entity's class; an o that is not a String
        // fails the cast.
        return new StringId(
            (cfs$resources$billing$CreditEntity == null)
                ? (cfs$resources$billing$CreditEntity =
                    class$("com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity"))
                : cfs$resources$billing$CreditEntity,
            (String) o);
    }
    /** auto generated method for OpenJPA Enhancer */
    public Object pcNewObjectIdInstance() {
        // Builds the id from whatever id currently holds, null included, reading the field
        // directly with no access report.
        return new StringId(
            (cfs$resources$billing$CreditEntity == null)
                ? (cfs$resources$billing$CreditEntity =
                    class$("com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity"))
                : cfs$resources$billing$CreditEntity,
            this.id);
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final String pcGetamount(final CreditEntity instance) {
        // Without a state manager the field is read directly; otherwise the read is reported by
        // its index, 0 for amount, before the field is returned.
        if (instance.pcStateManager == null)
            return instance.amount;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.amount;
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final void pcSetamount(final CreditEntity instance, final String val) {
        if (instance.pcStateManager == null) {
            instance.amount = val;
            return;
        }
        // When managed, this helper does not assign the field itself; it passes the index, the old
        // value and the new value to the state manager.
        instance.pcStateManager.settingStringField(
            instance,
            pcInheritedFieldCount + 0,
            instance.amount,
            val,
            0);
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final Currency pcGetcurrency(final CreditEntity instance) {
        if (instance.pcStateManager == null)
            return instance.currency;
        // Same pattern as pcGetamount, reporting index 1 for currency.
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.currency;
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final void pcSetcurrency(final CreditEntity instance, final Currency val) {
        if (instance.pcStateManager == null) {
            instance.currency = val;
            return;
        }
        instance.pcStateManager.settingObjectField(
            instance,
            pcInheritedFieldCount + 1,
            instance.currency,
            val,
            0);
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final Date pcGetdate(final CreditEntity instance) {
        if (instance.pcStateManager == null)
            return instance.date;
        // Reports index 2 for date before returning the field.
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.date;
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final void pcSetdate(final CreditEntity instance, final Date val) {
        if (instance.pcStateManager == null) {
            instance.date = val;
            return;
        }
        // As with amount, a managed date change is handed to the state manager with the old and
        // new values rather than written here.
        instance.pcStateManager.settingObjectField(
            instance,
            pcInheritedFieldCount + 2,
            instance.date,
            val,
            0);
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final String pcGetdescription(final CreditEntity instance) {
        if (instance.pcStateManager == null)
            return instance.description;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.description;
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final void pcSetdescription(final CreditEntity instance, final String val) {
        if (instance.pcStateManager == null) {
            instance.description = val;
            return;
        }
        instance.pcStateManager.settingStringField(
            instance,
            pcInheritedFieldCount + 3,
            instance.description,
            val,
            0);
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final String pcGetid(final CreditEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        // Reports index 4, the key field, before returning it.
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.id;
    }
    /** auto generated method for OpenJPA Enhancer */
    private static final void pcSetid(final CreditEntity instance, final String val) {
        if (instance.pcStateManager == null) {
            instance.id = val;
            return;
        }
        instance.pcStateManager.settingStringField(
            instance,
            pcInheritedFieldCount + 4,
            instance.id,
            val,
            0);
    }
    /** auto generated method for OpenJPA Enhancer */
    public Boolean pcIsDetached() {
        // A managed instance defers wholly to the state manager's isDetached answer.
        if (pcStateManager != null) {
            if (pcStateManager.isDetached())
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        }
        // With no state manager, any detached state other than the DESERIALIZED marker means
        // detached.
        if (pcGetDetachedState() != null
            && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        // Otherwise any non-empty id counts as detached; for example, an unmanaged instance after
        // setId("c1") returns TRUE here.
        if (id != null && !"".equals(id))
            return Boolean.TRUE;
        // With a null or empty id and no detached state, the answer is null, meaning unknown,
        // because pcisDetachedStateDefinitive returns false.
        if (!pcisDetachedStateDefinitive())
            return null;
        return Boolean.FALSE;
    }
    /** auto generated method for OpenJPA Enhancer */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }
    /** auto generated method for OpenJPA Enhancer */
    public Object pcGetDetachedState() {
        return pcDetachedState;
    }
    /** auto generated method for OpenJPA Enhancer */
    public void pcSetDetachedState(Object v) {
        // Stores v as given, null included; pcIsDetached then reads it through pcGetDetachedState.
        pcDetachedState = v;
    }
}
