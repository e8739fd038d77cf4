/*
 * Wraps a project under its id and carries, alongside it, an optional member list and an owning
 * domain that callers attach.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;

import java.util.ArrayList;
import java.util.List;

public class ProjectResource extends Resource<Project>
{
    /**
     * Stays null until the first addProjectMember or setProjectMembers, so getProjectMembers can
     * return null.
     */
    private List<User> projectMembers = null;
    private Domain domain = null;
    
    public ProjectResource(Project project)
    {
        super(project);
    }
    
    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }
    
    public void addProjectMember(User user)
    {
        if (projectMembers == null)
        {
            // Created lazily on the first add.
            projectMembers = new ArrayList<User>();
        }
        projectMembers.add(user);

    }
    
    public void setProjectMembers(List<User> members)
    {
        // Stores the caller's list itself, so later addProjectMember calls add to that same list
        // and the caller sees them.
        projectMembers = members;
    }
     
    public List<User> getProjectMembers()
    {
        return projectMembers;
    }
    
    public Domain getDomain()
    {
        return domain;
    }
    
    public void setDomain(Domain domain)
    {
        this.domain = domain;
    }
}
