package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.BackupResourceMarshaller;
import com.ibm.cfs.api.resources.BackupResource;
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
 * Writer for object of type BackupResource.
 */
@Provider
public class BackupWriter implements MessageBodyWriter<BackupResource> {

    private Marshaller<BackupResource> marshaller;
    
    public BackupWriter() {
        super();
        // One marshaller is created per writer and reused for every resource this writer handles.
        this.marshaller = new BackupResourceMarshaller();
    }

    @Context
    private HttpHeaders headers;

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#isWriteable(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return BackupResource.class.isAssignableFrom(type);
    }

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#getSize(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    @Override
    public long getSize( BackupResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The resource is marshalled here to compute its size, and again in writeTo,
        // so each call works on its own string.
        // Size is the byte count of the marshalled string in the platform default charset.
        return marshal(t).getBytes().length;
    }

    private String marshal(BackupResource t) {
    	try {
			return marshaller.marshal(t);
		}  catch (MarshallerException e) {
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
        	// The failure is reported as "http.response.error", localized to the request's
        	// acceptable languages.
        	throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
    }

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#writeTo(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType, javax.ws.rs.core.MultivaluedMap, java.io.OutputStream)
     */
    @Override
    public void writeTo(BackupResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,  MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) 
    throws IOException, WebApplicationException {
    	// Encodes with the platform default charset.
    	entityStream.write(marshal(t).getBytes());
    }
}
