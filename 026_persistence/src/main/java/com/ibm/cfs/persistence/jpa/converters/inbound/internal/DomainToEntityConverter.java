/*
 * Converts a Domain into a DomainEntity: scalar fields first, then the entity is cached, then
 * convertRelations attaches the cloud info, projects and users. Projects and users are looked up
 * in the shared InstanceMap cache and converted with that cache only when missing, so each source
 * object maps to one entity.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class DomainToEntityConverter extends AbstractEntityConverter<Domain, DomainEntity> {
    public DomainToEntityConverter() {}

    public DomainToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public com.ibm.cfs.persistence.jpa.resources.DomainEntity convert(Domain sourceObject) throws EntityConversionException {
        DomainEntity entity = new DomainEntity();
        convert(sourceObject, entity);
        return entity;
    }

    /**
     * Reads only the source; the destination must already be cached by convert so that related
     * objects pointing back to this domain resolve to it.
     */
    private void convertRelations(Domain sourceObject, DomainEntity entity) {
        // cloudInfo relation
        CloudGroup cloudInfo = sourceObject.getCloudInfo();
        if (cloudInfo != null) {
        	// The cloud info is converted by a new uncached converter each time and is not shared
        	// through the cache.
        	entity.setCloudInfo(new CloudGroupToEntityConverter().convert(cloudInfo));
        }
        // projects relation
        for(Project project : sourceObject.getProjects()) {
            // A cache hit reuses the entity already built for this project; a miss converts it
            // with the same cache, so nested references stay shared.
            ProjectEntity projectEntity = getCached(ProjectEntity.class, project);
            if(projectEntity == null) {
                projectEntity = new ProjectEntity();
                new ProjectToEntityConverter(cache).convert(project, projectEntity);
            }
            entity.addProject(projectEntity);
        }
        // users relation
        for(User user : sourceObject.getUsers()) {
            // Users follow the same lookup-then-convert order as projects.
            UserEntity userEntity = getCached(UserEntity.class, user);
            if(userEntity == null) {
                userEntity = new UserEntity();
                new UserToEntityConverter(cache).convert(user, userEntity);
            }
            entity.addUser(userEntity);
        }
    }

    @Override
    public void convert(Domain sourceObject, DomainEntity destObject)
            throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        // A null source id keeps any id already on the destination, so updating an existing entity
        // does not clear its key.
        if(sourceObject.getId() != null) {
            destObject.setId(sourceObject.getId());
        }
        destObject.setName(sourceObject.getName());
        destObject.setEnabled(sourceObject.isEnabled());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setCloudId(sourceObject.getCloudID());
        destObject.setDefaultDomain(sourceObject.isDefaultDomain());
        // cache after the ID has been set on the destination object
        cache(DomainEntity.class, sourceObject, destObject);
        convertRelations(sourceObject, destObject);
    }
}
