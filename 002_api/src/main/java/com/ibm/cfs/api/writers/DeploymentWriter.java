/*
 * Writes a DeploymentResource as the HTTP response body. The runtime selects this writer with
 * isWriteable and may ask getSize for the byte length. It then calls writeTo, and each of these
 * marshals the resource with the single DeploymentResourceMarshaller stored on the instance.
 * Marshalling errors are rethrown as a WebServicesException localized from the request's
 * Accept-Language header.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentResource;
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
 * Sends a DeploymentResource as the response body. getSize and writeTo each marshal the resource
 * they are given, so no text is shared between requests.
 */
@Provider
public class DeploymentWriter implements MessageBodyWriter<DeploymentResource> {

	/**
	 * Built with the writer and used for every resource it handles, in both getSize and writeTo.
	 */
	private Marshaller<DeploymentResource> marshaller = new DeploymentResourceMarshaller();
	
	@Context
	private HttpHeaders headers;
	
	@Override
	public long getSize(DeploymentResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Counts bytes with the platform default charset, matching writeTo; a three-character
		// ASCII text gives 3.
		return marshal(t).getBytes().length;
	}

	/**
	 * Central to both callers: on a MarshallerException it throws a WebServicesException with key
	 * http.response.error and the error's localized message, explanation and response.
	 */
	private String marshal(DeploymentResource t) {
		try {
			return marshaller.marshal(t);
		} catch (MarshallerException e) {
			// Injected headers are needed only here, to find the client's preferred language.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// The entity's class alone decides; the media type is not checked.
		return DeploymentResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals this resource here, without relying on getSize.
		entityStream.write(marshal(t).getBytes());
	}

}
