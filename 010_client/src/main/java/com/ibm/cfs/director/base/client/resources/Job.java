/*
 * Holds a director job as read over REST: who created it, its description and display name, its
 * targets and tasks as plain text, and the progress, status and time of its last run. Setters fill
 * the fields and getters read them back. The id and URI come from the RESTResource base. toString
 * prints a multi-line summary of id, URI, display name, status, progress and last run, and leaves
 * out creator, description, targets and tasks.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.Date;

/**
 * A director job: its id is the JobID; status and progress are those of its last run.
 */
public class Job extends RESTResource {

	private String createdBy;
	private String description;
	private String displayName;
	/**
	 * A primitive int, so it reads 0 until set rather than null.
	 */
	private int progress;
	private String status;
	private String targets;
	private String tasks;
	/**
	 * Null until set, and toString then prints "null" for it.
	 */
	private Date lastRun;

	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTargets() {
		return targets;
	}
	public void setTargets(String targets) {
		this.targets = targets;
	}
	public String getTasks() {
		return tasks;
	}
	public void setTasks(String tasks) {
		this.tasks = tasks;
	}
	public Date getLastRun() {
		return lastRun;
	}
	public void setLastRun(Date lastRun) {
		this.lastRun = lastRun;
	}

	@Override
	public String toString() {
		// Each field goes on its own line, and the newlines before and after set the block apart
		// when several jobs are printed together.
		String rep = "\n(Job[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "displayName:" + getDisplayName() + "\n";
		rep += "status:" + getStatus() + "\n";
		rep += "progress:" + getProgress() + "\n";
		rep += "lastRun:" + getLastRun() + ")\n";
		return rep;
	}
}
