package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.UsersResourceMarshaller;
import com.ibm.cfs.api.resources.UsersResource;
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
 * JAX-RS MessageBodyWriter for Users resource
 *
 */
@Provider
public class UsersWriter implements MessageBodyWriter<UsersResource> {

    @Context
    private HttpHeaders headers;

    /**
     * Marshals the resource here to compute the size. writeTo marshals the resource again itself,
     * so nothing is kept on the instance between calls.
     */
    @Override
    public long getSize(UsersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The returned size is the byte count of the marshalled string, encoded as writeTo encodes it.
        return marshal(t).getBytes().length;

    }

    private String marshal(UsersResource t) {
        try {
            UsersResourceMarshaller m = new UsersResourceMarshaller();
            return m.marshal(t);

        } catch (MarshallerException e) {
            // Marshalling errors are localized from the request's acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                    e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return (UsersResource.class.isAssignableFrom(type));
    }

    @Override
    public void writeTo(UsersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders,
            OutputStream entityStream) throws IOException, WebApplicationException {
        // Marshals the resource for this call and writes it.
        entityStream.write(marshal(t).getBytes());

    }

}
