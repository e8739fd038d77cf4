/*
 * Copies a CloudGroup POJO field by field into a CloudGroupEntity and records the result in the
 * converter's InstanceMap under the source object. The one-argument convert creates a fresh entity
 * and hands it to the two-argument form, which does all the copying. It does not look in the cache
 * first, so each call yields a new entity.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.util.InstanceMap;

public class CloudGroupToEntityConverter extends AbstractEntityConverter<CloudGroup, CloudGroupEntity> {

	public CloudGroupToEntityConverter() {
	}

	public CloudGroupToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CloudGroupEntity convert(CloudGroup sourceObject) throws EntityConversionException {
		CloudGroupEntity entity = new CloudGroupEntity();
		convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(CloudGroup sourceObject, CloudGroupEntity destObject) throws EntityConversionException {
		// Both arguments must be non-null; if either is null, IllegalArgumentException is thrown
		// before any field is written.
		assertNotNull(sourceObject, destObject);

		destObject.setId(sourceObject.getId());
		destObject.setCloudGroupName(sourceObject.getCloudGroupName());
		destObject.setCloudGroupDescription(sourceObject.getCloudGroupDescription());
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setHostname(sourceObject.getHostname());
		destObject.setCloudPort(sourceObject.getCloudPort());
		destObject.setSslEnabled(sourceObject.isSslEnabled());
		destObject.setUsername(sourceObject.getUsername());
		destObject.setPassword(sourceObject.getPassword());
		destObject.setVersion(sourceObject.getVersion());
		destObject.setMock(sourceObject.isMock());
		destObject.setMockType(sourceObject.getMockType());
		destObject.setJmsSSLEnable(sourceObject.isJmsSslEnable());
		destObject.setJmsPort(sourceObject.getJmsPort());
		destObject.setTimeout(sourceObject.getTimeout());
		destObject.setDeploymentSyncDone(sourceObject.getDeploymentSyncDone());
		destObject.setTenantName(sourceObject.getTenantName());
		destObject.setQpidUsername(sourceObject.getQpidUsername());
		destObject.setQpidPassword(sourceObject.getQpidPassword());

		// Registers the entity under CloudGroupEntity.class, keyed by the source object; if no
		// cache was passed to the constructor, the first call creates one.
		cache(CloudGroupEntity.class, sourceObject, destObject);

	}
}
