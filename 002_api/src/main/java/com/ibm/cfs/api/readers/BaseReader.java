package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.ParserFactory;
import com.ibm.cfs.api.parsers.ReflectiveParserFactory;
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

/**
 * Reads a resource with the parser that the parser factory gives for its type, as BaseWriter
 * writes one with the marshaller of its type.
 */
public abstract class BaseReader<T> implements MessageBodyReader<T> {

	@Context private HttpHeaders headers;

	@SuppressWarnings("unchecked")
	@Override
	public T readFrom(Class<T> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
		Locale requestedLocale = WebServicesUtility.parseLocaleString(httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE));
		String entityString = EntityStreamReader.read(entityStream, WebServicesUtility.getCharset(headers));
		Log.getInstance().fine("Request string: " + entityString);
		try {
			ParserFactory parsers = new ReflectiveParserFactory();
			Parser<T> parser = (Parser<T>) parsers.getParser(type);
			// A type with no parser fails the request instead of reading nothing.
			if (parser == null) {
				throw new BadRequestException(requestedLocale, "no.parser.found", type, mediaType);
			}
			return parser.parse(entityString);
		} catch (ParserException e) {
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}
	}
}
