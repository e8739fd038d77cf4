/*
 * Key value pairing a resource id with a type, compared field by field so that keys with equal
 * strings, or matching nulls, count as one key.
 */
package com.ibm.cfs.persistence.jpa.resources;

import java.io.Serializable;

/**
 * Id class of EventParticipantEntity: the resource id and type together. The entity's key-copy
 * methods read and write these two fields by name.
 */
public class EventParticipantPrimaryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceId;

    private String type;

    public EventParticipantPrimaryKey() {
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EventParticipantPrimaryKey)) {
            return false;
        }
        EventParticipantPrimaryKey other = (EventParticipantPrimaryKey) obj;
        // Null-safe per field: a null field matches only another null.
        return (resourceId == null ? other.resourceId == null : resourceId.equals(other.resourceId))
                && (type == null ? other.type == null : type.equals(other.type));
    }

    public int hashCode() {
        // Folds both fields into 17 and 31 with null counted as 0, so equal keys hash alike; two
        // null fields give 31 * 527 = 16337.
        int hash = 17;
        hash = 31 * hash + (resourceId == null ? 0 : resourceId.hashCode());
        hash = 31 * hash + (type == null ? 0 : type.hashCode());
        return hash;
    }

    public String toString() {
        return resourceId + "::" + type;
    }
}
