/*
 * Maps a named group, with its description, owner, member strings and deployment ids, to a JPA
 * entity whose gname column is unique, and implements OpenJPA's PersistenceCapable contract by
 * hand. Every public getter and setter goes through a static pc accessor pair. While no
 * StateManager is attached, the pair reads or writes the field directly; otherwise it reports the
 * access to the manager by field index, which drives loading and change tracking. Equality and
 * hashing rest on the id once it is set and fall back to the name, while ordering uses the name
 * alone.
 */
package com.ibm.cfs.persistence.jpa.resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.StringId;

/**
 * The unique constraint on gname means two persisted groups cannot share a name, even though
 * equality between persisted groups looks only at the id.
 */
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = {"gname"}) })
public class GroupEntity implements Comparable<GroupEntity>, PersistenceCapable {

    // Stays null until a value is set or the AUTO strategy assigns one on persist, and equals and
    // hashCode switch behaviour on that null.
    @Id @GeneratedValue(strategy=GenerationType.AUTO) private String id;

    @Basic @Column(nullable=false) private String gname;

    @Basic @Column(length=1024) private String description;

    // Starts as an empty list so addMember works on a new instance, but pcClearFields sets it to
    // null when a manager asks for a cleared instance.
    @ElementCollection @Column(length=512) protected List<String> members = new ArrayList<String>();

    @ElementCollection @Column(length=512) protected List<String> deployments = new ArrayList<String>();

    @Basic private String owner;

    public String getOwner() {
        return pcGetowner(this);
    }

    public void setOwner(String groupOwner) {
        pcSetowner(this, groupOwner);
    }

    public String getId() {
        return pcGetid(this);
    }

    public void setId(String groupId) {
        pcSetid(this, groupId);
    }

    public String getName() {
        return pcGetgname(this);
    }

    public void setName(String name) {
        pcSetgname(this, name);
    }

    public String getDescription() {
        return pcGetdescription(this);
    }

    public void setDescription(String description) {
        pcSetdescription(this, description);
    }

    public List<String> getMembers() {
        return pcGetmembers(this);
    }

    public void setMembers(List<String> members) {
        pcSetmembers(this, members);
    }

    // A null member throws, while a member already present leaves the list unchanged and returns
    // false. Otherwise the result is whatever the list's add returns.
    public boolean addMember(String member) {
        if (member == null) {
            throw new IllegalArgumentException("Cannot add a null member.");
        }
        // indexOf compares with equals, so adding "bob" twice stores one entry. Each pcGetmembers
        // call here also reports a read of field 4 to an attached manager.
        if (pcGetmembers(this).indexOf(member) != -1)
            return false;

        return pcGetmembers(this).add(member);
    }

    public boolean addDeployment(String deploymentId) {
        if (deploymentId == null) {
            throw new IllegalArgumentException("Cannot add a null deployment id.");
        }
        if (pcGetdeployments(this).indexOf(deploymentId) != -1)
            return false;

        return pcGetdeployments(this).add(deploymentId);
    }

    // Unlike addMember, null input or a null list returns false instead of throwing.
    public boolean removeMember(String memberId) {
        if ((pcGetmembers(this) == null) || (memberId == null)) {
            return false;
        }
        // remove(Object) takes out only the first equal entry, and the add methods keep entries
        // unique.
        if (pcGetmembers(this).indexOf(memberId) != -1) {
            return pcGetmembers(this).remove(memberId);
        }
        return false;
    }

    // Sorts the held list in place in natural String order before returning it, so the stored
    // order changes too; for example ["web2", "api1"] becomes ["api1", "web2"]. toString calls
    // this, so printing a group also sorts it.
    public List<String> getDeployments() {
        Collections.sort(pcGetdeployments(this));
        return pcGetdeployments(this);
    }

    public boolean removeDeployment(String deploymentId) {
        if ((deploymentId == null) || (pcGetdeployments(this) == null)) {
            return false;
        }

        if (pcGetdeployments(this).indexOf(deploymentId) != -1) {
            return pcGetdeployments(this).remove(deploymentId);
        }
        return false;
    }

    public void setDeployments(List<String> deployments) {
        pcSetdeployments(this, deployments);
    }

    public String getDisplayName() {
        return getName();
    }

    // Compares names ignoring case, so "alpha" orders before "Beta". A group with no name returns
    // 1, and a named group placed against an unnamed one returns -1.
    @Override
    public int compareTo(GroupEntity o) {
        if (getName() != null)
            return o.getName() == null ? -1 : getName().compareToIgnoreCase(o.getName());
        else
            return 1;

    }

