/*
 * Converts a request body into a DeploymentDefinitionResource. isReadable accepts
 * DeploymentDefinitionResource and its subclasses. readFrom decodes the stream with the charset
 * found in the injected headers, logs the decoded text, and parses it with a
 * DeploymentDefinitionResourceParser. A ParserException is rethrown as a BadRequestException that
 * carries the parser's message in the client's preferred language.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.DeploymentDefinitionResourceParser;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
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
public class DeploymentDefinitionReader implements MessageBodyReader<DeploymentDefinitionResource> {

	/**
	 * Replaced by a fresh parser on each readFrom call.
	 */
	private Parser<DeploymentDefinitionResource> parser;

	@Context
	private HttpHeaders headers;

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return DeploymentDefinitionResource.class.isAssignableFrom(type);
	}

	@Override
	public DeploymentDefinitionResource readFrom(Class<DeploymentDefinitionResource> type, Type genericType,
			Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
			InputStream entityStream) throws IOException, WebApplicationException {

		// Takes the first Accept-Language value; the resulting locale is used only for the error
		// text if parsing fails.
		String locale = httpHeaders.getFirst("Accept-Language");
		Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

		// Identify the character encoding used in the request
		String charset = WebServicesUtility.getCharset(headers);

		// Read request into a single string using the appropriate encoding
		String entityString = EntityStreamReader.read(entityStream, charset);
		// Logs the whole decoded body at fine level, before parsing, so it appears only when that
		// level is enabled.
		Log.getInstance().fine(new StringBuilder("Request string: ").append(entityString).toString());
		parser = new DeploymentDefinitionResourceParser();

		try {
			return parser.parse(entityString);
		} catch (ParserException e) {
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}
	}

}
