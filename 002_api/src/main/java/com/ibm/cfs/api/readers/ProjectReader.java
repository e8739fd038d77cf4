/*
 * Decodes a request body into a ProjectResource. readFrom reads the stream as text in the charset
 * from the injected headers and logs it. It then parses the text with a new ProjectResourceParser
 * and turns any ParserException into a bad-request error. That error is localised to the first
 * Accept-Language value.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.ProjectResourceParser;
import com.ibm.cfs.api.resources.ProjectResource;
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
public class ProjectReader implements MessageBodyReader<ProjectResource>
{
    /**
     * Injected by the runtime; readFrom uses it only to choose the charset for decoding the body.
     */
    @Context
    private HttpHeaders headers;
    
    private Parser<ProjectResource> parser;

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // True for ProjectResource and its subclasses; media type and annotations are ignored.
        return ProjectResource.class.isAssignableFrom(type);
    }

    @Override
    public ProjectResource readFrom(Class<ProjectResource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
        // The locale is worked out up front so it is ready if parsing fails.
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
        
        String charset = WebServicesUtility.getCharset(headers);
        String entityString = EntityStreamReader.read(entityStream, charset);
        
        // The full decoded body is logged at fine level before parsing, so it is logged even when
        // parsing then fails.
        Log.getInstance().fine("Request string: " + entityString);
        // A new parser is made for each body and kept local to this request.
        Parser<ProjectResource> parser = new ProjectResourceParser();
        
        try 
        {
            return parser.parse(entityString);
        } catch (ParserException e) {
            // Parse errors become a client error carrying the parser's message in the requested
            // locale; IOException from reading the stream is not caught here.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }

}
