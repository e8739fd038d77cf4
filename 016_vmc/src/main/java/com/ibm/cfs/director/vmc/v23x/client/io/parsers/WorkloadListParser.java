/*
 * Turns a REST response into a WorkloadList. A null response gives null; otherwise the list always
 * carries the response. On success it also holds the candidate-server URI and one Workload per
 * element of the "workloads" array, each built by WorkloadParser.
 */
package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.WorkloadParser;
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
		if(response == null)
			return null;
		
		WorkloadList workloads = new WorkloadList();
		workloads.setResponse(response);
		
		// A failed response returns the empty list with its response attached, and no body field
		// is read.
		if(!response.isSuccessful())
			return workloads;
		
		workloads.setCandidateServerUri(getSingleValInObject("candidateServers", "uri"));
		
		JSONArray array = json.optJSONArray("workloads");
		if(array != null) {
			for(int i=0; i<array.length();i++) {
				JSONObject obj = null;
				try {
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					// A non-object element aborts the whole parse rather than being skipped.
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] {
							e.getMessage() });
				}
				
				WorkloadParser parser = new WorkloadParser(obj);
				Workload wl = parser.parse();
				// Elements the per-item parser returns as null are dropped, so the list may be
				// shorter than the array.
				if(wl != null)
					workloads.add(wl);
			}
		}
		
		return workloads;
	}

}
