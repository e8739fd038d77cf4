/*
 * Turns a request body into a BackupResource. readFrom first takes a locale from the
 * Accept-Language header and a charset from the injected headers. It then reads the whole stream
 * into a string with that charset, logs the string at fine level and hands it to a new
 * BackupResourceParser. A ParserException becomes a BadRequestException carrying the parser's
 * message in the requested locale. An IOException from reading the stream passes through
 * unchanged.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.BackupResourceParser;
import com.ibm.cfs.api.resources.BackupResource;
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

/**
 * Reader for object of type BackupResource. 
 */
@Provider
public class BackupReader implements MessageBodyReader<BackupResource> {

    /**
     * Replaced with a new parser on every readFrom call, so its value matters only for the call
     * that just set it.
     */
    private Parser<BackupResource> parser;
    
    @Context
    private HttpHeaders headers;
    
    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyReader#isReadable(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    public boolean isReadable(Class<?> type, Type genericType,	Annotation[] annotations, MediaType mediaType) {
        // Any BackupResource subclass is readable, whatever the media type.
        return BackupResource.class.isAssignableFrom(type);
    }

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyReader#readFrom(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType, javax.ws.rs.core.MultivaluedMap, java.io.InputStream)
     */
    @Override
    public BackupResource readFrom(
    		Class<BackupResource> type,
    		Type genericType,
    		Annotation[] annotations,
    		MediaType mediaType,
    		MultivaluedMap<String, String> httpHeaders,
    		InputStream entityStream
    		) 
    				throws IOException, WebApplicationException {
    	
    	// getFirst gives just the first Accept-Language value, or null when the header is missing.
    	// That raw string is what gets parsed into a locale.
    	String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
    	Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
    	
        // The charset is taken from the injected request headers, not from the httpHeaders
        // argument used for the locale.
        String charset = WebServicesUtility.getCharset(headers);
       
    	//read entity stream
        String entityString = EntityStreamReader.read(entityStream, charset) ;
        
        // Logged before parsing, so a body that fails to parse still appears in the fine-level
        // log.
        Log.getInstance().fine("Request string: " + entityString);
        
    	this.parser = new BackupResourceParser();
    	BackupResource resource;
		try {
			resource = this.parser.parse(entityString);
			return resource;
		} catch (ParserException e) {
			// Only the localized message is passed on; the ParserException is not attached as a
			// cause.
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}
    }
}
