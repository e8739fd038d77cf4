/*
 * Builds a StorageContainer from a response or from one JSON object. Its identifier, name, date,
 * type and description strings are copied as read, and availableStorage and totalStorage are
 * turned into longs.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Storage Pool description
 */
public class StorageContainerParser extends AbstractParser<StorageContainer> {

	public StorageContainerParser(Response response) throws ParserException {
		super(response);
	}

	public StorageContainerParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public StorageContainer parse() throws ParserException {
		if (response == null && json == null) {
			return null;
		}
		StorageContainer storage = new StorageContainer();
		storage.setResponse(response);
		if (response != null && !response.isSuccessful()) {
			return storage;
		}

		storage.setId(getProperty("oid"));
		storage.setName(getProperty("name"));
		storage.setGuid(getProperty("guid"));
		storage.setDeviceId(getProperty("deviceId"));
		storage.setCreatedDate(getProperty("createdDate"));
		storage.setChangedDate(getProperty("changedDate"));
		storage.setPoolType(getProperty("poolType"));
		storage.setDisplayName(getProperty("displayName"));
		storage.setDescription(getProperty("description"));

		// Each size is parsed only when present. "1024" gives 1024, but text that is not a whole
		// number in long range, such as "1.5", makes Long.parseLong throw NumberFormatException
		// rather than ParserException.
		String value = null;
		value = getProperty("availableStorage");
		if (value != null) {
			storage.setAvailableStorage(Long.parseLong(value));
		}

		value = getProperty("totalStorage");
		if (value != null) {
			storage.setTotalStorage(Long.parseLong(value));
		}
		return storage;
	}
}
