/*
 * Writes BillingBillsResource objects as the HTTP response body. Both getSize and writeTo call
 * marshal, which builds a new BillingBillsResourceMarshaller each time, so every response is
 * marshalled twice and no marshaller is held between calls. A MarshallerException is rethrown as a
 * WebServicesException localized to the request's acceptable languages, which are taken from the
 * injected headers.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.BillingBillsResourceMarshaller;
import com.ibm.cfs.api.resources.BillingBillsResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.MarshallerException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

@Provider
public class BillingBillsWriter implements MessageBodyWriter<BillingBillsResource>{

	@Context
	HttpHeaders headers;

	/**
	 * A no-argument constructor is needed so the runtime can create the provider. There is no
	 * state to set up.
	 */
	public BillingBillsWriter() {
	}
	
	/* (non-Javadoc)
	 * @see javax.ws.rs.ext.MessageBodyWriter#getSize(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
	 */
	@Override
	public long getSize(BillingBillsResource t, Class<?> type,
			Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Marshalled here to measure it; writeTo marshals the resource it is given again.
		// Size is the byte count of the marshalled string in the charset writeTo uses.
		return marshal(t).getBytes().length;
	}

	private String marshal(BillingBillsResource t) {
		try {
			// A new marshaller is built on each call, so the size pass and the write pass do not
			// share an instance.
			BillingBillsResourceMarshaller m = new BillingBillsResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The error locale is chosen from the request's Accept-Language list.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
        	// The cause is preserved, and the message, explanation and response text all use the
        	// locale chosen above.
        	throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.ws.rs.ext.MessageBodyWriter#isWriteable(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
	 */
	@Override
	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Any BillingBillsResource subclass passes this check, whatever the media type or
		// annotations.
		return BillingBillsResource.class.isAssignableFrom(type);
	}
	
	/* (non-Javadoc)
	 * @see javax.ws.rs.ext.MessageBodyWriter#writeTo(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType, javax.ws.rs.core.MultivaluedMap, java.io.OutputStream)
	 */
	@Override
	public void writeTo(BillingBillsResource t, Class<?> type,
			Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders,
			OutputStream entityStream) throws IOException,
			WebApplicationException {
		// The string is marshalled afresh and encoded with the same getBytes charset as getSize,
		// so the written length matches the reported size.
		entityStream.write(marshal(t).getBytes());
	}

}
