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
    //The rendered IP address resource
    protected String ip;

    /**
     * Injected request headers. They are used only to choose the locale for a marshalling error
     * message.
     */
    @Context private HttpHeaders headers;

    /**
     * See {@link MessageBodyWriter#getSize(Object, Class, Type, Annotation[], MediaType)}
     */
    @Override
    public long getSize(IPAddressResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // The entity is marshalled here, not in writeTo, and the text is kept in ip. writeTo sends
        // that stored text, so getSize must run first for the same entity.
        int size = -1;
        try
        {
            IPAddressResourceMarshaller m = new IPAddressResourceMarshaller();
            ip = m.marshal(t);
        }
        catch (MarshallerException e)
        {
            // A marshalling failure becomes a WebServicesException whose texts are localized to
            // the caller's acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));
        }

        // This is a count of characters. It equals the bytes written only when each character
        // encodes to one byte. For example, "é" is 1 character but 2 bytes in UTF-8.
        size = ip.length();
        return size;
    }

    /**
     * See {@link MessageBodyWriter#isWriteable(Class, Type, Annotation[], MediaType)}
     */
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // This accepts subclasses too, and any media type.
        return IPAddressResource.class.isAssignableFrom(type);
    }

    /**
     * See {@link MessageBodyWriter#writeTo(Object, Class, Type, Annotation[], MediaType, MultivaluedMap, OutputStream)}
     */
    @Override
    public void writeTo(IPAddressResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, 
            OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(ip.getBytes());
    }

}
