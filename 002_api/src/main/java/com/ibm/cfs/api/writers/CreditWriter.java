/*
 * Writes a CreditResource as a response body. isWriteable claims CreditResource and its
 * subclasses. getSize and writeTo both go through marshal, which creates a
 * CreditResourceMarshaller on every call. The string is converted to bytes with the platform
 * default charset in both places, so the declared length and the written body use the same
 * encoding.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CreditResourceMarshaller;
import com.ibm.cfs.api.resources.CreditResource;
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
public class CreditWriter implements
		MessageBodyWriter<CreditResource> {

	
	private String billing;

	/**
	 * Read only when marshalling fails, to choose the language of the error.
	 */
	@Context
    HttpHeaders headers;
	
	@Override
	public long getSize(CreditResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		
		// -1 would tell the runtime the length is unknown, but the next line always sets the real
		// byte count.
		int size = -1;
		size = marshal(t).getBytes().length;
		return size;
		
	}

	private String marshal(CreditResource t) {
		try {
			CreditResourceMarshaller marshall = new CreditResourceMarshaller();
			return marshall.marshal(t);
		} catch(MarshallerException e) {
			// Converts a MarshallerException into a WebServicesException keyed
			// http.response.error. Message, explanation and response text are localized to the
			// locale picked from the request's acceptable languages.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return CreditResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(CreditResource t, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) 
		throws IOException, WebApplicationException {
		entityStream.write(marshal(t).getBytes());
		
	}

}
