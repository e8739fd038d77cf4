/*
 * Serves as a JAX-RS message body writer that turns an ImagesResource into text with
 * ImagesResourceMarshaller and writes its bytes. getSize and writeTo both go through the private
 * marshal method, which creates a new marshaller on each call, so a resource is marshalled twice
 * when the runtime asks for the size. A MarshallerException on either path is rethrown as a
 * WebServicesException localized from the injected request headers.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.ImagesResourceMarshaller;
import com.ibm.cfs.api.resources.ImagesResource;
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
 * Renders an ImagesResource as text. getSize and writeTo each marshal it themselves.
 */
@Provider
public class ImagesWriter implements MessageBodyWriter<ImagesResource>
{
    /**
     * Injected by the runtime and read only when marshalling fails, to pick the error locale.
     */
    @Context private HttpHeaders headers;

    @Override
    public long getSize(ImagesResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType) {
        // This is a byte count in the same encoding that writeTo uses.
        return marshal(t).getBytes().length;
    }

    private String marshal(ImagesResource t) {
        try 
        {
			// The text is kept local to this call.
			ImagesResourceMarshaller m = new ImagesResourceMarshaller();
			return m.marshal(t);
		} 
        catch (MarshallerException e) 
        {
            // The locale comes from the Accept-Language list and is used for the message,
            // explanation and response passed below.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            // The original exception is passed as the cause, with the http.response.error key.
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));
        }
    }

	@Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {

        // Subclasses match too, and no media type is excluded.
        return ImagesResource.class.isAssignableFrom(type);
    }

	@Override
    public void writeTo(ImagesResource t, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

		// The text is fully built before anything is written, so a marshalling failure sends no
		// partial body. getBytes uses the platform default charset, as getSize does.
		entityStream.write(marshal(t).getBytes());
    }
}
