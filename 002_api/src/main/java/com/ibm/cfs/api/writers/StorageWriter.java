/*
 * Serializes a StorageResource into a response body. Unlike writers that create a marshaller per
 * call, this one holds a single StorageResourceMarshaller built in its constructor. Every getSize
 * and writeTo call on this writer goes through that marshaller. A MarshallerException is turned
 * into a WebServicesException worded for the client's Accept-Language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.StorageResourceMarshaller;
import com.ibm.cfs.api.resources.StorageResource;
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
 * Writes a StorageResource body. getSize and writeTo each marshal the entity they are given.
 */
@Provider
public class StorageWriter implements MessageBodyWriter<StorageResource> {
	/**
	 * Set once in the constructor and reused by each marshal call for the life of this writer.
	 */
	private Marshaller<StorageResource> marshaller;
	
	@Context private HttpHeaders headers;
	
	public StorageWriter(){
		this.marshaller = new StorageResourceMarshaller();
	}
	
	@Override
	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Accepts StorageResource and any subclass.
		return StorageResource.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(StorageResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Returns the byte count of the marshalled text, in the encoding writeTo uses.
		return marshal(t).getBytes().length;
	}

	/**
	 * Shared by getSize and writeTo, so the counted bytes and the written bytes come from one
	 * path.
	 */
	private String marshal(StorageResource t) {
		try {
			return this.marshaller.marshal(t);
		} catch (MarshallerException e) {
			// Takes a locale from the client's acceptable languages to word the error.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// The exception carries the cause, the locale, the key "http.response.error", and the
			// localized message, explanation and response.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public void writeTo(StorageResource t, Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		// Marshals this entity here, so that another request cannot change the text.
		entityStream.write(marshal(t).getBytes());
	}
}
