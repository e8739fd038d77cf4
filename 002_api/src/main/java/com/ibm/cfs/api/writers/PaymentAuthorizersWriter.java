/*
 * Serialises a PaymentAuthorizersResource into the response body. The runtime checks isWriteable,
 * and getSize and writeTo then each call marshal, which builds a new marshaller for every call. As
 * a result, the same entity is marshalled once for the length and once more for the written bytes.
 * If marshalling fails, a WebServicesException is raised, localised from the acceptable languages
 * in the injected headers.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.PaymentAuthorizersResourceMarshaller;
import com.ibm.cfs.api.resources.PaymentAuthorizersResource;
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
 * Writes a PaymentAuthorizersResource response body. getSize and writeTo each marshal the entity
 * they are given, so nothing is shared between concurrent requests.
 */
@Provider
public class PaymentAuthorizersWriter implements MessageBodyWriter<PaymentAuthorizersResource> {
    
    /**
     * Injected by the runtime; read only when marshalling fails, to choose the error locale.
     */
    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // True for PaymentAuthorizersResource and its subclasses; the media type is not checked.
        return PaymentAuthorizersResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(PaymentAuthorizersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The length is taken from the same marshalled form that writeTo produces.
        // Byte length in the default charset, matching the encoding writeTo uses.
        return marshal(t).getBytes().length;
    }

    /**
     * Returns the marshalled text or throws; there is no path that returns a partial or null
     * result from the catch.
     */
    private String marshal(PaymentAuthorizersResource t) {
        try
        {
            PaymentAuthorizersResourceMarshaller m = new PaymentAuthorizersResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The locale comes from the injected headers' acceptable languages, not from the
            // method arguments.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // Wraps the MarshallerException as the cause and supplies the "http.response.error"
            // key plus the failure's message, explanation and response text in the chosen locale.
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(PaymentAuthorizersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        // marshal completes before the write, so a marshalling failure leaves the stream
        // untouched.
        entityStream.write(marshal(t).getBytes());
    }

}
