/*
 * Serializes a CreditsResource for the response. isWriteable accepts CreditsResource and its
 * subclasses. getSize and writeTo each marshal the resource through a newly created
 * CreditsResourceMarshaller: first to measure the default-charset byte length, then to write those
 * same bytes. Failures in either step are reported as a localized WebServicesException.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CreditsResourceMarshaller;
import com.ibm.cfs.api.resources.CreditsResource;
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
public class CreditsWriter implements MessageBodyWriter<CreditsResource> {
	
	private String credits;
	
	/**
	 * Injected request headers, consulted only to localize a marshalling error.
	 */
	@Context
    HttpHeaders headers;
	
	@Override
	public long getSize(CreditsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		
		// The initial -1 is never returned; the byte length of the marshalled text replaces it.
		int size = -1;
		size = marshal(t).getBytes().length;
		return size;
		
	}

	private String marshal(CreditsResource t) {
		try {
			CreditsResourceMarshaller m = new CreditsResourceMarshaller();
			return m.marshal(t);
		} catch(MarshallerException e) {
			// The locale comes from the request's acceptable languages. The exception carries the
			// http.response.error key plus the marshaller's message, explanation and response,
			// each rendered in that locale.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return CreditsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(CreditsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) 
		throws IOException, WebApplicationException {
		entityStream.write(marshal(t).getBytes());
		
	}

}
