package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.RequestsResourceMarshaller;
import com.ibm.cfs.api.resources.RequestsResource;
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
 * Writes a RequestsResource body. getSize marshals to count the bytes, and writeTo marshals again to
 * send the body.
 */
@Provider
public class RequestsWriter implements MessageBodyWriter<RequestsResource>{
	@Context private HttpHeaders headers;

	@Override
	public long getSize(RequestsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Counts bytes of the marshalled text, in the encoding writeTo uses.
		return marshal(t).getBytes().length;
	}

	private String marshal(RequestsResource t) {
		try {
			RequestsResourceMarshaller m = new RequestsResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The caller's Accept-Language is consulted only on a marshalling failure, to pick the
			// error message language.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		return RequestsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(RequestsResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals this call's own resource and sends the text.
		entityStream.write(marshal(t).getBytes());
	}

}
