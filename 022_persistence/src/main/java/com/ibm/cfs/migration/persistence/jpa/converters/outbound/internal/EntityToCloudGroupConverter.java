/*
 * Converts a CloudGroupEntity into a CloudGroup POJO by copying its fields and caching the result
 * under the entity. The one-argument convert returns the cached POJO for an entity already
 * converted through this cache and skips the copy; the two-argument form copies on every call.
 * invalidate removes an entity's entry so that the next one-argument call rebuilds it.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToCloudGroupConverter extends AbstractEntityConverter<CloudGroupEntity, CloudGroup> {

	public EntityToCloudGroupConverter() {
		super();
	}

	public EntityToCloudGroupConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CloudGroup convert(CloudGroupEntity sourceObject) throws EntityConversionException {
		// A hit returns the same shared instance, so changes one caller makes to it are seen by
		// later callers that convert the same entity while it stays cached.
		CloudGroup cached = this.getCached(CloudGroup.class, sourceObject);
		if (cached != null)
			return cached;

		CloudGroup pojo = new CloudGroup();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(CloudGroupEntity sourceObject, CloudGroup destObject) throws EntityConversionException {
		// A null source or destination throws IllegalArgumentException before anything is copied.
		this.assertNotNull(sourceObject, destObject);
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
		destObject.setMock(sourceObject.getMock());
		destObject.setMockType(sourceObject.getMockType());
		destObject.setJmsSslEnable(sourceObject.isJmsSSLEnable());
		destObject.setJmsPort(sourceObject.getJmsPort());
		destObject.setTimeout(sourceObject.getTimeout());
		destObject.setDeploymentSyncDone(sourceObject.getDeploymentSyncDone());
		destObject.setApplianceSyncDone(sourceObject.getApplianceSyncDone());
		destObject.setTenantName(sourceObject.getTenantName());
		destObject.setQpidUsername(sourceObject.getQpidUsername());
		destObject.setQpidPassword(sourceObject.getQpidPassword());
		this.cache(CloudGroup.class, sourceObject, destObject);
	}

	/**
	 * Drops the cached CloudGroup, so the next convert(entity) builds a fresh POJO instead of
	 * returning the earlier one; it does nothing when no cache exists.
	 */
	public void invalidate(CloudGroupEntity cloudGroup) {
		this.invalidate(CloudGroup.class, cloudGroup);
	}
}
