/*
 * Turns a request body into a BillingAccountResource. readFrom takes the locale from the first
 * Accept-Language value and the charset from the injected headers. It reads the whole entity
 * stream as a string in that charset and parses it with a new BillingAccountResourceParser. A
 * parse failure is rethrown as a BadRequestException whose message is localized to the requested
 * locale.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.BillingAccountResourceParser;
import com.ibm.cfs.api.resources.BillingAccountResource;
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
public class BillingAccountReader implements MessageBodyReader<BillingAccountResource>{
	
	/**
	 * Reassigned on every readFrom call, so it only ever holds the parser for the most recent
	 * request.
	 */
	private Parser<BillingAccountResource> parser;
	
	@Context
    private HttpHeaders headers;
	
	public boolean isReadable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Subclasses match too. Media type and annotations are not checked.
		return BillingAccountResource.class.isAssignableFrom(type);
	}

	/* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyReader#readFrom(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType, javax.ws.rs.core.MultivaluedMap, java.io.InputStream)
     */
	@Override
    public BillingAccountResource readFrom(
    		Class<BillingAccountResource> type,
    		Type genericType,
    		Annotation[] annotations,
    		MediaType mediaType,
    		MultivaluedMap<String, String> httpHeaders,
    		InputStream entityStream
    		) 
    				throws IOException, WebApplicationException {
		
    	
    	// Only the first header value is used, and it is null when the client sends no
    	// Accept-Language.
    	String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
    	Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
    	
        // The charset comes from the injected headers rather than the httpHeaders parameter.
        String charset = WebServicesUtility.getCharset(headers);
       
    	//read entity stream
        String entityString = EntityStreamReader.read(entityStream, charset) ;
        
    	parser = new BillingAccountResourceParser();
    	BillingAccountResource bill;
		try {
			bill = parser.parse(entityString);
			return bill;
		} catch (ParserException e) {
			// The parser's message is localized and passed on, but the ParserException itself is
			// not kept as the cause.
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}
		
    }
	

}
