package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.NetworkResourceMarshaller;
import com.ibm.cfs.api.resources.NetworkResource;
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
 * Renders a NetworkResource as text. getSize marshals it to measure the result, and writeTo
 * marshals and sends it.
 */
@Provider
public class NetworkWriter implements MessageBodyWriter<NetworkResource> {

    /**
     * Injected request headers. They are used only to localize a marshalling error.
     */
    @Context private HttpHeaders headers;

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#isWriteable(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Subclasses match as well, and the media type is not checked.
        return NetworkResource.class.isAssignableFrom(type);
    }

    /*
     *  (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#getSize(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    @Override
    public long getSize(NetworkResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // This counts bytes in the platform default charset, the same encoding writeTo uses.
        return marshal(t).getBytes().length;
    }

    private String marshal(NetworkResource t) {
        try
        {
            NetworkResourceMarshaller marshaller = new NetworkResourceMarshaller();
            return marshaller.marshal(t);
        }
        catch (MarshallerException e)
        {
            // A marshalling failure is rethrown as a WebServicesException in the caller's
            // preferred language.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));

        }
    }

    /*
     * (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#writeTo(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType, javax.ws.rs.core.MultivaluedMap, java.io.OutputStream)
     */
    @Override
    public void writeTo(NetworkResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) 
                    throws IOException, WebApplicationException {
        // This marshals t and writes it in the platform default charset.
        entityStream.write(marshal(t).getBytes());
    }

}
