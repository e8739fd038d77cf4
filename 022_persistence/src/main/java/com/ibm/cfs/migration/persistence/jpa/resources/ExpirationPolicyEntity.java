package com.ibm.cfs.migration.persistence.jpa.resources;

import javax.persistence.Basic;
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
 * Expiration policy of an owner (a cloud group or a project), found by owner id and owner type.
 */
@Entity
public class ExpirationPolicyEntity implements PersistenceCapable {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;

    @Basic
    private String ownerId;

    @Basic
    private String ownerType;

    @Basic
    private Integer notificationFrequency;

    @Basic
    private Integer notificationStart;

    @Basic
    private Integer maxExpirationPeriod;

    @Basic
    private Integer maxExtensionPeriod;

    @Basic
    private Integer gracePeriod;

    @Basic
    private Boolean workloadExpirationSettingAppliable;

    @Basic
    private Boolean enableExtension;

    @Basic
    private Boolean deleteAfterGrace;

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public String getOwnerId() {
        return pcGetownerId(this);
    }

    public void setOwnerId(String ownerId) {
        pcSetownerId(this, ownerId);
    }

    public String getOwnerType() {
        return pcGetownerType(this);
    }

    public void setOwnerType(String ownerType) {
        pcSetownerType(this, ownerType);
    }

    public Integer getNotificationFrequency() {
        return pcGetnotificationFrequency(this);
    }

    public void setNotificationFrequency(Integer notificationFrequency) {
        pcSetnotificationFrequency(this, notificationFrequency);
    }

    public Integer getNotificationStart() {
        return pcGetnotificationStart(this);
    }

    public void setNotificationStart(Integer notificationStart) {
        pcSetnotificationStart(this, notificationStart);
    }

    public Integer getMaxExpirationPeriod() {
        return pcGetmaxExpirationPeriod(this);
    }

    public void setMaxExpirationPeriod(Integer maxExpirationPeriod) {
        pcSetmaxExpirationPeriod(this, maxExpirationPeriod);
    }

    public Integer getMaxExtensionPeriod() {
        return pcGetmaxExtensionPeriod(this);
    }

    public void setMaxExtensionPeriod(Integer maxExtensionPeriod) {
        pcSetmaxExtensionPeriod(this, maxExtensionPeriod);
    }

    public Integer getGracePeriod() {
        return pcGetgracePeriod(this);
    }

    public void setGracePeriod(Integer gracePeriod) {
        pcSetgracePeriod(this, gracePeriod);
    }

    public Boolean getWorkloadExpirationSettingAppliable() {
        return pcGetworkloadExpirationSettingAppliable(this);
    }

    public void setWorkloadExpirationSettingAppliable(Boolean workloadExpirationSettingAppliable) {
        pcSetworkloadExpirationSettingAppliable(this, workloadExpirationSettingAppliable);
    }

    public Boolean getEnableExtension() {
        return pcGetenableExtension(this);
    }

    public void setEnableExtension(Boolean enableExtension) {
        pcSetenableExtension(this, enableExtension);
    }

    public Boolean getDeleteAfterGrace() {
        return pcGetdeleteAfterGrace(this);
    }

