/*
 * Writes a CloudTypesResource as an HTTP response body. isWriteable accepts the type and its
 * subclasses. getSize and writeTo both get their text from marshal, which creates a new marshaller
 * per call, so writeTo works whether or not getSize ran first. On a MarshallerException, the
 * injected request headers supply the locale for the WebServicesException raised in its place.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CloudTypesResourceMarshaller;
import com.ibm.cfs.api.resources.CloudTypesResource;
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
 * This provider class knows how to serialize a {@link CloudTypesResource}.
 */
@Provider
public class CloudTypesWriter implements MessageBodyWriter<CloudTypesResource> {

    /**
     * Per-request headers from the runtime. Only marshal's catch block reads them.
     */
    @Context
    private HttpHeaders headers;

    /**
     * Marshals the resource to count the bytes that writeTo will write for it.
     */
    @Override
    public long getSize(CloudTypesResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // Counts bytes in the platform default charset, as writeTo encodes. Under UTF-8, "日" is 3
        // bytes.
        return marshal(t).getBytes().length;
    }

    private String marshal(CloudTypesResource t) {
        try {
            // A fresh marshaller on every call, so no marshaller state is shared.
            CloudTypesResourceMarshaller m = new CloudTypesResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The request's acceptable languages choose the locale for the message, explanation
            // and response of the error.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The exception is rethrown as a WebServicesException with the "http.response.error"
            // key, keeping the MarshallerException as its cause.
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // isAssignableFrom also matches subclasses of CloudTypesResource.
        return CloudTypesResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CloudTypesResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        // Marshals t and writes the resulting text.
        entityStream.write(marshal(t).getBytes());
    }
}
