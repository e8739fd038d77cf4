/*
 * Produces a Network pojo from a NetworkEntity by copying each addressing, DNS, WINS, gateway,
 * DHCP and Windows domain or workgroup setting field by field. The single-argument convert
 * allocates a new Network and delegates to the two-argument form. No relations are followed and
 * the conversion cache is never read or written, so nothing is shared with other converters.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.NetworkEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToNetworkConverter extends AbstractEntityConverter<NetworkEntity, Network> {

    public EntityToNetworkConverter() {
        super();
    }
    
    public EntityToNetworkConverter(final InstanceMap conversionCache) {
        super(conversionCache);
    }
    
    /**
     * Two calls with the same entity return two separate Network objects, because no cache lookup
     * happens here.
     */
    @Override
    public Network convert(final NetworkEntity sourceObject) throws EntityConversionException {
        final Network network = new Network();
        convert(sourceObject, network);
        return network;
    }
    
    @Override
    public void convert(final NetworkEntity sourceObject, final Network destObject) throws EntityConversionException {
        // Both arguments go through the base class check before any field is read.
        this.assertNotNull(sourceObject, destObject);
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
        // The boolean flags are read through is/obtain-style accessors rather than getters, and
        // each is copied as-is.
        destObject.setUseDHCP(sourceObject.isUseDHCP());
        destObject.setHostname(sourceObject.getHostname());
        destObject.setIpAddress(sourceObject.getIpAddress());
        destObject.setWindowsDomain(sourceObject.getWindowsDomain());
        destObject.setWindowsDomainUser(sourceObject.getWindowsDomainUser());
        // The stored Windows domain password is copied to the pojo unchanged, just like the other
        // fields.
        destObject.setWindowsDomainPassword(sourceObject.getWindowsDomainPassword());
        destObject.setWorkgroup(sourceObject.getWorkgroup());
        destObject.setComputerName(sourceObject.getComputerName());
        // The DNS flag comes from the entity's obtainFromDNS accessor and is copied as-is.
        destObject.setObtainFromDNS(sourceObject.obtainFromDNS());
    }
}
