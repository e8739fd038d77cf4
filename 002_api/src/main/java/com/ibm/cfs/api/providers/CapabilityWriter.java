package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CapabilityResourceMarshaller;
import com.ibm.cfs.api.resources.CapabilityResource;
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
 * This provider class knows how to write a capability resource to an HTTP response message.
 */
@Provider
public class CapabilityWriter implements MessageBodyWriter<CapabilityResource> {

    /**
     * Injected by the runtime and read only when marshalling fails, to choose the error message
     * locale.
     */
    @Context
    private HttpHeaders headers;

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return CapabilityResource.class.isAssignableFrom(type);
    }

    /**
     * Marshals the resource and returns its byte length; writeTo marshals the
     * resource again itself.
     */
    @Override
    public long getSize(CapabilityResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // Marshal the resource now to measure it.
        // This is a byte length taken with the platform default charset, as in writeTo. Under
        // UTF-8, "naïve" is 6 bytes.
        return marshal(t).getBytes().length;
    }

    private String marshal(CapabilityResource t) {
        try {
            CapabilityResourceMarshaller marshaller = new CapabilityResourceMarshaller();
            return marshaller.marshal(t);
        } catch (MarshallerException e) {
            // The error carries the "http.response.error" key and messages in the client's
            // preferred language.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(CapabilityResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

        // Marshals t for this request.
        entityStream.write(marshal(t).getBytes());
    }

}
