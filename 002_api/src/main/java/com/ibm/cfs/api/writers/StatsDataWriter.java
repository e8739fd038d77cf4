/*
 * Serializes a StatsDataResource for a response. After isWriteable matches the type, getSize
 * counts the bytes of the marshalled text and writeTo writes those bytes. Each of them calls
 * marshal on its own. marshal builds a StatsDataResourceMarshaller per call. A marshalling failure
 * becomes a WebServicesException localized from the request's Accept-Language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.StatsDataResourceMarshaller;
import com.ibm.cfs.api.resources.StatsDataResource;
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
 * Writes a StatsDataResource body by marshalling the entity in getSize and again in writeTo.
 */
@Provider
public class StatsDataWriter implements MessageBodyWriter<StatsDataResource> {
	@Context private HttpHeaders headers;
	
	@Override
	public long getSize(StatsDataResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The size is in bytes of the marshalled string, as written by writeTo.
		return marshal(t).getBytes().length;
	}

	/**
	 * Shared by getSize and writeTo, so both produce the same text from the same entity.
	 */
	private String marshal(StatsDataResource t) {
		try {
			// Each call gets its own marshaller instance.
			StatsDataResourceMarshaller m = new StatsDataResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The client's acceptable languages pick the locale used to word the error.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// Passes the cause, the locale, the key "http.response.error", and the failure's
			// localized message, explanation and response.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Subclasses of StatsDataResource are accepted too.
		return StatsDataResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(StatsDataResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals this entity itself rather than reading text kept from another call.
		entityStream.write(marshal(t).getBytes());
	}

}
