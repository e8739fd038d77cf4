/*
 * Copies the type and version of a core CloudInfo onto a persistence CloudInfoEntity. The
 * one-argument convert creates an empty entity and hands it to the two-argument form, so both
 * paths share one field mapping.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudResource.CloudInfo;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudInfoEntity;

/**
 * This class converts a CloudInfo to a CloudInfoEntity
 */
public class CloudInfoToEntityConverter extends AbstractEntityConverter<CloudInfo, CloudInfoEntity> {

	@Override
	public CloudInfoEntity convert (CloudInfo sourceObject) throws EntityConversionException {
		CloudInfoEntity entity = new CloudInfoEntity();

		// Delegating keeps the field copying in one place, so a field mapped below reaches both
		// overloads.
		convert(sourceObject, entity);

		return entity;
	}

	@Override
	public void convert (CloudInfo sourceObject, CloudInfoEntity destObject) throws EntityConversionException {

		assertNotNull(sourceObject, destObject);

		destObject.setType(sourceObject.getType());

		destObject.setVersion(sourceObject.getVersion());
	}

}
