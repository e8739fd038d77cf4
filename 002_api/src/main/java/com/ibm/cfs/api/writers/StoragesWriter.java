package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.StoragesResourceMarshaller;
import com.ibm.cfs.api.resources.StoragesResource;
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
 * Writes a StoragesResource body. getSize and writeTo each marshal the entity they are given.
 */
@Provider
public class StoragesWriter implements MessageBodyWriter<StoragesResource> {
	/**
	 * One marshaller, made in the constructor, serves every call on this provider.
	 */
	private Marshaller<StoragesResource> marshaller;
	
	@Context private HttpHeaders headers;
	
	public StoragesWriter(){
		this.marshaller = new StoragesResourceMarshaller();
	}
	
	@Override
	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		return StoragesResource.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(StoragesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The size is in bytes, taken from the text just marshalled.
		return marshal(t).getBytes().length;
	}

	private String marshal(StoragesResource t) {
		try {
			return this.marshaller.marshal(t);
		} catch (MarshallerException e) {
			// The request's languages are used only to localize the error.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public void writeTo(StoragesResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {

		// Marshals the given entity here, so no state is shared between requests.
		entityStream.write(marshal(t).getBytes());
	}
}
