/*
 * Writes BillingAccountResource objects as the response body. getSize and writeTo both go through
 * marshal, which builds a new BillingAccountResourceMarshaller on every call, so no marshaller is
 * kept between calls. A MarshallerException becomes a WebServicesException localized from the
 * request's acceptable languages, which are read from the injected headers.
 */
package com.ibm.cfs.api.providers;

import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.marshallers.BillingAccountResourceMarshaller;
import com.ibm.cfs.api.resources.BillingAccountResource;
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

@Provider
public class BillingAccountWriter implements MessageBodyWriter<BillingAccountResource>{

	/**
	 * Injected by the JAX-RS runtime. It is used only on the error path, to pick the message
	 * locale.
	 */
	@Context
    private HttpHeaders headers;
		
	/*
	 * Marshals the resource and returns the length of the result.
	 */
	@Override
	public long getSize(BillingAccountResource t, Class<?> type,
	    Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Marshalled here to measure it; writeTo marshals the resource it is given again.
		// Size is the byte count of the marshalled string in the charset writeTo uses.
		return marshal(t).getBytes().length;
	}

	private String marshal(BillingAccountResource t) {
		try {
			// A new marshaller is made per call, so sizing and writing the same response each use
			// their own instance.
			BillingAccountResourceMarshaller marshall = new BillingAccountResourceMarshaller();
			return marshall.marshal(t);
			
		}  catch (MarshallerException e) {
			Locale requestedLocal = WebServicesUtility.getRequestedLocale(headers.getAcceptableLanguages());
        	// The original exception is kept as the cause, and all three text parts are rendered
        	// in the chosen locale.
        	throw new WebServicesException(e, requestedLocal, "http.response.error", e.getLocalizedMessage(requestedLocal), e.getExplanation(requestedLocal), e.getResponse(requestedLocal));
		}
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType,
			Annotation[] annotations, MediaType mediaType) {
		// Any BillingAccountResource subclass is accepted, whatever the media type.
		return BillingAccountResource.class.isAssignableFrom(type);
	}

	@Override
	public void writeTo(BillingAccountResource t, Class<?> type,
			Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		
		// The bytes come from the same marshal call and getBytes charset as getSize, so the
		// reported length matches what is written.
		entityStream.write(marshal(t).getBytes());
	}

}
