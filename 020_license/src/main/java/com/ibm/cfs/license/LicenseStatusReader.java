/*
 * JAX-RS provider that turns a JSON body such as {"entitled": true} back into a LicenseStatus,
 * reading the key through LicenseStatusWriter.ENTITLED so both directions use one name.
 */
package com.ibm.cfs.license;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.license.key.LicenseKeyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Reads a license status written by LicenseStatusWriter.
 */
@Provider
public class LicenseStatusReader implements MessageBodyReader<LicenseStatus> {

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Accepts LicenseStatus and any subclass of it.
		return LicenseStatus.class.isAssignableFrom(type);
	}

	@Override
	public LicenseStatus readFrom(Class<LicenseStatus> type, Type genericType, Annotation[] annotations, MediaType mediaType,
			MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException, WebApplicationException {
		try {
			// The whole body is read into memory and decoded as UTF-8, whatever charset the media
			// type names.
			String json = new String(LicenseKeyUtil.input2byte(entityStream), StandardCharsets.UTF_8);
			return new LicenseStatus(new JSONObject(json).getBoolean(LicenseStatusWriter.ENTITLED));
		} catch (JSONException e) {
			// JSON errors become 400 Bad Request; an IOException from reading passes through
			// unchanged.
			throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
		}
	}
}
