/*
 * Marshals a DeploymentTargetsResource to text for JAX-RS responses. The runtime chooses this
 * writer through isWriteable and may ask getSize for the length. It then calls writeTo, and both
 * getSize and writeTo go through the private marshal, so one response can marshal the resource
 * twice. A single marshaller held in a field serves every call, and the injected headers are
 * consulted only when marshalling fails.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentTargetsResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentTargetsResource;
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
 * Sends a DeploymentTargetsResource as the response body. getSize and writeTo each marshal the
 * resource they are given.
 */
@Provider
public class DeploymentTargetsWriter implements MessageBodyWriter<DeploymentTargetsResource> {

	/**
	 * Made once with the writer and reused by getSize and writeTo for every resource this instance
	 * writes.
	 */
	private Marshaller<DeploymentTargetsResource> marshaller = new DeploymentTargetsResourceMarshaller();
	
	@Context
	private HttpHeaders headers;
	
	
	@Override
	public long getSize(DeploymentTargetsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The size is the number of bytes that writeTo sends for the marshalled text.
		return marshal(t).getBytes().length;
	}

	/**
	 * A MarshallerException becomes a WebServicesException under the key http.response.error,
	 * carrying the error's message, explanation and response text in the client's language.
	 */
	private String marshal(DeploymentTargetsResource t) {
		try {
			return marshaller.marshal(t);
		} catch (MarshallerException e) {
			// The locale is chosen from the Accept-Language list the injected headers give.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Checks only the class, so any media type is served for DeploymentTargetsResource and its
		// subtypes.
		return DeploymentTargetsResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentTargetsResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals the given object and writes its text.
		entityStream.write(marshal(t).getBytes());
	}

}
