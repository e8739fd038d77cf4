/*
 * Turns a request body into a CreditResource for the JAX-RS runtime. isReadable accepts
 * CreditResource and any subclass, and readFrom decodes the stream using the charset from the
 * injected headers, then parses the text with a CreditResourceParser. A ParserException becomes a
 * BadRequestException whose message is localized to the request's Accept-Language.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.CreditResourceParser;
import com.ibm.cfs.api.resources.CreditResource;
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
public class CreditReader implements MessageBodyReader<CreditResource> {
	
	/**
	 * Set to a new parser on every readFrom call, so it only holds the parser for the most recent
	 * read.
	 */
	private Parser<CreditResource> parser;


	/**
	 * Injected by the runtime and used only for the charset; the locale comes from the header map
	 * passed to readFrom.
	 */
	@Context
	private HttpHeaders headers;

	
	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return CreditResource.class.isAssignableFrom(type);
	}

	@Override
	public CreditResource readFrom(Class<CreditResource> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		
		// Only the first Accept-Language value is read, and the locale built from it serves only
		// to localize a parse error.
		String locale = httpHeaders.getFirst("Accept-Language");
		Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

		// Identify the character encoding used in the request
		String charset = WebServicesUtility.getCharset(headers);

		// Read request into a single string using the appropriate encoding
		String entityString = EntityStreamReader.read(entityStream, charset);
		
		 parser = new CreditResourceParser();
		
		try {
			return parser.parse(entityString);
		} catch(ParserException e) {
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}
	}

}
