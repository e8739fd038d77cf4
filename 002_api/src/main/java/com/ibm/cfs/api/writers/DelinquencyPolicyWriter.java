/*
 * Serializes a DelinquencyPolicyResource into the response body. isWriteable accepts
 * DelinquencyPolicyResource and its subclasses. getSize and writeTo each call marshal, which
 * creates a new DelinquencyPolicyResourceMarshaller, so every response marshals the policy twice:
 * once to count its bytes and once to write them. Both counts use getBytes() with the platform
 * default charset.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DelinquencyPolicyResourceMarshaller;
import com.ibm.cfs.api.resources.DelinquencyPolicyResource;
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
public class DelinquencyPolicyWriter implements	MessageBodyWriter<DelinquencyPolicyResource> {

	private String policy;

	/**
	 * Used only inside marshal's error path to pick the response language.
	 */
	@Context
    private HttpHeaders headers;
	
	public long getSize(DelinquencyPolicyResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {

		// Reports the byte length, not the character length. For example, a three-character string
		// with one two-byte character gives 4 under UTF-8.
		int size = -1;
		size = marshal(t).getBytes().length;
		return size;
		
	}

	private String marshal(DelinquencyPolicyResource t) {
		try {
			DelinquencyPolicyResourceMarshaller m = new DelinquencyPolicyResourceMarshaller();
			return m.marshal(t);
		} catch(MarshallerException e) {
			// Wraps the MarshallerException in a WebServicesException keyed http.response.error.
			// Its text is localized to the locale WebServicesUtility selects from the acceptable
			// languages.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		return DelinquencyPolicyResource.class.isAssignableFrom(type);
	}

	public void writeTo(DelinquencyPolicyResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		entityStream.write(marshal(t).getBytes());
		
	}
}
