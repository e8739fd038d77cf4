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
 * Renders an ImagesResource as text. getSize marshals it, and writeTo sends the stored result.
 */
@Provider
public class ImagesWriter implements MessageBodyWriter<ImagesResource>
{
	/**
	 * This is set by getSize and read by writeTo. It is null before the first getSize.
	 */
	private String images;

    @Context private HttpHeaders headers;

    @Override
    public long getSize(ImagesResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType) {
        int size = -1;
        try 
        {
			// writeTo depends on this stored text, so getSize has to be called first.
			ImagesResourceMarshaller m = new ImagesResourceMarshaller();
			images = m.marshal(t);
		} 
        catch (MarshallerException e) 
        {
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));
        }

        // This is a character count, not a byte count. One "é" counts 1 here but is 2 bytes in
        // UTF-8.
        size = images.length();
        return size;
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

		entityStream.write(images.getBytes());
    }
}
