package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.constants.OpenStackConstants;
import com.ibm.cfs.api.readers.EntityStreamReader;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.util.io.ParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Handles data associated with an HTTP request body with images data.
 */
public class OpenStackImageRequest {

	/**
	 * The name of the request form parameter which should contain the project ID.
	 */
	private static final String FORM_PARAM_PROJECT_ID = "projectId"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the image name.
	 */
	private static final String FORM_PARAM_IMAGE_NAME = "imageName"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the image file.
	 */
	private static final String FORM_PARAM_IMAGE_FILE = "imageFile"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the disk format.
	 */
	private static final String FORM_PARAM_DISK_FORMAT = "diskFormat"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the container
	 * format.
	 */
	private static final String FORM_PARAM_CONTAINER_FORMAT = "containerFormat"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the minimum RAM
	 * size.
	 */
	private static final String FORM_PARAM_MIN_RAM = "minRam"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the minimum disk
	 * size.
	 */
	private static final String FORM_PARAM_MIN_DISK = "minDisk"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the kernel
	 * identifier.
	 */
	private static final String FORM_PARAM_KERNEL_ID = "kernelId"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the ramdisk
	 * identifier.
	 */
	private static final String FORM_PARAM_RAMDISK_ID = "ramdiskId"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the platform
	 * architecture.
	 */
	private static final String FORM_PARAM_ARCHITECTURE = "architecture"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the image's
	 * hypervisor.
	 */
	private static final String FORM_PARAM_HYPERVISOR = "hypervisor"; //$NON-NLS-1$

	/**
	 * The name of the request form parameter which should contain the image's OS
	 * Version.
	 */
	private static final String FORM_PARAM_OS_VERSION = "osVersion"; //$NON-NLS-1$

	/**
	 * Image request headers map.
	 */
	private Map<String, List<String>> headers;

	/**
	 * Image request content type.
	 */
	private String contentType;

	/**
	 * Image request input stream.
	 */
	private InputStream inputStream;

	/**
	 * New image's name.
	 */
	private String imageName;

	/**
	 * Stores the uploaded image file for multi-part uploads so that the file can be
	 * cleaned up when complete() is called.
	 */
	private File tempFile;

