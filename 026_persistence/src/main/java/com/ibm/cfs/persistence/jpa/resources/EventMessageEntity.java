/*
 * Persists an event message (key, originator, severity, timestamp, a list of interested-party ids
 * and an ordered list of participant entities) as an OpenJPA persistence-capable entity. Public
 * getters and setters read and write fields only through static pcGet/pcSet accessors, which
 * report each access by field index to an attached StateManager so the runtime can load lazy
 * fields and record changes. The state manager in turn reads and writes the raw fields through
 * pcProvideField and pcReplaceField, using the index order of pcFieldNames. Setting the message
 * key also stamps the current time, and a "*" interested party stands for everybody and absorbs
 * later ids.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.persistence.jpa.internal.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;

import org.apache.openjpa.persistence.jdbc.Index;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * The persisted version of an arbitrary system event represented as a message
 * from a specific originator.  The event message contains a list of participants
 * involved in the event and the identifiers of the parties interested in it.
 */
@Entity
public class EventMessageEntity implements Comparable<EventMessageEntity>, Identifiable, PersistenceCapable {

    /**
     * Table-generated string key; the OpenJPA object id wraps it in a StringId tagged with this
     * class (see pcNewObjectIdInstance).
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;

    /** The timestamp of the event, refreshed whenever the message key is set */
    @Basic
    @Index
    private Long timestamp;

    /** A message key that constitutes the type of event */
    @Basic
    @Index
    private String messageKey;

    /** The identifier of the module posting the event */
    @Basic
    @Index
    private String originator;

    /** The severity of the event */
    @Basic
    @Index
    private String severity;

    /** The identifiers of the parties interested in this event */
    @ElementCollection
    @Column(length = 512)
    private List<String> interestedPartiesIds = new ArrayList<String>();

    /**
     * Ordered many-to-many link whose persist, merge, remove and refresh operations cascade to the
     * participants; it is loaded lazily, so reads must go through pcGeteventParticipants.
     */
    @OrderColumn
    @ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<EventParticipantEntity> eventParticipants = new ArrayList<EventParticipantEntity>();

    /**
     * Wildcard party id: once stored, addInterestedParty treats every other id as already covered.
     */
    public static final String EVERYBODY = "*";

    /**
     * Appends to the live list returned by getEventParticipants, so the state manager sees a field
     * access (and can load the lazy list) before it is mutated.
     */
    public void addEventResources(Collection<EventParticipantEntity> eventParticipants) {
        getEventParticipants().addAll(eventParticipants);
    }

    public void addEventResource(EventParticipantEntity participant) {
        getEventParticipants().add(participant);
    }

    /**
     * Returns the managed list itself, not a copy; callers that add to it change the entity.
     */
    public List<EventParticipantEntity> getEventParticipants() {
        return pcGeteventParticipants(this);
    }

    /**
     * A null varargs array is ignored; each id goes through addInterestedParty, so wildcard and
     * duplicate rules apply in order.
     */
    public void addAllInterestedParties(String...ids) {

        if (ids != null) {
            for (String id : ids) {
                addInterestedParty(id);
            }

        }

    }

    /**
     * Unlike the varargs overload this does not guard against a null collection, whose iteration
     * throws NullPointerException.
     */
    @SuppressWarnings("null")
    public void addAllInterestedParties(Collection<String> ids) {
        for (String id : ids) {
            addInterestedParty(id);
        }
    }

    /**
     * Returns whether the list changed or the id is covered. Example: with ["a"], adding "a"
     * returns false; adding "*" gives ["*"]; then adding "b" returns true and the list stays
     * ["*"].
     */
    public boolean addInterestedParty(String id) {
        // The wildcard replaces everything, so any earlier ids are dropped; adding "*" again just
        // clears and re-adds it.
        if (EVERYBODY.equals(id)) {
            pcGetinterestedPartiesIds(this).clear();
            return pcGetinterestedPartiesIds(this).add(id);
        }
        
        // With the wildcard present every party is already interested, so the id is not stored but
        // true is still returned.
        if (isInterestedParty(EVERYBODY)) {
            return true;
        }

        if (isInterestedParty(id) == true) {
            return false;
        }

        return pcGetinterestedPartiesIds(this).add(id);
    }

    /**
     * Linear search by equals; a list cleared to null by pcClearFields counts as holding no
     * parties.
     */
    public boolean isInterestedParty(String id) {
        if (pcGetinterestedPartiesIds(this) == null) {
            return false;
        }

        if (pcGetinterestedPartiesIds(this).indexOf(id) != -1) {
            return true;
        } else {
            return false;
        }
    }

