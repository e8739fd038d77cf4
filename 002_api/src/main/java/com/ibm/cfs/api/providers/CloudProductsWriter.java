/*
 * Serializes a CloudProductsResource into a response body. The runtime checks isWriteable, may
 * then ask getSize for the byte length, and calls writeTo. Both of those go through marshal, which
 * builds a new marshaller each time and turns a MarshallerException into a localized
 * WebServicesException, using the injected request headers to choose the locale.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CloudProductsResourceMarshaller;
import com.ibm.cfs.api.resources.CloudProductsResource;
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
 * This provider class knows how to serialize a {@link CloudProductsResource}.
 */
@Provider
public class CloudProductsWriter implements MessageBodyWriter<CloudProductsResource> {

    /**
     * Request headers from the runtime. Only the error path of marshal uses them, to choose a
     * locale.
     */
    @Context
    HttpHeaders headers;

    /**
     * Marshals the resource only to measure it; writeTo marshals it again on its own.
     */
    @Override
    public long getSize(CloudProductsResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // The length is in bytes of the default charset, matching writeTo. Under UTF-8, a body "ñ"
        // is 2 bytes long, not 1 character.
        return marshal(t).getBytes().length;
    }

    private String marshal(CloudProductsResource t) {
        try {
            // The marshaller is local to the call and is created anew for each resource.
            CloudProductsResourceMarshaller m = new CloudProductsResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The Accept-Language preferences of the request pick the locale, and every localized
            // text in the thrown exception uses it.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The checked failure becomes a WebServicesException under "http.response.error", with
            // the cause attached and the message, explanation and response localized.
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // True for CloudProductsResource and for any subclass of it.
        return CloudProductsResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CloudProductsResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        // Sends the marshalled text of t.
        entityStream.write(marshal(t).getBytes());
    }
}
