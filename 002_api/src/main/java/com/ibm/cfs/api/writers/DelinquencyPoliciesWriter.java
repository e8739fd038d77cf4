/*
 * Turns DelinquencyPoliciesResource objects into JAX-RS response bodies. getSize and writeTo each
 * call marshal and encode the text with the platform default charset, so the reported length
 * matches the written bytes only if marshalling the same resource twice yields the same text. When
 * marshalling fails, marshal reads the injected request headers to choose a locale and throws
 * WebServicesException. isWriteable accepts the resource class and its subclasses whatever the
 * media type.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DelinquencyPoliciesResourceMarshaller;
import com.ibm.cfs.api.resources.DelinquencyPoliciesResource;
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
public class DelinquencyPoliciesWriter implements MessageBodyWriter<DelinquencyPoliciesResource> {
	
	private String policies;

	/**
	 * Injected by the runtime; marshal reads it only on the failure path, to pick the error
	 * locale.
	 */
	@Context
    private HttpHeaders headers;
	
	/**
	 * Marshals purely to count bytes. The -1 would mean unknown length but is always replaced. A
	 * failure here throws before any body is written.
	 */
	public long getSize(DelinquencyPoliciesResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {

		int size = -1;
		// The count is in bytes, not characters: under UTF-8, "é" adds 2.
		size = marshal(t).getBytes().length;
		return size;
		
	}

	private String marshal(DelinquencyPoliciesResource t) {
		try {
			// A fresh marshaller per call, so getSize and writeTo share no marshaller state.
			DelinquencyPoliciesResourceMarshaller m = new DelinquencyPoliciesResourceMarshaller();
			return m.marshal(t);
		} catch(MarshallerException e) {
			// "http.response.error" wraps the marshaller's localized message, explanation and
			// response for the Accept-Language locale.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {		
		// Any subclass matches; annotations and media type are ignored.
		return DelinquencyPoliciesResource.class.isAssignableFrom(type);
	}

	public void writeTo(DelinquencyPoliciesResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {		
		// Encodes with the platform default charset, matching getSize.
		entityStream.write(marshal(t).getBytes());		
	}

}
