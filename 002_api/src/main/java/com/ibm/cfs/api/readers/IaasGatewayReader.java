package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.IaasGatewayResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class IaasGatewayReader extends BaseReader<IaasGatewayResource> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return IaasGatewayResource.class.isAssignableFrom(type);
    }
}
