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
 * Writes a PaymentAuthorizerResource response body. getSize marshals the entity to count its
 * length, and writeTo marshals the entity it is given and sends that text.
 */
@Provider
public class PaymentAuthorizerWriter implements MessageBodyWriter<PaymentAuthorizerResource> {
    
    @Context
    private HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return PaymentAuthorizerResource.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(PaymentAuthorizerResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The length is counted from the same marshalled text that writeTo produces for
        // this entity.
        // Counted in the default charset, the same one writeTo encodes with, so both sides agree
        // on byte length.
        return marshal(t).getBytes().length;
    }

    private String marshal(PaymentAuthorizerResource t) {
        try
        {
            PaymentAuthorizerResourceMarshaller m = new PaymentAuthorizerResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // Error messages are localized for the locale chosen from the client's acceptable
            // languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(PaymentAuthorizerResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(marshal(t).getBytes());
    }

}
