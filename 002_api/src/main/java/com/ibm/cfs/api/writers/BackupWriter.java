/*
 * Registers a JAX-RS body writer for BackupResource entities, accepting that class or any subclass
 * regardless of media type and leaving marshalling to BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.BackupResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class BackupWriter extends BaseWriter<BackupResource>  {

	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return BackupResource.class.isAssignableFrom( type );
	}
}
