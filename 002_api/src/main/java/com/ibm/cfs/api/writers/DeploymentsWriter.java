/*
 * Sends a DeploymentsResource as text in an HTTP response. isWriteable matches the type. getSize
 * and writeTo both run the private marshal with the one DeploymentsResourceMarshaller held in a
 * field. Because getSize and writeTo each marshal, a response whose size is requested is
 * marshalled twice. When marshalling fails, the injected headers supply the language for the
 * error.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentsResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentsResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.Marshaller;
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

/**
 * Sends a DeploymentsResource as the response body. getSize and writeTo each marshal the
 * resource they are given.
 */
@Provider
public class DeploymentsWriter implements MessageBodyWriter<DeploymentsResource> {

	/**
	 * Shared by every call on this writer instance, not created per response.
	 */
	private Marshaller<DeploymentsResource> marshaller = new DeploymentsResourceMarshaller();
	
	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(DeploymentsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Uses the same getBytes call as writeTo, so the reported length equals the written
		// length; text of four ASCII characters yields 4.
		return marshal(t).getBytes().length;
	}

	/**
	 * Either returns the text or wraps the MarshallerException in a WebServicesException keyed
	 * http.response.error.
	 */
	private String marshal(DeploymentsResource t) {
		try {
			return marshaller.marshal(t);
		} catch (MarshallerException e) {
			// The client's locale is taken from the Accept-Language values of the injected
			// headers, and every localized part of the error uses it.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Applies to DeploymentsResource and subtypes in every media type.
		return DeploymentsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals the resource for this request and writes the text.
		entityStream.write(marshal(t).getBytes());
	}

}
