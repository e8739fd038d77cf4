/*
 * JAX-RS provider that writes a LicenseStatus as a one-key JSON object; ENTITLED is
 * package-visible so LicenseStatusReader reads back the same key.
 */
package com.ibm.cfs.license;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a license status as JSON: {"entitled": true|false}.
 */
@Provider
public class LicenseStatusWriter implements MessageBodyWriter<LicenseStatus> {

	static final String ENTITLED = "entitled";

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		return LicenseStatus.class.isAssignableFrom(type);
	}

	@Override
	public long getSize(LicenseStatus t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// -1 tells the runtime the length is not known in advance, so it works the length out
		// itself.
		return -1;
	}

	@Override
	public void writeTo(LicenseStatus t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {
		try {
			// For a status that is not entitled, the body holds the key entitled with the value
			// false, written as UTF-8 bytes.
			entityStream.write(new JSONObject().put(ENTITLED, t.isEntitled()).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			// No status is given here, so the exception carries 500 Internal Server Error.
			throw new WebApplicationException(e);
		}
	}
}
