package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.PaymentAuthorizerResourceMarshaller;
import com.ibm.cfs.api.resources.PaymentAuthorizerResource;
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
 * Writes a PaymentAuthorizerResource response body. getSize marshals the entity and keeps the
 * text, and writeTo sends exactly that text, so getSize must run first for the same entity.
 */
@Provider
public class PaymentAuthorizerWriter implements MessageBodyWriter<PaymentAuthorizerResource> {
    
    /**
     * Holds the marshalled body between getSize and writeTo. It is null before the first getSize
     * call.
     */
    private String authorizer;

    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return PaymentAuthorizerResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(PaymentAuthorizerResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        int size = -1;
        try
        {
            PaymentAuthorizerResourceMarshaller m = new PaymentAuthorizerResourceMarshaller();
            // The entity is marshalled once, so the length reported and the bytes written come
            // from one string.
            authorizer = m.marshal(t);
        } catch (MarshallerException e) {
            // Error messages are localized for the locale chosen from the client's acceptable
            // languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
        // Counted in the default charset, the same one writeTo encodes with, so both sides agree
        // on byte length.
        size = authorizer.getBytes().length;
        return size;
    }

    @Override
    public void writeTo(PaymentAuthorizerResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(authorizer.getBytes());
    }

}
