/*
 * Decodes a request body into a RequestParametersResource. readFrom takes the locale from the
 * first Accept-Language value and the charset from the injected headers, then reads the whole
 * stream into a string. That string goes to a new RequestParametersResourceParser, and a parse
 * failure comes back to the client as a bad-request error in that locale.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.RequestParametersResourceParser;
import com.ibm.cfs.api.resources.RequestParametersResource;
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
public class RequestParametersReader implements MessageBodyReader<RequestParametersResource>
{
    
    /**
     * Injected by the runtime; used only to find the charset that decodes the body.
     */
    @Context
    private HttpHeaders headers;
    
    private Parser<RequestParametersResource> parser;
    
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts RequestParametersResource and any subclass, regardless of media type.
        return RequestParametersResource.class.isAssignableFrom(type);
    }

    @Override
    public RequestParametersResource readFrom(Class<RequestParametersResource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
        // Resolved before reading so the same locale is at hand for the error path below.
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
        
        String charset = WebServicesUtility.getCharset(headers);
        // Reads the whole body into memory as one string before parsing starts.
        String entityString = EntityStreamReader.read(entityStream, charset);

        // A new parser is created for each body and kept local to this call.
        Parser<RequestParametersResource> parser = new RequestParametersResourceParser();
        try 
        {
            return parser.parse(entityString);
        } catch (ParserException e) {
            // Only ParserException is mapped to a bad request; an IOException from reading passes
            // through to the runtime unchanged.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }

}
