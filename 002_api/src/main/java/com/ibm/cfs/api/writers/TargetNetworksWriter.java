/*
 * Provider for TargetNetworksResource; only the type test lives here, the writing is BaseWriter's.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.TargetNetworksResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class TargetNetworksWriter extends BaseWriter<TargetNetworksResource> {

	/**
	 * Accepts TargetNetworksResource or a subclass, without looking at the media type, annotations
	 * or generic type.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return TargetNetworksResource.class.isAssignableFrom( type );
	}
}
