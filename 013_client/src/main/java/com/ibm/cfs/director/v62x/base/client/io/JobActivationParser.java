/*
 * Builds a JobActivation from a Director response or from one JSON object. After the null-source
 * and failed-response checks, parse copies the scalar activation fields, taking the id from
 * ActivationID. It then fills the resource list and the log list from the Resources and Logs
 * arrays through parseResources and parseLogs.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.JobActivationLog;
import com.ibm.cfs.director.client.common.resources.JobActivationResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.List;

/**
 * JobActivationParser takes a Response from a Director applaince and creates a JobActivation object
 */
public class JobActivationParser extends AbstractParser<JobActivation> {

    public JobActivationParser(Response response) throws ParserException {
        super(response);
    }

    public JobActivationParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public JobActivation parse() throws ParserException {
        if (response == null && json == null)
            return null;

        JobActivation job = new JobActivation();
        job.setResponse(response);

        // With the JSON constructor the response is null, so the fields are always read.
        if (response != null && !response.isSuccessful())
            return job;

        job.setURI(getProperty("uri"));
        job.setId(getProperty("ActivationID"));
        job.setJobID(getProperty("JobID"));
        job.setDate(getProperty("Date"));
        job.setTask(getProperty("Task"));
        job.setStatus(getProperty("Status"));
        job.setProgress(getProperty("Progress"));
        job.setResources(parseResources());
        job.setLogs(parseLogs());

        return job;
    }

    /**
     * Returns an empty list, not null, when Resources is absent. Array elements that are not
     * objects are skipped, and each kept element gives one JobActivationResource with its Resource
     * and Status strings.
     */
    protected List<JobActivationResource> parseResources() {
        List<JobActivationResource> resources = new ArrayList<>();

        // The has check keeps getArray from being reached for a missing key.
        if (!json.has("Resources"))
            return resources;

        JSONArray resourcesJSON = getArray("Resources");

        for (int i = 0; i < resourcesJSON.length(); ++i) {
            JSONObject resourceJSON = resourcesJSON.optJSONObject(i);

            if (resourceJSON != null) {
                JobActivationResource resource = new JobActivationResource();
                resource.setResource(resourceJSON.optString("Resource"));
                resource.setStatus(resourceJSON.optString("Status"));
                resources.add(resource);
            }
        }

        return resources;
    }

    /**
     * Builds one JobActivationLog per object element of Logs, copying Date, Level and Message. An
     * absent Logs key gives an empty list, and non-object elements are skipped.
     */
    protected List<JobActivationLog> parseLogs() {
        List<JobActivationLog> logList = new ArrayList<>();

        if (!json.has("Logs"))
            return logList;

        JSONArray logs = getArray("Logs");

        for (int i = 0; i < logs.length(); ++i) {
            JSONObject jsonLog = logs.optJSONObject(i);

            if (jsonLog != null) {
                JobActivationLog log = new JobActivationLog();
                log.setDate(jsonLog.optString("Date"));
                log.setLevel(jsonLog.optString("Level"));
                log.setMessage(jsonLog.optString("Message"));
                logList.add(log);
            }
        }

        return logList;
    }
}
