/*
 * Turns an HTTP request body into a RequestResource. The JAX-RS runtime first asks isReadable
 * whether the target type fits, then calls readFrom. readFrom decodes the stream with the
 * request's charset and parses the text with a RequestResourceParser. A ParserException becomes a
 * BadRequestException worded in the locale taken from Accept-Language.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.RequestResourceParser;
import com.ibm.cfs.api.resources.RequestResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.Parser;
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
public class RequestReader implements MessageBodyReader<RequestResource> {
	@Context private HttpHeaders headers;
	private Parser<RequestResource> parser;
	
	@Override
	public boolean isReadable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Subclasses of RequestResource match as well.
		return RequestResource.class.isAssignableFrom(type);
	}

	@Override
	public RequestResource readFrom(Class<RequestResource> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException 
	{
		// Only the first Accept-Language value is read, and it is used only to word a parse error.
		String locale = httpHeaders.getFirst("Accept-Language");
    	Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
    	String charset = WebServicesUtility.getCharset(this.headers);
    	String entityString = EntityStreamReader.read(entityStream, charset);
		
    	// This parser is local to the call.
    	Parser<RequestResource> parser = new RequestResourceParser();
    	try {

    		return parser.parse(entityString);
    	} catch (ParserException e) {
    		throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
    	}
	}
}
