/*
 * Registers a JAX-RS writer for CloudConfigurationResource entities, accepting that class or any
 * subclass whatever the media type, while BaseWriter handles the actual marshalling.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.CloudConfigurationResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class CloudConfigurationWriter extends BaseWriter<CloudConfigurationResource>  {

	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return CloudConfigurationResource.class.isAssignableFrom( type );
	}
}
