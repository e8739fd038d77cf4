package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentTimestampsResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentsTimestampsResource;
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
 * Sends a DeploymentsTimestampsResource as the response body. The text is built in getSize and
 * saved for writeTo, so the two calls must come in that order.
 */
@Provider
public class DeploymentTimestampsWriter implements MessageBodyWriter<DeploymentsTimestampsResource> {

	/**
	 * This stays null until getSize has marshalled a resource. writeTo reads it directly.
	 */
	private String entity = null;
	private Marshaller<DeploymentsTimestampsResource> marshaller = new DeploymentTimestampsResourceMarshaller();
	
	@Context
	private HttpHeaders headers;
	
	
	@Override
	public long getSize(DeploymentsTimestampsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		try {
			entity = marshaller.marshal(t);
		} catch (MarshallerException e) {
			// The error is localized to the caller's preferred language before it is turned into a
			// WebServicesException.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
		return entity.length();
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Subclasses also match. The media type is not checked.
		return DeploymentsTimestampsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentsTimestampsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Nothing is marshalled here. Only the text from getSize is written.
		entityStream.write(entity.getBytes());
	}

}
