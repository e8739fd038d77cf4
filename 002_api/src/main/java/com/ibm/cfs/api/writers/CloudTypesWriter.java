package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.CloudTypesResourceMarshaller;
import com.ibm.cfs.api.resources.CloudTypesResource;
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
 * This provider class knows how to serialize a {@link CloudTypesResource}.
 */
@Provider
public class CloudTypesWriter implements MessageBodyWriter<CloudTypesResource> {

    /**
     * Holds the text marshalled by the latest getSize call, waiting for writeTo.
     */
    private String bills;

    @Context
    private HttpHeaders headers;

    /**
     * Must come before writeTo for the same resource, since marshalling happens only here.
     */
    @Override
    public long getSize(CloudTypesResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {
        // Never returned: the try either assigns bills or throws.
        int size = -1;
        try {
            CloudTypesResourceMarshaller m = new CloudTypesResourceMarshaller();
            bills = m.marshal(t);
        } catch (MarshallerException e) {
            // The failure is rethrown with the "http.response.error" key and messages in the
            // client's preferred language.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",
                                           e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
                                           e.getResponse(requestedLocal));
        }
        // Counts bytes in the default charset so the size matches writeTo's output. Under UTF-8,
        // "Köln" gives 5.
        size = bills.getBytes().length;
        return size;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return CloudTypesResource.class.isAssignableFrom(type);
    }

    @Override
    public void writeTo(CloudTypesResource t, Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        // Writes the stored bills text; t is not read.
        entityStream.write(bills.getBytes());
    }
}
