/*
 * Parses a JSON object whose "appliances" array holds image descriptions into an ImagesResource,
 * handing each element to ImageResourceParser.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.api.resources.ImagesResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class ImageResourceListParser implements Parser<ImagesResource> {

	@Override
	public ImagesResource parse(String jsonString) throws ParserException {
		ImageResourceParser imageParser = null;
		JSONObject jsonImage = null;
		JSONArray jsonImageArray = null;
		ImagesResource images = new ImagesResource();

		try {
			JSONObject json = new JSONObject(jsonString);
			// A JSONException from this lookup is reported the same way as text that cannot be
			// parsed, not as an empty list.
			jsonImageArray = json.getJSONArray("appliances");
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}
		 
		// An empty array yields an empty ImagesResource.
		if(jsonImageArray == null || jsonImageArray.length() == 0)
			return images;
		
		for (int i = 0; i < jsonImageArray.length(); i++) {
			jsonImage = jsonImageArray.optJSONObject(i);
			// Entries that are not objects are skipped. Each object is serialized back to text and
			// parsed again, and a ParserException from any one entry aborts the whole list.
			if(jsonImage != null){
				imageParser = new ImageResourceParser();
				ImageResource ir = imageParser.parse(jsonImage.toString());
				images.add(ir);
			}
		}
		return images;
	}
	
 

}