	/**
	 * Creates a new OpenStackImageRequest
	 * 
	 * @param inputStream input stream that includes the image data
	 * @param headers     the HTTP headers associated with the request
	 * @throws IOException
	 * @throws ParserException
	 */
	public OpenStackImageRequest(InputStream inputStream, HttpHeaders headers)
			throws IOException, ParserException, OpenStackMgmtException {
		// The copy lets the put calls below change only this map, not the request's own header
		// map. Like that map, it matches header names in any case.
		Map<String, List<String>> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		requestHeaders.putAll(headers.getRequestHeaders());
		String imageName = null;
		String originalContentType = OpenStackUtils.getContentType(requestHeaders);
		String contentType = originalContentType;

		// Content type is compared case-insensitively. JSON without a copy-from header always ends
		// in OpenStackMgmtException.
		if (originalContentType.equalsIgnoreCase(MediaType.APPLICATION_JSON)) {

			// The body has the content of the image and the original headers
			if (!requestHeaders.containsKey(OpenStackConstants.HEADER_COPY_FROM)) {
				String charset = WebServicesUtility.getCharset(headers);
				String jsonString = EntityStreamReader.read(inputStream, charset);
				imageName = OpenStackUtils.getJSONObject(jsonString).optString("name", null); //$NON-NLS-1$
				inputStream = new ByteArrayInputStream(jsonString.getBytes());
				// is not supported to upload image to CFS
				throw new OpenStackMgmtException(Messages.getInstance(), "error.import.image.operation.supported");
			} else {
				// Is supported, but is going to be ignored
				imageName = requestHeaders.get(OpenStackConstants.HEADER_IMAGE_NAME).get(0);
			}
		} else if (originalContentType.equalsIgnoreCase("multipart/form-data")) { //$NON-NLS-1$

			// multipart s390 image type
			String fullContentType = requestHeaders.get(OpenStackConstants.HEADER_CONTENT_TYPE).get(0);
			// Takes the text after "boundary="; for example, "multipart/form-data; boundary=abc"
			// gives "abc". A header without "boundary=" throws ArrayIndexOutOfBoundsException.
			String boundary = fullContentType.split("boundary=")[1]; //$NON-NLS-1$
			MultipartStream mps = new MultipartStream(inputStream, boundary.getBytes());
			InputStream fileStream = null;

			// content type for s390 is defaulted to application/octet-stream
			ArrayList<String> newContentType = new ArrayList<String>();
			// The stream handed on is the file part alone, not the multipart envelope, so the
			// content type is rewritten to match.
			newContentType.add(MediaType.APPLICATION_OCTET_STREAM);
			contentType = MediaType.APPLICATION_OCTET_STREAM;
			requestHeaders.put(OpenStackConstants.HEADER_CONTENT_TYPE, newContentType);

			try {
			boolean nextPart = mps.skipPreamble();
			while (nextPart) {
				String partHeaders = mps.readHeaders().trim();
				// The part name is read from the part headers. For example, 'form-data;
				// name="minRam"' gives minRam. A header without ' name="' throws
				// ArrayIndexOutOfBoundsException.
				String name = partHeaders.split(" name=\"")[1].split("\"")[0]; //$NON-NLS-1$ //$NON-NLS-2$
				if (name.equals(FORM_PARAM_IMAGE_FILE)) {
					// Kept in a field so complete() can delete it; the stream opened below reads
					// from this file.
					tempFile = File.createTempFile("openstack-image-", Long.toString(System.nanoTime())); //$NON-NLS-1$
					FileOutputStream fos = new FileOutputStream(tempFile);
					try {
						mps.readBodyData(fos);
					} finally {
						fos.close();
					}
					fileStream = new FileInputStream(tempFile);

				} else {

					ByteArrayOutputStream data = new ByteArrayOutputStream();
					mps.readBodyData(data);
					// Decoded as ISO-8859-1, as header values are, and trimmed.
					String value = new String(data.toByteArray(), "iso-8859-1").trim(); //$NON-NLS-1$
					ArrayList<String> headerValues = new ArrayList<String>();
					headerValues.add(value);
					// default is to use image's metadata name
					String headerKey = "x-image-meta-" + name; //$NON-NLS-1$

					if (name.equals(FORM_PARAM_IMAGE_NAME)) {
						headerKey = OpenStackConstants.HEADER_IMAGE_NAME;
						imageName = value;
					} else if (name.equals(FORM_PARAM_PROJECT_ID)) {
						headerKey = OpenStackConstants.HEADER_PROJECT_ID;
					} else if (name.equals(FORM_PARAM_DISK_FORMAT)) {
						headerKey = OpenStackConstants.HEADER_DISK_FORMAT;
					} else if (name.equals(FORM_PARAM_CONTAINER_FORMAT)) {
						headerKey = OpenStackConstants.HEADER_CONTAINER_FORMAT;
					} else if (name.equals(FORM_PARAM_MIN_RAM)) {
						headerKey = OpenStackConstants.HEADER_MIN_RAM;
					} else if (name.equals(FORM_PARAM_MIN_DISK)) {
						headerKey = OpenStackConstants.HEADER_MIN_DISK;
					} else if (name.equals(FORM_PARAM_HYPERVISOR)) {
						headerKey = OpenStackConstants.HEADER_HYPERVISOR;
					} else if (name.equals(FORM_PARAM_ARCHITECTURE)) {
						headerKey = OpenStackConstants.HEADER_ARCHITECTURE;
					} else if (name.equals(FORM_PARAM_KERNEL_ID)) {
						headerKey = OpenStackConstants.HEADER_KERNEL_ID;
					} else if (name.equals(FORM_PARAM_RAMDISK_ID)) {
						headerKey = OpenStackConstants.HEADER_RAMDISK_ID;
					} else if (name.equals(FORM_PARAM_OS_VERSION)) {
						headerKey = OpenStackConstants.HEADER_OS_VERSION;
					} else {
						// header key not understood, so continue without intruding into the values
						nextPart = mps.readBoundary();
						// readBoundary was already called on the line above; falling through to
						// the loop's own call would skip the next part.
						continue;
					}

					// If data doesn't exist, the continue without intruding into the values
					if (value != null && !value.equals("")) { //$NON-NLS-1$
						requestHeaders.put(headerKey, headerValues);
					}
				}
				nextPart = mps.readBoundary();
			}
			// imageName is required, always default to image name header, if no imageName
			// from metadata
			if (imageName == null) {
				// Either an imageName form field or the image-name header is needed here;
				// otherwise get returns null and this line throws NullPointerException.
				imageName = requestHeaders.get(OpenStackConstants.HEADER_IMAGE_NAME).get(0);
			}
			// The multipart stream is closed and replaced by the temp-file stream. That stream is
			// null if no imageFile part arrived.
			inputStream.close();
			} catch (IOException | RuntimeException e) {
				if (fileStream != null) {
					fileStream.close();
				}
				if (tempFile != null) {
					tempFile.delete();
				}
				throw e;
			}
			inputStream = fileStream;

		} else {
			// The body has the content of the image
			if (requestHeaders.containsKey(OpenStackConstants.HEADER_IMAGE_NAME)) {
				List<String> imageMetaName = requestHeaders.get(OpenStackConstants.HEADER_IMAGE_NAME);
				imageName = imageMetaName.get(0);

				// Validation runs only when the image-name header is present.
				OpenStackUtils.checkV1ImageValidData(requestHeaders, inputStream);
			}
		}

		// set s390 imageType to netboot if check hypervisor or architecture to
		// determine whether s390x or zvm, if all parameters not exist, then no
		// change.
		if ((requestHeaders.containsKey(OpenStackConstants.HEADER_HYPERVISOR)
				&& requestHeaders.get(OpenStackConstants.HEADER_HYPERVISOR).get(0).equals("zvm"))
				|| (requestHeaders.containsKey(OpenStackConstants.HEADER_ARCHITECTURE)
						&& requestHeaders.get(OpenStackConstants.HEADER_ARCHITECTURE).get(0).equals("s390x"))) {
			// Matching either hypervisor zvm or architecture s390x sets both headers and all the
			// netboot headers, overwriting any values given.
			Map<String, String> zvmImageAdds = new HashMap<String, String>();
			zvmImageAdds.put(OpenStackConstants.HEADER_PROVISIONING_METHOD, "netboot"); //$NON-NLS-1$
			zvmImageAdds.put(OpenStackConstants.HEADER_IMAGE_FILE_NAME, "0100.img"); //$NON-NLS-1$
			zvmImageAdds.put(OpenStackConstants.HEADER_IMAGE_TYPE_XCAT_IMAGE, "linux"); //$NON-NLS-1$
			zvmImageAdds.put(OpenStackConstants.HEADER_OS_NAME, "Linux"); //$NON-NLS-1$
			zvmImageAdds.put(OpenStackConstants.HEADER_ARCHITECTURE, "s390x"); //$NON-NLS-1$
			zvmImageAdds.put(OpenStackConstants.HEADER_HYPERVISOR, "zvm"); //$NON-NLS-1$
			for (String key : zvmImageAdds.keySet()) {
				ArrayList<String> headerValues = new ArrayList<String>();
				headerValues.add(zvmImageAdds.get(key));
				requestHeaders.put(key, headerValues);
			}
		}

		// The fields must be set before the call below, which reads this.imageName.
		this.headers = requestHeaders;
		this.imageName = imageName;
		this.contentType = contentType;
		this.inputStream = inputStream;

		// encode image name and projectId header value to utf8 encoding
		imageHeadersEncodeUTF8(requestHeaders);
	}

