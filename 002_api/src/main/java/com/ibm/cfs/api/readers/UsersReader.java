/*
 * Turns a request body into a UsersResource for JAX-RS. isReadable accepts the type, and readFrom
 * reads the whole entity stream as text in the charset from the injected headers. It then parses
 * that text with UserResourceListParser. A parse failure becomes a BadRequestException, localized
 * to the request's Accept-Language.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.UserResourceListParser;
import com.ibm.cfs.api.resources.UsersResource;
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

/**
 * JAX-RS MessageBodyReader for Users resource
 *
 */
@Provider
public class UsersReader implements MessageBodyReader<UsersResource> {

    /**
     * Injected by the runtime and used only to find the charset; the locale comes from the
     * httpHeaders parameter of readFrom instead.
     */
    @Context
    private HttpHeaders headers;

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Subclasses of UsersResource match too, and the media type is not checked.
        return (UsersResource.class.isAssignableFrom(type));
    }

    @Override
    public UsersResource readFrom(Class<UsersResource> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders,
            InputStream entityStream) throws IOException, WebApplicationException {

        // Only the first Accept-Language value is used.
        String locale = httpHeaders.getFirst("Accept-Language");
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

        String charset = WebServicesUtility.getCharset(headers);

        String inputData = EntityStreamReader.read(entityStream, charset);
        UserResourceListParser urp = new UserResourceListParser();

        UsersResource ur;
        try {
            ur = urp.parse(inputData);
        } catch (ParserException e) {
            // The parser's message is rendered in the requested locale, so the client gets the
            // error in its own language.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }

        return ur;
    }

}
