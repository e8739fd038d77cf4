/*
 * Serializes a StatsResource into a response body. The runtime chooses this writer through
 * isWriteable, then calls getSize and writeTo. Each of those marshals the entity through marshal.
 * marshal creates a StatsResourceMarshaller on every call. A failure is rethrown as a
 * WebServicesException in the client's language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.StatsResourceMarshaller;
import com.ibm.cfs.api.resources.StatsResource;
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
 * Writes a StatsResource body. The entity is marshalled in getSize to count its bytes, and again in
 * writeTo.
 */
@Provider
public class StatsWriter implements MessageBodyWriter<StatsResource> {
	@Context private HttpHeaders headers;
	
	@Override
	public long getSize(StatsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Bytes in the marshalled text, encoded as writeTo encodes it.
		return marshal(t).getBytes().length;
	}

	/**
	 * Builds its own marshaller each time, so no marshalled text is kept in this writer.
	 */
	private String marshal(StatsResource t) {
		try {
			StatsResourceMarshaller m = new StatsResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The locale is picked from the request's acceptable languages, solely for the error
			// text.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// Wraps the cause together with the key "http.response.error" and the localized
			// message, explanation and response.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Also matches subclasses of StatsResource.
		return StatsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(StatsResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// The bytes come from the same default-charset getBytes call that getSize counted, so the
		// two agree.
		entityStream.write(marshal(t).getBytes());
	}

}
