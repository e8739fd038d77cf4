package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.ImageResourceMarshaller;
import com.ibm.cfs.api.resources.ImageResource;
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
 * Renders an ImageResource as text. getSize marshals it, and writeTo sends the stored result.
 */
@Provider
public class ImageWriter implements MessageBodyWriter<ImageResource>
{
	/**
	 * This is set by getSize and read by writeTo. It stays null until getSize has run.
	 */
	private String image;

    @Context private HttpHeaders headers;

    /**
     * Marshalling here fixes both the reported size and the bytes writeTo will send.
     */
    @Override
    public long getSize(ImageResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType) {
        int size = -1;
        try 
        {
			ImageResourceMarshaller m = new ImageResourceMarshaller();
			image = m.marshal(t);
		} 
        catch (MarshallerException e) 
        {
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));
        }

        // This is the number of characters. The written bytes can be more for non-ASCII text. For
        // example, "é" is 2 bytes in UTF-8.
        size = image.length();
        return size;
    }

	@Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {

        // Subclasses match too, and every media type is accepted.
        return ImageResource.class.isAssignableFrom(type);
    }

	@Override
    public void writeTo(ImageResource t, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

		entityStream.write(image.getBytes());
    }
}
