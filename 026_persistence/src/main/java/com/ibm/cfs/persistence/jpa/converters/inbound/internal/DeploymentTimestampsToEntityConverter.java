/*
 * Copies the execution start, execution end and last uptime of a DeploymentTimestamps into a
 * DeploymentTimestampsEntity, either into a newly created entity or into one supplied by the
 * caller.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity;

public class DeploymentTimestampsToEntityConverter extends AbstractEntityConverter<DeploymentTimestamps, DeploymentTimestampsEntity>{

    @Override
    public com.ibm.cfs.persistence.jpa.resources.DeploymentTimestampsEntity convert(DeploymentTimestamps sourceObject)
            throws EntityConversionException {
        DeploymentTimestampsEntity entity = new DeploymentTimestampsEntity();
        this.convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(DeploymentTimestamps sourceObject, DeploymentTimestampsEntity destObject)
            throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);

        // The three values are copied as they are, including nulls, with no cache involved.
        destObject.setExecutionStart(sourceObject.getExecutionStart());
        destObject.setExecutionEnd(sourceObject.getExecutionEnd());
        destObject.setLastUptime(sourceObject.getLastUptime());
    }
}
