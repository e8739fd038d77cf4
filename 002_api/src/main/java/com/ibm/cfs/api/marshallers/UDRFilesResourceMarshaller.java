/*
 * Lists UDR files as JSON: each file gets its name, a uri formed under the collection's uri, and a
 * type of directory or file, and a total follows the array.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UDRFileResource;
import com.ibm.cfs.api.resources.UDRFilesResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class UDRFilesResourceMarshaller implements Marshaller<UDRFilesResource> {

	private static final String SEPERATOR = "/";
	
	@Override
	public String marshal(UDRFilesResource fileNames) throws MarshallerException {
		try {
			JSONObject jsonFileNames = new JSONObject();
			jsonFileNames.put("udrfiles", new JSONArray());
			for (UDRFileResource file : fileNames.getResources()) {
				JSONObject jsonFileName = new JSONObject();
				jsonFileName.put("name", file.getBaseObject().getName());
				// The entry uri appends the file name to the collection uri, e.g. "/udrfiles" and
				// "a.csv" give "/udrfiles/a.csv".
				jsonFileName.put("uri", fileNames.getUri()+SEPERATOR+file.getBaseObject().getName());
				jsonFileName.put("type", file.getBaseObject().isDirectory()
										? "directory" : "file");
				jsonFileNames.append("udrfiles", jsonFileName);
			}
			// The total is the size of the list just iterated, so it always equals the number of
			// entries in the array.
			jsonFileNames.put("total", fileNames.getResources().size());
			return jsonFileNames.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}
}
