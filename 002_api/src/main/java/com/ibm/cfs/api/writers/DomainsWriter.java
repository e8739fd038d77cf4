/*
 * JAX-RS provider that claims DomainsResource entities and leaves their output to BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.DomainsResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class DomainsWriter extends BaseWriter<DomainsResource> {

	/**
	 * Checks only the runtime class, so any DomainsResource subclass is written too, whatever the
	 * media type.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return DomainsResource.class.isAssignableFrom( type );
	}
}
