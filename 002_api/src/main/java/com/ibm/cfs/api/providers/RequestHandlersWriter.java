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
 * Writes a RequestHandlersResource response body. getSize marshals the entity and keeps the text,
 * and writeTo sends exactly that text, so getSize must come first for the same entity.
 */
@Provider
public class RequestHandlersWriter implements MessageBodyWriter<RequestHandlersResource> {

    /**
     * Holds the marshalled body between getSize and writeTo. It is null until getSize has run
     * once.
     */
    private String requests;
    
    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return RequestHandlersResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(RequestHandlersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        int size = -1;
        try
        {
            RequestHandlersResourceMarshaller m = new RequestHandlersResourceMarshaller();
            // Marshalling once here makes the reported length and the written bytes come from the
            // same string.
            requests = m.marshal(t);
        } catch (MarshallerException e) {
            // Error text is localized using the locale picked from the client's acceptable
            // languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
        // Byte count in the default charset, the same encoding writeTo uses, so both agree.
        size = requests.getBytes().length;
        return size;
    }

    @Override
    public void writeTo(RequestHandlersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(requests.getBytes());
    }

}
