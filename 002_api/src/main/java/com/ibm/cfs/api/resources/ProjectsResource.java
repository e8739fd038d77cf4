/*
 * Wraps each project in a ProjectResource, in input order; the member list and domain start unset
 * on each one.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Project;

import java.util.List;

public class ProjectsResource extends ResourceList<ProjectResource>
{
    public ProjectsResource()
    {
       super();
    }

    public ProjectsResource(List<Project> baseList)
    {
       super();
       for (Project project : baseList)
           add(new ProjectResource(project));
    }

}
