/*
 * Copies a Network's addressing, DNS, gateway, WINS, hostname and Windows domain or workgroup
 * settings field by field onto a NetworkEntity, then registers the entity in the conversion cache.
 * The one-argument convert creates a fresh entity and delegates to the two-argument form, so both
 * paths cache the result. No related objects are converted, and registration happens after every
 * field is set.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.NetworkEntity;
import com.ibm.cfs.util.InstanceMap;

public class NetworkToEntityConverter extends AbstractEntityConverter<Network, NetworkEntity> {

    public NetworkToEntityConverter() {
        super();
    }
    
    /**
     * With a caller's InstanceMap, the registered entity becomes visible through getCached to the
     * other converters in the same conversion pass.
     */
    public NetworkToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public NetworkEntity convert(Network sourceObject) throws EntityConversionException {
        NetworkEntity entity = new NetworkEntity();
        convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(Network sourceObject, NetworkEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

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
        // The DHCP flag and the static IP address are both copied as given; nothing here
        // reconciles one with the other.
        destObject.setUseDHCP(sourceObject.isUseDHCP());
        destObject.setIpAddress(sourceObject.getIpAddress());
        destObject.setHostname(sourceObject.getHostname());
        destObject.setWindowsDomain(sourceObject.getWindowsDomain());
        destObject.setWindowsDomainUser(sourceObject.getWindowsDomainUser());
        destObject.setWindowsDomainPassword(sourceObject.getWindowsDomainPassword());
        destObject.setWorkgroup(sourceObject.getWorkgroup());
        destObject.setComputerName(sourceObject.getComputerName());

        // Keyed by the source Network, so a later getCached(NetworkEntity.class, sameNetwork) in
        // this pass returns this entity instead of building another.
        cache(NetworkEntity.class, sourceObject, destObject);

    }

}
