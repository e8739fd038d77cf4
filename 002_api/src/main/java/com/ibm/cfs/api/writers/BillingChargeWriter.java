/*
 * Registers a JAX-RS writer for BillingChargeResource entities, accepting that class or any
 * subclass for every media type and delegating serialisation to BaseWriter.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.resources.BillingChargeResource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

@Provider
public class BillingChargeWriter extends BaseWriter<BillingChargeResource> {
	@Override 
	public boolean isWriteable( Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		return BillingChargeResource.class.isAssignableFrom( type );
	}
}
