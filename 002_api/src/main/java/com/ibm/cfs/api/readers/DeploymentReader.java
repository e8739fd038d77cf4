/*
 * Turns a request body into a DeploymentResource. isReadable accepts DeploymentResource and its
 * subclasses. readFrom reads the charset from the injected HttpHeaders, decodes the stream with
 * it, logs the text at fine level, and parses it with a DeploymentResourceParser. Parse failures
 * surface as a BadRequestException whose message is localized using the first Accept-Language
 * value of the request.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.DeploymentResourceParser;
import com.ibm.cfs.api.resources.DeploymentResource;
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
public class DeploymentReader implements MessageBodyReader<DeploymentResource> {

	/**
	 * Overwritten with a new DeploymentResourceParser each time readFrom runs.
	 */
	private Parser<DeploymentResource> parser;

	@Context
	private HttpHeaders headers;

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return DeploymentResource.class.isAssignableFrom(type);
	}

	@Override
	public DeploymentResource readFrom(Class<DeploymentResource> type, Type genericType,
			Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
			InputStream entityStream) throws IOException, WebApplicationException {

		// The locale is derived here, before any reading, so that it is ready when the catch block
		// needs it.
		String locale = httpHeaders.getFirst("Accept-Language");
		Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

		// Identify the character encoding used in the request
		String charset = WebServicesUtility.getCharset(headers);

		// Read request into a single string using the appropriate encoding
		String entityString = EntityStreamReader.read(entityStream, charset);
		Log.getInstance().fine(new StringBuilder("Request string: ").append(entityString).toString());
		// Creating the parser per call means no parse state is carried from one request into the
		// next through this object.
		parser = new DeploymentResourceParser();

		try {
			return parser.parse(entityString);
		} catch (ParserException e) {
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}
	}

}