    public String getMessageKey() {
        return pcGetmessageKey(this);
    }

    /**
     * Order matters: the timestamp is refreshed after the key, so a caller wanting an explicit
     * timestamp must call setTimestamp after this method.
     */
    public void setMessageKey(String messageKey) {
        pcSetmessageKey(this, messageKey);
        pcSettimestamp(this, now());
    }

    public Long getTimestamp() {
        return pcGettimestamp(this);
    }

    public void setTimestamp(Long timestamp) {
        pcSettimestamp(this, timestamp);
    }

    /**
     * Returns the live managed list, so changes made by callers bypass the wildcard and duplicate
     * rules of addInterestedParty.
     */
    public List<String> getInterestedParties() {
        return pcGetinterestedPartiesIds(this);
    }

    public String getOriginator() {
        return pcGetoriginator(this);
    }

    public void setOriginator(String originator) {
        pcSetoriginator(this, originator);
    }

    /**
     * Orders events by timestamp alone, ascending. Both timestamps must be non-null: a null on
     * this side throws from the call on it, and a null argument timestamp throws when
     * Long.compareTo unboxes it.
     */
    @Override
    public int compareTo(EventMessageEntity event) {
        if (event == null) {
            // The null-argument message is looked up from the persistence module's message bundle.
            throw new NullPointerException(Messages.getInstance().getString("illegal.argument.null.compare.object"));
        }

        return pcGettimestamp(this).compareTo(event.getTimestamp());
    }

    /**
     * Iterating the participants may trigger the lazy load when the entity is managed.
     */
    @Override
    public String toString() {
        String str = "EventMessageEntity: " + getMessageKey() + "\n";

        str += "Timestamp: " + getTimestamp() + "\n";

        str += "Resources: ";

        for (Resource resource : getEventParticipants()) {
            str += resource.toString();
        }

        return str;
    }

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    /**
     * Milliseconds since the epoch, the unit stored in timestamp.
     */
    private Long now () {
        return (new Date()).getTime();
    }

    /**
     * The message key doubles as the Identifiable name.
     */
    @Override
    public String getName()
    {
        return getMessageKey();
    }

    public void setSeverity(String severity)
    {
        pcSetseverity(this, severity);        
    }

    public String getSeverity()
    {
        return pcGetseverity(this);
    }

