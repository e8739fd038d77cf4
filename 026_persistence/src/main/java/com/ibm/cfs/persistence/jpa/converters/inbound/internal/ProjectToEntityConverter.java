/*
 * Converts a Project into a ProjectEntity: scalar settings first, then its cloud group, domain,
 * deployments, images and members. The entity is registered in the shared InstanceMap before any
 * relation is converted, so images or users whose own conversion reaches this project again
 * receive this same entity from getCached. Deployments, images and users are reused from the cache
 * when present; the cloud group and domain are always built by new converters that do not share
 * the cache.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class ProjectToEntityConverter extends AbstractEntityConverter<Project, ProjectEntity> {

    public ProjectToEntityConverter() {
        super();
    }

    public ProjectToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public ProjectEntity convert(Project sourceObject) throws EntityConversionException {
        ProjectEntity entity = new ProjectEntity();
        convert(sourceObject, entity);
        return entity;
    }

    /**
     * Must run after this project is cached; the deployment, image and user converters are handed
     * the same cache, so cycles through them end at this entity.
     */
    private void convertRelations(Project sourceObject, ProjectEntity entity) {
        // cloud info
        CloudGroup cloudGroup = sourceObject.getCloudInfo();
        // A null cloud group or domain leaves the entity's existing value untouched.
        if (cloudGroup != null) {
            entity.setCloudGroup(new CloudGroupToEntityConverter().convert(cloudGroup));
        }

        // domain
        Domain domain = sourceObject.getDomain();
        if (domain != null) {
            entity.setDomain(new DomainToEntityConverter().convert(domain));
        }

        // deployments
        for (Deployment deployment : sourceObject.getDeployments()) {
            // Deployments use the one-argument convert, which builds the entity itself; a newly
            // converted deployment is not registered in the cache by this method.
            DeploymentEntity deploymentEntity = getCached(DeploymentEntity.class, deployment);
            if (deploymentEntity == null) {
                deploymentEntity = new DeploymentToEntityConverter(cache).convert(deployment);
            }
            entity.addDeployment(deploymentEntity);
        }

        // images
        for (Image image : sourceObject.getImages()) {
            // Images already converted in this pass, for example through an image's own project
            // link, are reused as they are.
            ImageEntity imageEntity = getCached(ImageEntity.class, image);
            if (imageEntity == null) {
                imageEntity = new ImageEntity();
                new ImageToEntityConverter(cache).convert(image, imageEntity);
            }
            entity.addImage(imageEntity);
        }

        // project members
        for (User user : sourceObject.getMembers()) {
            // Cached user entities are reused; a newly converted one gets the shared cache but is
            // not registered by this method.
            UserEntity userEntity = getCached(UserEntity.class, user);
            if (userEntity == null) {
                userEntity = new UserEntity();
                new UserToEntityConverter(cache).convert(user,userEntity);
            }
            // Every member must have a non-null role, whose enum name is stored alongside the user
            // entity. The member may already be listed (converting it adds its projects back), so
            // the role is written whether or not addMember adds it.
            entity.addMember(userEntity);
            entity.updateProjectUserRole(user.getUsername(), user.getRole().name());
        }
    }

    @Override
    public void convert(Project sourceObject, ProjectEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        destObject.setPublicProject(sourceObject.isPublicProject());
        destObject.setStagingProject(sourceObject.isStagingProject());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setUseCloudApprovalPolicy(sourceObject.isUseCloudApprovalPolicy());
        destObject.setUseCloudExpirationPolicy(sourceObject.isUseCloudExpirationPolicy());
        destObject.setCloudId(sourceObject.getCloudId());

        // Caching here, before convertRelations, is the step that lets image and member
        // conversions that point back at this project stop instead of recursing.
        cache(ProjectEntity.class, sourceObject, destObject);

        convertRelations(sourceObject, destObject);
    }

}
