/*
 * Provides a JAX-RS body writer for BackupsResource collections; isWriteable checks only the
 * class, and BaseWriter performs the marshalling and writing.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.BackupsResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class BackupsWriter extends BaseWriter<BackupsResource> {

	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return BackupsResource.class.isAssignableFrom( type );
	}
}
