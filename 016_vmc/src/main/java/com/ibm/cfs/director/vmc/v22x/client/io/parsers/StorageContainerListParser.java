/*
 * Parses a response listing storage containers into a RESTResourceList of StorageContainer,
 * handing each object element to a StorageContainerParser and keeping the non-null results in
 * order. A null response gives null, and an unsuccessful one gives an empty list holding the
 * response. A non-object element stops parsing with a ParserException.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * List Parser class parse values from StorageContainerList JSON object.
 */
public class StorageContainerListParser extends AbstractListParser<RESTResourceList<StorageContainer>> {

	public StorageContainerListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public RESTResourceList<StorageContainer> parse() throws ParserException {
		if (response == null) {
			return null;
		}
		RESTResourceList<StorageContainer> storages = new RESTResourceList<StorageContainer>();
		storages.setResponse(response);
		if (!response.isSuccessful()) {
			return storages;
		}

		// The array comes from the first of storages, storagePools and storageSystemPools that
		// holds one. For example, a body with both storages and storagePools uses only storages,
		// and a body with none of the three yields an empty list.
		JSONArray array = json.optJSONArray("storages");
		if (array == null) {
			array = json.optJSONArray("storagePools");
		}
		if (array == null) {
			array = json.optJSONArray("storageSystemPools");
		}

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject cObj;
				try {
					cObj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				StorageContainerParser parser = new StorageContainerParser(cObj);
				StorageContainer container = parser.parse();
				if (container != null) {
					storages.add(container);
				}
			}
		}
		return storages;
	}
}
