package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.PropertiesMarshaller;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.MarshallerException;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Properties;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes any Properties object as a response body. getSize and writeTo each marshal the entity
 * they are given, so the reported length and the written text belong to the same request.
 */
@Provider
public class PropertiesWriter implements MessageBodyWriter<Properties>
{
    @Context
    HttpHeaders headers;
    
    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return Properties.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(Properties t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Marshalling here keeps the reported length tied to the string that is written.
        // Counted in the default charset, matching writeTo's encoding.
        return marshal(t).getBytes().length;
    }

    private String marshal(Properties t) {
        try
        {
            PropertiesMarshaller m = new PropertiesMarshaller();
            return m.marshal(t);
        } catch (MarshallerException e) {
            // Error messages are localized for the locale chosen from the acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
        }
    }

    @Override
    public void writeTo(Properties t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
        entityStream.write(marshal(t).getBytes());
    }

}
