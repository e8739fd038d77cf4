/*
 * Holds three nullable Long timestamps of a deployment as an embeddable value and implements
 * OpenJPA's PersistenceCapable contract by hand. The public getters and setters go through private
 * static pcGet/pcSet helpers. These helpers act on the field directly when no StateManager is
 * attached, and otherwise report the read or write to the attached manager. The manager in turn
 * reads fields through pcProvideField and writes them through pcReplaceField, both keyed by the
 * same absolute index (0 executionEnd, 1 executionStart, 2 lastUptime). Field metadata is
 * registered with PCRegistry once, when the class is initialized. The value has no identity of its
 * own, so its object-id methods do nothing or return null.
 */
package com.ibm.cfs.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;

/**
 * Execution times and last uptime of a deployment, in milliseconds, embedded in its row.
 */
@Embeddable
public class DeploymentTimestampsEntity implements PersistenceCapable {

    /**
     * Null until a start is recorded; executionStart() fills it only while it is null, so "not
     * started" must stay null rather than zero.
     */
    @Basic
    private Long executionStart;

    @Basic
    private Long executionEnd;

    @Basic
    private Long lastUptime;

    /**
     * Each public getter reads through its pcGet helper, so an attached manager is told of the
     * access before the value is returned.
     */
    public Long getExecutionStart() {
        return pcGetexecutionStart(this);
    }

    /**
     * With a manager attached, the value is passed to it and not written here; the field changes
     * only when the manager writes it back.
     */
    public void setExecutionStart(Long executionStart) {
        pcSetexecutionStart(this, executionStart);
    }

    public Long getExecutionEnd() {
        return pcGetexecutionEnd(this);
    }

    public void setExecutionEnd(Long executionEnd) {
        pcSetexecutionEnd(this, executionEnd);
    }

    /**
     * Records the start of execution, now. A start already recorded is kept.
     */
    public void executionStart() {
        // Read through the managed helper so a value the manager holds is seen before deciding.
        // Example: a stored start of 1000 stays 1000, while null becomes the current time in
        // milliseconds. Calling setExecutionStart(null) first lets the next call record a fresh
        // start.
        if (pcGetexecutionStart(this) == null) {
            pcSetexecutionStart(this, System.currentTimeMillis());
        }
    }

    public Long getLastUptime() {
        return pcGetlastUptime(this);
    }

    public void setLastUptime(Long lastUptime) {
        pcSetlastUptime(this, lastUptime);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * The switch cases, the helpers' index offsets, pcFieldTypes, pcFieldFlags and
     * pcGetManagedFieldCount all rely on this order and length of three, so a new or renamed field
     * shifts every one of them.
     */
    private static String[] pcFieldNames = { "executionEnd", "executionStart", "lastUptime" };
    private static Class[] pcFieldTypes = { Long.class, Long.class, Long.class };
    private static byte[] pcFieldFlags = { 26, 26, 26 };
    /**
     * No persistent superclass, matching pcInheritedFieldCount of 0, so absolute and relative
     * field indexes are the same.
     */
    private static Class pcPCSuperclass = null;
    /**
     * Null while the instance is unmanaged. The accessors and status queries check it first;
     * pcReplaceField and pcProvideField call it directly. It is transient, so Java serialization
     * skips it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Read by pcIsDetached when no manager is attached; transient like the manager reference.
     */
    private transient Object pcDetachedState;

    static {
        // Runs once at class initialization, handing the registry the field metadata and a
        // prototype instance from which pcNewInstance produces more.
        PCRegistry.register(DeploymentTimestampsEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DeploymentTimestampsEntity", new DeploymentTimestampsEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    protected void pcClearFields() {
        this.executionEnd = null;
        this.executionStart = null;
        this.lastUptime = null;
    }

    /**
     * Fields are nulled only when clear is true, then the manager is attached; copying key fields
     * from oid has no effect here because those methods are empty.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        DeploymentTimestampsEntity result = new DeploymentTimestampsEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        DeploymentTimestampsEntity result = new DeploymentTimestampsEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Asks the manager for one field's new value and stores it with a cast to Long; for example,
     * index 1 writes executionStart. A relative index below 0 or above 2 throws
     * IllegalArgumentException, and the manager is called without a null check, so one must be
     * attached.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.executionEnd = (Long) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.executionStart = (Long) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.lastUptime = (Long) this.pcStateManager.replaceObjectField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces the indexes in array order; an invalid index throws after the earlier ones have
     * already been written.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * Counterpart of pcReplaceField: hands the raw field value to the manager without reporting an
     * access, using the same index mapping and bounds.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.executionEnd);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.executionStart);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.lastUptime);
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
     * Copies one raw field from source with no manager call, using the same index mapping and
     * bounds checks as pcReplaceField.
     */
    protected void pcCopyField(DeploymentTimestampsEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.executionEnd = source.executionEnd;
            return;
        case 1:
            this.executionStart = source.executionStart;
            return;
        case 2:
            this.lastUptime = source.lastUptime;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The source must share this instance's manager, and that manager must not be null. Two
     * unmanaged instances pass the first test (null equals null) and then fail with
     * IllegalStateException. A source of another class fails the cast first.
     */
    public void pcCopyFields(Object other, int[] indices) {
        DeploymentTimestampsEntity source = (DeploymentTimestampsEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * This and the status queries down to pcIsDirty answer null or false for an unmanaged instance
     * and otherwise delegate to the manager.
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
        // Runs RedefinitionHelper's dirty check on the manager before its dirty flag is read.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public void pcDirty(String fieldName) {
        // Unmanaged instances ignore the call.
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An attached manager decides what replaces it through replaceStateManager; sm is stored
        // directly only when none is attached.
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    public Boolean pcIsDetached() {
        // Three-valued: the manager's answer when one is attached. Otherwise it is TRUE if
        // detached state holds anything other than the DESERIALIZED marker, and otherwise null,
        // meaning the instance alone cannot tell.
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
     * The embeddable has no key fields, so all four key-copy methods are empty and both
     * pcNewObjectIdInstance variants return null.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object pcNewObjectIdInstance(Object key) {
        return null;
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    /**
     * Each pcGet helper reads directly when unmanaged. Otherwise it first reports the absolute
     * index (inherited count plus position, here 0) through accessingField, so the manager can
     * load or track the field before it is read.
     */
    private static final Long pcGetexecutionEnd(DeploymentTimestampsEntity instance) {
        if (instance.pcStateManager == null)
            return instance.executionEnd;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.executionEnd;
    }

    /**
     * Each pcSet helper assigns directly when unmanaged. Otherwise it passes the old and new value
     * to settingObjectField and leaves the actual assignment to the manager.
     */
    private static final void pcSetexecutionEnd(DeploymentTimestampsEntity instance, Long value) {
        if (instance.pcStateManager == null) {
            instance.executionEnd = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.executionEnd, value, 0);
    }

    private static final Long pcGetexecutionStart(DeploymentTimestampsEntity instance) {
        if (instance.pcStateManager == null)
            return instance.executionStart;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.executionStart;
    }

    private static final void pcSetexecutionStart(DeploymentTimestampsEntity instance, Long value) {
        if (instance.pcStateManager == null) {
            instance.executionStart = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.executionStart, value, 0);
    }

    private static final Long pcGetlastUptime(DeploymentTimestampsEntity instance) {
        if (instance.pcStateManager == null)
            return instance.lastUptime;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.lastUptime;
    }

    private static final void pcSetlastUptime(DeploymentTimestampsEntity instance, Long value) {
        if (instance.pcStateManager == null) {
            instance.lastUptime = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 2, instance.lastUptime, value, 0);
    }
}
