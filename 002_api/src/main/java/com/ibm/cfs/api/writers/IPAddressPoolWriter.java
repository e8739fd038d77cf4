/*
 * Writes an IPAddressPoolResource as response text. isWriteable picks the writer by type, and
 * getSize and writeTo each call marshal. marshal creates a fresh IPAddressPoolResourceMarshaller
 * every time it runs. The injected request headers are kept on the instance and are read only when
 * marshalling fails, to localize the error.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.IPAddressPoolResourceMarshaller;
import com.ibm.cfs.api.resources.IPAddressPoolResource;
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

/**
 * Sends an IPAddressPoolResource as the response body. getSize marshals it to measure it, and writeTo
 * marshals the resource again and writes that text out.
 */
@Provider
public class IPAddressPoolWriter implements MessageBodyWriter<IPAddressPoolResource> {

	/**
	 * Consulted only in the error branch of marshal, for the Accept-Language list.
	 */
	@Context
	private HttpHeaders headers;

	@Override
	public long getSize(IPAddressPoolResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Byte count with the same default-charset getBytes that writeTo uses; a marshalled text
		// of five ASCII characters gives 5.
		return marshal(t).getBytes().length;
	}

	private String marshal(IPAddressPoolResource t) {
		try {
			// Created per call instead of being held in a field.
			IPAddressPoolResourceMarshaller m = new IPAddressPoolResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The requested locale comes from the client's Accept-Language values.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// Rethrows as a WebServicesException with key http.response.error and the
			// MarshallerException's message, explanation and response in that locale.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Matches IPAddressPoolResource or a subtype, whatever the media type.
		return IPAddressPoolResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(IPAddressPoolResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Writes the text marshalled from this call's resource.
		entityStream.write(marshal(t).getBytes());
	}

}
