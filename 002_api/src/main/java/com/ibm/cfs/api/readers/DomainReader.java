package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.DomainResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class DomainReader extends BaseReader<DomainResource> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return DomainResource.class.isAssignableFrom(type);
    }
}
