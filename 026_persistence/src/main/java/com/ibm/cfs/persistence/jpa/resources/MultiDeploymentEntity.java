/*
 * Adds an owned list of child deployments to the inherited deployment entity, plus a log view that
 * joins this deployment's log with its children's. Field indexes start after the parent's managed
 * fields, so the pc methods handle only the list and pass lower indexes to DeploymentEntity; the
 * state manager is inherited. Cascading all operations over the list means JPA operations on this
 * entity also apply to its children.
 */
package com.ibm.cfs.persistence.jpa.resources;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * A deployment made of several child deployments, stored in the deployment table.
 */
@Entity
public class MultiDeploymentEntity extends DeploymentEntity {

    @OneToMany(cascade = CascadeType.ALL)
    private List<DeploymentEntity> deployments = new ArrayList<DeploymentEntity>();

    public List<DeploymentEntity> getDeployments() {
        return pcGetdeployments(this);
    }

    /**
     * Adds through the getter, so a managed instance reports the list as read first. The list is
     * changed in place, with no setter call.
     */
    public void addDeployment(DeploymentEntity deployment) {
        pcGetdeployments(this).add(deployment);
    }

    /**
     * With root false, only this deployment's own log. With root true, the children's logs follow
     * it, in list order.
     */
    public String getDeploymentLogs(boolean root) {
        // With root true, an own log "A" and child logs "B", null and "C" yield "ABC". A null own
        // log starts the result empty, while root false returns the own log as it is, null
        // included.
        if (!root) {
            return getDeploymentLogs();
        }
        StringBuilder logs = new StringBuilder(getDeploymentLogs() == null ? "" : getDeploymentLogs());
        for (DeploymentEntity deployment : getDeployments()) {
            if (deployment.getDeploymentLogs() != null) {
                logs.append(deployment.getDeploymentLogs());
            }
        }
        return logs.toString();
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = DeploymentEntity.pcGetManagedFieldCount();
    /**
     * There is one field of its own here: with N fields managed by DeploymentEntity, deployments
     * takes absolute index N.
     */
    private static String[] pcFieldNames = { "deployments" };
    private static Class[] pcFieldTypes = { List.class };
    private static byte[] pcFieldFlags = { 5 };
    private static Class pcPCSuperclass = DeploymentEntity.class;

    static {
        // Registers with DeploymentEntity as the persistent superclass, so this type's field
        // follows the parent's.
        PCRegistry.register(MultiDeploymentEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "MultiDeploymentEntity", new MultiDeploymentEntity());
    }

    /**
     * Parent fields are cleared first. The list then becomes null, replacing the ArrayList set at
     * construction.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        this.deployments = null;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        MultiDeploymentEntity result = new MultiDeploymentEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        MultiDeploymentEntity result = new MultiDeploymentEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * The parent's count plus the one list field, which is the offset any further subclass would
     * start from.
     */
    protected static int pcGetManagedFieldCount() {
        return 1 + DeploymentEntity.pcGetManagedFieldCount();
    }

    /**
     * Indexes below the parent's count go to DeploymentEntity, the next index is the list, and any
     * higher index throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (relative) {
        case 0:
            this.deployments = (List) this.pcStateManager.replaceObjectField(this, index);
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
            super.pcProvideField(index);
            return;
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.deployments);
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
     * Same split as pcReplaceField. The list reference is shared with source, not copied.
     */
    protected void pcCopyField(MultiDeploymentEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            super.pcCopyField(source, index);
            return;
        }
        switch (relative) {
        case 0:
            this.deployments = source.deployments;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Other must be a MultiDeploymentEntity, and both instances must share one non-null state
     * manager.
     */
    public void pcCopyFields(Object other, int[] indices) {
        MultiDeploymentEntity source = (MultiDeploymentEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * Reports the read at the parent's count plus zero before returning the list.
     */
    private static final List pcGetdeployments(MultiDeploymentEntity instance) {
        if (instance.pcStateManager == null)
            return instance.deployments;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.deployments;
    }

    private static final void pcSetdeployments(MultiDeploymentEntity instance, List value) {
        if (instance.pcStateManager == null) {
            instance.deployments = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.deployments, value, 0);
    }
}
