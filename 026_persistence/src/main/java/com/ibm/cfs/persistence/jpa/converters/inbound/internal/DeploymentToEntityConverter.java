/*
 * Converts a Deployment, or its MultiDeployment subtype, into a DeploymentEntity or
 * MultiDeploymentEntity. convert copies the scalar fields and the creator, sets each virtual
 * server's architecture from the hypervisor, then either hands multi-deployments to
 * MultiDeploymentToEntityConverter or caches the entity, and finally calls convertRelations.
 * convertRelations resolves virtual servers, creator, definition, project and account through the
 * shared InstanceMap cache, converting and caching only those not found there. Converters created
 * here share this instance's cache, so one source object seen several times in a graph maps to one
 * entity.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.InstanceMap;

public class DeploymentToEntityConverter extends AbstractEntityConverter<Deployment, DeploymentEntity> {
    public DeploymentToEntityConverter() {}

    public DeploymentToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public com.ibm.cfs.persistence.jpa.resources.DeploymentEntity convert(Deployment sourceObject)
            throws EntityConversionException {
        DeploymentEntity entity = new DeploymentEntity();
        // A MultiDeployment source gets a MultiDeploymentEntity, so the cast to
        // MultiDeploymentEntity in the two-argument convert succeeds; callers of that overload
        // must pass a matching entity themselves.
        if((Object) sourceObject instanceof MultiDeployment) {
            entity = new MultiDeploymentEntity();
        }
        convert(sourceObject, entity);
        return entity;
    }

    /**
     * Fills relations and display fields after convert has set the identity fields; any related
     * object already in the cache is reused rather than converted again.
     */
    private void convertRelations(Deployment sourceObject, DeploymentEntity entity) {
        boolean isMultiDeployment = false;
        if((Object) sourceObject instanceof MultiDeployment) {
            isMultiDeployment = true;
        }
        // VirtualServer List
        if(!isMultiDeployment) {
            for(VirtualServer vs : sourceObject.getVirtualServers()) {
                // A cache hit returns the entity already built for this same source server, so a
                // server reached from several places maps to one entity.
                VirtualServerEntity vsEntity = getCached(VirtualServerEntity.class, vs);
                if(vsEntity == null) {
                    vsEntity = new VirtualServerEntity();
                    new VirtualServerToEntityConverter(cache).convert(vs, vsEntity);
                }
                entity.addVirtualServer(vsEntity);
            }
        }
        // DeleteVirtualServer List
        for(VirtualServer vs : sourceObject.getVirtualServersToDelete()) {
            VirtualServerEntity vsEntity = getCached(VirtualServerEntity.class, vs);
            if(vsEntity == null) {
                vsEntity = new VirtualServerEntity();
                new VirtualServerToEntityConverter(cache).convert(vs, vsEntity);
            }
            entity.deleteVirtualServer(vsEntity);
        }
        // DeploymentTimeStamps
        entity.setTimestamps(new DeploymentTimestampsToEntityConverter().convert(sourceObject.getTimestamps()));
        // CloudGroup
        CloudGroup cloudInfo = sourceObject.getCloudInfo();
        if (cloudInfo != null) {
            // The cloud group is converted by a new uncached converter every time, so it is never
            // shared through the cache.
            entity.setCloudGroup(new CloudGroupToEntityConverter().convert(cloudInfo));
        }
        // simple attributes
        entity.setName(sourceObject.getName());
        entity.setCloudName(sourceObject.getCloudName());
        entity.setDescription(sourceObject.getDescription());
        entity.setCloudDescription(sourceObject.getCloudDescription());
        // creator relation
        User creator = sourceObject.getCreator();
        if (creator != null) {
            // This runs after convert has already set a creator through an uncached converter, so
            // the cached or cache-backed entity here replaces it.
            UserEntity creatorEntity = getCached(UserEntity.class, creator);
            if (creatorEntity == null) {
            	creatorEntity = new UserEntity();
                new UserToEntityConverter(cache).convert(creator, creatorEntity);
            }
            entity.setCreator(creatorEntity);
        }
        // deploymentDefinition relation
        DeploymentDefinition defnPojo = sourceObject.getDeploymentDefinition();
        if (defnPojo != null) {
            DeploymentDefinitionEntity defnEntity = getCached(DeploymentDefinitionEntity.class, defnPojo);
            if (defnEntity == null) {
            	defnEntity = new DeploymentDefinitionEntity();
                new DeploymentDefinitionToEntityConverter(cache).convert(defnPojo, defnEntity);
            }
            entity.setDeploymentDefinition(defnEntity);
        }
        // project relation
        Project projectPojo = sourceObject.getProject();
        if (projectPojo != null) {
            ProjectEntity projectEntity = getCached(ProjectEntity.class, projectPojo);
            if (projectEntity == null) {
            	projectEntity = new ProjectEntity();
                new ProjectToEntityConverter(cache).convert(projectPojo, projectEntity);
            }
            entity.setProject(projectEntity);
        }
        // account relation
        Account accountPojo = sourceObject.getAccount();
        if (accountPojo != null) {
            AccountEntity accountEntity = getCached(AccountEntity.class, accountPojo);
            if (accountEntity == null) {
            	accountEntity = new AccountEntity();
                new AccountToEntityConverter(cache).convert(accountPojo, accountEntity);
            }
            entity.setAccount(accountEntity);
        }
    }

    @Override
    public void convert(Deployment sourceObject, DeploymentEntity destObject)
            throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setCloudId(sourceObject.getCloudId());
        destObject.setOriginalCloudId(sourceObject.getOriginalCloudId());
        destObject.setDry(sourceObject.isDry());
        destObject.setExecutionDate(sourceObject.getExecutionDate());
        destObject.setVisible(sourceObject.getVisible());
        // getState must be non-null, because only the enum name is stored.
        destObject.setState(sourceObject.getState().name());
        destObject.setHypervisor(sourceObject.getHypervisor());
        destObject.setArchitecture(sourceObject.getArchitecture());
        destObject.setHidden(sourceObject.getHidden());
        // The entity's expiration date comes from getExpiredAfter.
        destObject.setExpirationDate(sourceObject.getExpiredAfter());
        destObject.setJobUri(sourceObject.getJobUri());
        // The boolean is stored as the string "true" or "false".
        destObject.setSuspendReumeCapable(String.valueOf(sourceObject.isSuspendCapable()));
        
        // creator relation
        User user = sourceObject.getCreator();
        if (user != null) {
            UserToEntityConverter converter = new UserToEntityConverter();
            UserEntity userEntity = converter.convert(user);
            destObject.setCreator(userEntity);
        }

        // set the architecture of each virtual server from the hypervisor
        for(VirtualServer vs : sourceObject.getVirtualServers()) {
            // This changes the source VirtualServer objects themselves, before convertRelations
            // converts them, so the entities get the derived architecture; any other hypervisor
            // value leaves the architecture as it is.
            if(Deployable.Hypervisor.KVM.equals(sourceObject.getHypervisor())) {
                vs.setArchitecture(VirtualServer.Architecture.x86);
            }
            else if(Deployable.Hypervisor.PowerVM.equals(sourceObject.getHypervisor())) {
                vs.setArchitecture(VirtualServer.Architecture.Power);
            }
            else if(Deployable.Hypervisor.UNKNOWN.equals(sourceObject.getHypervisor())) {
                vs.setArchitecture(VirtualServer.Architecture.unknown);
            }
        }

        // For multi-deployments the entity is not cached here, and deployment logs are not copied.
        if((Object) sourceObject instanceof MultiDeployment) {
            new MultiDeploymentToEntityConverter(cache)
                .convert((MultiDeployment) (Object) sourceObject, (MultiDeploymentEntity) destObject);
            convertRelations(sourceObject, destObject);

        } else {
            // Caching before convertRelations lets converters sharing the cache that meet this
            // deployment reuse this entity instead of building another.
            cache(DeploymentEntity.class, sourceObject, destObject);
            convertRelations(sourceObject, destObject);
            destObject.setDeploymentLogs(sourceObject.getDeploymentLogs());
        }
    }
}
