/*
 * Declares a persistent subclass of StringEntity that adds no fields of its own, so all of its
 * enhancement plumbing only forwards to the superclass. Field indexes below pcInheritedFieldCount
 * are delegated to StringEntity with their absolute value unchanged, and every other index throws
 * IllegalArgumentException. The static block registers the class with empty field arrays and
 * StringEntity as its persistent superclass.
 */
package com.ibm.cfs.persistence.jpa.resources;

import javax.persistence.Entity;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * A string entity kept in its own table, as StringEntity.newBigEntityString makes it.
 */
@Deprecated
@Entity
public class BigStringEntity extends StringEntity {

    public BigStringEntity() {
        super();
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = StringEntity.pcGetManagedFieldCount();
    /**
     * The field arrays stay empty because every managed field is inherited.
     */
    private static String[] pcFieldNames = {  };
    private static Class[] pcFieldTypes = {  };
    private static byte[] pcFieldFlags = {  };
    private static Class pcPCSuperclass = StringEntity.class;

    static {
        // Static initialisers run in textual order, so this block must follow the field arrays or
        // it would register nulls.
        PCRegistry.register(BigStringEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BigStringEntity", new BigStringEntity());
    }

    protected void pcClearFields() {
        super.pcClearFields();
    }

    /**
     * The new instance is cleared before the state manager is attached, and the key fields are
     * copied from oid after it.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        BigStringEntity result = new BigStringEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        BigStringEntity result = new BigStringEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Adding zero keeps the total equal to the inherited count. For example, if StringEntity
     * manages 3 fields, indexes 0 to 2 are valid and index 3 throws.
     */
    protected static int pcGetManagedFieldCount() {
        return 0 + StringEntity.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int index) {
        // A negative relative index belongs to StringEntity. The switch has only a default branch,
        // so any other index throws; pcProvideField and pcCopyField follow the same rule.
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (relative) {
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
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    protected void pcCopyField(BigStringEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            super.pcCopyField(source, index);
            return;
        }
        switch (relative) {
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object other, int[] indices) {
        BigStringEntity source = (BigStringEntity) other;
        // Because this check runs first, two unattached instances pass it and then fail the null
        // check with IllegalStateException.
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }
}