    public void setDeleteAfterGrace(Boolean deleteAfterGrace) {
        pcSetdeleteAfterGrace(this, deleteAfterGrace);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    private static String[] pcFieldNames = { "deleteAfterGrace", "enableExtension", "gracePeriod", "id", "maxExpirationPeriod", "maxExtensionPeriod", "notificationFrequency", "notificationStart", "ownerId", "ownerType", "workloadExpirationSettingAppliable" };
    private static Class[] pcFieldTypes = { Boolean.class, Boolean.class, Integer.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class, String.class, Boolean.class };
    private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26 };
    private static Class pcPCSuperclass = null;
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        PCRegistry.register(ExpirationPolicyEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ExpirationPolicyEntity", new ExpirationPolicyEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    protected void pcClearFields() {
        this.deleteAfterGrace = null;
        this.enableExtension = null;
        this.gracePeriod = null;
        this.id = null;
        this.maxExpirationPeriod = null;
        this.maxExtensionPeriod = null;
        this.notificationFrequency = null;
        this.notificationStart = null;
        this.ownerId = null;
        this.ownerType = null;
        this.workloadExpirationSettingAppliable = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        ExpirationPolicyEntity result = new ExpirationPolicyEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        ExpirationPolicyEntity result = new ExpirationPolicyEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 11;
    }

    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.deleteAfterGrace = (Boolean) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.enableExtension = (Boolean) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.gracePeriod = (Integer) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 3:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.maxExpirationPeriod = (Integer) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 5:
            this.maxExtensionPeriod = (Integer) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 6:
            this.notificationFrequency = (Integer) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 7:
            this.notificationStart = (Integer) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 8:
            this.ownerId = this.pcStateManager.replaceStringField(this, index);
            return;
        case 9:
            this.ownerType = this.pcStateManager.replaceStringField(this, index);
            return;
        case 10:
            this.workloadExpirationSettingAppliable = (Boolean) this.pcStateManager.replaceObjectField(this, index);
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
            this.pcStateManager.providedObjectField(this, index, this.deleteAfterGrace);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.enableExtension);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.gracePeriod);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index, this.maxExpirationPeriod);
            return;
        case 5:
            this.pcStateManager.providedObjectField(this, index, this.maxExtensionPeriod);
            return;
        case 6:
            this.pcStateManager.providedObjectField(this, index, this.notificationFrequency);
            return;
        case 7:
            this.pcStateManager.providedObjectField(this, index, this.notificationStart);
            return;
        case 8:
            this.pcStateManager.providedStringField(this, index, this.ownerId);
            return;
        case 9:
            this.pcStateManager.providedStringField(this, index, this.ownerType);
            return;
        case 10:
            this.pcStateManager.providedObjectField(this, index, this.workloadExpirationSettingAppliable);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    protected void pcCopyField(ExpirationPolicyEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.deleteAfterGrace = source.deleteAfterGrace;
            return;
        case 1:
            this.enableExtension = source.enableExtension;
            return;
        case 2:
            this.gracePeriod = source.gracePeriod;
            return;
        case 3:
            this.id = source.id;
            return;
        case 4:
            this.maxExpirationPeriod = source.maxExpirationPeriod;
            return;
        case 5:
            this.maxExtensionPeriod = source.maxExtensionPeriod;
            return;
        case 6:
            this.notificationFrequency = source.notificationFrequency;
            return;
        case 7:
            this.notificationStart = source.notificationStart;
            return;
        case 8:
            this.ownerId = source.ownerId;
            return;
        case 9:
            this.ownerType = source.ownerType;
            return;
        case 10:
            this.workloadExpirationSettingAppliable = source.workloadExpirationSettingAppliable;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object other, int[] indices) {
        ExpirationPolicyEntity source = (ExpirationPolicyEntity) other;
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
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 3, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(ExpirationPolicyEntity.class, (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(ExpirationPolicyEntity.class, this.id);
    }

    private static final Boolean pcGetdeleteAfterGrace(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.deleteAfterGrace;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.deleteAfterGrace;
    }

    private static final void pcSetdeleteAfterGrace(ExpirationPolicyEntity instance, Boolean value) {
        if (instance.pcStateManager == null) {
            instance.deleteAfterGrace = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.deleteAfterGrace, value, 0);
    }

    private static final Boolean pcGetenableExtension(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.enableExtension;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.enableExtension;
    }

    private static final void pcSetenableExtension(ExpirationPolicyEntity instance, Boolean value) {
        if (instance.pcStateManager == null) {
            instance.enableExtension = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.enableExtension, value, 0);
    }

    private static final Integer pcGetgracePeriod(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.gracePeriod;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.gracePeriod;
    }

    private static final void pcSetgracePeriod(ExpirationPolicyEntity instance, Integer value) {
        if (instance.pcStateManager == null) {
            instance.gracePeriod = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 2, instance.gracePeriod, value, 0);
    }

    private static final String pcGetid(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.id;
    }

    private static final void pcSetid(ExpirationPolicyEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 3, instance.id, value, 0);
    }

    private static final Integer pcGetmaxExpirationPeriod(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.maxExpirationPeriod;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.maxExpirationPeriod;
    }

    private static final void pcSetmaxExpirationPeriod(ExpirationPolicyEntity instance, Integer value) {
        if (instance.pcStateManager == null) {
            instance.maxExpirationPeriod = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 4, instance.maxExpirationPeriod, value, 0);
    }

    private static final Integer pcGetmaxExtensionPeriod(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.maxExtensionPeriod;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.maxExtensionPeriod;
    }

    private static final void pcSetmaxExtensionPeriod(ExpirationPolicyEntity instance, Integer value) {
        if (instance.pcStateManager == null) {
            instance.maxExtensionPeriod = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 5, instance.maxExtensionPeriod, value, 0);
    }

    private static final Integer pcGetnotificationFrequency(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.notificationFrequency;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return instance.notificationFrequency;
    }

    private static final void pcSetnotificationFrequency(ExpirationPolicyEntity instance, Integer value) {
        if (instance.pcStateManager == null) {
            instance.notificationFrequency = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 6, instance.notificationFrequency, value, 0);
    }

    private static final Integer pcGetnotificationStart(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.notificationStart;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return instance.notificationStart;
    }

    private static final void pcSetnotificationStart(ExpirationPolicyEntity instance, Integer value) {
        if (instance.pcStateManager == null) {
            instance.notificationStart = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 7, instance.notificationStart, value, 0);
    }

    private static final String pcGetownerId(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.ownerId;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return instance.ownerId;
    }

    private static final void pcSetownerId(ExpirationPolicyEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.ownerId = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 8, instance.ownerId, value, 0);
    }

    private static final String pcGetownerType(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.ownerType;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return instance.ownerType;
    }

    private static final void pcSetownerType(ExpirationPolicyEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.ownerType = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 9, instance.ownerType, value, 0);
    }

    private static final Boolean pcGetworkloadExpirationSettingAppliable(ExpirationPolicyEntity instance) {
        if (instance.pcStateManager == null)
            return instance.workloadExpirationSettingAppliable;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return instance.workloadExpirationSettingAppliable;
    }

    private static final void pcSetworkloadExpirationSettingAppliable(ExpirationPolicyEntity instance, Boolean value) {
        if (instance.pcStateManager == null) {
            instance.workloadExpirationSettingAppliable = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 10, instance.workloadExpirationSettingAppliable, value, 0);
    }
}
