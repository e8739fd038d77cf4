/*
 * Registers a JAX-RS provider that claims request bodies whose target type is
 * RequestHandlerResource or a subclass, leaving the rest of the reading to BaseReader.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.resources.RequestHandlerResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * Reader for RequestHandlerResource resource
 */
@Provider
public class RequestHandlerReader extends BaseReader<RequestHandlerResource>{

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The generic type, annotations and media type are ignored, so the decision rests on the
        // class alone.
        return( RequestHandlerResource.class.isAssignableFrom(type));
    }
    
   
}
