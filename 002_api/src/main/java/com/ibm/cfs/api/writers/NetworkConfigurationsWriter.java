package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.NetworkConfigurationsResourceMarshaller;
import com.ibm.cfs.api.resources.NetworkConfigurationsResource;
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
 * Renders a NetworkConfigurationsResource as text. getSize and writeTo each marshal the resource
 * they are given.
 */
@Provider
public class NetworkConfigurationsWriter implements MessageBodyWriter<NetworkConfigurationsResource> {

    /**
     * Injected request headers. They are used only to localize a marshalling error.
     */
    @Context private HttpHeaders headers;

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#isWriteable(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Subclasses match too, for any media type.
        return NetworkConfigurationsResource.class.isAssignableFrom(type);
    }

    /*
     *  (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#getSize(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    @Override
    public long getSize(NetworkConfigurationsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // This is a byte count in the platform default charset, the same encoding writeTo uses.
        return marshal(t).getBytes().length;
    }

    private String marshal(NetworkConfigurationsResource t) {
        try
        {
            NetworkConfigurationsResourceMarshaller marshaller = new NetworkConfigurationsResourceMarshaller();
            return marshaller.marshal(t);
        }
        catch (MarshallerException e)
        {
            // A marshalling failure is turned into a WebServicesException in the caller's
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
    public void writeTo(NetworkConfigurationsResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) 
                    throws IOException, WebApplicationException {
        // This marshals t and sends the text, encoded with the platform default
        // charset.
        entityStream.write(marshal(t).getBytes());
    }

}
