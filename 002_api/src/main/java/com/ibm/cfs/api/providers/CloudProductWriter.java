/*
 * Writes a CloudProductResource as an HTTP response body. The private marshal helper, with a fresh
 * marshaller on each call, produces the text that getSize measures and writeTo sends as
 * default-charset bytes. isWriteable accepts the type and its subclasses. When the marshaller
 * throws, the request's language preferences choose the locale of the WebServicesException raised
 * instead.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CloudProductResourceMarshaller;
import com.ibm.cfs.api.resources.CloudProductResource;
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
 * This provider class knows how to serialize a {@link CloudProductResource}.
 */
@Provider
public class CloudProductWriter implements MessageBodyWriter<CloudProductResource> {

    /**
     * Injected per request by the runtime. It is read only when marshal has to report a failure.
     */
    @Context
    private HttpHeaders headers;

    /**
     * Marshals the resource to compute its byte count; writeTo marshals it again on its own.
     */
    @Override
    public long getSize(CloudProductResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // getBytes uses the platform default charset, as writeTo does, so the count matches what
        // is sent. Under UTF-8, "ü" adds 2.
        return marshal(t).getBytes().length;
    }

    private String marshal(CloudProductResource t) {
        try {
            // A new marshaller for each call, so calls share no marshaller state.
            CloudProductResourceMarshaller m = new CloudProductResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The locale comes from the acceptable languages of the current request, so the error
            // texts are in the client's preferred language.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The error is reported as a WebServicesException with the "http.response.error" key,
            // the localized message, explanation and response, and the original exception as its
            // cause.
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // isAssignableFrom also admits subclasses of CloudProductResource.
        return CloudProductResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CloudProductResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        // t is marshalled here, so the body never depends on another call's state.
        entityStream.write(marshal(t).getBytes());
    }
}
