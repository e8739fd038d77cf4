/*
 * Builds an IPAddressResource from a request body for the JAX-RS runtime. The body is read as text
 * in the charset found through the injected headers. A fresh IPAddressResourceParser then turns
 * that text into the resource. If parsing fails, the client gets a bad-request error whose message
 * is localized from the first Accept-Language value of the request.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.IPAddressResourceParser;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
public class IPAddressReader implements MessageBodyReader<IPAddressResource> {
	
	@Context
	private HttpHeaders headers;
	
	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {	
		// The media type is ignored, so this reader applies to IPAddressResource and any subclass
		// in every format.
		return IPAddressResource.class.isAssignableFrom(type);
	}

	@Override
	public IPAddressResource readFrom(Class<IPAddressResource> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		
		String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
		// Worked out up front so that the error branch can localize its message without going back
		// to the headers.
		Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
		
		String charset = WebServicesUtility.getCharset(headers);
		
		String inputData = EntityStreamReader.read(entityStream, charset);
		IPAddressResourceParser irp = new IPAddressResourceParser();
		
		try {
			return irp.parse(inputData);
		} catch (ParserException e) {
			// A ParserException is reported as BadRequestException carrying its message in the
			// requested locale.
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}	
	}

}
