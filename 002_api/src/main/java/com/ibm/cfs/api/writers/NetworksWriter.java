package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.NetworksResourceMarshaller;
import com.ibm.cfs.api.resources.NetworksResource;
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
 * Writes a NetworksResource response body. getSize marshals the entity to count its length, and
 * writeTo marshals the same entity again for each call and sends that text.
 */
@Provider
public class NetworksWriter implements MessageBodyWriter<NetworksResource> {

    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return NetworksResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(NetworksResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Marshalling here means the reported length comes from the same marshalled form that
        // writeTo sends.
        // Counted in the platform default charset, the same encoding writeTo uses, so the length
        // matches the bytes written.
        return marshal(t).getBytes().length;
    }

    private String marshal(NetworksResource t) {
        try
        {
            NetworksResourceMarshaller marshaller = new NetworksResourceMarshaller();
            return marshaller.marshal(t);
        } catch (MarshallerException e) {
            // Error text uses the locale the utility picks from the client's acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(NetworksResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(marshal(t).getBytes());
    }

}
