/*
 * Serializes a DeploymentTargetResource into the response body. Unlike the other writers, it
 * builds one DeploymentTargetResourceMarshaller in the constructor and reuses it for every getSize
 * and writeTo call on the instance. isWriteable accepts DeploymentTargetResource and its
 * subclasses. getSize marshals to measure the default-charset byte length, and writeTo marshals
 * again to write those bytes.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentTargetResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentTargetResource;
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

@Provider
public class DeploymentTargetWriter implements MessageBodyWriter<DeploymentTargetResource> {

	private String entity;
	/**
	 * Created once per writer instance and shared by all marshal calls, instead of being rebuilt
	 * per call.
	 */
	private Marshaller<DeploymentTargetResource> marshaller;
	@Context
	private HttpHeaders headers;
	
	public DeploymentTargetWriter() {
		marshaller = new DeploymentTargetResourceMarshaller();
	}
	
	@Override
	public long getSize(DeploymentTargetResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Returns the byte count of the marshalled text directly, so the runtime always receives a
		// concrete length rather than -1.
		return marshal(t).getBytes().length;
	}

	private String marshal(DeploymentTargetResource t) {
		try {
			return marshaller.marshal(t);
		} catch (MarshallerException e) {
			// On failure, picks the locale from the request's acceptable languages. It rethrows a
			// WebServicesException keyed http.response.error with localized message, explanation
			// and response.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error",
					e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
					e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return DeploymentTargetResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentTargetResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals a second time, after getSize, and writes the default-charset bytes.
		entityStream.write(marshal(t).getBytes());
	}

}
