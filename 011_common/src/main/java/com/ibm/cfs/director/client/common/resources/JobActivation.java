/*
 * Holds one job activation record as plain fields: job ID, date, status, progress and task as
 * strings, plus lists of resources and logs, with id and URI inherited from RESTResource. Both
 * lists start empty, so addResource and addLog work on a freshly built object. toString prints
 * every field, one per line, for debugging.
 */
package com.ibm.cfs.director.client.common.resources;

import java.util.ArrayList;
import java.util.List;

public class JobActivation extends RESTResource {

	/**
	 * Starts as an empty list. setResources stores the caller's list itself, so later addResource
	 * calls append to that list, and storing null makes addResource throw.
	 */
	private List<JobActivationResource> resources = 
		new ArrayList<JobActivationResource>();
	private String jobID;
	private String date;
	private String status;
	private String progress;
	private String task;
	/**
	 * Follows the same rule as resources: setLogs stores the given list, and addLog appends to
	 * whichever list is current.
	 */
	private List<JobActivationLog> logs = new ArrayList<JobActivationLog>();

	public void addResource(JobActivationResource resource) {
		resources.add(resource);
	}
	
	public List<JobActivationResource> getResources() {
		return resources;
	}
	
	public void setResources(List<JobActivationResource> resources) {
		this.resources = resources;
	}
	
	public String getJobID() {
		return jobID;
	}
	
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public String getProgress() {
		return progress;
	}
	
	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getTask() {
		return task;
	}
	
	public void setTask(String task) {
		this.task = task;
	}
	
	public List<JobActivationLog> getLogs() {
		return logs;
	}
	
	public void setLogs(List<JobActivationLog> logs) {
		this.logs = logs;
	}
	
	public void addLog(JobActivationLog log) {
		logs.add(log);
	}
	
	@Override
	public String toString() {
		String rep = "\n(JobActivation[" + getId() + "]\n";
		
		rep += "uri:" + getURI() + "\n";
		rep += "jobID:" + getJobID() + "\n";
		rep += "date:" + getDate() + "\n";
		rep += "status:" + getStatus() + "\n";
		rep += "progress:" + getProgress() + "\n";
		rep += "task:" + getTask() + "\n";
		rep += "resources:" + getResources() + "\n";
		rep += "logs:" + getLogs() + ")\n";
		
		return rep;
	}
}
