package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CapabilitiesResourceMarshaller;
import com.ibm.cfs.api.resources.CapabilitiesResource;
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
 * This provider class knows how to write a capabilities resource to an HTTP response message.
 */
@Provider
public class CapabilitiesWriter implements MessageBodyWriter<CapabilitiesResource> {

    /**
     * Injected by the runtime and used only to choose the locale of a marshalling error message.
     */
    @Context
    private HttpHeaders headers;

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return CapabilitiesResource.class.isAssignableFrom(type);
    }

    /**
     * Marshals the resource to measure its size; writeTo marshals the same resource again itself.
     */
    @Override
    public long getSize(CapabilitiesResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // Marshal the resource now to measure it; writeTo marshals it again.
        // Counts bytes, not characters, with the same default charset that writeTo uses, so the
        // two agree. Under UTF-8, "café" gives 5.
        return marshal(t).getBytes().length;
    }

    private String marshal(CapabilitiesResource t) {
        try {
            CapabilitiesResourceMarshaller marshaller = new CapabilitiesResourceMarshaller();
            return marshaller.marshal(t);
        } catch (MarshallerException e) {
            // The failure is reported under the "http.response.error" key, localized to the
            // client's Accept-Language preferences.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(CapabilitiesResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

        // Marshals t for this request and sends the result.
        entityStream.write(marshal(t).getBytes());
    }

}
