package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.NetworkConfigurationResourceParser;
import com.ibm.cfs.api.resources.NetworkConfigurationResource;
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
public class NetworkConfigurationReader implements MessageBodyReader<NetworkConfigurationResource>
{
    /**
     * The injected headers are used only for the request charset. The error locale is taken from
     * the httpHeaders parameter.
     */
    @Context private HttpHeaders headers;

    /**
     * See {@link MessageBodyReader#isReadable(Class, Type, Annotation[], MediaType)}
     */
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {

        // Subclasses are accepted too, and the media type is ignored.
        return NetworkConfigurationResource.class.isAssignableFrom(type);
    }

    /**
     * See {@link MessageBodyReader#readFrom(Class, Type, Annotation[], MediaType, MultivaluedMap, InputStream)}
     */
    @Override
    public NetworkConfigurationResource readFrom(Class<NetworkConfigurationResource> type, Type genericType, 
            Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {

        // Since we give back error messages in this provider, we need
        // to check to see whether or not the request wants the
        // messages back in a different locale.
        String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
        // Only the first Accept-Language value is consulted. It is null when the request sends
        // none.
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

        // Determine the character encoding used to read the request body.
        String charset = WebServicesUtility.getCharset(headers);
                
        // The entire body is read into memory as one string before parsing starts. An IOException
        // while reading propagates.
        String inputData = EntityStreamReader.read(entityStream, charset);
        NetworkConfigurationResourceParser parser = new NetworkConfigurationResourceParser();
        try
        {
            return parser.parse(inputData);
        } 
        catch (ParserException e)
        {
            // Any ParserException is reported as a bad request with its message in the requested
            // locale.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }        
}
