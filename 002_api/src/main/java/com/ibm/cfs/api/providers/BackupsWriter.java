/*
 * Writes BackupsResource objects as the HTTP response body for the JAX-RS runtime. getSize and
 * writeTo each call marshalEntity, so the body is built twice per response. Both builds use the
 * single marshaller created in the constructor. When marshalling fails, a WebServicesException is
 * thrown with text localized from the request's acceptable languages, and that step needs the
 * injected headers field.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.BackupsResourceMarshaller;
import com.ibm.cfs.api.resources.BackupsResource;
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
 * Writer for object of type BackupsResource.
 */
@Provider
public class BackupsWriter implements MessageBodyWriter<BackupsResource> {

    /**
     * Created once in the constructor and reused for every resource this writer handles.
     */
    private Marshaller<BackupsResource> marshaller;
    
    public BackupsWriter() {
        super();
        this.marshaller = new BackupsResourceMarshaller();
    }

    @Context
    private HttpHeaders headers;

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#isWriteable(java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Subclasses match as well. The media type and annotations are not checked.
        return BackupsResource.class.isAssignableFrom(type);
    }

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#getSize(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType)
     */
    @Override
    public long getSize( BackupsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The body is built here for this resource only; writeTo marshals it again itself.
        String entity = marshalEntity(t);
        // Size is the byte count of the marshalled string in the charset writeTo uses.
        return entity.getBytes().length;
    }

    private String marshalEntity(BackupsResource t) {
    	try {
			return marshaller.marshal(t);
		}  catch (MarshallerException e) {
			// The locale is picked from the current request's Accept-Language list, so the error
			// text follows the client's stated language.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
        	// The MarshallerException stays attached as the cause. Its message, explanation and
        	// response text are all rendered in that one locale.
        	throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
    }

    /* (non-Javadoc)
     * @see javax.ws.rs.ext.MessageBodyWriter#writeTo(java.lang.Object, java.lang.Class, java.lang.reflect.Type, java.lang.annotation.Annotation[], javax.ws.rs.core.MediaType, javax.ws.rs.core.MultivaluedMap, java.io.OutputStream)
     */
    @Override
    public void writeTo(BackupsResource t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,  MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) 
    throws IOException, WebApplicationException {
    	// The whole body is written in one call. Its length equals what getSize reported because
    	// both methods use the same marshaller and the same getBytes call.
    	entityStream.write(marshalEntity(t).getBytes());
    }
}
