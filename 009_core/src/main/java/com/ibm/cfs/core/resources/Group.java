package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.resources.util.IdentifiableFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract data model object for group resources
 */
public abstract class Group implements Comparable<Group> {
    private String id;
    private String name;
    private String description;
    /**
     * Protected so that subclasses can use the lists directly. addMember and addDeployment are the
     * only places that prevent duplicates.
     */
    protected List<User> members = new ArrayList<User>();
    protected List<Deployment> deployments = new ArrayList<Deployment>();
    private User owner;

    /**
     * @return Project owner 
     */
    public User getOwner() {
        return owner;
    }

    /**
     * Set the owner of this group instance   
     * @param projectOwner User owner
     */
    public void setOwner(User projectOwner) {
        // The owner also becomes a member. Replacing the owner leaves the previous owner in
        // members.
        this.owner = projectOwner;
        addMember(this.owner);
    }
    
    /**
     * Get the unique Resource id
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Set the unique id
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get the Resource name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the Resource name
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get Resource description
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the Resource description
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the list of users that contribute to this resources content
     * @return list of users
     */
    public List<User> getMembers() {
        return members;
    }

    /**
     * Add a user to this project
     * @param member user to add
     * @return true if successful
     */
    public boolean addMember(User member) {
        // Null and members already present (by equals) are rejected with false.
        if (member == null) {
            return false;
        }
        if (members.contains(member)) {
            return false;
        }

        return members.add(member);
    }

    /**
     * Remove a user from this project
     * @param member user to remove
     * @return true if successful
     */
    public boolean removeMember(User member) {
        if (!members.contains(member)) {
            return false;
        }

        if (members.remove(member)) {
            return true;
        }

        return false;
    }

    /**
     * Convenience method to get a user by user name
     * @param username
     * @return User
     */
    public User getMember(String username) {
        if (username == null) {
            return null;
        }
        for (User member : members) {
            if (username.equals(member.getUsername())) {
                return member;
            }
        }

        return null;
    }

    /**
     * Get the sorted list of deployments that contribute to this resources content
     * @return sorted list of deployments
     */
    public List<Deployment> getDeployments() {
        // Sorts the backing list in place and returns it live, so Deployment must be Comparable.
        // toString triggers the same sort.
        Collections.sort(deployments);
        return deployments;
    }

    /**
     * Add a deployment for this project
     * @param deployment deployment to add
     * @return true if successful
     */
    public boolean addDeployment(Deployment deployment) {
        if (deployments.contains(deployment)) {
            return false;
        }
        return deployments.add(deployment);
    }

    /**
     * Remove a deployment from this project
     * @param deployment deployment to remove
     * @return true if successful
     */
    public boolean removeDeployment(Deployment deployment) {
        if (!deployments.contains(deployment)) {
            return false;
        }
        return deployments.remove(deployment);
    }
    
    /**
     * @return Display name Name
     */
    public String getDisplayName() {
        return getName();
    }

    // Comparable
    /**
     * Handle case where name is null
     */
    @Override
    public int compareTo(Group o) {
        // A group with a null name sorts after every named group; two unnamed groups compare equal.
        if (getName() != null) {
            return (o.getName() == null) ? -1 : getName().compareToIgnoreCase(o.getName());
        } else {
            return (o.getName() == null) ? 0 : 1;
        }
    }

    // object
    @Override
    public int hashCode() {
        // creates hashcode based on id, or on name when there is no id
        int code = 17;
        // A non-null id is parsed as a decimal int, so it must contain only digits or
        // NumberFormatException is thrown.
        code = 31 * code + ((getId() == null) ? 1 : Integer.valueOf(getId()));
        code = 31 * code + ((getId() != null || getName() == null) ? 1 : getName().hashCode());

        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Equality uses the id when this group has one and falls back to the name otherwise, which
        // must then be non-null.
        if (o instanceof Group) {
            if (getId() != null) {
                return getId().equals(((Group) o).getId());
            } else {
                return getName().equals(((Group) o).getName());
            }
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getClass().getSimpleName());
        buffer.append(" [" + getId() + "]\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("- Name: " + getName() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("- Description: " + getDescription() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("- Owner: " + getOwner() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("- Members: " + IdentifiableFormatter.toStringOfIDs(getMembers()) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("- Deployments: " + IdentifiableFormatter.toStringOfIDs(getDeployments()) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        return buffer.toString();
    }

}
