/*
 * Produces the response body for a DeploymentsTimestampsResource. isWriteable picks the writer by
 * type. getSize and writeTo each call marshal, which runs the one
 * DeploymentTimestampsResourceMarshaller kept in a field and returns the text. If marshalling
 * fails, the error is reported in the language taken from the injected request headers.
 */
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
 * Sends a DeploymentsTimestampsResource as the response body. getSize and writeTo each build
 * their own text, so the two calls do not depend on each other.
 */
@Provider
public class DeploymentTimestampsWriter implements MessageBodyWriter<DeploymentsTimestampsResource> {

	/**
	 * One marshaller per writer instance, shared by every getSize and writeTo call on it.
	 */
	private Marshaller<DeploymentsTimestampsResource> marshaller = new DeploymentTimestampsResourceMarshaller();
	
	@Context
	private HttpHeaders headers;
	
	
	@Override
	public long getSize(DeploymentsTimestampsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// getBytes with no charset uses the platform default, the same call writeTo makes, so the
		// count equals the bytes written; marshalled text "abc" gives 3.
		return marshal(t).getBytes().length;
	}

	/**
	 * Returns the marshalled text or throws a WebServicesException keyed http.response.error that
	 * wraps the MarshallerException.
	 */
	private String marshal(DeploymentsTimestampsResource t) {
		try {
			return marshaller.marshal(t);
		} catch (MarshallerException e) {
			// The language comes from the injected headers' Accept-Language list, so error text
			// matches what the client asked for.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// The message, explanation and response parts are each localized into that same
			// locale.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Any media type is accepted; only the class of the entity decides.
		return DeploymentsTimestampsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentsTimestampsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// The resource is marshalled here for this request and its bytes are written.
		entityStream.write(marshal(t).getBytes());
	}

}
