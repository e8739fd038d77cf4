/*
 * Provider for SnapshotResource entities, written through BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.SnapshotResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class SnapshotWriter extends BaseWriter<SnapshotResource> {

	/**
	 * True for SnapshotResource or anything extending it; the other three arguments are ignored.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return SnapshotResource.class.isAssignableFrom( type );
	}
}
