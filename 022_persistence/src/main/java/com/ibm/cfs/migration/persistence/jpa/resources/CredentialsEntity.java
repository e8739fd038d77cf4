package com.ibm.cfs.migration.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;

/**
 * User name and password of a virtual server, embedded in its row.
 */
@Embeddable
public class CredentialsEntity implements PersistenceCapable {

    @Basic
    private String username;

    @Basic
    private String password;

    public String getUsername() {
        return pcGetusername(this);
    }

    public void setUsername(String username) {
        pcSetusername(this, username);
    }

    public String getPassword() {
        return pcGetpassword(this);
    }

    public void setPassword(String password) {
        pcSetpassword(this, password);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    private static String[] pcFieldNames = { "password", "username" };
    private static Class[] pcFieldTypes = { String.class, String.class };
    private static byte[] pcFieldFlags = { 26, 26 };
    private static Class pcPCSuperclass = null;
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        PCRegistry.register(CredentialsEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "CredentialsEntity", new CredentialsEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    protected void pcClearFields() {
        this.password = null;
        this.username = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        CredentialsEntity result = new CredentialsEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        CredentialsEntity result = new CredentialsEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.password = this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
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

    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.password);
            return;
        case 1:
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

    protected void pcCopyField(CredentialsEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.password = source.password;
            return;
        case 1:
            this.username = source.username;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object other, int[] indices) {
        CredentialsEntity source = (CredentialsEntity) other;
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

    private static final String pcGetpassword(CredentialsEntity instance) {
        if (instance.pcStateManager == null)
            return instance.password;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.password;
    }

    private static final void pcSetpassword(CredentialsEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.password = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.password, value, 0);
    }

    private static final String pcGetusername(CredentialsEntity instance) {
        if (instance.pcStateManager == null)
            return instance.username;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.username;
    }

    private static final void pcSetusername(CredentialsEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.username = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.username, value, 0);
    }
}
