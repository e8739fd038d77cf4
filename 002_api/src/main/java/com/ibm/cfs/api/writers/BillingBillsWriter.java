/*
 * Registers a JAX-RS writer for BillingBillsResource collections; isWriteable checks the class
 * alone, ignoring media type, and BaseWriter marshals and writes the entity.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.BillingBillsResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class BillingBillsWriter extends BaseWriter<BillingBillsResource> {
	@Override 
	public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return BillingBillsResource.class.isAssignableFrom( type );
	}
}
