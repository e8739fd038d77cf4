/*
 * Serializes a CloudConfigurationsResource for an HTTP response. The runtime asks isWriteable
 * whether the type fits, then may call getSize and then writeTo. Each of those marshals the given
 * resource on its own through marshal, so the body is built twice when both run. If marshalling
 * fails, the injected headers supply the locale for a WebServicesException.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CloudConfigurationsResourceMarshaller;
import com.ibm.cfs.api.resources.CloudConfigurationsResource;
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
 * Serializes a CloudConfigurationsResource. getSize and writeTo each marshal the resource they
 * are given into a local string.
 */
@Provider
public class CloudConfigurationsWriter implements MessageBodyWriter<CloudConfigurationsResource> {

    /**
     * Request headers injected by the runtime. Only the error branch of marshal reads them.
     */
    @Context
    HttpHeaders headers;

    @Override
    public long getSize(CloudConfigurationsResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // Returns the length in default-charset bytes, not characters. For the text "a€" under
        // UTF-8 this gives 4, and writeTo sends the same 4 bytes.
        return marshal(t).getBytes().length;
    }

    private String marshal(CloudConfigurationsResource t) {
        try {
            // The marshaller is created per call and is never kept in a field.
            CloudConfigurationsResourceMarshaller m = new CloudConfigurationsResourceMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // The most preferred acceptable language of the request decides the locale used for
            // all the error texts below.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // Converts the checked MarshallerException into a WebServicesException with the
            // "http.response.error" key and localized detail, keeping the original as the cause.
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Subclasses of CloudConfigurationsResource are accepted too.
        return CloudConfigurationsResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CloudConfigurationsResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        // Marshals this resource here, so writeTo does not depend on an earlier getSize call.
        entityStream.write(marshal(t).getBytes());
    }
}
