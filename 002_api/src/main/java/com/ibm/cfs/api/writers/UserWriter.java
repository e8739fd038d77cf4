/*
 * Serializes a UserResource into a response body. The runtime selects this writer through
 * isWriteable, then calls getSize and writeTo. Both of those rely on marshal, which makes a new
 * UserResourceMarshaller per call. A MarshallerException is rethrown as a WebServicesException
 * worded in the client's preferred language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.UserResourceMarshaller;
import com.ibm.cfs.api.resources.UserResource;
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
 * Writes a UserResource body. getSize and writeTo each marshal the entity they are given.
 */
@Provider
public class UserWriter implements MessageBodyWriter<UserResource> {
	@Context private HttpHeaders headers;
	
	@Override
	public long getSize(UserResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The size counts bytes of the marshalled text, encoded as writeTo encodes it.
		return marshal(t).getBytes().length;
	}

	/**
	 * The same conversion serves getSize and writeTo, so the size matches the bytes written.
	 */
	private String marshal(UserResource t) {
		try {
			// A fresh marshaller each call, local to that call.
			UserResourceMarshaller m = new UserResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The locale is chosen from the request's acceptable languages, only to word the
			// error.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// The exception holds the cause, that locale, the key "http.response.error", and the
			// failure's localized message, explanation and response.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Matches UserResource and any subclass of it.
		return UserResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(UserResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// The entity is marshalled here, so concurrent requests do not share text.
		entityStream.write(marshal(t).getBytes());
	}

}