    @Override
    public int hashCode() {
        // For an unsaved group with id null, code becomes 31*17+1 = 528 and then 31*528 plus the
        // name's hash. With an id, the code is 527 plus the id's hash and the name is ignored.
        int code = 17;
        code = 31 * code + (getId() == null ? 1 : getId().hashCode());
        // The name is mixed in only while the id is null, which matches equals comparing by name
        // only in that case.
        if (getId() == null)
            code = 31 * code + (getName() == null ? 1 : getName().hashCode());
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        // When this group has an id, the other's id must equal it. An id on only the other side
        // gives false, and two groups without ids are compared by exact, case-sensitive name.
        if ((o instanceof GroupEntity)) {
            if (this.getId() != null) {
                return this.getId().equals(((GroupEntity) o).getId());
            } else if (((GroupEntity) o).getId() != null) {
                return false;
            } else {
                // neither group persisted, compare by name
                return this.getName() == null ? ((GroupEntity) o).getName() == null
                        : this.getName().equals(((GroupEntity) o).getName());
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Built through the public getters, so with a manager attached each field read is reported
        // and may trigger loading.
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.getClass().getSimpleName());
        buffer.append(" [" + this.getId() + "]\n");
        buffer.append("- Name: " + this.getName() + "\n");
        buffer.append("- Description: " + this.getDescription() + "\n");
        buffer.append("- Owner: " + this.getOwner() + "\n");
        buffer.append("- Members: " + this.getMembers() + "\n");
        buffer.append("- Deployments: " + this.getDeployments() + "\n");

        return buffer.toString();
    }

    // OpenJPA enhancement, written out because AccountEntity, which extends this class, calls
    // these members. Field indexes follow the alphabetical order of pcFieldNames.

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    // Turns a missing class into NoClassDefFoundError, so a failed lookup surfaces as an error
    // during static initialization rather than as a checked exception.
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Cache Class lookups; each ternary that reads one calls class$ only while the cache is still
    // null.
    static Class class$java$lang$String;
    static Class class$java$util$List;
    static Class class$GroupEntity;

    // Order defines the field indexes used by every switch and accessor below: 0 deployments, 1
    // description, 2 gname, 3 id, 4 members, 5 owner. Reordering it without updating those numbers
    // would send values to the wrong fields.
    private static String[] pcFieldNames = { "deployments", "description", "gname", "id", "members", "owner" };
    // Types are listed in the same order as pcFieldNames, so entry 0 is List for deployments and
    // entry 3 is String for id.
    private static Class[] pcFieldTypes = {
            class$java$util$List != null ? class$java$util$List : (class$java$util$List = class$("java.util.List")),
            class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
            class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
            class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")),
            class$java$util$List != null ? class$java$util$List : (class$java$util$List = class$("java.util.List")),
            class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")) };
    // One flag byte per field in pcFieldNames order, passed unchanged to PCRegistry.
    private static byte[] pcFieldFlags = { 5, 26, 26, 26, 5, 26 };
    private static Class pcPCSuperclass;
    // Null for a plain object; when non-null, every accessor routes field reads and writes through
    // it.
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;
    // Zero here, so absolute and local field indexes coincide; a subclass with its own fields is
    // numbered after these six.
    private static int pcInheritedFieldCount = 0;

    static {
        // Static initializers run in textual order, so the metadata arrays above are already
        // filled when this registration runs. The last argument is a prototype instance built
        // through the default constructor.
        PCRegistry.register(class$GroupEntity != null ? class$GroupEntity : (class$GroupEntity = class$("com.ibm.cfs.persistence.jpa.resources.GroupEntity")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "GroupEntity", new GroupEntity());
    }

    // Leaves every field null, including both lists, so the manager can load values into an empty
    // shell.
    protected void pcClearFields() {
        this.deployments = null;
        this.description = null;
        this.gname = null;
        this.id = null;
        this.members = null;
        this.owner = null;
    }

    // Sets the id straight from the object id without notifying the manager, since this happens
    // before the instance holds managed state.
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        GroupEntity result = new GroupEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        GroupEntity result = new GroupEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 6;
    }

    // Subtracting the inherited count maps an absolute index to this class's fields, so index 2
    // yields local 2 and pulls gname from the manager. Indexes below the offset or above 5 throw
    // IllegalArgumentException.
    public void pcReplaceField(int index) {
        int field_index = index - pcInheritedFieldCount;
        if (field_index < 0) {
            throw new IllegalArgumentException();
        }
        switch (field_index) {
        case 0:
            this.deployments = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.description = this.pcStateManager.replaceStringField(this, index);
            return;
        case 2:
            this.gname = this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.members = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 5:
            this.owner = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Replaces fields one at a time in array order, and the first bad index throws, leaving
    // earlier fields already replaced.
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    // The reverse of pcReplaceField: it hands the current raw field value to the manager without
    // running any accessor.
    public void pcProvideField(int index) {
        int field_index = index - pcInheritedFieldCount;
        if (field_index < 0) {
            throw new IllegalArgumentException();
        }
        switch (field_index) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.deployments);
            return;
        case 1:
            this.pcStateManager.providedStringField(this, index, this.description);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.gname);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index, this.members);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.owner);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    // Copies references, so both instances then share the same list objects for deployments and
    // members.
    protected void pcCopyField(GroupEntity o, int index) {
        int field_index = index - pcInheritedFieldCount;
        if (field_index < 0) {
            throw new IllegalArgumentException();
        }
        switch (field_index) {
        case 0:
            this.deployments = o.deployments;
            return;
        case 1:
            this.description = o.description;
            return;
        case 2:
            this.gname = o.gname;
            return;
        case 3:
            this.id = o.id;
            return;
        case 4:
            this.members = o.members;
            return;
        case 5:
            this.owner = o.owner;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Both instances must be attached to the same non-null manager. A mismatch is checked first
    // and throws IllegalArgumentException; two unmanaged instances pass that check and then throw
    // IllegalStateException.
    public void pcCopyFields(Object other, int[] indices) {
        GroupEntity o = (GroupEntity) other;
        if (o.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(o, indices[i]);
        }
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

    // Runs RedefinitionHelper.dirtyCheck on the manager before reading isDirty. Without a manager,
    // the instance never reports itself dirty.
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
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

    public void pcDirty(String fieldName) {
        if (pcStateManager == null)
            return;
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    // When a manager is already attached, the current manager decides what replaces it; otherwise
    // sm is adopted directly.
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    // Both overloads that copy key fields to an object id throw InternalException, as does any
    // path that calls them.
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    // Stores the id at absolute index pcInheritedFieldCount + 3, the id slot. The cast means any
    // object id other than StringId throws ClassCastException.
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        fc.storeStringField(pcInheritedFieldCount + 3, ((StringId) oid).getId());
    }

    // Writes the field directly, bypassing pcSetid, so no change is reported to a manager.
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    // The argument must be a String, since the cast throws otherwise, and it is paired with this
    // class to form the identity.
    public Object pcNewObjectIdInstance(Object o) {
        return new StringId(class$GroupEntity != null ? class$GroupEntity : (class$GroupEntity = class$("com.ibm.cfs.persistence.jpa.resources.GroupEntity")), (String) o);
    }

    // Built from the raw id field without reporting a read, so it reflects whatever id is
    // currently held, possibly null.
    public Object pcNewObjectIdInstance() {
        return new StringId(class$GroupEntity != null ? class$GroupEntity : (class$GroupEntity = class$("com.ibm.cfs.persistence.jpa.resources.GroupEntity")), this.id);
    }

    // The manager gets a chance to load field 0 before the raw field is read. Both branches return
    // the same list object rather than a copy.
    private static final List pcGetdeployments(GroupEntity instance) {
        if (instance.pcStateManager == null)
            return instance.deployments;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.deployments;
    }

    // With a manager, the field is not assigned here; settingObjectField receives the old and new
    // values and is relied on to store the value and record the change.
    private static final void pcSetdeployments(GroupEntity instance, List val) {
        if (instance.pcStateManager == null) {
            instance.deployments = val;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.deployments, val, 0);
    }

    private static final String pcGetdescription(GroupEntity instance) {
        if (instance.pcStateManager == null)
            return instance.description;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.description;
    }

    private static final void pcSetdescription(GroupEntity instance, String val) {
        if (instance.pcStateManager == null) {
            instance.description = val;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 1, instance.description, val, 0);
    }

    // Same pattern as the other getters with index 2; getName, getDisplayName, compareTo and
    // equals all read the name through this path.
    private static final String pcGetgname(GroupEntity instance) {
        if (instance.pcStateManager == null)
            return instance.gname;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.gname;
    }

    private static final void pcSetgname(GroupEntity instance, String val) {
        if (instance.pcStateManager == null) {
            instance.gname = val;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.gname, val, 0);
    }

    private static final String pcGetid(GroupEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.id;
    }

    // Changing the id changes equals and hashCode results, so a group held in a hash-based
    // collection can no longer be found under its old hash.
    private static final void pcSetid(GroupEntity instance, String val) {
        if (instance.pcStateManager == null) {
            instance.id = val;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 3, instance.id, val, 0);
    }

    private static final List pcGetmembers(GroupEntity instance) {
        if (instance.pcStateManager == null)
            return instance.members;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.members;
    }

    private static final void pcSetmembers(GroupEntity instance, List val) {
        if (instance.pcStateManager == null) {
            instance.members = val;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 4, instance.members, val, 0);
    }

    private static final String pcGetowner(GroupEntity instance) {
        if (instance.pcStateManager == null)
            return instance.owner;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.owner;
    }

    private static final void pcSetowner(GroupEntity instance, String val) {
        if (instance.pcStateManager == null) {
            instance.owner = val;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 5, instance.owner, val, 0);
    }

    // A manager answers definitively. Without one, a detached state other than the DESERIALIZED
    // marker means detached. If neither source settles it, the method returns null rather than
    // false.
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        return null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object v) {
        pcDetachedState = v;
    }
}
