/*
 * Turns a CloudConfigurationResource into the bytes of an HTTP response body. isWriteable accepts
 * the resource type and its subclasses, while getSize and writeTo both call the private marshal
 * helper, which builds a new marshaller on each call. The injected request headers are read only
 * when marshalling fails, to choose the language of the error.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CloudConfigurationResourceMarshaller;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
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
 * Serializes a CloudConfigurationResource. getSize and writeTo each marshal the resource they are
 * given, so no text is shared between requests.
 */
@Provider
public class CloudConfigurationWriter implements MessageBodyWriter<CloudConfigurationResource> {

    /**
     * The JAX-RS runtime injects the request headers here. Only the failure path of marshal reads
     * them, through the list of acceptable languages.
     */
    @Context
    HttpHeaders headers;

    @Override
    public long getSize(CloudConfigurationResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // This is a byte count in the platform default charset, the same one writeTo uses. Under
        // UTF-8, "é" counts as 2 bytes.
        return marshal(t).getBytes().length;
    }

    private String marshal(CloudConfigurationResource t) {
        try {
            // A new marshaller on every call means no marshaller state carries over between
            // requests.
            CloudConfigurationResourceMarshaller m = new CloudConfigurationResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The locale is chosen from the Accept-Language preferences of the current request, so
            // the message, explanation and response text are all in one language.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The failure is rethrown as a WebServicesException under the "http.response.error"
            // key, and the MarshallerException is kept as its cause.
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return CloudConfigurationResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CloudConfigurationResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        // Marshals this same resource, so it does not depend on getSize having run first.
        entityStream.write(marshal(t).getBytes());
    }
}
