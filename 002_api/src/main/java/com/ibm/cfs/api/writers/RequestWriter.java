package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.RequestResourceMarshaller;
import com.ibm.cfs.api.resources.RequestResource;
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
 * Writes a RequestResource body. getSize marshals the entity to measure it, and writeTo marshals
 * and sends it.
 */
@Provider
public class RequestWriter implements MessageBodyWriter<RequestResource>{
	@Context private HttpHeaders headers;

	@Override
	public long getSize(RequestResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The size is the byte count of the marshalled text, encoded as writeTo encodes it.
		return marshal(t).getBytes().length;
	}

	private String marshal(RequestResource t) {
		try {
			RequestResourceMarshaller m = new RequestResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The headers are used only on failure, to localize the WebServicesException.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		return RequestResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(RequestResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals the given entity so that concurrent requests do not share text.
		entityStream.write(marshal(t).getBytes());
	}

}
