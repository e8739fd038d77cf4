/*
 * Maps one workload JSON object, either bare or wrapped under a workload key, onto a Workload.
 * Plain fields are read directly, and nested uri, label and id values are read through
 * getSingleValInObject. WorkloadList242Parser uses the JSONObject constructor for each list
 * element.
 */
package com.ibm.cfs.director.vmc.v24x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class Workload242Parser extends AbstractParser<Workload> {

	public Workload242Parser(Response response) throws ParserException {
		super(response);
	}

	public Workload242Parser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Workload parse() throws ParserException {
		// With neither a response nor a JSON object there is nothing to read, so null is returned.
		if (response == null && json == null)
			return null;
		Workload wl = new Workload();
		
		wl.setResponse(response);
		// A failed response yields a workload carrying only the response.
		if (response != null && !response.isSuccessful())
			return wl;

		// After this reassignment the json.opt reads below use the inner object.
		if (json.has("workload"))
			json = getObject("workload");

		wl.setApprovalRequired(json.optBoolean("approvalRequired"));
		wl.setAutomationPolicy(json.optInt("automationPolicy"));
		wl.setChangedDate(getProperty("changedDate"));
		wl.setCreatedBy(getProperty("createdBy"));
		wl.setDescription(getProperty("description"));
		wl.setId(getProperty("oid"));
		wl.setInfo(getProperty("info"));
		wl.setMetricsUri(getSingleValInObject("metrics", "uri"));
		wl.setName(getProperty("name"));
		// Any resilient setting other than "none" (any case) counts as resilient.
		wl.setResilient(!"none".equalsIgnoreCase(json.optString("resilient")));
		wl.setSpecificationVersion(getProperty("specificationVersion"));
		wl.setState(getSingleValInObject("state", "label"));
		wl.setStateId(getSingleValInObject("state", "id"));
		wl.setURI(getProperty("uri"));
		wl.setVendor(getProperty("vendor"));
		wl.setVirtualServersUri(getSingleValInObject("virtualServers", "uri"));
		wl.setSystemPoolsUri(getSingleValInObject("systemPools", "uri"));
		wl.setHostsUri(getSingleValInObject("hosts", "uri"));
		wl.setVirtualApplianceUri(getSingleValInObject("virtualAppliance", "uri"));
		wl.setSuspendCapable(json.optBoolean("suspendResumeCapable"));
		
		// Priority is read only for resilient workloads; otherwise it keeps the Workload default.
		if (wl.isResilient()) {
			wl.setPriority(json.optString("priority"));
		}
		
		return wl;
	}

}
