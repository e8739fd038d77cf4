/*
 * Common JAX-RS message body writer: each subclass only decides which resource type it accepts.
 * This class looks up a marshaller for the runtime type, turns the entity into text and writes it.
 * getSize and writeTo both call marshal, so the reported length and the written bytes come from
 * the same text. Failures surface as localized WebServicesExceptions.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.MarshallerFactory;
import com.ibm.cfs.api.marshallers.ReflectiveMarshallerFactory;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.core.resources.ProductInfo;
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

public abstract class BaseWriter<T> implements MessageBodyWriter<T> {

	/**
	 * Injected by the runtime and used only to choose the locale for error messages from
	 * Accept-Language.
	 */
	@Context private HttpHeaders headers;

	/**
	 * The whole entity is marshalled here to measure it; writeTo marshals it again for itself.
	 */
	@Override 
	public	long getSize( T t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType ) {
		// The reported size is the byte count of the marshalled text as writeTo encodes it.
		return marshal( t, type, mediaType ).getBytes().length;
	}

	/**
	 * A new ReflectiveMarshallerFactory is made on each call and keyed by the entity's runtime
	 * class; the cast to Marshaller<T> is unchecked.
	 */
	private String marshal( T t, Class<?> type, MediaType mediaType ) {
		Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());		
		try {
			MarshallerFactory marshallers = new ReflectiveMarshallerFactory();
			Marshaller<T> marshaller = (Marshaller<T>) marshallers.getMarshaller( type );
			if ( marshaller == null )
				throw new WebServicesException( requestedLocal, "no.marshaller.found", type, mediaType );
			return marshaller.marshal( t );	
		}
		catch (MarshallerException e) {
			// Marshaller failures keep their own localized message, explanation and suggested
			// response; any other exception is reported with its message, cause and a
			// contact-administrator hint.
			throw new WebServicesException( e, requestedLocal, "http.response.error", e.getLocalizedMessage( requestedLocal ), e.getExplanation( requestedLocal ), e.getResponse( requestedLocal));
		}
		catch (Exception e) {
			throw new WebServicesException( e, requestedLocal, "http.response.error", e.getMessage(), e.getCause(), Messages.getInstance().getDetailedMessage( requestedLocal, "contact.administrator", ProductInfo.getInstance().getName() ) );
		}
	}

	@Override 
	public void writeTo( T t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream ) throws IOException, WebApplicationException {
		// This writes the text that getSize measures for this entity.
		String data = marshal( t, type, mediaType );
		// getBytes uses the platform default charset, the same encoding getSize measured.
		entityStream.write( data.getBytes() );
		Trace.out( data, mediaType.toString() );
	}
}
