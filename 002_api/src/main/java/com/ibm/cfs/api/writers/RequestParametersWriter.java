/*
 * Serializes a RequestParametersResource into a response body. The runtime selects this writer
 * through isWriteable and then calls getSize and writeTo. Both of those go through marshal, which
 * makes a new marshaller on each call. A MarshallerException is rethrown as a WebServicesException
 * in the client's preferred language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.RequestParametersResourceMarshaller;
import com.ibm.cfs.api.resources.RequestParametersResource;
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
 * Writes a RequestParametersResource body. getSize and writeTo each marshal the entity they are
 * given, so concurrent requests do not share marshalled text.
 */
@Provider
public class RequestParametersWriter implements MessageBodyWriter<RequestParametersResource>{
	@Context private HttpHeaders headers;
	
	@Override
	public long getSize(RequestParametersResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The -1 start value is never returned, since marshal either yields text or throws.
		int size = -1;
		
		String text = marshal(t);
		// getBytes uses the platform default charset, so bytes can outnumber characters: under
		// UTF-8, "é" is 1 character but 2 bytes.
		size = text.getBytes().length;
		return size;
	}

	private String marshal(RequestParametersResource t) {
		try {
			RequestParametersResourceMarshaller m = new RequestParametersResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// Chooses a locale from the client's acceptable languages to word the error.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// The new exception holds the cause, that locale, the key "http.response.error", and
			// the failure's localized message, explanation and response.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Matches RequestParametersResource and its subclasses.
		return RequestParametersResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(RequestParametersResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals this entity here, so the body never depends on another request's getSize call.
		entityStream.write(marshal(t).getBytes());
	}

}
