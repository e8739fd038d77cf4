/*
 * Registers a JAX-RS writer for CloudProductResource entities, accepting that class or any
 * subclass for every media type and delegating serialisation to BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.CloudProductResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class CloudProductWriter  extends BaseWriter<CloudProductResource>  {

	@Override 
	public boolean isWriteable( Class<?> type, Type gType, Annotation[] annotations, MediaType mediaType ) {
		return CloudProductResource.class.isAssignableFrom( type );
	}

}
