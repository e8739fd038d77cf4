/*
 * Writes a LogsResource as the response body for the JAX-RS runtime. A single
 * LogsResourceMarshaller is created with the writer and reused by every getSize and writeTo call
 * on this instance. isWriteable picks LogsResource and its subclasses for any media type, and
 * writeTo sends the marshalled text encoded with the platform default charset. A
 * MarshallerException becomes a WebServicesException localized from the request's acceptable
 * languages.
 */
package com.ibm.cfs.api.writers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.LogsResourceMarshaller;
import com.ibm.cfs.api.resources.LogsResource;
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

@Provider
public class LogsWriter implements MessageBodyWriter<LogsResource>
{
	/**
	 * Created once for each writer instance and used by every marshal call on it, including calls
	 * for different requests whenever the runtime reuses this provider.
	 */
	private Marshaller<LogsResource> marshaller = new LogsResourceMarshaller();

	/**
	 * Used only to localize errors from the marshaller.
	 */
	@Context private HttpHeaders headers;



    /**
     * The marshalled text is measured here; writeTo marshals the resource again for itself, so
     * calls for different resources do not share it.
     */
    @Override
    public long getSize(LogsResource t, Class<?> type, Type genericType, Annotation[] annotations, 
            MediaType mediaType) {
    	// Bytes, in the same encoding that writeTo uses.
    	return marshal(t).getBytes().length;
    }

    private String marshal(LogsResource t) {
    	try 
    	{
    		return marshaller.marshal(t);
    	}
    	catch (MarshallerException e) 
    	{
			// The locale comes from the request's Accept-Language list through the injected
			// headers, not from the resource.
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
			throw new WebServicesException(e, requestedLocal, "http.response.error",
					e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal),
					e.getResponse(requestedLocal));
		}
    }

	@Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations,
            MediaType mediaType) {

        // True for LogsResource and its subclasses; the media type is not checked.
        return LogsResource.class.isAssignableFrom(type);
    }

	@Override
    public void writeTo(LogsResource t, Class<?> type, Type genericType,
            Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {

		// marshal runs before any write, so a WebServicesException leaves entityStream untouched.
		entityStream.write(marshal(t).getBytes());
    }
}
