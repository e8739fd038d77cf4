/*
 * Serialises a RequestHandlersResource into the response body. isWriteable claims the type, and
 * getSize and writeTo each call marshal, which builds a fresh marshaller every time, so a response
 * that asks for both is marshalled twice from the same entity. A marshalling failure is rethrown
 * as a WebServicesException in a locale picked from the injected headers.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.RequestHandlersResourceMarshaller;
import com.ibm.cfs.api.resources.RequestHandlersResource;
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
 * Writes a RequestHandlersResource response body. getSize and writeTo each marshal the given
 * entity, so no text is shared between requests.
 */
@Provider
public class RequestHandlersWriter implements MessageBodyWriter<RequestHandlersResource> {

    /**
     * Injected by the runtime and read only in marshal's failure path, to choose the error locale.
     */
    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Matches RequestHandlersResource and its subclasses, whatever the media type.
        return RequestHandlersResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(RequestHandlersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The length is taken from this request's own marshalled text.
        // Byte count in the default charset, the same encoding writeTo uses, so both agree.
        return marshal(t).getBytes().length;
    }

    /**
     * Makes a new marshaller on each call, so no marshaller state carries over between getSize,
     * writeTo or separate requests.
     */
    private String marshal(RequestHandlersResource t) {
        try
        {
            RequestHandlersResourceMarshaller m = new RequestHandlersResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // Keeps the MarshallerException as the cause and passes the "http.response.error" key
            // with the failure's message, explanation and response text, all resolved in the same
            // locale.
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(RequestHandlersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        // marshal runs before anything is written, so if it throws, no bytes reach the stream.
        entityStream.write(marshal(t).getBytes());
    }

}
