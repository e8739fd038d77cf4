/*
 * Registers a JAX-RS writer for RequestHandlersResource that reuses BaseWriter's output logic and
 * accepts only that class or its subclasses.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.RequestHandlersResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class RequestHandlersWriter extends BaseWriter<RequestHandlersResource>{

    @Override
    public boolean isWriteable (Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        
        // The generic type, annotations and media type are ignored, so any requested media type
        // matches.
        return RequestHandlersResource.class.isAssignableFrom(type);
    }

}
