/*
 * Sends an EventMessageResource as the response body. isWriteable selects the writer by type.
 * getSize reports the byte length of the marshalled text, and writeTo writes that text. Each
 * marshal call creates a new EventMessageResourceMarshaller, so no marshaller is kept between
 * calls. Only the injected headers are kept on the instance, and they are read when marshalling
 * fails.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.EventMessageResourceMarshaller;
import com.ibm.cfs.api.resources.EventMessageResource;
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
 * Sends an EventMessageResource as the response body. getSize marshals it to measure it, and writeTo
 * marshals it again and writes that text out.
 */
@Provider
public class EventMessageWriter implements MessageBodyWriter<EventMessageResource> {

	/**
	 * Read only in the error path, to choose the language of a marshalling error.
	 */
	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(EventMessageResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Same getBytes call as writeTo, so the length matches the body; marshalled text "ok"
		// gives 2.
		return marshal(t).getBytes().length;
	}

	private String marshal(EventMessageResource t) {
		try {
			// A marshaller is made on each call rather than kept in a field.
			EventMessageResourceMarshaller m = new EventMessageResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The locale is derived from the Accept-Language list of the injected headers.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// The MarshallerException is wrapped in a WebServicesException keyed
			// http.response.error, with its message, explanation and response localized to that
			// locale.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Media type is ignored; EventMessageResource and its subtypes are accepted.
		return EventMessageResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(EventMessageResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals the resource locally, so a concurrent request cannot change the text written.
		entityStream.write(marshal(t).getBytes());
	}

}
