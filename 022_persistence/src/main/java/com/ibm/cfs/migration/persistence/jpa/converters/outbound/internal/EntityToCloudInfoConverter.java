/*
 * Builds a CloudGroup that carries only the group id, type and version read from a
 * CloudInfoEntity; this converter has no cache constructor and caches nothing.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudInfoEntity;

public class EntityToCloudInfoConverter extends AbstractEntityConverter<CloudInfoEntity, CloudGroup> {

	@Override
	public CloudGroup convert(CloudInfoEntity sourceObject) throws EntityConversionException {
		// A null entity throws IllegalArgumentException instead of failing with a
		// NullPointerException in the getters.
		this.assertNotNull(sourceObject);
		return new CloudGroup(sourceObject.getCloudGroupId(), sourceObject.getType(), sourceObject.getVersion());
	}

	@Override
	public void convert(CloudInfoEntity sourceObject, CloudGroup destObject) throws EntityConversionException {}
}
