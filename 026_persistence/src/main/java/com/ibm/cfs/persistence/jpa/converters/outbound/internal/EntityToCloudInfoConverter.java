/*
 * Builds a core CloudInfo from a persistence CloudInfoEntity by passing the entity's type and
 * version to the CloudInfo constructor.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.CloudResource.CloudInfo;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudInfoEntity;

/**
 * This class converts a CloudInfoEntity to a CloudInfo
 */
public class EntityToCloudInfoConverter extends AbstractEntityConverter<CloudInfoEntity, CloudInfo> {

	@Override
	public CloudInfo convert (CloudInfoEntity sourceObject) throws EntityConversionException {
		assertNotNull(sourceObject);

		// A new CloudInfo is built on each call rather than filled in, so the mapping lives only
		// in this overload.
		return new CloudInfo(sourceObject.getType(), sourceObject.getVersion());
	}

	@Override
	public void convert (CloudInfoEntity sourceObject, CloudInfo destObject) throws EntityConversionException {
	}

}
