package com.ibm.cfs.license.key;

import com.ibm.cfs.license.sam.util.KeyWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Helpers for the license key service, its web service and its filter.
 */
public class LicenseKeyUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The license check is always on.
	 */
	public static boolean isLicenseCheckEnabled() {
		return true;
	}

	public static String getLicenseKeyFileName() {
		return KeyWriter.LICENSE_FILE_NAME;
	}

	public static byte[] input2byte(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = inputStream.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Two independent copies of the stream's bytes, or null when it can't be read.
	 */
	public static InputStream[] getInputStreamCopy(InputStream inputStream) {
		try {
			byte[] bytes = input2byte(inputStream);
			return new InputStream[] { new ByteArrayInputStream(bytes), new ByteArrayInputStream(bytes) };
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Whole days from one date to the other, rounded up.
	 */
	public static Integer calculateDays(Date from, Date to) {
		long diff = to.getTime() - from.getTime();
		return (int) (diff <= 0 ? 0 : (diff + DAY_MILLIS - 1) / DAY_MILLIS);
	}

	public static String getFormatedDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * The body of the first part of a multipart/form-data request.
	 */
	public static InputStream getLicenseFileInputStream(InputStream inputStream, HttpHeaders headers) throws IOException {
		MediaType type = headers.getMediaType();
		String boundary = (type == null) ? null : type.getParameters().get("boundary");
		if (boundary == null) {
			throw new IOException("multipart boundary missing");
		}
		try {
			MultipartStream multipart = new MultipartStream(inputStream, boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
			if (!multipart.skipPreamble()) {
				throw new IOException("multipart body empty");
			}
			multipart.readHeaders();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			multipart.readBodyData(out);
			return new ByteArrayInputStream(out.toByteArray());
		} catch (MultipartStream.MalformedStreamException e) {
			throw new IOException(e);
		}
	}
}
