/*
 * Provider for RequestHandlerSetResource; everything beyond the type check is inherited from
 * BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.RequestHandlerSetResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class RequestHandlerSetWriter extends BaseWriter<RequestHandlerSetResource> {

	/**
	 * isAssignableFrom admits subclasses of RequestHandlerSetResource; the other arguments are
	 * never looked at.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return RequestHandlerSetResource.class.isAssignableFrom( type );
	}
}
