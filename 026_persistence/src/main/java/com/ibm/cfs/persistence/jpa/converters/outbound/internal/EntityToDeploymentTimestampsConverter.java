/*
 * Copies the execution start, execution end and last uptime values from a timestamps entity onto a
 * DeploymentTimestamps. The one-argument convert creates the target and delegates to the
 * two-argument form, and no cache entry is made.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity;

public class EntityToDeploymentTimestampsConverter extends
		AbstractEntityConverter<DeploymentTimestampsEntity, DeploymentTimestamps> {

	@Override
	public DeploymentTimestamps convert(DeploymentTimestampsEntity sourceObject)
			throws EntityConversionException {
		DeploymentTimestamps pojo = new DeploymentTimestamps();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(DeploymentTimestampsEntity sourceObject,
			DeploymentTimestamps destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setExecutionStart(sourceObject.getExecutionStart());
		destObject.setExecutionEnd(sourceObject.getExecutionEnd());
		destObject.setLastUptime(sourceObject.getLastUptime());
		
	}

}
