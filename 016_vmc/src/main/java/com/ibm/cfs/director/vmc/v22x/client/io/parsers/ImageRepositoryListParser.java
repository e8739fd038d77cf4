/*
 * Parses a REST response listing image repositories into a RESTResourceList of ImageRepository.
 * Each object in the repositories array goes to an ImageRepositoryParser, and the non-null results
 * are kept in array order. A null response gives null, and an unsuccessful one gives an empty list
 * holding the response. A non-object element stops parsing with a ParserException that wraps the
 * JSON error.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * List Parser class parse values from ImagesRepositoryList JSON object.
 *
 */
public class ImageRepositoryListParser extends AbstractListParser<RESTResourceList<ImageRepository>> {

	public ImageRepositoryListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public RESTResourceList<ImageRepository> parse() throws ParserException {
		if (response == null) {
			return null;
		}

		RESTResourceList<ImageRepository> reposList = new RESTResourceList<ImageRepository>();
		reposList.setResponse(response);
		if (!response.isSuccessful()) {
			return reposList;
		}

		// Without a repositories array the result is an empty list tied to the response.
		JSONArray array = json.optJSONArray("repositories");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj;
				try {
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser",
							new Object[] { e.getMessage() });
				}
				ImageRepositoryParser parser = new ImageRepositoryParser(obj);
				ImageRepository repos = parser.parse();
				if (repos != null) {
					reposList.add(repos);
				}
			}
		}
		return reposList;
	}
}
