/*
 * Registers a JAX-RS writer for CloudProductsResource collections; isWriteable checks the class
 * alone, ignoring media type, and BaseWriter marshals and writes the entity.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.CloudProductsResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class CloudProductsWriter extends BaseWriter<CloudProductsResource> {

	@Override 
	public boolean isWriteable( Class<?> type, Type gType, Annotation[] annotations, MediaType mediaType ) {
		return CloudProductsResource.class.isAssignableFrom( type );
	}
}
