/*
 * Sends an EventMessagesResource as the HTTP response body. The runtime picks the writer through
 * isWriteable and may call getSize for the byte count. writeTo then writes the marshalled text,
 * and both getSize and writeTo go through marshal. marshal builds a fresh
 * EventMessagesResourceMarshaller on every call, while the injected headers give the language for
 * any marshalling error.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.EventMessagesResourceMarshaller;
import com.ibm.cfs.api.resources.EventMessagesResource;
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
 * Sends an EventMessagesResource as the response body. The marshalled text is built in getSize
 * and built again in writeTo for each request.
 */
@Provider
public class EventMessagesWriter implements MessageBodyWriter<EventMessagesResource> {

	/**
	 * Used only when marshalling fails, to find the client's language.
	 */
	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(EventMessagesResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Measured with the same default-charset getBytes as writeTo, so the two agree; text "a,b"
		// gives 3.
		return marshal(t).getBytes().length;
	}

	private String marshal(EventMessagesResource t) {
		try {
			// A new marshaller for each call, so nothing is carried over from earlier calls.
			EventMessagesResourceMarshaller m = new EventMessagesResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// Accept-Language values from the injected headers decide the locale.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// The failure surfaces as a WebServicesException keyed http.response.error, holding
			// the localized message, explanation and response of the MarshallerException.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Only the class matters; any media type passes.
		return EventMessagesResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(EventMessagesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals the resource here so that each request writes its own text.
		entityStream.write(marshal(t).getBytes());
	}

}
