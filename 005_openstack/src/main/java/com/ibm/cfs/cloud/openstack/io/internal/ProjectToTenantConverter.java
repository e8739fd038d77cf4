/*
 * Maps a project to a new tenant, copying name and description and the domain's cloud ID when a
 * domain is set; a null project gives null.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.resources.Tenant;

public class ProjectToTenantConverter implements Converter<Project, Tenant>
{ 
    @Override
    public Tenant convert(Project project)
    {
        if (project == null)
        {
            return null;
        }
        
        Tenant tenant = new Tenant();
        tenant.setName(project.getName());
        tenant.setDescription(project.getDescription());
        // Every converted tenant is enabled, whatever state the project is in.
        tenant.setEnabled(true);
        if (project.getDomain() != null)
        {
            tenant.setDomainId(project.getDomain().getCloudID());
        }
        
        return tenant;
    }
}
