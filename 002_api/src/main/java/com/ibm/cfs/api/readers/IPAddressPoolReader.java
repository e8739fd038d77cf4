/*
 * Turns a request body into an IPAddressPoolResource for the JAX-RS runtime. After isReadable
 * accepts the target type, readFrom decodes the body using the charset from the injected headers.
 * It then hands the text to a new IPAddressPoolResourceParser. A parse failure becomes a
 * bad-request error whose message is in the language the client named in Accept-Language.
 */
package com.ibm.cfs.api.readers;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.parsers.IPAddressPoolResourceParser;
import com.ibm.cfs.api.resources.IPAddressPoolResource;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.util.io.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

@Provider
public class IPAddressPoolReader implements MessageBodyReader<IPAddressPoolResource> {

	@Context
	private HttpHeaders headers;
	
	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {	
		// Media type and annotations are not checked, so a body is read here whenever its target
		// is IPAddressPoolResource or a subtype.
		return IPAddressPoolResource.class.isAssignableFrom(type);
	}

	@Override
	public IPAddressPoolResource readFrom(Class<IPAddressPoolResource> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
			throws IOException, WebApplicationException {
		
		String locale = httpHeaders.getFirst(HttpHeaders.ACCEPT_LANGUAGE);
		// The locale is resolved before the body is read so that it is ready for the catch below.
		Locale requestedLocale = WebServicesUtility.parseLocaleString(locale);
		String charset = WebServicesUtility.getCharset(headers);
		
		String inputData = EntityStreamReader.read(entityStream, charset);
		IPAddressPoolResourceParser iapr = new IPAddressPoolResourceParser();
		
		try {
			return iapr.parse(inputData);
		} catch (ParserException e) {
			// Only ParserException is turned into a bad request here, using the first
			// Accept-Language value.
			throw new BadRequestException(e.getLocalizedMessage(requestedLocale));
		}	
	}
}
