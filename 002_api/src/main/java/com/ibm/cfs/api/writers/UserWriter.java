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
 * Writes a UserResource body. getSize marshals the entity and keeps the text for writeTo.
 */
@Provider
public class UserWriter implements MessageBodyWriter<UserResource> {
	/**
	 * Marshalled text from the latest getSize call. writeTo uses nothing else.
	 */
	private String user;
	
	@Context private HttpHeaders headers;
	
	@Override
	public long getSize(UserResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		int size = -1;
		try {
			UserResourceMarshaller m = new UserResourceMarshaller();
			this.user = m.marshal(t);
		} catch (MarshallerException e) {
			// Only on failure are the headers read, to localize the WebServicesException.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
		// The size counts characters of the marshalled text.
		size = user.length();
		return size;
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// isAssignableFrom lets subclasses of UserResource through.
		return UserResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(UserResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// getSize must have run for this entity first, or the field is still null.
		entityStream.write(this.user.getBytes());
	}

}
