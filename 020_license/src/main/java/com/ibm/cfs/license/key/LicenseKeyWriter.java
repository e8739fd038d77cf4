/*
 * Serializes LicenseKeyResource responses. getSize marshals the resource, stores the text in a
 * field and returns its byte length. writeTo then writes the bytes of that stored text, so it
 * relies on getSize having run first for the same resource.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.license.exceptions.WebServicesException;
import com.ibm.cfs.license.webservices.WebServicesUtility;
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
public class LicenseKeyWriter implements MessageBodyWriter<LicenseKeyResource> {
	
	/**
	 * Holds the marshalled text from getSize until writeTo sends it.
	 */
	private String licenseKey;
	@Context
	private HttpHeaders headers;
	
	@Override 
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Claims LicenseKeyResource and its subclasses, regardless of media type.
		return LicenseKeyResource.class.isAssignableFrom(type);
	}

	@Override 
	public long getSize(
			LicenseKeyResource t, 
			Class<?> type, 
			Type genericType, 
			Annotation[] annotations, 
			MediaType mediaType) {
		int size = -1;
		LicenseKeyMarshaller licenseKeyMarshaller = new LicenseKeyMarshaller();
		try {
			licenseKey = licenseKeyMarshaller.marshal(t);
		} catch (MarshallerException e) {
			// A marshalling failure becomes a WebServicesException localized from the
			// Accept-Language header.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(
					e, 
					requestedLocal, 
					"http.response.error", 
					e.getLocalizedMessage(requestedLocal), 
					e.getExplanation(requestedLocal), 
					e.getResponse(requestedLocal));
		}
		// byte count of what writeTo sends
		size = licenseKey.getBytes().length;
		return size;
	}

	@Override 
	public void writeTo(
			LicenseKeyResource t, 
			Class<?> type, 
			Type genericType, 
			Annotation[] annotations, 
			MediaType mediaType, 
			MultivaluedMap<String, Object> httpHeaders, 
			OutputStream entityStream) throws IOException, WebApplicationException {
		// Uses the same no-argument getBytes as getSize, so the declared size matches the bytes
		// written.
		entityStream.write(licenseKey.getBytes());
	}
}
