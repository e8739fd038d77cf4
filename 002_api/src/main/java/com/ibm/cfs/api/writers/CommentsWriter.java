/*
 * Serializes a CommentsResource into the bytes of an HTTP response. The private marshal helper
 * builds a new marshaller on each call. getSize measures its output and writeTo encodes and sends
 * it in the default charset, so the two agree. isWriteable matches the type and its subclasses. A
 * marshalling failure is raised as a WebServicesException localized from the request's
 * Accept-Language.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CommentsResourceMarshaller;
import com.ibm.cfs.api.resources.CommentsResource;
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
 * This provider class knows how to serialize a {@link CommentsResource}.
 */
@Provider
public class CommentsWriter implements MessageBodyWriter<CommentsResource> {

    /**
     * Injected request headers. Only marshal's failure branch reads them.
     */
    @Context
    HttpHeaders headers;

    /**
     * Marshals the resource in the same way as writeTo, so the size matches what gets sent.
     */
    @Override
    public long getSize(CommentsResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // The length is in bytes of the default charset. Under UTF-8, the text "ok ✓" gives 6.
        return marshal(t).getBytes().length;
    }

    private String marshal(CommentsResource t) {
        try {
            // Each call creates its own marshaller, so concurrent requests never use the same
            // instance.
            CommentsResourceMarshaller m = new CommentsResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The locale is taken from the request's acceptable languages and applied to every
            // localized text of the error.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The failure is reported as a WebServicesException with the "http.response.error" key
            // and the original exception as its cause.
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Accepts CommentsResource and any subclass of it.
        return CommentsResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CommentsResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

        // Marshals t the same way getSize does and sends it.
        entityStream.write(marshal(t).getBytes());
    }

}
