/*
 * Turns a REST response into a CustomizationPropertyList. The list's uri, name and description are
 * read from the top-level JSON, and each element of its customizationProperties array goes to a
 * CustomizationPropertyParser built from that object. A null response yields null, and an
 * unsuccessful one yields an empty list that still carries the response. An array element that is
 * not an object stops parsing with a ParserException, and elements the child parser returns as
 * null are skipped.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Customization Property List Parser used in parsing CustomizationPropertyList
 * 
 */
public class CustomizationPropertyListParser extends AbstractParser<CustomizationPropertyList> {

	public CustomizationPropertyListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public CustomizationPropertyList parse() throws ParserException {
		if (response == null) {
			return null;
		}
		CustomizationPropertyList list = new CustomizationPropertyList();
		list.setResponse(response);
		if (!response.isSuccessful()) {
			return list;
		}
		list.setURI(getProperty("uri"));
		list.setName(getProperty("name"));
		list.setDescription(getProperty("description"));

		// A missing customizationProperties array leaves the list with no entries instead of
		// failing.
		JSONArray array = json.optJSONArray("customizationProperties");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject gObj;
				try {
					gObj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				CustomizationPropertyParser parser = new CustomizationPropertyParser(gObj);
				CustomizationProperty cp = parser.parse();
				if (cp != null) {
					list.addCustomizationProperty(cp);
				}
			}
		}
		return list;
	}
}
