/*
 * Copies execution start, execution end and last uptime from a deployment timestamps entity into a
 * DeploymentTimestamps object; the one-argument convert creates the target and delegates to the
 * two-argument form. It is built without a conversion cache argument and never calls cache, so
 * each call yields a fresh object.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity;

/**
 * Entity-to-Java (POJO) converter that translates a deployment timestamps
 * service entity object into an POJO that can be consumed by non-persistence
 * layer features.
 */
public class EntityToDeploymentTimestampsConverter
		extends AbstractEntityConverter<DeploymentTimestampsEntity, DeploymentTimestamps> {
	@Override
	public DeploymentTimestamps convert(DeploymentTimestampsEntity sourceObject) throws EntityConversionException {
		DeploymentTimestamps pojo = new DeploymentTimestamps();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(DeploymentTimestampsEntity sourceObject, DeploymentTimestamps destObject)
			throws EntityConversionException {
		// Both arguments pass through assertNotNull before any field is copied;
		// EntityToDeploymentConverter passes entity.getTimestamps() here without its own null
		// check.
		assertNotNull(sourceObject, destObject);
		destObject.setExecutionStart(sourceObject.getExecutionStart());
		destObject.setExecutionEnd(sourceObject.getExecutionEnd());
		destObject.setLastUptime(sourceObject.getLastUptime());
	}
}
