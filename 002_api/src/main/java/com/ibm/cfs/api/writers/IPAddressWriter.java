/*
 * Turns an IPAddressResource into the response body for the JAX-RS runtime. isWriteable accepts
 * IPAddressResource and its subclasses for any media type. getSize and writeTo both call marshal,
 * which builds the text with a new IPAddressResourceMarshaller, so the resource is marshalled once
 * in each of those calls and nothing is cached. A MarshallerException is rethrown as a
 * WebServicesException whose texts are localized from the request's acceptable languages, read
 * through the injected headers.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.IPAddressResourceMarshaller;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.MarshallerException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * The Writer provider used to write objects from the IP address resource.
 */
@Provider
public class IPAddressWriter implements MessageBodyWriter<IPAddressResource>
{
    /**
     * Read only when marshalling fails, to choose the language of the error texts.
     */
    @Context private HttpHeaders headers;

    /**
     * See {@link MessageBodyWriter#getSize(Object, Class, Type, Annotation[], MediaType)}
     */
    @Override
    public long getSize(IPAddressResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // This is a count of the bytes that writeTo writes, using the same encoding.
        return marshal(t).getBytes().length;
    }

    /**
     * Shared by getSize and writeTo, so measuring and sending go through the same marshalling and
     * error handling.
     */
    private String marshal(IPAddressResource t) {
        try
        {
            IPAddressResourceMarshaller m = new IPAddressResourceMarshaller();
            return m.marshal(t);
        }
        catch (MarshallerException e)
        {
            // getAcceptableLanguages gives the request's languages in preference order, and the
            // utility turns that list into the one Locale used for every text below.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The original exception is kept as the cause, and its message, explanation and
            // response are each taken in that locale, along with the http.response.error key.
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));
        }
    }

    /**
     * See {@link MessageBodyWriter#isWriteable(Class, Type, Annotation[], MediaType)}
     */
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return IPAddressResource.class.isAssignableFrom(type);
    }

    /**
     * See {@link MessageBodyWriter#writeTo(Object, Class, Type, Annotation[], MediaType, MultivaluedMap, OutputStream)}
     */
    @Override
    public void writeTo(IPAddressResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, 
            OutputStream entityStream) throws IOException, WebApplicationException {
        // getBytes() with no argument encodes in the platform default charset, the same one
        // getSize counts in.
        entityStream.write(marshal(t).getBytes());
    }

}
