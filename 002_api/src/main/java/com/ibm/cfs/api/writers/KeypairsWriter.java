/*
 * JAX-RS provider for KeypairsResource; the writing is inherited from BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.KeypairsResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class KeypairsWriter extends BaseWriter<KeypairsResource> {

	/**
	 * Checks the runtime class alone, so KeypairsResource or any subclass is accepted for every
	 * media type.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return KeypairsResource.class.isAssignableFrom( type );
	}
}
