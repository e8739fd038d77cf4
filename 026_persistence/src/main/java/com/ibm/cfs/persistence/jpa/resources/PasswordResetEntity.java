/*
 * Stores a pending password reset, a user name and a limit date, under a String key with OpenJPA's
 * enhancement contract written inline. The key has no generator, so the application must set it
 * before persisting. Accessors go through static pcGet/pcSet helpers, which use the field directly
 * when unmanaged and otherwise report reads and writes to the state manager by index. The index
 * order is limitdate 0, passwordresetkey 1, username 2. The key therefore sits at 1, and the
 * object-id methods depend on that.
 */
package com.ibm.cfs.persistence.jpa.resources;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * A pending password reset, found by its key.
 */
@Entity
public class PasswordResetEntity implements PersistenceCapable {

    /**
     * Set by the caller and wrapped in a StringId as this entity's identity.
     */
    @Id
    private String passwordresetkey;

    @Basic
    private String username;

    /**
     * The getter returns this same Date object, so changing it in place does not go through the
     * setter.
     */
    @Basic
    private Date limitdate;

    /**
     * Each accessor calls its static helper, so a managed instance reports the read to its state
     * manager.
     */
    public String getPasswordresetkey() {
        return pcGetpasswordresetkey(this);
    }

    public void setPasswordresetkey(String passwordresetkey) {
        pcSetpasswordresetkey(this, passwordresetkey);
    }

    public String getUsername() {
        return pcGetusername(this);
    }

    public void setUsername(String username) {
        pcSetusername(this, username);
    }

    public Date getLimitdate() {
        return pcGetlimitdate(this);
    }

    public void setLimitdate(Date limitdate) {
        pcSetlimitdate(this, limitdate);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * The arrays are aligned by position. Adding a field that sorts before username shifts
     * username's index, which must then change in every switch, helper and key method.
     */
    private static String[] pcFieldNames = { "limitdate", "passwordresetkey", "username" };
    private static Class[] pcFieldTypes = { Date.class, String.class, String.class };
    private static byte[] pcFieldFlags = { 26, 26, 26 };
    private static Class pcPCSuperclass = null;
    /**
     * Null while unmanaged; the helpers and status methods fall back to plain values or default
     * answers then.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Placed after the arrays so they are set when registration reads them. A blank instance
        // serves as the registry's prototype.
        PCRegistry.register(PasswordResetEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PasswordResetEntity", new PasswordResetEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Called only when pcNewInstance gets clear true.
     */
    protected void pcClearFields() {
        this.limitdate = null;
        this.passwordresetkey = null;
        this.username = null;
    }

    /**
     * The key comes from oid, which must be a StringId; the other fields are left for the state
     * manager to fill.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        PasswordResetEntity result = new PasswordResetEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        PasswordResetEntity result = new PasswordResetEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Index 0 casts the manager's Object to Date, and indexes 1 and 2 use the String slot. Index
     * 3, or any negative index, throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.limitdate = (Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.passwordresetkey = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.username = this.pcStateManager.replaceStringField(this, index);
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
     * Pushes each value through the slot that matches its type, the Object slot for the date.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.limitdate);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.passwordresetkey);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.username);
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
     * Copies references directly, so source and target share one Date object.
     */
    protected void pcCopyField(PasswordResetEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.limitdate = source.limitdate;
            return;
        case 1:
            this.passwordresetkey = source.passwordresetkey;
            return;
        case 2:
            this.username = source.username;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Instances with different state managers are rejected first; an unmanaged pair then fails
     * with IllegalStateException.
     */
    public void pcCopyFields(Object other, int[] indices) {
        PasswordResetEntity source = (PasswordResetEntity) other;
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
     * Unmanaged instances report false. Otherwise RedefinitionHelper's check runs before the
     * manager's dirty flag is read.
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

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * An attached manager answers TRUE or FALSE. With none, stored detached state other than the
     * DESERIALIZED marker gives TRUE, and anything else gives null.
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
     * Always throws InternalException; the key is only copied from an id into the entity.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * The index is 1 rather than 0 because limitdate sorts ahead of the key in pcFieldNames.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 1, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.passwordresetkey = ((StringId) oid).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(PasswordResetEntity.class, (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(PasswordResetEntity.class, this.passwordresetkey);
    }

    /**
     * An unmanaged instance reads directly, and a managed one reports index 0 first.
     */
    private static final Date pcGetlimitdate(PasswordResetEntity instance) {
        if (instance.pcStateManager == null)
            return instance.limitdate;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.limitdate;
    }

    /**
     * A managed instance passes the old and new date to the manager instead of assigning.
     */
    private static final void pcSetlimitdate(PasswordResetEntity instance, Date value) {
        if (instance.pcStateManager == null) {
            instance.limitdate = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.limitdate, value, 0);
    }

    private static final String pcGetpasswordresetkey(PasswordResetEntity instance) {
        if (instance.pcStateManager == null)
            return instance.passwordresetkey;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.passwordresetkey;
    }

    private static final void pcSetpasswordresetkey(PasswordResetEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.passwordresetkey = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.passwordresetkey, value, 0);
    }

    private static final String pcGetusername(PasswordResetEntity instance) {
        if (instance.pcStateManager == null)
            return instance.username;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.username;
    }

    private static final void pcSetusername(PasswordResetEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.username = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.username, value, 0);
    }
}
