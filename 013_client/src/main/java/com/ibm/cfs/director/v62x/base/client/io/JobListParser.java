/*
 * Turns a REST response listing jobs into a RESTResourceList of Job objects by walking the "jobs"
 * array and handing each element to JobParser. Any list returned carries the originating response,
 * so callers can read the status even when the list is empty.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Job;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class JobListParser extends AbstractListParser<RESTResourceList<Job>> {

    public JobListParser(Response response) throws ParserException {
        super(response);
    }

    public RESTResourceList<Job> parse() throws  ParserException {
        if (response == null)
            return null;
        
        RESTResourceList<Job> jobs = new RESTResourceList<Job>();
        jobs.setResponse(response);
            // A failed response yields an empty list rather than null; only a null response gives
            // null.
            if (!response.isSuccessful())
            return jobs;

        JSONArray array = json.optJSONArray("jobs");
        if (array == null)
            return jobs;

        for (int i = 0; i < array.length(); i++) {
            JSONObject jObj = null;
            try {
                // getJSONObject throws when an element is not an object, and that aborts the whole
                // list with a ParserException instead of skipping the entry.
                jObj = array.getJSONObject(i);
            } catch (JSONException e) {
                throw new ParserException(e, MESSAGES, "exception.parser", //$NON-NLS-1$
                        new Object[] { e.getMessage() });
            }
            JobParser parser = new JobParser(jObj);
            Job j = parser.parse();
            if (j != null)
                jobs.add(j);
        }
        return jobs;
    }
}
