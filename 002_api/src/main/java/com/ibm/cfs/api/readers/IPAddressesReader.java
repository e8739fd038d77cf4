package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.IPAddressesResourceParser;
import com.ibm.cfs.api.resources.IPAddressesResource;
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
 * The Reader provider used to read in an IP addresses resource.
 */
@Provider
public class IPAddressesReader implements MessageBodyReader<IPAddressesResource>
{
    /**
     * The injected headers supply only the request charset. The error locale comes from the
     * httpHeaders parameter instead.
     */
    @Context private HttpHeaders headers;

    /**
     * See {@link MessageBodyReader#isReadable(Class, Type, Annotation[], MediaType)}
     */
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return IPAddressesResource.class.isAssignableFrom(type);
    }

    /**
     * See {@link MessageBodyReader#readFrom(Class, Type, Annotation[], MediaType, MultivaluedMap, InputStream)}
     */
    @Override
    public IPAddressesResource readFrom(Class<IPAddressesResource> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {

        // Since we give back error messages in this provider, we need
        // to check to see whether or not the request wants the
        // messages back in a different locale.
        String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
        // Only the first Accept-Language value is used. getFirst yields null when the header is
        // absent.
        Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);

        // Determine the character encoding used to read the request body.
        String charset = WebServicesUtility.getCharset(headers);
                
        // The whole body is read into one string before parsing. An IOException from reading is
        // not caught here.
        String inputData = EntityStreamReader.read(entityStream, charset);
        IPAddressesResourceParser irp = new IPAddressesResourceParser();
        try
        {
            return irp.parse(inputData);
        } 
        catch (ParserException e)
        {
            // Every parse failure is reported as a bad request, with the parser's message in the
            // requested locale.
            throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
        }
    }        
}
