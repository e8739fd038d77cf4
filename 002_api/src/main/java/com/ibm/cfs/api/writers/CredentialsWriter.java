/*
 * Serializes a CredentialsResource into a response body. isWriteable accepts CredentialsResource
 * and its subclasses. getSize and writeTo each call marshal, which builds a new
 * CredentialsResourceMarshaller, so the resource is marshalled once to measure it and again to
 * write it. Both convert the text with getBytes() in the platform default charset, so the reported
 * length equals the bytes written when both marshal calls return the same string.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CredentialsResourceMarshaller;
import com.ibm.cfs.api.resources.CredentialsResource;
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

@Provider
public class CredentialsWriter implements MessageBodyWriter<CredentialsResource> {


    private String creds;

    @Context
    private HttpHeaders headers;

    @Override
    public long getSize(CredentialsResource t, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType) {

        // The starting -1 means unknown length in JAX-RS, but it is always replaced by the
        // measured byte count.
        int size = -1;
        size = marshal(t).getBytes().length;
        return size;

    }

    private String marshal(CredentialsResource t) {
        try {
            CredentialsResourceMarshaller m = new CredentialsResourceMarshaller();
            return m.marshal(t);
        } catch(MarshallerException e) {
            // Marshalling failures are rethrown as a WebServicesException under the key
            // http.response.error. Its message, explanation and response are all localized to the
            // locale chosen from the request's acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
            return CredentialsResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CredentialsResource t, Class<?> type, Type genericType, Annotation[] annotations,
                        MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
        throws IOException, WebApplicationException {
        entityStream.write(marshal(t).getBytes());
    }

}
