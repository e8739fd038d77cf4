/*
 * Maps a tenant to a new project, copying ID, name and description, and attaches a domain that
 * carries only its cloud ID when the tenant has one.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.resources.Tenant;

public class TenantToProjectConverter implements Converter<Tenant, Project>
{ 
    @Override
    public Project convert(Tenant tenant)
    {
        if (tenant == null)
        {
            return null;
        }
        
        Project project = new Project();
        project.setCloudId(tenant.getId());
        project.setName(tenant.getName());
        project.setDescription(tenant.getDescription());
        String domainID = tenant.getDomainId();
        // A null or empty domain ID leaves the project's domain unset rather than creating an
        // empty one.
        if ( domainID != null && !domainID.isEmpty() )
        {
        	Domain domain = new Domain();
        	domain.setCloudID(domainID);
        	project.setDomain(domain);
        }
        
        return project;
    }
}
