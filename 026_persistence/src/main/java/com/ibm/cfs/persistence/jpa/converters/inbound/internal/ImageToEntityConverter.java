/*
 * Converts an Image into an ImageEntity: scalar fields are copied first, then the cloud group,
 * creator, source deployment definition and project are linked. The entity is registered in the
 * shared InstanceMap before relations are converted, so a related converter that reaches this
 * image again, for example through the project's image list, gets this same entity from getCached
 * instead of converting it anew. Creator, deployment definition and project are looked up in the
 * cache first and only converted when absent; the cloud group is always rebuilt by a new converter
 * without the cache.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class ImageToEntityConverter extends AbstractEntityConverter<Image, ImageEntity> {

    public ImageToEntityConverter() {
        super();
    }
    
    /**
     * Passing the caller's InstanceMap lets this converter share already converted entities with
     * the converter that created it.
     */
    public ImageToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public ImageEntity convert(Image sourceObject) throws EntityConversionException {
        ImageEntity entity = new ImageEntity();
        convert(sourceObject, entity);
        return entity;
    }

    /**
     * Runs only after the image entity has been cached, so references that lead back to this image
     * resolve to it.
     */
    private void convertRelations(Image sourceObject, ImageEntity entity) {
        // cloud info
        CloudGroup cloudGroup = sourceObject.getCloudInfo();
        if (cloudGroup != null) {
            entity.setCloudGroup(new CloudGroupToEntityConverter().convert(cloudGroup));
        }
        // creator
        User creator = sourceObject.getCreator();
        if (creator != null) {
            // Reuses a creator entity already converted in this pass; a newly built one is
            // registered right after conversion so later references in the same pass share it.
            UserEntity creatorEntity = getCached(UserEntity.class, creator);
            if (creatorEntity == null) {
                creatorEntity = new UserEntity();
                new UserToEntityConverter(cache).convert(creator,creatorEntity);
                cache(UserEntity.class, creator, creatorEntity);

            }
            entity.setCreator(creatorEntity);
        }
        // source deployment definition
        DeploymentDefinition defnPojo = sourceObject.getDeploymentDefinition();
        if (defnPojo != null) {
            // A newly built deployment definition entity is converted with the shared cache but,
            // unlike the creator, is not registered by this method.
            DeploymentDefinitionEntity defnEntity = getCached(DeploymentDefinitionEntity.class, defnPojo);
            if (defnEntity == null) {
                defnEntity = new DeploymentDefinitionEntity();
                new DeploymentDefinitionToEntityConverter(cache).convert(defnPojo, defnEntity);
            }
            entity.setDeploymentDefinition(defnEntity);
        }
        // Name and description are written again with the same source values as in convert,
        // together with the cloud name and cloud description, which are set only here.
        entity.setName(sourceObject.getName());
        entity.setCloudName(sourceObject.getCloudName());
        entity.setDescription(sourceObject.getDescription());
        entity.setCloudDescription(sourceObject.getCloudDescription());
        // project
        Project projectPojo = sourceObject.getProject();
        if (projectPojo != null) {
            // ProjectToEntityConverter caches its project entity before converting that project's
            // images, so if the project lists this image, getCached returns the entity being built
            // here.
            ProjectEntity projEntity = getCached(ProjectEntity.class, projectPojo);
            if (projEntity == null) {
                projEntity = new ProjectEntity();
                new ProjectToEntityConverter(cache).convert(projectPojo, projEntity);
            }
            entity.setProject(projEntity);
        }
    }    

    @Override
    public void convert(Image sourceObject, ImageEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);
        
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setChangedDate(sourceObject.getChangedDate());
        destObject.setCloudId(sourceObject.getCloudId());
        destObject.setCreationLogs(sourceObject.getCreationLogs());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setRevision(sourceObject.getRevision());
        destObject.setRevisionComments(sourceObject.getRevisionComments());
        destObject.setSpecificationVersion(sourceObject.getSpecificationVersion());
        // The state is stored as its enum constant name; a null state leaves the destination's
        // state as it was.
        if (sourceObject.getState() != null) {
            destObject.setState(sourceObject.getState().name());
        }
        destObject.setHypervisor(sourceObject.getHypervisor());
        destObject.setArchitecture(sourceObject.getArchitecture());
        destObject.setIsBackup(sourceObject.getIsBackup());
        destObject.setIsMaster(sourceObject.isMaster());
        destObject.setIsPublic(sourceObject.isPublic());
        destObject.setIsOldDefinition(sourceObject.isOldDefinition());
        
        // Caching before convertRelations is what lets a cycle such as image to project to image
        // stop at this entity.
        cache(ImageEntity.class, sourceObject, destObject);
        
        convertRelations(sourceObject, destObject);
    }

}
