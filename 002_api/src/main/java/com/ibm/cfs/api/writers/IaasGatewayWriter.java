/*
 * Provider that hands IaasGatewayResource entities to the writing inherited from BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.IaasGatewayResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class IaasGatewayWriter extends BaseWriter<IaasGatewayResource> {

	/**
	 * Accepts IaasGatewayResource or a subclass; the media type, annotations and generic type do
	 * not matter.
	 */
	@Override public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return IaasGatewayResource.class.isAssignableFrom( type );
	}
}
