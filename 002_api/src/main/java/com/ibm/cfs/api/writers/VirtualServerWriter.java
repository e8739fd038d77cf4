package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.VirtualServerResourceMarshaller;
import com.ibm.cfs.api.resources.VirtualServerResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.Marshaller;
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
 * Writes a single VirtualServerResource. The body is marshalled in getSize to compute its size and
 * again in writeTo, so concurrent requests do not share marshalled state.
 */
@Provider
public class VirtualServerWriter implements MessageBodyWriter<VirtualServerResource> {

    private Marshaller<VirtualServerResource> marshaller;

    @Context
    private HttpHeaders headers;

    public VirtualServerWriter() {
        this.marshaller = new VirtualServerResourceMarshaller();
    }

    /**
     * Marshalling happens here and in writeTo. A marshalling failure becomes a
     * WebServicesException, localized from the Accept-Language headers.
     */
    @Override
    public long getSize(VirtualServerResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The size is the length in bytes of the marshalled text as written.
        return marshal(t).getBytes().length;
    }

    private String marshal(VirtualServerResource t) {
        try {
            return marshaller.marshal(t);
        } catch (MarshallerException e) {
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                    e.getResponse(requestedLocal));
        }
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return VirtualServerResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(VirtualServerResource t, Class<?> cls, Type type, Annotation[] anntns, MediaType mt, MultivaluedMap<String, Object> mm, OutputStream out)
            throws IOException, WebApplicationException {
        out.write(marshal(t).getBytes());
    }

}
