/*
 * Turns a REST response into a WorkloadList by reading the "workloads" array off json and parsing
 * each element with WorkloadParser's JSON-object constructor. It returns WorkloadList where the
 * other list parsers here use RESTResourceList.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class WorkloadListParser extends AbstractListParser<WorkloadList> {
    public WorkloadListParser(Response response) throws ParserException {
        super(response);
    }

    @Override
    public WorkloadList parse() throws ParserException {
        // No response gives null rather than an empty WorkloadList.
        if (response == null) return null;

        WorkloadList workloads = new WorkloadList();
        workloads.setResponse(response);
        // A failed response returns an empty WorkloadList holding the response.
        if (!response.isSuccessful()) return workloads;

        // If this yields null the loop is skipped and the WorkloadList stays empty.
        JSONArray array = json.optJSONArray("workloads");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj;
                try {
                    obj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // A non-object element aborts the parse, discarding workloads built so far.
                    throw new ParserException(e, MESSAGES, "exception.parser", new Object[]{e.getMessage()});
                }
                WorkloadParser parser = new WorkloadParser(obj);
                Workload wl = parser.parse();
                // Null workloads are skipped, so the count can fall below the array length.
                if (wl != null) {
                    workloads.add(wl);
                }
            }
        }
        return workloads;
    }
}
