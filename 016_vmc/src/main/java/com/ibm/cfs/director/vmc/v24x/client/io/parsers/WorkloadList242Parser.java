/*
 * Builds a WorkloadList from a REST response whose JSON holds a workloads array, parsing each
 * element with Workload242Parser.
 */
package com.ibm.cfs.director.vmc.v24x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class WorkloadList242Parser extends AbstractListParser<WorkloadList>{

	public WorkloadList242Parser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public WorkloadList parse() throws ParserException {
		// This parser is built only from a response, so a missing response means nothing to parse.
		if(response==null){
			return null;
		}		
		WorkloadList workloads = new WorkloadList();
		workloads.setResponse(response);
		if (!response.isSuccessful())
			return workloads;
				
		JSONArray array = json.optJSONArray("workloads");
		// A successful response without a workloads array gives an empty list rather than an
		// error.
		if(array==null)
			return workloads;
		
		for (int i=0; i < array.length(); i++) {
			JSONObject obj;
			try {
				obj = array.getJSONObject(i);
			} catch (JSONException e) {
				throw new ParserException(e, MESSAGES, "exception.parser", new Object[]{e.getMessage()});
			}
			// The element parser has no response, so its success check is skipped. Null results
			// are left out of the list.
			Workload242Parser parser = new Workload242Parser(obj);
			Workload wl = parser.parse();
			if (wl != null){
				workloads.add(wl);
			}
				
		}
		
		return workloads;
	}

}
