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

/**
 * Group names are unique across the table, so the name can identify a group even before it has an
 * id.
 */
@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = {"gname"}) })
public class GroupEntity implements Comparable<GroupEntity> {

    // Assigned by the persistence provider on persist and null until then; equals() uses this null
    // to fall back to the name.
    @Id @GeneratedValue(strategy=GenerationType.AUTO) private String id;

    @Basic @Column(nullable=false) private String gname;

    @Basic @Column(length=1024) private String description;

    @ElementCollection @Column(length=512) protected List<String> members = new ArrayList<String>();

    @ElementCollection @Column(length=512) protected List<String> deployments = new ArrayList<String>();

    @Basic private String owner;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String groupOwner) {
        this.owner = groupOwner;
    }

    public String getId() {
        return id;
    }

    public void setId(String groupId) {
        this.id = groupId;
    }

    public String getName() {
        return gname;
    }

    public void setName(String name) {
        this.gname = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    // Keeps the member list free of duplicates: a repeat add returns false and leaves the list
    // unchanged, while null is rejected outright.
    public boolean addMember(String member) {
        if (member == null) {
            throw new IllegalArgumentException("Cannot add a null member.");
        }
        if (members.indexOf(member) != -1)
            return false;

        return members.add(member);
    }

    public boolean addDeployment(String deploymentId) {
        if (deploymentId == null) {
            throw new IllegalArgumentException("Cannot add a null deployment id.");
        }
        if (deployments.indexOf(deploymentId) != -1)
            return false;

        return deployments.add(deploymentId);
    }

    // Returns false instead of throwing when either the list or the id is null.
    public boolean removeMember(String memberId) {
        if ((members == null) || (memberId == null)) {
            return false;
        }
        if (members.indexOf(memberId) != -1) {
            return members.remove(memberId);
        }
        return false;
    }

    // Sorts the stored list in place on every call, so callers and the persisted collection see
    // the new order.
    public List<String> getDeployments() {
        Collections.sort(deployments);
        return deployments;
    }

    public boolean removeDeployment(String deploymentId) {
        if ((deploymentId == null) || (deployments == null)) {
            return false;
        }

        if (deployments.indexOf(deploymentId) != -1) {
            return deployments.remove(deploymentId);
        }
        return false;
    }

    public void setDeployments(List<String> deployments) {
        this.deployments = deployments;
    }

    public String getDisplayName() {
        return getName();
    }

    @Override
    public int compareTo(GroupEntity o) {
        if (getName() != null)
            return getName().compareToIgnoreCase(o.getName());
        else
            return 1;

    }

    @Override
    public int hashCode() {
        int code = 17;
        code = 31 * code + (getId() == null ? 1 : getId().hashCode());
        code = 31 * code + (getName() == null ? 1 : getName().hashCode());
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if ((o instanceof GroupEntity)) {
            if (this.getId() != null) {
                return this.getId().equals(((GroupEntity) o).getId());
            } else {
                // group not persisted, compare by name
                return this.getName().equals(((GroupEntity) o).getName());
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.getClass().getSimpleName());
        buffer.append(" [" + this.getId() + "]\n");
        buffer.append("- Name: " + this.getName() + "\n");
        buffer.append("- Description: " + this.getDescription() + "\n");
        buffer.append("- Owner: " + this.getOwner() + "\n");
        buffer.append("- Members: " + this.getMembers() + "\n");
        // getDeployments() sorts the stored list, so printing reorders it.
        buffer.append("- Deployments: " + this.getDeployments() + "\n");

        return buffer.toString();
    }
}