	/**
	 * encode requestHeader project-id and image name to utf8
	 * 
	 * @param requestHeaders original request headers data
	 */
	private void imageHeadersEncodeUTF8(Map<String, List<String>> requestHeaders) {
		// Re-reads the ISO-8859-1 bytes as UTF-8. For example, the two characters "Ã©" (bytes C3
		// A9) become "é".
		if (requestHeaders.containsKey(OpenStackConstants.HEADER_PROJECT_ID)) {
			String projectName = requestHeaders.get(OpenStackConstants.HEADER_PROJECT_ID).get(0);
			requestHeaders.put(OpenStackConstants.HEADER_PROJECT_ID, iso8859toUTF8(projectName));
		}
		this.headers = requestHeaders;

		// iso8859toUTF8 returns null for null input, so a missing image name stays null.
		if (this.imageName != null) {
			this.imageName = iso8859toUTF8(this.imageName).get(0);
		}
	}

	/**
	 * encode the String from iso-8859-1 to utf8
	 * 
	 * @param origialString The original String parameter
	 */
	private List<String> iso8859toUTF8(String origialString) {
		// Returns a one-element list so the result can be put straight into the header map;
		// returns null for null input or an unsupported charset.
		if (origialString == null) {
			return null;
		}
		String utfStr = null;
		List<String> alist = new ArrayList<String>();
		try {
			utfStr = new String(origialString.getBytes("iso-8859-1"), "utf8"); //$NON-NLS-1$ //$NON-NLS-2$
			alist.add(utfStr);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return alist;
	}

	/**
	 * Returns the image's name from a request.
	 * 
	 * @return the image's name
	 */
	public String getImageName() {
		return this.imageName;
	}

	/**
	 * Returns the headers
	 * 
	 * @return the header map
	 */
	public Map<String, List<String>> getHeaders() {
		return this.headers;
	}

	/**
	 * Returns the image data input stream.
	 * 
	 * @return the image data input date
	 */
	public InputStream getInputStream() {
		return this.inputStream;
	}

	/**
	 * Returns content type of request.
	 * 
	 * @return the content type
	 */
	public String getContentType() {
		return this.contentType;
	}

	/**
	 * Marks the request as complete. After it has been completed, any content
	 * included in the request is no longer guaranteed to be available.
	 */
	public void complete() {
		// The stream from getInputStream reads from this file, so reading must finish before
		// complete() is called. The result of delete is ignored.
		if (tempFile != null) {
			tempFile.delete();
		}
	}
}
