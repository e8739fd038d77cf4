/*
 * Builds an ImageRepository from a response or from one JSON object, copying description, oid as
 * id, imaging tool, name, type and uri. A nested repositories object, when present, first replaces
 * the JSON being read, so the fields come from inside it.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * 
 * Parser class to parse values from ImagesRepository JSON object.
 *
 */
public class ImageRepositoryParser extends AbstractParser<ImageRepository> {

	public ImageRepositoryParser(Response response) throws ParserException {
		super(response);
	}

	public ImageRepositoryParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ImageRepository parse() throws ParserException {
		if ((this.json != null) && (getObject("repositories") != null)) {
			this.json = getObject("repositories");
		}
		// This check runs after the unwrap. A parser with neither response nor JSON yields null,
		// while a failed response yields a repository holding only the response.
		if ((this.response == null) && (this.json == null)) {
			return null;
		}
		ImageRepository repos = new ImageRepository();
		repos.setResponse(this.response);
		if ((this.response != null) && (!this.response.isSuccessful())) {
			return repos;
		}
		
		repos.setDescription(getProperty("description"));
		repos.setId(getProperty("oid"));
		repos.setImagingTool(getProperty("imagingTool"));
		repos.setName(getProperty("name"));
		repos.setType(getProperty("type"));
		repos.setURI(getProperty("uri"));

		return repos;
	}
}
