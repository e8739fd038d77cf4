package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.NetworkEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Generates a POJO Network from an NetworkEntity object.
 *
 */
public class EntityToNetworkConverter extends AbstractEntityConverter<NetworkEntity, Network>
{
	/**
	 * Creates a new EntityToNetworkConverter that uses a new, empty cache.
	 */
	public EntityToNetworkConverter()
	{
		super();
	}
	
	/**
	 * Creates a new EntityToNetworkConverter that uses the given cache.
	 * 
	 * @param conversionCache The InstanceMap object to use to retrieving already known
	 * mappings from Entity to POJO for this converter's resource pair, or
	 * having those mappings retrieved by other EntityToPOJO converters.
	 */
	public EntityToNetworkConverter(final InstanceMap conversionCache)
	{
		super(conversionCache);
	}
	
	/**
	 * Always creates a new Network.
	 */
	@Override
	public Network convert(NetworkEntity sourceObject)
			throws EntityConversionException {
		Network network = new Network();
		this.convert(sourceObject, network);
		return network;
	}

	/**
	 * A straight field-by-field copy, including the Windows domain credentials, with no cache
	 * registration. Converting the same entity twice gives two distinct Network objects.
	 */
	@Override
	public void convert(NetworkEntity sourceObject, Network destObject)
			throws EntityConversionException {
		super.assertNotNull(sourceObject, destObject);		
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setDns1(sourceObject.getDns1());
		destObject.setDns2(sourceObject.getDns2());
		destObject.setDomain(sourceObject.getDomain());
		destObject.setDomainSuffixes(sourceObject.getDomainSuffixes());
		destObject.setGateway1(sourceObject.getGateway1());
		destObject.setGateway2(sourceObject.getGateway2());
		destObject.setNetworkId(sourceObject.getNetworkId());
		destObject.setSubnet(sourceObject.getSubnet());
		destObject.setWins1(sourceObject.getWins1());
		destObject.setWins2(sourceObject.getWins2());
		destObject.setUseDHCP(sourceObject.isUseDHCP());
		destObject.setHostname(sourceObject.getHostname());
		destObject.setIpAddress(sourceObject.getIpAddress());
		destObject.setWindowsDomain(sourceObject.getWindowsDomain());
		destObject.setWindowsDomainUser(sourceObject.getWindowsDomainUser());
		destObject.setWindowsDomainPassword(sourceObject.getWindowsDomainPassword());
		destObject.setWorkgroup(sourceObject.getWorkgroup());
		destObject.setComputerName(sourceObject.getComputerName());
		destObject.setObtainFromDNS(sourceObject.obtainFromDNS());
	}
}
