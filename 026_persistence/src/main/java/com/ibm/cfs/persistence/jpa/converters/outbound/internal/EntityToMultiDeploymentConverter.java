/*
 * Converts a MultiDeploymentEntity and the deployments it groups into a MultiDeployment pojo. The
 * pojo is first registered in the shared conversion cache, then each child deployment is either
 * taken from that cache or converted by a new EntityToDeploymentConverter that shares the same
 * cache. That ordering lets nested conversions that reach back to this group find the pojo already
 * built.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToMultiDeploymentConverter extends AbstractEntityConverter<MultiDeploymentEntity, MultiDeployment> {

	/**
	 * A conversion cache must be supplied, because the child deployment converters are built on
	 * this converter's cache.
	 */
	public EntityToMultiDeploymentConverter(final InstanceMap conversionCache) {
        super(conversionCache);
    }
	
    @Override
    public MultiDeployment convert(final MultiDeploymentEntity sourceObject) throws EntityConversionException {
        final MultiDeployment pojo = new MultiDeployment();
        convert(sourceObject, pojo);
        return pojo;
    }
    
    @Override
    public void convert(final MultiDeploymentEntity sourceObject, final MultiDeployment destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setId(sourceObject.getId());
        destObject.setDeploymentLogs(sourceObject.getDeploymentLogs(false));
        // This must come before the loop so that any child conversion that looks this pojo up
        // finds it rather than starting the conversion again.
        this.cache(Deployment.class, sourceObject, destObject);
        // The list is emptied first so that converting into a reused pojo does not leave stale or
        // duplicate deployments.
        destObject.getDeployments().clear();
        for (DeploymentEntity deployment : sourceObject.getDeployments()) {
            com.ibm.cfs.core.resources.Deployment deploymentPojo = this.getCached(Deployment.class, deployment);
            // A null result means no pojo is cached for this entity yet, so a new one is built and
            // filled in.
            if (deploymentPojo == null) {
                deploymentPojo = new com.ibm.cfs.core.resources.Deployment();
                (new EntityToDeploymentConverter(this.cache, false)).convert(deployment, deploymentPojo);
            }
            destObject.addDeployment(deploymentPojo);
        }
    }		
}
