/*
 * Maps an approval request to a JPA entity and implements OpenJPA's PersistenceCapable contract
 * directly. Every public getter and setter goes through a static pcGet/pcSet helper. With no state
 * manager attached, a helper reads or writes the field directly; once OpenJPA attaches a
 * StateManager, the helper reports each read and hands each change to it. The state manager loads
 * and flushes the entity by field index through pcReplaceField and pcProvideField, where each
 * index is a position in pcFieldNames. The static block registers the class and its field metadata
 * with PCRegistry when the class is initialized, and the object id is an IntId wrapping the
 * Integer id field.
 */
package com.ibm.cfs.migration.persistence.jpa.resources.requests;

import com.ibm.cfs.persistence.jpa.resources.requests.CommentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.IntId;

/**
 * An approval request: the action asked for (stored as triggerId), its context, parameters,
 * comments, state and resolver.
 */
@Entity
public class DefaultRequestEntity implements PersistenceCapable {

    /**
     * The key comes from a table-based generator, so a new entity normally leaves it null and it
     * is filled in when persisted; pcCopyKeyFieldsFromObjectId also sets it from an IntId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private Integer id;

    /**
     * The column is sized to 1024 characters, so the database may reject or truncate longer
     * descriptions depending on its settings.
     */
    @Basic
    @Column(length = 1024)
    private String description;

    @Basic
    private String triggerId;

    @Basic
    private Date requestedDate;

    @Basic
    private Date resolutionDate;

    @Basic
    private String state;

    /**
     * Only refresh and merge cascade to the user, so persisting or removing a request never
     * persists or removes its resolver.
     */
    @ManyToOne(cascade = { CascadeType.REFRESH, CascadeType.MERGE })
    private UserEntity resolver;

    /**
     * All operations cascade, so persisting, merging or removing the request does the same to its
     * context.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private CFSContextEntity requestContext;

    /**
     * Starts as an empty list so callers can add without a null check, but pcClearFields sets it
     * back to null when an instance is created with clear set to true.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<CommentEntity> comments = new ArrayList<CommentEntity>();

    @OneToMany(cascade = CascadeType.ALL)
    private List<RequestParameterEntity> parameters = new ArrayList<RequestParameterEntity>();

    public Integer getId() {
        return pcGetid(this);
    }

    public void setId(Integer id) {
        pcSetid(this, id);
    }

    public String getDescription() {
        return pcGetdescription(this);
    }

    public void setDescription(String description) {
        pcSetdescription(this, description);
    }

    /**
     * The public name differs from the stored field: this reads triggerId, index 9 in
     * pcFieldNames.
     */
    public String getRequestedActionId() {
        return pcGettriggerId(this);
    }

    public void setRequestedActionId(String requestedActionId) {
        pcSettriggerId(this, requestedActionId);
    }

    public Date getRequestedDate() {
        return pcGetrequestedDate(this);
    }

    public void setRequestedDate(Date requestedDate) {
        pcSetrequestedDate(this, requestedDate);
    }

    public Date getResolutionDate() {
        return pcGetresolutionDate(this);
    }

    public void setResolutionDate(Date resolutionDate) {
        pcSetresolutionDate(this, resolutionDate);
    }

    public String getState() {
        return pcGetstate(this);
    }

    public void setState(String state) {
        pcSetstate(this, state);
    }

    public UserEntity getResolver() {
        return pcGetresolver(this);
    }

    public void setResolver(UserEntity resolver) {
        pcSetresolver(this, resolver);
    }

    public CFSContextEntity getRequestContext() {
        return pcGetrequestContext(this);
    }

    public void setRequestContext(CFSContextEntity requestContext) {
        pcSetrequestContext(this, requestContext);
    }

    public List<CommentEntity> getComments() {
        return pcGetcomments(this);
    }

    public void setComments(List<CommentEntity> comments) {
        pcSetcomments(this, comments);
    }

    public List<RequestParameterEntity> getRequestParameters() {
        return pcGetparameters(this);
    }

