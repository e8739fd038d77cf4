/*
 * Turns a ProjectEntity into a Project pojo. Scalar fields are copied first, then the pojo is
 * registered in the conversion cache, and then its cloud group, domain, members, deployments and
 * images are converted. Three final flags, fixed by the constructor used, decide how deep that
 * relation walk goes. Converters for users and deployments receive this converter's cache, so a
 * user whose projects point back here finds this pojo instead of recursing without end.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToProjectConverter extends AbstractEntityConverter<ProjectEntity, Project> {

    /**
     * Set once per constructor: the no-argument constructor turns on all three flags, while every
     * other constructor leaves domain projects and users off.
     */
    private final boolean loadUsersInProject, loadDeploymentsAndImages;
    private final boolean loadDomainProjectsAndUsers;
    
    public EntityToProjectConverter() {
        super();
        this.loadUsersInProject=true;
        this.loadDeploymentsAndImages=true;
        this.loadDomainProjectsAndUsers=true;
    }

    public EntityToProjectConverter(final InstanceMap conversionCache) {
        super(conversionCache);
        this.loadUsersInProject=true;
        this.loadDeploymentsAndImages=true;
        this.loadDomainProjectsAndUsers=false;
    }
    
    /**
     * Passing false skips members, and because of the early returns in convertRelations it also
     * skips deployments and images. EntityToUserConverter relies on this when it converts a user's
     * projects.
     */
    public EntityToProjectConverter(final InstanceMap conversionCache, final boolean loadUsersInProject) {
        super(conversionCache);
        this.loadUsersInProject=loadUsersInProject;
        this.loadDeploymentsAndImages=true;
        this.loadDomainProjectsAndUsers=false;
    }
    
    /**
     * Uses the default cache, loads members, and loads deployments and images only when asked to.
     */
    public EntityToProjectConverter(final boolean loadDeploymentsAndImages) {
        super();
        this.loadUsersInProject=true;
        this.loadDeploymentsAndImages=loadDeploymentsAndImages;
        this.loadDomainProjectsAndUsers=false;
    }
    
    @Override
    public Project convert(final ProjectEntity sourceObject) throws EntityConversionException {
        final Project pojo = new Project();
        convert(sourceObject, pojo);
        return pojo;
    }
    
    /**
     * The order matters: each early return also skips every relation after it. Example: with
     * loadUsersInProject false, the method stops after the domain, and no member, deployment or
     * image is touched.
     */
    private void convertRelations(final ProjectEntity sourceObject, final Project pojo) {
        final CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
        if (cloudInfo != null) {
            // Uses a converter with no shared cache, so a fresh cloud group pojo is built on every
            // call.
            pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
        }
        
        final DomainEntity domain = sourceObject.getDomain();
        if (domain != null) {
            // loadDomainProjectsAndUsers decides whether the domain converter follows the domain's
            // own projects and users. It is true only for the no-argument constructor.
            pojo.setDomain(new EntityToDomainConverter(cache, loadDomainProjectsAndUsers).convert(domain));
        }
        
        if (!loadUsersInProject) return;
        // Lists are emptied before they are refilled, so converting into a reused pojo does not
        // duplicate members, deployments or images.
        pojo.getMembers().clear();
        for (UserEntity user : sourceObject.getMembers()) {
            User userPojo = new User();
            (new EntityToUserConverter(this.cache)).convert(user, userPojo);
            // Admins get OWNER whatever the role map says. Everyone else gets the role whose name
            // the project's role map holds for their username. Example: a map entry of "USER"
            // gives Role.USER. A username with no entry, or a name matching no constant, makes
            // valueOf throw.
            if (user.isAdmin()) {
                userPojo.setRole(Role.OWNER);
            } else {
                userPojo.setRole(Role.valueOf(sourceObject.getRoles().get(user.getUsername())));
            }
            pojo.addMember(userPojo);
        }
        
        if (!loadDeploymentsAndImages) return;
        pojo.getDeployments().clear();
        for (DeploymentEntity deployment : sourceObject.getDeployments()) {
            // Each deployment and image is converted with its definition loading switched off, and
            // the converters share this cache.
            EntityToDeploymentConverter entityToDeploymentConverter = new EntityToDeploymentConverter(this.cache, false);
            entityToDeploymentConverter.setLoadDefinition(false);
            Deployment deploymentPojo = entityToDeploymentConverter.convert(deployment);
            pojo.addDeployment(deploymentPojo);
        }
        
        pojo.getImages().clear();
        for (ImageEntity image : sourceObject.getImages()) {
            Image imagePojo = new Image();
            EntityToImageConverter entityToImageConverter = new EntityToImageConverter(this.cache, false);
            entityToImageConverter.setLoadDefinition(false);
            entityToImageConverter.convert(image, imagePojo);
            pojo.addImage(imagePojo);
        }
    }
    
    @Override
    public void convert(final ProjectEntity sourceObject, final Project destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setPublicProject(sourceObject.isPublicProject());
        destObject.setStagingProject(sourceObject.isStagingProject());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setUseCloudApprovalPolicy(sourceObject.isUseCloudApprovalPolicy());
        destObject.setUseCloudExpirationPolicy(sourceObject.isUseCloudExpirationPolicy());
        destObject.setCloudId(sourceObject.getCloudId());
        // Registered before convertRelations runs, so nested user conversions that look up Project
        // for this entity get this instance.
        this.cache(Project.class, sourceObject, destObject);
        convertRelations(sourceObject, destObject);
    }
    
    /**
     * Drops the entry for this entity under the same Project key that convert uses when caching.
     */
    public void invalidate(final ProjectEntity managedProject) {
        invalidate(Project.class, managedProject);
    }

}
