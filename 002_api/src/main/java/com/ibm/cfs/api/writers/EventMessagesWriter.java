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
 * Sends an EventMessagesResource as the response body. The marshalled text is built in getSize and
 * kept in events for writeTo.
 */
@Provider
public class EventMessagesWriter implements MessageBodyWriter<EventMessagesResource> {

	/**
	 * Set only by getSize. writeTo reads it, and subclasses can see it.
	 */
	protected String events;
	
	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(EventMessagesResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// This -1 is always replaced, because a failed marshal throws before the return.
		int size = -1;
		
		try {
			EventMessagesResourceMarshaller m = new EventMessagesResourceMarshaller();
			events = m.marshal(t);
		} catch (MarshallerException e) {
			// The marshalling error is reported in the locale chosen from Accept-Language.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
		size = events.length();
		return size;
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return EventMessagesResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(EventMessagesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Writes the text from getSize without marshalling again.
		entityStream.write(events.getBytes());
	}

}
