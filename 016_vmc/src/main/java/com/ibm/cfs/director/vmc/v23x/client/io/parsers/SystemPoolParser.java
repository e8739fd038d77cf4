package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class SystemPoolParser extends AbstractParser<SystemPool> {

	/**
	 * Constructor
	 * SystemPoolParser.
	 *
	 * @param response the response
	 * @see AbstractParser
	 */
	public SystemPoolParser(Response response) throws ParserException {
		super(response);
	}

	/**
	 * SystemPoolParser
	 * @see AbstractParser
	 * @param jsonObj Object parsed from JSON output.
	 */
	public SystemPoolParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public SystemPool parse() throws ParserException {
		// no response object to parse
		if (response == null && json == null) {
			return null;
		}

		SystemPool pool = new SystemPool();
		pool.setResponse(response);
		// in an error condition, return the object holding only the response
		if (response != null && !response.isSuccessful()) {
			return pool;
		}

		// Both the "systempool" and "systemPool" wrappers are accepted, and the lowercase form is
		// checked first. With neither present, fields are read from the top level.
		if (getObject("systempool") != null) {
			this.json = getObject("systempool");
		} else if (getObject("systemPool") != null) {
			this.json = getObject("systemPool");
		}

		pool.setDescription(getProperty("description"));
		pool.setId(getProperty("oid"));
		pool.setMetricsUri(getSingleValInObject("metrics", "uri"));
		pool.setName(getProperty("name"));
		// Read straight from json, so json must be non-null by this point.
		pool.setResilience(json.optBoolean("resilience"));
		pool.setState(getSingleValInObject("state", "label"));
		pool.setStatus(getSingleValInObject("status", "label"));
		pool.setType(getProperty("type"));
		pool.setURI(getProperty("uri"));
		pool.setVirtualServersUri(getSingleValInObject("virtualServers", "uri"));
		pool.setWorkloadsUri(getSingleValInObject("workloads", "uri"));
		pool.setHostsUri(getSingleValInObject("hosts", "uri"));
		
		// The storage type and id are set only when storagePoolOid is present. Without it, both
		// stay unset.
		String storagePoolOid = getProperty("storagePoolOid");
		if (storagePoolOid != null) {
			// no plain storage pool: the pool uses a storage system pool instead
			if (storagePoolOid.equals("Not Applicable")) {
				storagePoolOid = getProperty("storageSystemPoolOid");
				pool.setStorageType(SystemPool.StoragePoolType.STORAGESYSTEMPOOL);
			} else {
				pool.setStorageType(SystemPool.StoragePoolType.STORAGEPOOL);
			}
			pool.setStoragePoolId(storagePoolOid);
		}
		return pool;
	}
}
