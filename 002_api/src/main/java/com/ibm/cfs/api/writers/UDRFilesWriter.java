/*
 * Serializes a UDRFilesResource into a response body. The runtime first checks isWriteable, then
 * calls getSize and writeTo. Both of these run marshal, which creates a UDRFilesResourceMarshaller
 * each time. Any marshalling failure becomes a WebServicesException localized to the request's
 * Accept-Language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.UDRFilesResourceMarshaller;
import com.ibm.cfs.api.resources.UDRFilesResource;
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
 * Writes a UDRFilesResource body, marshalling it in getSize to measure it and again in writeTo to send it.
 */
@Provider
public class UDRFilesWriter implements MessageBodyWriter<UDRFilesResource> {
	@Context private HttpHeaders headers;
	
	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Subclasses of UDRFilesResource match as well.
		return UDRFilesResource.class.isAssignableFrom(type);
	}

	/**
	 * The count comes from getBytes in the platform default charset, as writeTo uses, so under
	 * UTF-8 "é" adds 2 bytes.
	 */
	@Override
	public long getSize(UDRFilesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// The size is the number of bytes in the marshalled text.
		return marshal(t).getBytes().length;
	}

	/**
	 * The single place where the entity becomes text, used by both getSize and writeTo.
	 */
	private String marshal(UDRFilesResource t) {
		try {
			// The marshaller is local to this call.
			UDRFilesResourceMarshaller marshall = new UDRFilesResourceMarshaller();
			return marshall.marshal(t);
		} catch (MarshallerException e) {
			// The client's acceptable languages decide the locale of the error text.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			// Wraps the cause with the key "http.response.error" and the localized message,
			// explanation and response.
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public void writeTo(UDRFilesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
			OutputStream entityStream) throws IOException, WebApplicationException {
		// Marshals and sends the given entity.
		entityStream.write(marshal(t).getBytes());
	}
}
