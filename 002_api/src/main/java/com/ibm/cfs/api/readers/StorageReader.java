/*
 * Reads an HTTP request body into a StorageResource. Once isReadable has matched the type,
 * readFrom decodes the stream with the request's charset and logs the text at fine level. It then
 * parses the text with a StorageResourceParser. A ParserException turns into a BadRequestException
 * worded in the locale from the first Accept-Language value.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.StorageResourceParser;
import com.ibm.cfs.api.resources.StorageResource;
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
public class StorageReader implements MessageBodyReader<StorageResource>{
	/**
	 * Holds the parser from the most recent readFrom call, which replaces it each time.
	 */
	private Parser<StorageResource> parser ;
	@Context private HttpHeaders headers;
	
	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Any subclass of StorageResource is accepted too.
		return StorageResource.class.isAssignableFrom(type);
	}

	@Override
	public StorageResource readFrom(Class<StorageResource> type, Type genericType,
			Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		
		String locale = httpHeaders.getFirst("Accept-Language");
    	Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
    	// The charset comes from the injected headers, not from the httpHeaders map given to this
    	// method.
    	String charset = WebServicesUtility.getCharset(this.headers);
    	String entityString = EntityStreamReader.read(entityStream, charset);
    	// The text is logged before parsing, so a body that then fails to parse still appears in
    	// the log.
    	Log.getInstance().fine("Request string: " + entityString);
    	parser = new StorageResourceParser();
    	
    	try {
    		return parser.parse(entityString);
    	} catch (ParserException e) {
    		// The exception carries only the localized parser message, not the ParserException
    		// itself.
    		throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
    	}
	}

}
