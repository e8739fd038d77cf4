/*
 * Registers a JAX-RS writer for CloudNetworksResource collections; isWriteable checks the class
 * alone, ignoring media type, and BaseWriter marshals and writes the entity.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.CloudNetworksResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class CloudNetworksWriter  extends BaseWriter<CloudNetworksResource> {

	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return CloudNetworksResource.class.isAssignableFrom( type );
	}
}
