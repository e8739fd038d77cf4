/*
 * JAX-RS provider for SimpleTokenResource; the writing itself comes from BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.SimpleTokenResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class SimpleTokenWriter extends BaseWriter<SimpleTokenResource> {

	/**
	 * Accepts SimpleTokenResource and its subclasses, checking only the runtime class and not the
	 * media type.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return SimpleTokenResource.class.isAssignableFrom( type );
	}
}
