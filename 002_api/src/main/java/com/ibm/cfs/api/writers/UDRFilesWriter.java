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
 * Writes a UDRFilesResource body, marshalling in getSize and sending the kept text in writeTo.
 */
@Provider
public class UDRFilesWriter implements MessageBodyWriter<UDRFilesResource> {
	/**
	 * Text kept between getSize and writeTo.
	 */
	private String file;
	
	@Context private HttpHeaders headers;
	
	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Subclasses of UDRFilesResource are accepted too.
		return UDRFilesResource.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(UDRFilesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		int size = -1;
		
		try {
			UDRFilesResourceMarshaller marshall = new UDRFilesResourceMarshaller();
			this.file = marshall.marshal(t);
		} catch (MarshallerException e) {
			// Headers are used only to choose the language of the error response.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal),
					e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
		
		// The size is the number of characters in the marshalled text.
		size = this.file.length();
		return size;
	}

	@Override
	public void writeTo(UDRFilesResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
			OutputStream entityStream) throws IOException, WebApplicationException {
		// Sends the text stored by getSize. getSize must run before this call for the same entity.
		entityStream.write(this.file.getBytes());
	}
}
