/*
 * Writes a DeploymentDefinitionResource as a response body. isWriteable accepts
 * DeploymentDefinitionResource and its subclasses. getSize and writeTo both call marshal, which
 * builds a fresh DeploymentDefinitionResourceMarshaller each time, so the definition is marshalled
 * once for its length and again for output. Both results are turned into bytes with the platform
 * default charset.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.DeploymentDefinitionResourceMarshaller;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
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

@Provider
public class DeploymentDefinitionWriter implements MessageBodyWriter<DeploymentDefinitionResource> {

	private String jsonDeployDef;

	/**
	 * Injected by the runtime; read only when marshalling throws.
	 */
	@Context
	private HttpHeaders headers;

	@Override
	public long getSize(DeploymentDefinitionResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Starts at -1, the JAX-RS marker for unknown length, but is always replaced by the
		// measured size.
		int size = -1;
		size = marshal(t).getBytes().length;
		return size;
	}

	private String marshal(DeploymentDefinitionResource t) {
		try {
			DeploymentDefinitionResourceMarshaller m = new DeploymentDefinitionResourceMarshaller();
			return m.marshal(t);
		} catch (MarshallerException e) {
			// Maps a MarshallerException to a WebServicesException with key http.response.error.
			// Message, explanation and response are all localized to the locale derived from the
			// request's acceptable languages, so the client sees the failure in its own language.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error",
					e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
					e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return DeploymentDefinitionResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(DeploymentDefinitionResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		entityStream.write(marshal(t).getBytes());
	}
}
