/*
 * Builds one Workload from a whole response or from one array element passed in by
 * WorkloadListParser. After unwrapping an optional "workload" key it reads text fields through the
 * shared getters, two flags and an integer policy directly from json, and the uri of several
 * nested objects naming related virtual servers, system pools, hosts, appliance and metrics.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class WorkloadParser extends AbstractParser<Workload> {
    public WorkloadParser(Response response) throws ParserException {
        super(response);
    }

    public WorkloadParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public Workload parse() throws ParserException {
        // Null only when there is neither a response nor JSON to read.
        if (response == null && json == null) return null;

        Workload wl = new Workload();
        wl.setResponse(response);
        // With a failed response the Workload carries only the response.
        if (response != null && !response.isSuccessful()) return wl;

        // The unwrap must come first so every read below sees the inner object for both wrapped
        // and bare forms.
        if (json.has("workload")) {
            json = getObject("workload");
        }

        // The two flags and the automation policy are read with typed opt calls on json instead of
        // getProperty, keeping them as boolean and int values.
        wl.setApprovalRequired(json.optBoolean("approvalRequired"));
        wl.setAutomationPolicy(json.optInt("automationPolicy"));
        wl.setChangedDate(getProperty("changedDate"));
        wl.setCreatedBy(getProperty("createdBy"));
        wl.setDescription(getProperty("description"));
        wl.setId(getProperty("oid"));
        wl.setInfo(getProperty("info"));
        wl.setMetricsUri(getSingleValInObject("metrics", "uri"));
        wl.setName(getProperty("name"));
        wl.setResilient(json.optBoolean("resilient"));
        wl.setSpecificationVersion(getProperty("specificationVersion"));
        // State label and id come from the same nested state object.
        wl.setState(getSingleValInObject("state", "label"));
        wl.setStateId(getSingleValInObject("state", "id"));
        wl.setURI(getProperty("uri"));
        wl.setVendor(getProperty("vendor"));
        // Each related-collection link is the "uri" key of its own nested object.
        wl.setVirtualServersUri(getSingleValInObject("virtualServers", "uri"));
        wl.setSystemPoolsUri(getSingleValInObject("systemPools", "uri"));
        wl.setHostsUri(getSingleValInObject("hosts", "uri"));
        wl.setVirtualApplianceUri(getSingleValInObject("virtualAppliance", "uri"));

        return wl;
    }
}
