/*
 * Maps a request handler record (generated string id, action id, owner id, owner type and enabled
 * flag) and implements OpenJPA's PersistenceCapable so that a StateManager can track it. The
 * public accessors go through static pcGet and pcSet helpers. With no manager attached, these read
 * and write the field directly; once a manager is attached, each read is reported to it and each
 * write is handed to it. The manager moves values in and out by numeric field index through
 * pcProvideField and pcReplaceField, and that index order follows pcFieldNames. Object ids are
 * StringId values wrapping the id field, and the class registers its field metadata with
 * PCRegistry when it loads.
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

/**
 * A persistent entity whose five managed fields are indexed 0 to 4 in the order id, isEnabled,
 * ownerId, ownerType, systemActionId, as listed in pcFieldNames.
 */
@Entity
public class RequestHandlerEntity implements PersistenceCapable {
    /**
     * Needed for instantiation by pcNewInstance and for the prototype registered in the static
     * initializer; all fields keep their Java defaults.
     */
    public RequestHandlerEntity() {
    }

    /**
     * Assigns fields directly rather than through pcSet helpers, which is fine because a new
     * instance has no state manager yet; id is left null for the persistence provider to generate.
     */
    public RequestHandlerEntity(String type, String ownerId, String systemActionId, boolean enabled) {
        this.ownerType = type;
        this.ownerId = ownerId;
        this.systemActionId = systemActionId;
        this.isEnabled = enabled;
    }

    /**
     * Reads go through pcGet helpers so an attached manager is told about the access before the
     * field value is returned.
     */
    public boolean isEnabled() {
        return this.pcGetisEnabled(this);
    }

    public String getActionId() {
        return this.pcGetsystemActionId(this);
    }

    public String getOwnerId() {
        return this.pcGetownerId(this);
    }

    public String getId() {
        return this.pcGetid(this);
    }

    /**
     * With a manager attached, the new id reaches the field only through the manager's
     * settingStringField call, not by direct assignment.
     */
    public void setId(String id) {
        this.pcSetid(this, id);
    }

    public void setEnabled(boolean enabled) {
        this.pcSetisEnabled(this, enabled);
    }

    public String getOwnerType() {
        return this.pcGetownerType(this);
    }

    /**
     * GenerationType.AUTO leaves the choice of id generation strategy to the provider; a non-empty
     * id is also what pcIsDetached treats as evidence of detachment.
     */
    @Id
    @GeneratedValue(
        strategy = GenerationType.AUTO
    )
    private String id;
    @Basic
    private String systemActionId;
    @Basic
    private String ownerId;
    @Basic
    private boolean isEnabled;
    @Basic
    private String ownerType;

    public int pcGetEnhancementContractVersion() { return 1468245; }

    /**
     * Offset of this class's first field index; it is never assigned here, so it stays 0 and
     * absolute indexes equal the local case numbers below.
     */
    private static int pcInheritedFieldCount;
    /**
     * Field order here defines the indexes used by every switch and pcGet/pcSet helper; reordering
     * the names without changing those would map values into the wrong fields.
     */
    private static String[] pcFieldNames = { "id", "isEnabled", "ownerId", "ownerType", "systemActionId" };
    /**
     * Types are parallel to pcFieldNames: String for id, boolean for isEnabled, and String for the
     * remaining three, with the String class fetched lazily through class$.
     */
    private static Class[] pcFieldTypes = { RequestHandlerEntity.class$java$lang$String == null ? (RequestHandlerEntity.class$java$lang$String = class$("java.lang.String")) : RequestHandlerEntity.class$java$lang$String, Boolean.TYPE, RequestHandlerEntity.class$java$lang$String == null ? (RequestHandlerEntity.class$java$lang$String = class$("java.lang.String")) : RequestHandlerEntity.class$java$lang$String, RequestHandlerEntity.class$java$lang$String == null ? (RequestHandlerEntity.class$java$lang$String = class$("java.lang.String")) : RequestHandlerEntity.class$java$lang$String, RequestHandlerEntity.class$java$lang$String == null ? (RequestHandlerEntity.class$java$lang$String = class$("java.lang.String")) : RequestHandlerEntity.class$java$lang$String };
    private static byte[] pcFieldFlags = { 26, 26, 26, 26, 26 };
    private static Class pcPCSuperclass;
    /**
     * Null while the entity is unmanaged; every pc query method checks it and falls back to a
     * default answer or direct field access.
     */
    protected transient StateManager pcStateManager;
    /**
     * Holds whatever the manager sets through pcSetDetachedState; pcIsDetached compares it against
     * PersistenceCapable.DESERIALIZED.
     */
    private transient Object pcDetachedState;

