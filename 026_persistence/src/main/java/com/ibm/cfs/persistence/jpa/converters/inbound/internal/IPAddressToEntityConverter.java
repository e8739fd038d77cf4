/*
 * Copies an IPAddress's address, used and blocked flags and hostname onto an IPAddressEntity; the
 * one-argument convert creates the entity and delegates to the two-argument form. It registers
 * nothing in the conversion cache and has no constructor that takes one.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.IPAddressEntity;

public class IPAddressToEntityConverter extends AbstractEntityConverter<IPAddress, IPAddressEntity> {

    @Override
    public IPAddressEntity convert(IPAddress sourceObject) throws EntityConversionException {
        IPAddressEntity entity = new IPAddressEntity();
        convert(sourceObject, entity);
        return entity;
    }
    
    @Override
    public void convert(IPAddress sourceObject, IPAddressEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);
        
        destObject.setAddress(sourceObject.getAddress());
        destObject.setUsed(sourceObject.isUsed());
        destObject.setBlocked(sourceObject.isBlocked());
        destObject.setHostname(sourceObject.getHostname());
    }

}
