package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.IPAddressPoolEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.NetworkConfigurationBean;

public class EntityToNetworkConfigurationConverter {

	/**
	 * Returns a new NetworkConfigurationBean filled from the entity.
	 */
	public NetworkConfiguration convert(IPAddressPoolEntity sourceObject) throws EntityConversionException {
		// create a pojo to migrate this data to
		NetworkConfiguration pojo = new NetworkConfigurationBean();
		// migrate the data
		this.convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Rejects a null argument with an unchecked IllegalArgumentException rather than
	 * EntityConversionException.
	 */
	private void assertNotNull(Object... o) {
		for (Object obj : o) {
			if (obj == null) {
				throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.abstractentityconverter.null.conversion.object"));
			}
		}
	}

	/**
	 * Copies fields into a caller-supplied destination; both arguments must be non-null.
	 */
	public void convert(IPAddressPoolEntity sourceObject, NetworkConfiguration destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setSourceFile(sourceObject.getSourceFile());
		destObject.setDefaultNetworkConfiguration(sourceObject.isDefaultPool());
		// Addresses are added one by one through register; nothing already held by destObject is
		// removed first, so reusing a destination keeps its earlier entries.
		for (IPAddress ip : sourceObject.listAll()) {
			destObject.register(ip);
		}

	}

}
