package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.VirtualServersResourceMarshaller;
import com.ibm.cfs.api.resources.VirtualServersResource;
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
 * Writes a VirtualServersResource collection. The body is marshalled in getSize to compute its size
 * and marshalled again in writeTo, so no per-request state is kept on this shared instance.
 */
@Provider
public class VirtualServersWriter implements MessageBodyWriter<VirtualServersResource> {

    private Marshaller<VirtualServersResource> marshaller;

    @Context
    private HttpHeaders headers;

    public VirtualServersWriter() {
        this.marshaller = new VirtualServersResourceMarshaller();
    }

    /**
     * Marshalling happens here as well as in writeTo. A marshalling failure becomes a
     * WebServicesException, localized from the Accept-Language headers.
     */
    @Override
    public long getSize(VirtualServersResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The size is the length in bytes of the marshalled text, encoded as in writeTo.
        return marshal(t).getBytes().length;
    }

    private String marshal(VirtualServersResource t) {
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
        return VirtualServersResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(VirtualServersResource t, Class<?> cls, Type type, Annotation[] anntns, MediaType mt, MultivaluedMap<String, Object> mm, OutputStream out)
            throws IOException, WebApplicationException {
        // Marshals the body for this request; nothing is shared with getSize.
        out.write(marshal(t).getBytes());
    }

}
