/*
 * Maps one stored metric reading, made of a metric name, an identifier string and a Double value,
 * under a String id that JPA generates through a table strategy, and carries OpenJPA's enhancement
 * contract inline. The public getters and setters go through static pcGet/pcSet helpers. When no
 * state manager is attached, those helpers touch the field directly; otherwise they report each
 * read or write to the state manager by field index. The runtime moves values in and out by index
 * through pcReplaceField and pcProvideField, and builds identity as a StringId. A field's index
 * must agree across pcFieldNames, pcFieldTypes, every switch and the helpers.
 */
package com.ibm.cfs.persistence.jpa.resources;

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
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * One measured value of a metric info. A missing measurement is stored as -1.
 */
@Entity
public class MetricValueEntity implements PersistenceCapable {

    /**
     * The value comes from the table generator, so the field stays null on a new instance unless
     * setId is called. The key is wrapped in a StringId for identity.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;

    @Basic
    private String metricName;

    /** Holds at most 256 characters; the metric store trims longer values. */
    @Basic
    @Column(length = 256)
    private String identifierValue;

    @Basic
    private Double resourceValue;

    /**
     * Each accessor calls its static helper rather than the field, so a managed instance lets the
     * state manager see the read.
     */
    public String getId() {
        return pcGetid(this);
    }

    /**
     * With a state manager attached, the value goes to the manager rather than straight into the
     * field.
     */
    public void setId(String id) {
        pcSetid(this, id);
    }

    public String getMetricName() {
        return pcGetmetricName(this);
    }

    public void setMetricName(String metricName) {
        pcSetmetricName(this, metricName);
    }

    public String getIdentifierValue() {
        return pcGetidentifierValue(this);
    }

    public void setIdentifierValue(String identifierValue) {
        pcSetidentifierValue(this, identifierValue);
    }

    public Double getResourceValue() {
        return pcGetresourceValue(this);
    }

    public void setResourceValue(Double resourceValue) {
        pcSetresourceValue(this, resourceValue);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * Position i in these three arrays describes one field: 0 id, 1 identifierValue, 2 metricName,
     * 3 resourceValue. Adding a field shifts every later index in each switch and helper.
     */
    private static String[] pcFieldNames = { "id", "identifierValue", "metricName", "resourceValue" };
    private static Class[] pcFieldTypes = { String.class, String.class, String.class, Double.class };
    private static byte[] pcFieldFlags = { 26, 26, 26, 26 };
    private static Class pcPCSuperclass = null;
    /**
     * Null while the entity is unmanaged. The helpers and status methods fall back to plain field
     * access or default answers then.
     */
    protected transient StateManager pcStateManager;
    /**
     * Kept apart from the state manager so an unmanaged copy can still answer pcIsDetached.
     */
    private transient Object pcDetachedState;

    static {
        // Static initializers run in text order, so the arrays above are set before registration
        // reads them. A blank instance is registered as the prototype on which pcNewInstance is
        // called.
        PCRegistry.register(MetricValueEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "MetricValueEntity", new MetricValueEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Called from pcNewInstance when clear is true, so a fresh instance holds no values before the
     * state manager fills it.
     */
    protected void pcClearFields() {
        this.id = null;
        this.identifierValue = null;
        this.metricName = null;
        this.resourceValue = null;
    }

    /**
     * Keys the new instance from oid, which must be a StringId, or the cast in
     * pcCopyKeyFieldsFromObjectId fails.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        MetricValueEntity result = new MetricValueEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        MetricValueEntity result = new MetricValueEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    /**
     * Pulls one value from the state manager by absolute index. With no inherited fields the index
     * equals the position: index 2 gives relative 2 and fills metricName. A state manager must be
     * attached, and any index outside 0 to 3 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
            this.identifierValue = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.metricName = this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.resourceValue = (Double) this.pcStateManager.replaceObjectField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * Mirror of pcReplaceField: pushes the current value to the state manager through the String
     * slot, or the Object slot for the Double.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.identifierValue);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.metricName);
            return;
        case 3:
            this.pcStateManager.providedObjectField(this, index, this.resourceValue);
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
     * Plain reference copy with no state manager calls; the same index rules as pcReplaceField
     * apply.
     */
    protected void pcCopyField(MetricValueEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.id = source.id;
            return;
        case 1:
            this.identifierValue = source.identifierValue;
            return;
        case 2:
            this.metricName = source.metricName;
            return;
        case 3:
            this.resourceValue = source.resourceValue;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The shared-manager check comes first, so two unmanaged instances pass it and then fail with
     * IllegalStateException.
     */
    public void pcCopyFields(Object other, int[] indices) {
        MetricValueEntity source = (MetricValueEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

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

    /**
     * Unmanaged instances report false. Otherwise RedefinitionHelper's check runs on the manager
     * before its dirty flag is read.
     */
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

    /**
     * An attached manager decides what replaces it; only an unmanaged instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Three-valued. It gives TRUE or FALSE from an attached manager, TRUE for stored detached
     * state other than the DESERIALIZED marker, and null when neither applies.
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
     * Always throws InternalException. In this class, key values flow only from an object id into
     * the entity, through the methods below.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Stores the key at index 0, which is the id field.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 0, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    /**
     * Wraps a String key with this class; any other key type fails the cast.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(MetricValueEntity.class, (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(MetricValueEntity.class, this.id);
    }

    /**
     * Shared by every pcGet helper here: an unmanaged instance reads the field directly, and a
     * managed one first reports the read by index.
     */
    private static final String pcGetid(MetricValueEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.id;
    }

    /**
     * Shared by every pcSet helper here: an unmanaged instance assigns directly. A managed one
     * passes the old and new value to the manager instead of assigning, so the change is recorded.
     */
    private static final void pcSetid(MetricValueEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.id, value, 0);
    }

    private static final String pcGetidentifierValue(MetricValueEntity instance) {
        if (instance.pcStateManager == null)
            return instance.identifierValue;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.identifierValue;
    }

    private static final void pcSetidentifierValue(MetricValueEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.identifierValue = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.identifierValue, value, 0);
    }

    private static final String pcGetmetricName(MetricValueEntity instance) {
        if (instance.pcStateManager == null)
            return instance.metricName;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.metricName;
    }

    private static final void pcSetmetricName(MetricValueEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.metricName = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.metricName, value, 0);
    }

    private static final Double pcGetresourceValue(MetricValueEntity instance) {
        if (instance.pcStateManager == null)
            return instance.resourceValue;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.resourceValue;
    }

    private static final void pcSetresourceValue(MetricValueEntity instance, Double value) {
        if (instance.pcStateManager == null) {
            instance.resourceValue = value;
            return;
        }
        // Goes through the Object slot, since resourceValue is the one field here that is not a
        // String.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 3, instance.resourceValue, value, 0);
    }
}
