package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.RequestHandlerSetsResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class RequestHandlerSetsReader extends BaseReader<RequestHandlerSetsResource> {

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return RequestHandlerSetsResource.class.isAssignableFrom(type);
    }
}
