package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.IPAddressPoolsResourceMarshaller;
import com.ibm.cfs.api.resources.IPAddressPoolsResource;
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
 * Sends an IPAddressPoolsResource as the response body. The marshalled text is built in getSize
 * to measure it; writeTo marshals the resource it is given.
 */
@Provider
public class IPAddressPoolsWriter implements MessageBodyWriter<IPAddressPoolsResource> {

	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(IPAddressPoolsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// The size counts the bytes of the marshalled text.
		return marshal(t).getBytes().length;
	}

	private String marshal(IPAddressPoolsResource t) {
		try {
			IPAddressPoolsResourceMarshaller m = new IPAddressPoolsResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// The marshalling failure is reported in the language the caller requested.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return IPAddressPoolsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(IPAddressPoolsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals the given resource so each request writes its own body.
		entityStream.write(marshal(t).getBytes());
	}
}
