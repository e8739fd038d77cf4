/*
 * Builds a CloudConfigurationResource from an HTTP request body. readFrom takes the locale from
 * the first Accept-Language header value and the charset from the injected headers. It then reads
 * the whole stream into a string with that charset and gives it to a new parser. A ParserException
 * becomes a BadRequestException with a message in the requested locale.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.CloudConfigurationResourceParser;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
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
 * Converts an HTTP request message into an HTTP resource
 */
@Provider
public class CloudConfigurationReader implements MessageBodyReader<CloudConfigurationResource> {

    /**
     * Reassigned to a new parser at each readFrom call. No other method reads it.
     */
    private Parser<CloudConfigurationResource> parser;

    /**
     * Injected request headers, used only to work out the charset of the body.
     */
    @Context
    private HttpHeaders headers;

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return CloudConfigurationResource.class.isAssignableFrom(type);
    }

    @Override
    public CloudConfigurationResource readFrom(Class<CloudConfigurationResource> type, Type genericType,
            Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
            InputStream entityStream) throws IOException, WebApplicationException {
        // Only the first Accept-Language value is used, and it is parsed as a single locale
        // string. The locale is worked out before the body is read, so it is ready if parsing
        // fails.
        String locale = httpHeaders.getFirst("Accept-Language");
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
        String charset = WebServicesUtility.getCharset(headers);
        // The whole body is read into memory before parsing starts.
        String entityString = EntityStreamReader.read(entityStream, charset);

        parser = new CloudConfigurationResourceParser();
        try {
            return parser.parse(entityString);
        } catch (ParserException e) {
            // Any parse failure is reported as a bad request, with the message localized to the
            // requested locale.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }

    }

}