    public void setRequestParameters(List<RequestParameterEntity> requestParameters) {
        pcSetparameters(this, requestParameters);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * These three arrays are parallel and must stay sorted by name: entry n of pcFieldNames,
     * pcFieldTypes and pcFieldFlags all describe field index n. The same n is used by every switch
     * and every pcGet/pcSet helper below. Adding a field means updating all three arrays, the
     * count in pcGetManagedFieldCount and every switch.
     */
    private static String[] pcFieldNames = { "comments", "description", "id", "parameters", "requestContext", "requestedDate", "resolutionDate", "resolver", "state", "triggerId" };
    private static Class[] pcFieldTypes = { List.class, String.class, Integer.class, List.class, CFSContextEntity.class, Date.class, Date.class, UserEntity.class, String.class, String.class };
    private static byte[] pcFieldFlags = { 5, 26, 26, 5, 10, 26, 26, 10, 26, 26 };
    private static Class pcPCSuperclass = null;
    /**
     * Null while the entity is unmanaged; every pcGet/pcSet helper and status method branches on
     * it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Holds what OpenJPA stores on detach. pcIsDetached compares it with
     * PersistenceCapable.DESERIALIZED to tell a detached copy from one that was only deserialized.
     */
    private transient Object pcDetachedState;

    static {
        // Static initializers run in source order, so the metadata arrays above are already filled
        // when this runs. Moving this block above them would register null arrays. The instance
        // passed in is a plain new object with no state manager.
        PCRegistry.register(DefaultRequestEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DefaultRequestEntity", new DefaultRequestEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Nulls every field, including the two lists the field initializers created, so a state
     * manager can fill the instance from the database without leftover defaults.
     */
    protected void pcClearFields() {
        this.comments = null;
        this.description = null;
        this.id = null;
        this.parameters = null;
        this.requestContext = null;
        this.requestedDate = null;
        this.resolutionDate = null;
        this.resolver = null;
        this.state = null;
        this.triggerId = null;
    }

    /**
     * Clearing happens before the key is copied. The reverse order would null the id just taken
     * from oid. The oid is cast to IntId in pcCopyKeyFieldsFromObjectId, so any other id type
     * fails with a ClassCastException.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        DefaultRequestEntity result = new DefaultRequestEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the three-argument version but leaves id untouched, so with clear set to true the id
     * stays null.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        DefaultRequestEntity result = new DefaultRequestEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Equals the length of pcFieldNames, 10; the switches below accept relative indexes 0 through
     * 9 only.
     */
    protected static int pcGetManagedFieldCount() {
        return 10;
    }

    /**
     * The state manager supplies the new value for one field by index. For example, index 8 minus
     * pcInheritedFieldCount 0 gives relative 8, which stores the result of replaceStringField into
     * state. String fields use the string-typed call and every other field the object call,
     * matching pcFieldTypes.
     */
    public void pcReplaceField(int index) {
        // With no persistent superclass, pcInheritedFieldCount is 0, so relative equals index and
        // negative indexes are rejected here.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.comments = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.description = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.id = (Integer) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 3:
            this.parameters = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 4:
            this.requestContext = (CFSContextEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 5:
            this.requestedDate = (Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 6:
            this.resolutionDate = (Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 7:
            this.resolver = (UserEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 8:
            this.state = this.pcStateManager.replaceStringField(this, index);
            return;
        case 9:
            this.triggerId = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Applies pcReplaceField in array order; an invalid index throws partway through, leaving
     * earlier fields already replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * The reverse of pcReplaceField: it pushes the current value of one field to the state
     * manager, using the same index-to-field mapping.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.comments);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.description);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.id);
            return;
        case 3:
            this.pcStateManager.providedObjectField(this, index, this.parameters);
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index, this.requestContext);
            return;
        case 5:
            this.pcStateManager.providedObjectField(this, index, this.requestedDate);
            return;
        case 6:
            this.pcStateManager.providedObjectField(this, index, this.resolutionDate);
            return;
        case 7:
            this.pcStateManager.providedObjectField(this, index, this.resolver);
            return;
        case 8:
            this.pcStateManager.providedStringField(this, index, this.state);
            return;
        case 9:
            this.pcStateManager.providedStringField(this, index, this.triggerId);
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
     * Copies references, not contents, so after copying index 0 or 3 both entities share the same
     * comments or parameters list.
     */
    protected void pcCopyField(DefaultRequestEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.comments = source.comments;
            return;
        case 1:
            this.description = source.description;
            return;
        case 2:
            this.id = source.id;
            return;
        case 3:
            this.parameters = source.parameters;
            return;
        case 4:
            this.requestContext = source.requestContext;
            return;
        case 5:
            this.requestedDate = source.requestedDate;
            return;
        case 6:
            this.resolutionDate = source.resolutionDate;
            return;
        case 7:
            this.resolver = source.resolver;
            return;
        case 8:
            this.state = source.state;
            return;
        case 9:
            this.triggerId = source.triggerId;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The order of checks matters: a source with a different state manager fails with
     * IllegalArgumentException first, and only when both share one does a null manager raise
     * IllegalStateException. Copying between two unmanaged instances therefore always fails.
     */
    public void pcCopyFields(Object other, int[] indices) {
        DefaultRequestEntity source = (DefaultRequestEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * This method and the status methods below all fall back to a fixed answer (null or false)
     * when no state manager is attached, and otherwise delegate to it.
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

    /**
     * Runs RedefinitionHelper's dirty check on the state manager before asking isDirty.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    /**
     * Ignored on an unmanaged instance, so marking a field dirty before the entity is attached has
     * no lasting effect.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * An existing manager decides what the replacement is by its own replaceStateManager, so the
     * result may differ from sm. Only a first attach stores sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Returns one of three answers. A state manager gives TRUE or FALSE. Without one, a stored
     * detached state other than the DESERIALIZED marker means TRUE. Otherwise the result is null,
     * meaning unknown, so callers must handle null and not just unbox.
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

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Index pcInheritedFieldCount + 2 is id in pcFieldNames, so the consumer receives the Integer
     * wrapped by the IntId.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeObjectField(pcInheritedFieldCount + 2, ((IntId) oid).getIdObject());
    }

    /**
     * Assigns id directly without notifying any state manager; pcNewInstance calls it before the
     * instance is used.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = (Integer) ((IntId) oid).getIdObject();
    }

    /**
     * Builds the id from its string form, so the key must be a String.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new IntId(DefaultRequestEntity.class, (String) key);
    }

    /**
     * Reads id directly without accessingField, so an unloaded id on a managed instance is used as
     * it stands.
     */
    public Object pcNewObjectIdInstance() {
        return new IntId(DefaultRequestEntity.class, this.id);
    }

    /**
     * Each getter helper follows the same pattern. Unmanaged, it returns the field. Managed, it
     * first calls accessingField with the field's index, 0 here for comments, so the manager can
     * load or record the read before the field is returned.
     */
    private static final List pcGetcomments(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.comments;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.comments;
    }

    /**
     * Each setter helper follows the same pattern. Unmanaged, it assigns directly. Managed, it
     * does not write the field itself but hands the index, the current value and the new value to
     * the state manager.
     */
    private static final void pcSetcomments(DefaultRequestEntity instance, List value) {
        if (instance.pcStateManager == null) {
            instance.comments = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.comments, value, 0);
    }

    private static final String pcGetdescription(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.description;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.description;
    }

    private static final void pcSetdescription(DefaultRequestEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.description = value;
            return;
        }
        // Strings use settingStringField and all other types settingObjectField; the choice must
        // match the type at this index in pcFieldTypes.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.description, value, 0);
    }

    /**
     * Index 2 here must agree with the position of "id" in pcFieldNames and with case 2 in the
     * switches above.
     */
    private static final Integer pcGetid(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.id;
    }

    private static final void pcSetid(DefaultRequestEntity instance, Integer value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 2, instance.id, value, 0);
    }

    private static final List pcGetparameters(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.parameters;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.parameters;
    }

    private static final void pcSetparameters(DefaultRequestEntity instance, List value) {
        if (instance.pcStateManager == null) {
            instance.parameters = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 3, instance.parameters, value, 0);
    }

    private static final CFSContextEntity pcGetrequestContext(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.requestContext;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.requestContext;
    }

    private static final void pcSetrequestContext(DefaultRequestEntity instance, CFSContextEntity value) {
        if (instance.pcStateManager == null) {
            instance.requestContext = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 4, instance.requestContext, value, 0);
    }

    private static final Date pcGetrequestedDate(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.requestedDate;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.requestedDate;
    }

    private static final void pcSetrequestedDate(DefaultRequestEntity instance, Date value) {
        if (instance.pcStateManager == null) {
            instance.requestedDate = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 5, instance.requestedDate, value, 0);
    }

    private static final Date pcGetresolutionDate(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.resolutionDate;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return instance.resolutionDate;
    }

    private static final void pcSetresolutionDate(DefaultRequestEntity instance, Date value) {
        if (instance.pcStateManager == null) {
            instance.resolutionDate = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 6, instance.resolutionDate, value, 0);
    }

    private static final UserEntity pcGetresolver(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.resolver;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return instance.resolver;
    }

    private static final void pcSetresolver(DefaultRequestEntity instance, UserEntity value) {
        if (instance.pcStateManager == null) {
            instance.resolver = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 7, instance.resolver, value, 0);
    }

    private static final String pcGetstate(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.state;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return instance.state;
    }

    private static final void pcSetstate(DefaultRequestEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.state = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 8, instance.state, value, 0);
    }

    /**
     * Index 9, the last entry in pcFieldNames; a field added with a later name would shift nothing
     * here, but one sorting before triggerId would renumber it.
     */
    private static final String pcGettriggerId(DefaultRequestEntity instance) {
        if (instance.pcStateManager == null)
            return instance.triggerId;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return instance.triggerId;
    }

    /**
     * This backs setRequestedActionId, so the value a caller passes as the requested action ends
     * up stored in triggerId.
     */
    private static final void pcSettriggerId(DefaultRequestEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.triggerId = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 9, instance.triggerId, value, 0);
    }
}
