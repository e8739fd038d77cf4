package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentsResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentsResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.Marshaller;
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
 * Sends a DeploymentsResource as the response body. getSize marshals it and keeps the text, and
 * writeTo writes it out, so getSize must come first.
 */
@Provider
public class DeploymentsWriter implements MessageBodyWriter<DeploymentsResource> {

	/**
	 * The text from the last getSize call. It is null until then.
	 */
	private String  entity = null;
	private Marshaller<DeploymentsResource> marshaller = new DeploymentsResourceMarshaller();
	
	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(DeploymentsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		try {
			entity = marshaller.marshal(t);
		} catch (MarshallerException e) {
			// The failure is reported in the language the caller asked for through
			// Accept-Language.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));		}
		return entity.length();
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Subclasses also match. The media type is ignored.
		return DeploymentsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Writes the text from getSize without marshalling again.
		entityStream.write(entity.getBytes());
	}

}
