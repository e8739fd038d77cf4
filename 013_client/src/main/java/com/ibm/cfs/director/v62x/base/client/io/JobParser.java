/*
 * Builds a single Job either from a whole response or from one raw JSON object taken out of a job
 * list. Fields are copied from fixed JSON keys, and a failed response returns a Job that holds
 * only the response.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Job;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.Date;

public class JobParser extends AbstractParser<Job> {

    public JobParser(Response response) throws ParserException {
        super(response);
    }

    public JobParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    public Job parse() throws  ParserException {
        // Returns null only when there is neither a response nor JSON to read.
        if (response == null && json == null)
            return null;

        Job job = new Job();
        job.setResponse(response);
        // if it's examining raw json, it will be considered successful
        if (response != null && !response.isSuccessful())
            return job;
        
        job.setURI(getProperty("uri"));
        job.setId(getProperty("JobID")); //$NON-NLS-1$
        job.setCreatedBy(getProperty("CreatedBy")); //$NON-NLS-1$
        job.setDescription(getProperty("Description")); //$NON-NLS-1$
        job.setDisplayName(getProperty("DisplayName")); //$NON-NLS-1$
        job.setProgress(json.optInt("LastRunProgress")); //$NON-NLS-1$
        job.setStatus(getProperty("LastRunStatus")); //$NON-NLS-1$
        job.setTargets(getProperty("Targets")); //$NON-NLS-1$
        job.setTasks(getProperty("Tasks")); //$NON-NLS-1$
        // has() separates an absent key from a present one: an absent key gives a null last run,
        // while a present value is read as milliseconds since the epoch, so a LastRun of 0 becomes
        // the epoch Date, not null.
        Long millis = json.has("LastRun") ? json.optLong("LastRun") : null; //$NON-NLS-1$ //$NON-NLS-2$
        if (millis == null)
            job.setLastRun(null);
        else
            job.setLastRun(new Date(millis));

        return job;
    }

}
