/*
 * Converts a MultiDeployment into a MultiDeploymentEntity that holds its id, deployment logs and
 * one DeploymentEntity link per contained Deployment. The converter can only be built with a
 * shared InstanceMap. It registers its result before converting the children, so any nested
 * conversion that looks it up under DeploymentEntity.class finds this entity.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.util.InstanceMap;

public class MultiDeploymentToEntityConverter extends AbstractEntityConverter<MultiDeployment, MultiDeploymentEntity> {

    public MultiDeploymentToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public MultiDeploymentEntity convert(MultiDeployment sourceObject) throws EntityConversionException {
    	MultiDeploymentEntity entity = new MultiDeploymentEntity();
        convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(MultiDeployment sourceObject, MultiDeploymentEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        destObject.setId(sourceObject.getId());
        destObject.setDeploymentLogs(sourceObject.getDeploymentLogs(false));

        // The entity is registered under DeploymentEntity.class rather than
        // MultiDeploymentEntity.class, so lookups for it must use that key.
        cache(DeploymentEntity.class, sourceObject, destObject);
        
        // Link any references to Deployments
        destObject.getDeployments().clear();
        // Because the list was cleared just above, the entity ends up with exactly the source's
        // deployments in order; cached entities are reused, and new ones are converted with the
        // shared cache but not registered here.
        for (Deployment deployment : sourceObject.getDeployments()) {
        	DeploymentEntity deploymentEntity = getCached(DeploymentEntity.class, deployment);
        	if (deploymentEntity == null) {
        		deploymentEntity = new DeploymentEntity();
        		new DeploymentToEntityConverter(cache).convert(deployment, deploymentEntity);
        	}
        	destObject.addDeployment(deploymentEntity);
        }
    }

}
