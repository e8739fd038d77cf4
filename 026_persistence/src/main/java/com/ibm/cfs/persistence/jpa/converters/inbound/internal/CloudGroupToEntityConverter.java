/*
 * Copies every scalar setting of a CloudGroup onto a CloudGroupEntity field by field and caches it
 * under its source. The settings cover host and port, SSL and JMS options, timeout, login and
 * messaging credentials, tenant, region and mock settings. No related objects are converted, so
 * the cache entry serves only later lookups by converters that share it.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.util.InstanceMap;

public class CloudGroupToEntityConverter extends AbstractEntityConverter<CloudGroup, CloudGroupEntity> {
    
    public CloudGroupToEntityConverter() {
        super();
    }
    
    public CloudGroupToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

	@Override
	public CloudGroupEntity convert(CloudGroup sourceObject) throws EntityConversionException {
		CloudGroupEntity entity = new CloudGroupEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(CloudGroup sourceObject, CloudGroupEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setCloudGroupName(sourceObject.getCloudGroupName());
		destObject.setCloudGroupDescription(sourceObject.getCloudGroupDescription());
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setHostname(sourceObject.getHostname());
		destObject.setCloudPort(sourceObject.getCloudPort());
		// Boolean settings are read through is-getters; note that isJmsSslEnable feeds the
		// differently spelled setJmsSSLEnable below.
		destObject.setSslEnabled(sourceObject.isSslEnabled());
		destObject.setUsername(sourceObject.getUsername());
		// Passwords are copied exactly as given; this converter applies no transformation to them.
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
		destObject.setRegion(sourceObject.getRegion());
		// A field added to CloudGroup needs its own line above, since nothing here copies
		// properties generically.
		this.cache(CloudGroupEntity.class, sourceObject, destObject);
	}

}