    /**
     * Resolves a class by name for the lazily cached class fields, turning ClassNotFoundException
     * into NoClassDefFoundError with the same message.
     */
    static Class class$(final String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Resets all five fields to null or false; pcNewInstance calls it only when a detached
     * instance is requested.
     */
    protected void pcClearFields() {
        this.id = null;
        this.isEnabled = false;
        this.ownerId = null;
        this.ownerType = null;
        this.systemActionId = null;
    }

    /**
     * Builds a fresh instance bound to the given manager, then copies the key from the object id
     * o, which must be a StringId or the cast in pcCopyKeyFieldsFromObjectId fails.
     */
    public PersistenceCapable pcNewInstance(final StateManager pcStateManager, final Object o, final boolean pcIsDetached) {
        final RequestHandlerEntity requestHandlerEntity = new RequestHandlerEntity();
        if (pcIsDetached) {
            requestHandlerEntity.pcClearFields();
        }
        requestHandlerEntity.pcStateManager = pcStateManager;
        // Runs after the manager is set, so the id is filled in even when the fields were cleared
        // for a detached instance.
        requestHandlerEntity.pcCopyKeyFieldsFromObjectId(o);
        return requestHandlerEntity;
    }

    /**
     * Same as the overload above, but leaves id unset because no object id is supplied.
     */
    public PersistenceCapable pcNewInstance(final StateManager pcStateManager, final boolean pcIsDetached) {
        final RequestHandlerEntity requestHandlerEntity = new RequestHandlerEntity();
        if (pcIsDetached) {
            requestHandlerEntity.pcClearFields();
        }
        requestHandlerEntity.pcStateManager = pcStateManager;
        return requestHandlerEntity;
    }

    /**
     * Matches the five entries in pcFieldNames and the five cases in each field switch.
     */
    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    /**
     * Pulls a new value for field n from the manager and stores it. For example, n = 2 gives n2 =
     * 2 - 0 = 2, so ownerId receives replaceStringField(this, 2). Negative or out-of-range indexes
     * throw IllegalArgumentException, and a null manager gives a NullPointerException.
     */
    public void pcReplaceField(final int n) {
        final int n2 = n - RequestHandlerEntity.pcInheritedFieldCount;
        if (n2 < 0) {
            throw new IllegalArgumentException();
        }
        switch (n2) {
            case 0: {
                this.id = this.pcStateManager.replaceStringField(this, n);
                return;
            }
            case 1: {
                this.isEnabled = this.pcStateManager.replaceBooleanField(this, n);
                return;
            }
            case 2: {
                this.ownerId = this.pcStateManager.replaceStringField(this, n);
                return;
            }
            case 3: {
                this.ownerType = this.pcStateManager.replaceStringField(this, n);
                return;
            }
            case 4: {
                this.systemActionId = this.pcStateManager.replaceStringField(this, n);
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Applies pcReplaceField to each index in order; the first bad index throws, leaving earlier
     * fields already replaced.
     */
    public void pcReplaceFields(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            this.pcReplaceField(array[i]);
        }
    }

    /**
     * Inverse of pcReplaceField: hands the current value of field n to the manager using the typed
     * provided call, with the same index check.
     */
    public void pcProvideField(final int n) {
        final int n2 = n - RequestHandlerEntity.pcInheritedFieldCount;
        if (n2 < 0) {
            throw new IllegalArgumentException();
        }
        switch (n2) {
            case 0: {
                this.pcStateManager.providedStringField(this, n, this.id);
                return;
            }
            case 1: {
                this.pcStateManager.providedBooleanField(this, n, this.isEnabled);
                return;
            }
            case 2: {
                this.pcStateManager.providedStringField(this, n, this.ownerId);
                return;
            }
            case 3: {
                this.pcStateManager.providedStringField(this, n, this.ownerType);
                return;
            }
            case 4: {
                this.pcStateManager.providedStringField(this, n, this.systemActionId);
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Provides each listed field in array order, stopping at the first invalid index.
     */
    public void pcProvideFields(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            this.pcProvideField(array[i]);
        }
    }

    /**
     * Copies one field by index straight from another instance's field, without notifying any
     * state manager.
     */
    protected void pcCopyField(final RequestHandlerEntity requestHandlerEntity, final int n) {
        final int n2 = n - RequestHandlerEntity.pcInheritedFieldCount;
        if (n2 < 0) {
            throw new IllegalArgumentException();
        }
        switch (n2) {
            case 0: {
                this.id = requestHandlerEntity.id;
                return;
            }
            case 1: {
                this.isEnabled = requestHandlerEntity.isEnabled;
                return;
            }
            case 2: {
                this.ownerId = requestHandlerEntity.ownerId;
                return;
            }
            case 3: {
                this.ownerType = requestHandlerEntity.ownerType;
                return;
            }
            case 4: {
                this.systemActionId = requestHandlerEntity.systemActionId;
                return;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Both instances must share the same non-null manager; a mismatch throws
     * IllegalArgumentException before the null check, and a shared null throws
     * IllegalStateException.
     */
    public void pcCopyFields(final Object o, final int[] array) {
        final RequestHandlerEntity requestHandlerEntity = (RequestHandlerEntity)o;
        if (requestHandlerEntity.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < array.length; ++i) {
            this.pcCopyField(requestHandlerEntity, array[i]);
        }
    }

    /**
     * Each pc query below answers from the attached manager, or returns null or false when none is
     * attached.
     */
    public Object pcGetGenericContext() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    /**
     * The manager reference is captured first; dirtyCheck is run against it so that changes can be
     * detected before isDirty is read.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        final StateManager pcStateManager = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(this.pcStateManager);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    public void pcDirty(final String s) {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(s);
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

    /**
     * When a manager is already attached, it decides the replacement through replaceStateManager
     * and its return value becomes the new reference; otherwise the argument is stored as is.
     */
    public void pcReplaceStateManager(final StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }

    /**
     * Both overloads that copy key fields into an object id throw InternalException; ids are
     * produced by pcNewObjectIdInstance.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fieldSupplier, final Object o) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(final Object o) {
        throw new InternalException();
    }

    /**
     * Reads the id string from a StringId and stores it at field index 0 through the consumer; a
     * non-StringId argument throws ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fieldConsumer, final Object o) {
        final StringId stringId = (StringId)o;
        fieldConsumer.storeStringField(0 + RequestHandlerEntity.pcInheritedFieldCount, stringId.getId());
    }

    /**
     * Sets id directly from the StringId, bypassing any manager; pcNewInstance relies on this.
     */
    public void pcCopyKeyFieldsFromObjectId(final Object o) {
        this.id = ((StringId)o).getId();
    }

    /**
     * Wraps the given string, which must be a String, in a StringId tagged with this entity's
     * class.
     */
    public Object pcNewObjectIdInstance(final Object o) {
        return new StringId((RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity == null) ? (RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity = class$("com.ibm.cfs.persistence.jpa.resources.RequestHandlerEntity")) : RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity, (String)o);
    }

    /**
     * Uses the raw id field, not pcGetid, so building the id does not report a field access to the
     * manager.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId((RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity == null) ? (RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity = class$("com.ibm.cfs.persistence.jpa.resources.RequestHandlerEntity")) : RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity, this.id);
    }

    /**
     * The field is returned in both branches; the only difference is that a managed instance first
     * reports the access to the manager.
     */
    private static final String pcGetid(final RequestHandlerEntity requestHandlerEntity) {
        if (requestHandlerEntity.pcStateManager == null) {
            return requestHandlerEntity.id;
        }
        // Index 0 + pcInheritedFieldCount must match id's position in pcFieldNames.
        requestHandlerEntity.pcStateManager.accessingField(0 + RequestHandlerEntity.pcInheritedFieldCount);
        return requestHandlerEntity.id;
    }

    /**
     * Unmanaged instances assign directly; managed ones pass the old and new values to the manager
     * and do not assign here.
     */
    private static final void pcSetid(final RequestHandlerEntity requestHandlerEntity, final String id) {
        if (requestHandlerEntity.pcStateManager == null) {
            requestHandlerEntity.id = id;
            return;
        }
        requestHandlerEntity.pcStateManager.settingStringField(requestHandlerEntity, 0 + RequestHandlerEntity.pcInheritedFieldCount, requestHandlerEntity.id, id, 0);
    }

    /**
     * The same access pattern as pcGetid, applied to field index 1.
     */
    private static final boolean pcGetisEnabled(final RequestHandlerEntity requestHandlerEntity) {
        if (requestHandlerEntity.pcStateManager == null) {
            return requestHandlerEntity.isEnabled;
        }
        requestHandlerEntity.pcStateManager.accessingField(1 + RequestHandlerEntity.pcInheritedFieldCount);
        return requestHandlerEntity.isEnabled;
    }

    /**
     * The same pattern as pcSetid, using the boolean setting call for index 1.
     */
    private static final void pcSetisEnabled(final RequestHandlerEntity requestHandlerEntity, final boolean isEnabled) {
        if (requestHandlerEntity.pcStateManager == null) {
            requestHandlerEntity.isEnabled = isEnabled;
            return;
        }
        requestHandlerEntity.pcStateManager.settingBooleanField(requestHandlerEntity, 1 + RequestHandlerEntity.pcInheritedFieldCount, requestHandlerEntity.isEnabled, isEnabled, 0);
    }

    /**
     * The helpers for ownerId, ownerType and systemActionId follow the same shape, using indexes
     * 2, 3 and 4.
     */
    private static final String pcGetownerId(final RequestHandlerEntity requestHandlerEntity) {
        if (requestHandlerEntity.pcStateManager == null) {
            return requestHandlerEntity.ownerId;
        }
        requestHandlerEntity.pcStateManager.accessingField(2 + RequestHandlerEntity.pcInheritedFieldCount);
        return requestHandlerEntity.ownerId;
    }

    private static final void pcSetownerId(final RequestHandlerEntity requestHandlerEntity, final String ownerId) {
        if (requestHandlerEntity.pcStateManager == null) {
            requestHandlerEntity.ownerId = ownerId;
            return;
        }
        requestHandlerEntity.pcStateManager.settingStringField(requestHandlerEntity, 2 + RequestHandlerEntity.pcInheritedFieldCount, requestHandlerEntity.ownerId, ownerId, 0);
    }

    private static final String pcGetownerType(final RequestHandlerEntity requestHandlerEntity) {
        if (requestHandlerEntity.pcStateManager == null) {
            return requestHandlerEntity.ownerType;
        }
        requestHandlerEntity.pcStateManager.accessingField(3 + RequestHandlerEntity.pcInheritedFieldCount);
        return requestHandlerEntity.ownerType;
    }

    private static final void pcSetownerType(final RequestHandlerEntity requestHandlerEntity, final String ownerType) {
        if (requestHandlerEntity.pcStateManager == null) {
            requestHandlerEntity.ownerType = ownerType;
            return;
        }
        requestHandlerEntity.pcStateManager.settingStringField(requestHandlerEntity, 3 + RequestHandlerEntity.pcInheritedFieldCount, requestHandlerEntity.ownerType, ownerType, 0);
    }

    private static final String pcGetsystemActionId(final RequestHandlerEntity requestHandlerEntity) {
        if (requestHandlerEntity.pcStateManager == null) {
            return requestHandlerEntity.systemActionId;
        }
        requestHandlerEntity.pcStateManager.accessingField(4 + RequestHandlerEntity.pcInheritedFieldCount);
        return requestHandlerEntity.systemActionId;
    }

    private static final void pcSetsystemActionId(final RequestHandlerEntity requestHandlerEntity, final String systemActionId) {
        if (requestHandlerEntity.pcStateManager == null) {
            requestHandlerEntity.systemActionId = systemActionId;
            return;
        }
        requestHandlerEntity.pcStateManager.settingStringField(requestHandlerEntity, 4 + RequestHandlerEntity.pcInheritedFieldCount, requestHandlerEntity.systemActionId, systemActionId, 0);
    }

    /**
     * A managed instance asks its manager. An unmanaged one is reported detached if it has a
     * detached state other than DESERIALIZED, or a non-empty id.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } else {
            // Calls pcGetDetachedState twice; both calls read the same transient field.
            if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
                return Boolean.TRUE;
            }
            // A non-null, non-empty id counts as detached. For example, id "" falls through to the
            // next check, while any non-empty id returns TRUE.
            if (this.id != null && !"".equals(this.id)) {
                return Boolean.TRUE;
            }
            // pcisDetachedStateDefinitive returns false, so an unmanaged instance with no detached
            // state and no id gets null rather than FALSE.
            if (!this.pcisDetachedStateDefinitive()) {
                return null;
            }
            return Boolean.FALSE;
        }
    }

    /**
     * Fixed at false, which makes pcIsDetached return null instead of FALSE in the undetermined
     * case.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Plain accessors for pcDetachedState; no manager is consulted.
     */
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(final Object pcDetachedState) {
        this.pcDetachedState = pcDetachedState;
    }

    /**
     * Lazily filled class caches used by class$ lookups; the entity class cache is set during
     * static initialization.
     */
    static Class class$java$lang$String;
    static Class class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity;

    static {
        // On class load, caches this class and registers its field names, types, flags, superclass
        // (null here), the alias "RequestHandlerEntity" and a prototype instance with PCRegistry.
        PCRegistry.register(RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity = ((RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity == null) ? (RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity = class$("com.ibm.cfs.persistence.jpa.resources.RequestHandlerEntity")) : RequestHandlerEntity.class$com$ibm$cfs$persistence$jpa$resources$RequestHandlerEntity), RequestHandlerEntity.pcFieldNames, RequestHandlerEntity.pcFieldTypes, RequestHandlerEntity.pcFieldFlags, RequestHandlerEntity.pcPCSuperclass, "RequestHandlerEntity", new RequestHandlerEntity());
    }
}
