/*
 * Builds a SystemPool from a response or from one JSON object, first unwrapping a nested
 * systemPool object when present. Description, oid as id, name, type and uri are plain strings.
 * The metrics, virtualServers, workloads and hosts links come from the uri inside each named
 * object, and state and status come from their label.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * System Pool description
 */
public class SystemPoolParser extends AbstractParser<SystemPool> {

	public SystemPoolParser(Response response) throws ParserException {
		super(response);
	}

	public SystemPoolParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public SystemPool parse() throws ParserException {
		if (response == null && json == null) {
			return null;
		}
		SystemPool pool = new SystemPool();
		pool.setResponse(response);
		if (response != null && !response.isSuccessful()) {
			return pool;
		}

		if (getObject("systemPool") != null) {
			json = getObject("systemPool");
		}

		pool.setDescription(getProperty("description"));
		pool.setId(getProperty("oid"));
		pool.setMetricsUri(getSingleValInObject("metrics", "uri"));
		pool.setName(getProperty("name"));
		// resilience is read straight from the current JSON with optBoolean, so it also comes from
		// the unwrapped object.
		pool.setResilience(this.json.optBoolean("resilience"));
		pool.setState(getSingleValInObject("state", "label"));
		pool.setStatus(getSingleValInObject("status", "label"));
		pool.setType(getProperty("type"));
		pool.setURI(getProperty("uri"));
		pool.setVirtualServersUri(getSingleValInObject("virtualServers", "uri"));
		pool.setWorkloadsUri(getSingleValInObject("workloads", "uri"));
		pool.setHostsUri(getSingleValInObject("hosts", "uri"));
		
		return pool;
	}
}
