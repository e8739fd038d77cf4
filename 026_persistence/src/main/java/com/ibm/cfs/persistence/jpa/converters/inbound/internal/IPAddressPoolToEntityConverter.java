/*
 * Copies a NetworkConfiguration's network settings, Windows domain details and cloud group link
 * onto a NetworkConfigurationEntity, then registers each IPAddress it lists with that entity. The
 * one-argument convert builds a fresh entity and delegates to the two-argument form, which does
 * all the copying. The cloud group goes through a new CloudGroupToEntityConverter that shares no
 * conversion cache, and this converter registers nothing in a cache itself.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.NetworkConfigurationEntity;

public class IPAddressPoolToEntityConverter extends AbstractEntityConverter<NetworkConfiguration, NetworkConfigurationEntity> {

    @Override
    public NetworkConfigurationEntity convert(NetworkConfiguration sourceObject) throws EntityConversionException {
        NetworkConfigurationEntity entity = new NetworkConfigurationEntity();
        convert(sourceObject, entity);
        return entity;
    }
    
    @Override
    public void convert(NetworkConfiguration sourceObject, NetworkConfigurationEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);
        
        // Scalar settings are copied one to one with no transformation, including the Windows
        // domain user and password.
        destObject.setDefaultNetworkConfiguration(sourceObject.isDefaultNetworkConfiguration());
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setSourceFile(sourceObject.getSourceFile());
        destObject.setDns1(sourceObject.getDns1());
        destObject.setDns2(sourceObject.getDns2());
        destObject.setGateway1(sourceObject.getGateway1());
        destObject.setGateway2(sourceObject.getGateway2());
        destObject.setDomain(sourceObject.getDomain());
        destObject.setSubnet(sourceObject.getSubnet());
        destObject.setNetworkId(sourceObject.getNetworkId());
        destObject.setDomainSuffixes(sourceObject.getDomainSuffixes());
        destObject.setUseDHCP(sourceObject.isUseDHCP());
        destObject.setWins1(sourceObject.getWins1());
        destObject.setWins2(sourceObject.getWins2());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setHostnamePrefix(sourceObject.getHostnamePrefix());
        destObject.setComputerNamePrefix(sourceObject.getComputerNamePrefix());
        destObject.setWindowsDomain(sourceObject.getWindowsDomain());
        destObject.setWindowsDomainUser(sourceObject.getWindowsDomainUser());
        destObject.setWindowsDomainPassword(sourceObject.getWindowsDomainPassword());
        destObject.setWorkgroup(sourceObject.getWorkgroup());
        destObject.setObtainFromDNS(sourceObject.obtainFromDNS());
        
        // Three cases: a null cloud info resource leaves whatever cloud group the destination
        // already holds; an id equal to the empty string sets the cloud group to null; any other
        // id converts the group through a new converter.
        if (sourceObject.getCloudInfoResource() != null) {
            if ("".equals(sourceObject.getCloudInfoResource().getId())) { //$NON-NLS-1$
                destObject.setCloudGroup(null);
            } else {
                destObject.setCloudGroup(new CloudGroupToEntityConverter().convert(sourceObject.getCloudInfoResource()));
            }
        }
        // Each address from listAll is passed to register as the core IPAddress object, so no
        // IPAddressEntity is built here. Addresses already on a reused destination entity are not
        // cleared first by this method.
        for (IPAddress ip : sourceObject.listAll()) {
        	destObject.register(ip);
        }
    }

}
