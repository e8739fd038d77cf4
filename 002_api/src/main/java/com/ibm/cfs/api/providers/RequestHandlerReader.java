/*
 * Turns an HTTP request body into a RequestHandlerResource for the JAX-RS runtime. isReadable
 * tells the runtime this provider applies, and readFrom then decodes the stream with the charset
 * from the injected headers and parses the text. Any parse failure is turned into a bad-request
 * error whose message is localised to the caller's Accept-Language.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.RequestHanlderResourceParser;
import com.ibm.cfs.api.resources.RequestHandlerResource;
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
public class RequestHandlerReader implements MessageBodyReader<RequestHandlerResource>
{

    /**
     * Injected by the runtime; readFrom reads it only to pick the body's charset, while the locale
     * comes from the httpHeaders argument instead.
     */
    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // True for RequestHandlerResource and any subclass; the media type and annotations are not
        // checked.
        return RequestHandlerResource.class.isAssignableFrom(type);
    }

    @Override
    public RequestHandlerResource readFrom(Class<RequestHandlerResource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
        // Only the first Accept-Language value is used, and only for the error message locale.
        String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
        
        String charset = WebServicesUtility.getCharset(headers);
        String entityString = EntityStreamReader.read(entityStream, charset);

        // A new parser is made for each body and kept local to this request.
        Parser<RequestHandlerResource> parser = new RequestHanlderResourceParser(entityString);
        
        try {
            // This parser takes the body text in its constructor, so parse is called with no
            // arguments.
            return parser.parse();
        } catch (ParserException e) {
            // A ParserException becomes a client error with the parser's own message in the
            // requested locale; an IOException from reading the stream is not caught and
            // propagates as is.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }

}
