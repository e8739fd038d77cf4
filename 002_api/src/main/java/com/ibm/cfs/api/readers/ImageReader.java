/*
 * Turns an HTTP request body into an ImageResource for the JAX-RS runtime. isReadable claims
 * ImageResource and its subtypes, and readFrom reads the whole body as text, gives it to
 * ImageResourceParser, and turns any ParserException into a BadRequestException whose message is
 * localized to the request's Accept-Language. The injected headers supply the charset used to
 * decode the body.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.ImageResourceParser;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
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
public class ImageReader implements MessageBodyReader<ImageResource>
{
    @Context private HttpHeaders headers;

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {

        // The media type, generic type and annotations are ignored, so this reader is chosen for
        // ImageResource or any subclass whatever the Content-Type.
        return ImageResource.class.isAssignableFrom(type);
    }

    @Override
    public ImageResource readFrom(Class<ImageResource> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {

        // Since we give back error messages in this provider, we need
        // to check to see whether or not the request wants the
        // messages back in a different locale.
        String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

        // Determine the character encoding used to read the request body.
        String charset = WebServicesUtility.getCharset(headers);
                
        String inputData = EntityStreamReader.read(entityStream, charset);
        // A new parser is built on each call, so no parser state is shared between requests.
        ImageResourceParser irp = new ImageResourceParser();
        try
        {
            return irp.parse(inputData);
        } 
        catch (ParserException e) 
        {
            // Only ParserException is translated here; an IOException from reading the stream
            // propagates as is.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }
}
