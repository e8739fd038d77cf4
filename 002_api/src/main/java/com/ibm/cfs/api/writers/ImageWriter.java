/*
 * Produces the response body for an ImageResource in the JAX-RS runtime. isWriteable selects this
 * writer for ImageResource or any subclass without looking at the media type, and writeTo encodes
 * the result of marshal with the platform default charset. marshal creates a new
 * ImageResourceMarshaller on each call and turns a MarshallerException into a WebServicesException
 * localized to the request, through the injected headers.
 */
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
 * Renders an ImageResource as text. getSize and writeTo each marshal it for their own request.
 */
@Provider
public class ImageWriter implements MessageBodyWriter<ImageResource>
{
    /**
     * Consulted only on the failure path in marshal.
     */
    @Context private HttpHeaders headers;

    /**
     * Marshalling here gives the reported size of the bytes writeTo will send.
     */
    @Override
    public long getSize(ImageResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType) {
        // This is the number of bytes, in the same encoding that writeTo uses.
        return marshal(t).getBytes().length;
    }

    private String marshal(ImageResource t) {
        try 
        {
			// A new marshaller on each call keeps no marshaller state between requests.
			ImageResourceMarshaller m = new ImageResourceMarshaller();
			return m.marshal(t);
		} 
        catch (MarshallerException e) 
        {
            // The locale is worked out only after a failure, so successful writes never read the
            // acceptable languages.
            Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
            throw new WebServicesException(e, requestedLocal, "http.response.error",  
                    e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), 
                    e.getResponse(requestedLocal));
        }
    }

	@Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {

        // True for ImageResource and its subclasses; the media type plays no part.
        return ImageResource.class.isAssignableFrom(type);
    }

	@Override
    public void writeTo(ImageResource t, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

		// marshal runs before anything is written, so if it throws, entityStream receives no
		// bytes.
		entityStream.write(marshal(t).getBytes());
    }
}
