/*
 * Copies a stored cloud group entity onto the core CloudGroup resource. The copied values include
 * the host, port, SSL flag, login credentials, messaging port and credentials, timeout, sync
 * flags, tenant and region. The one-argument convert returns the cached CloudGroup for the same
 * entity when there is one. As a result, repeated conversions that share a cache get one shared
 * instance. Otherwise it builds a new CloudGroup, and the two-argument convert fills it and stores
 * it. invalidate drops that cache entry so that the next convert rebuilds it from the entity.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToCloudGroupConverter extends AbstractEntityConverter<CloudGroupEntity, CloudGroup> {

	public EntityToCloudGroupConverter() {
		super();
	}

	public EntityToCloudGroupConverter(final InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CloudGroup convert(final CloudGroupEntity sourceObject) throws EntityConversionException {
		// Cache lookup keyed by the CloudGroup class and this entity. A hit skips all field
		// copying, so fields that changed in the entity since caching are not picked up until
		// invalidate is called.
		CloudGroup cloudInfo = this.getCached(CloudGroup.class, sourceObject);
		if (cloudInfo != null) {
			return cloudInfo;
		}
		cloudInfo = new CloudGroup();
		this.convert(sourceObject, cloudInfo);
		return cloudInfo;
	}

	@Override
	public void convert(final CloudGroupEntity sourceObject,
			final CloudGroup destObject) throws EntityConversionException {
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
		destObject.setRegion(sourceObject.getRegion());
		// Registers the filled object. This is also what makes the lookup in the one-argument
		// convert succeed on later calls.
		this.cache(CloudGroup.class, sourceObject, destObject);
	}

	/**
	 * Call this after the entity changes, or convert keeps returning the earlier cached copy.
	 */
	public void invalidate(final CloudGroupEntity cloudGroup) {
		this.invalidate(CloudGroup.class, cloudGroup);
	}
}
