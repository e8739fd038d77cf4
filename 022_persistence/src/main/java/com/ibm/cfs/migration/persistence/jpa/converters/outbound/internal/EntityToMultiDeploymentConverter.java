/*
 * Builds a MultiDeployment from a MultiDeploymentEntity by copying its id and deployment logs,
 * registering it in the cache under Deployment.class, and rebuilding its deployment list. The only
 * constructor requires a cache, so every nested deployment conversion shares it. Each deployment
 * is reused from the cache when present and otherwise converted by a new
 * EntityToDeploymentConverter, keeping the entity's iteration order.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Generates a POJO MultiDeployment from a MultiDeploymentEntity object.
 *
 */
public class EntityToMultiDeploymentConverter extends AbstractEntityConverter<MultiDeploymentEntity, MultiDeployment>
{
	/**
	 * Creates a new EntityToMultiDeploymentConverter that uses the given cache.
	 */
	public EntityToMultiDeploymentConverter(final InstanceMap conversionCache)
	{
		// The only constructor, so callers must always supply the cache that the nested deployment
		// converters share.
		super(conversionCache);
	}
	
	@Override
	public MultiDeployment convert(MultiDeploymentEntity sourceObject)
			throws EntityConversionException {
		final MultiDeployment pojo = new MultiDeployment();
		
		this.convert(sourceObject, pojo);
		
		return pojo;
	}

	@Override
	public void convert(MultiDeploymentEntity sourceObject,
			MultiDeployment destObject) throws EntityConversionException {
		// Runs before any copy, so a failed null check leaves the destination unchanged and
		// uncached.
		this.assertNotNull(sourceObject, destObject);
		
		// Base entity
		destObject.setId(sourceObject.getId());

		// MultiDeployment entity
		destObject.setDeploymentLogs(sourceObject.getDeploymentLogs(false));
		
		// Register the result in the cache before converting the deployments
		this.cache(Deployment.class, sourceObject, destObject);
		
		// Convert deployment list
		destObject.getDeployments().clear();
		// The list is cleared just before this loop, so converting into the same MultiDeployment
		// twice does not duplicate deployments.
		for (final DeploymentEntity deployment : sourceObject.getDeployments())
		{
			// A cache hit reuses the existing Deployment, which keeps one object per deployment
			// entity when several parents refer to it.
			Deployment deploymentPojo = getCached(Deployment.class, deployment);
			if(deploymentPojo == null)
			{
				deploymentPojo = new Deployment();
				// Shares the cache and passes false as the second argument. This loop does not
				// register the result itself.
				new EntityToDeploymentConverter(this.cache, false).convert(deployment, deploymentPojo);
			}
			destObject.addDeployment(deploymentPojo);
		}
	}
}