    /**
     * Hash derives only from the id parsed as an int: id "42" gives 31 * 17 + 42 = 569, a null id
     * gives 31 * 17 + 1 = 528. A non-numeric id makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    public int hashCode() {
        // does not redefine equals
        final int prime = 31;
        int result = 17;
        result = prime * result + ((getId() == null) ? 1 : Integer.valueOf(getId()));
        return result;
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name is its field index (offset by pcInheritedFieldCount, which is zero
     * here); the types and flags arrays, every switch below and every pcGet/pcSet accessor must
     * keep the same order.
     */
    private static String[] pcFieldNames = { "eventParticipants", "id", "interestedPartiesIds", "messageKey", "originator", "severity", "timestamp" };
    private static Class[] pcFieldTypes = { List.class, String.class, List.class, String.class, String.class, String.class, Long.class };
    private static byte[] pcFieldFlags = { 5, 26, 5, 26, 26, 26, 26 };
    private static Class pcPCSuperclass = null;
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Registers the field metadata with OpenJPA when the class loads, together with a
        // prototype instance that pcNewInstance is called on.
        PCRegistry.register(EventMessageEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "EventMessageEntity", new EventMessageEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Nulls every field, including the two lists the field initializers created, so a new instance
     * starts with no loaded state.
     */
    protected void pcClearFields() {
        this.eventParticipants = null;
        this.id = null;
        this.interestedPartiesIds = null;
        this.messageKey = null;
        this.originator = null;
        this.severity = null;
        this.timestamp = null;
    }

    /**
     * Builds a fresh instance bound to the given state manager and copies the primary key out of
     * the object id, which must be a StringId.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        EventMessageEntity result = new EventMessageEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        EventMessageEntity result = new EventMessageEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 7;
    }

    /**
     * Called back by the state manager to push a value into the raw field at the given absolute
     * index; indexes below the inherited count or past six are rejected.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.eventParticipants = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.interestedPartiesIds = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 3:
            this.messageKey = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.originator = this.pcStateManager.replaceStringField(this, index);
            return;
        case 5:
            this.severity = this.pcStateManager.replaceStringField(this, index);
            return;
        case 6:
            this.timestamp = (Long) this.pcStateManager.replaceObjectField(this, index);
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
     * Reverse of pcReplaceField: hands the current raw value of the indexed field to the state
     * manager without triggering any access callback.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.eventParticipants);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.interestedPartiesIds);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.messageKey);
            return;
        case 4:
            this.pcStateManager.providedStringField(this, index, this.originator);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.severity);
            return;
        case 6:
            this.pcStateManager.providedObjectField(this, index, this.timestamp);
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
     * Plain field assignment, so list fields end up shared by reference between source and target.
     */
    protected void pcCopyField(EventMessageEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.eventParticipants = source.eventParticipants;
            return;
        case 1:
            this.id = source.id;
            return;
        case 2:
            this.interestedPartiesIds = source.interestedPartiesIds;
            return;
        case 3:
            this.messageKey = source.messageKey;
            return;
        case 4:
            this.originator = source.originator;
            return;
        case 5:
            this.severity = source.severity;
            return;
        case 6:
            this.timestamp = source.timestamp;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Copying is allowed only between instances managed by the same non-null state manager; the
     * identity check runs before the null check.
     */
    public void pcCopyFields(Object other, int[] indices) {
        EventMessageEntity source = (EventMessageEntity) other;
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
     * Runs RedefinitionHelper's dirty check against the state manager before reading its dirty
     * flag; unmanaged instances are never dirty.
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
     * Three-valued: a state manager decides when attached; otherwise any stored detached state
     * other than the DESERIALIZED marker means detached, and null is returned when neither
     * decides.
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
     * Both overloads always throw InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Feeds the id from a StringId object id to the consumer at absolute field index 1, the id
     * slot.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 1, ((StringId) oid).getId());
    }

    /**
     * Writes the raw field directly; a non-StringId object id throws ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(EventMessageEntity.class, (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(EventMessageEntity.class, this.id);
    }

    /**
     * Each getter follows this pattern: when unmanaged it reads the field directly, otherwise it
     * first reports the access by index so the state manager can load the value.
     */
    private static final List<EventParticipantEntity> pcGeteventParticipants(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.eventParticipants;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.eventParticipants;
    }

    private static final void pcSeteventParticipants(EventMessageEntity instance, List<EventParticipantEntity> value) {
        if (instance.pcStateManager == null) {
            instance.eventParticipants = value;
            return;
        }
        // When managed, the state manager receives the old and new values instead of the field
        // being assigned here, so the change can be recorded.
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.eventParticipants, value, 0);
    }

    private static final String pcGetid(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.id;
    }

    /**
     * Managed writes of the key are handed to the state manager with the current and proposed id.
     */
    private static final void pcSetid(EventMessageEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.id, value, 0);
    }

    private static final List<String> pcGetinterestedPartiesIds(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.interestedPartiesIds;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.interestedPartiesIds;
    }

    private static final void pcSetinterestedPartiesIds(EventMessageEntity instance, List<String> value) {
        if (instance.pcStateManager == null) {
            instance.interestedPartiesIds = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 2, instance.interestedPartiesIds, value, 0);
    }

    /**
     * Field index 3 matches the position of "messageKey" in pcFieldNames.
     */
    private static final String pcGetmessageKey(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.messageKey;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.messageKey;
    }

    private static final void pcSetmessageKey(EventMessageEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.messageKey = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 3, instance.messageKey, value, 0);
    }

    private static final String pcGetoriginator(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.originator;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.originator;
    }

    /**
     * Same managed-write pattern as the other setters, at field index 4.
     */
    private static final void pcSetoriginator(EventMessageEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.originator = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 4, instance.originator, value, 0);
    }

    private static final String pcGetseverity(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.severity;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.severity;
    }

    /**
     * Same managed-write pattern as the other setters, at field index 5.
     */
    private static final void pcSetseverity(EventMessageEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.severity = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 5, instance.severity, value, 0);
    }

    private static final Long pcGettimestamp(EventMessageEntity instance) {
        if (instance.pcStateManager == null)
            return instance.timestamp;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return instance.timestamp;
    }

    /**
     * Used by both setTimestamp and setMessageKey; index 6 matches "timestamp" in pcFieldNames.
     */
    private static final void pcSettimestamp(EventMessageEntity instance, Long value) {
        if (instance.pcStateManager == null) {
            instance.timestamp = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 6, instance.timestamp, value, 0);
    }
}
