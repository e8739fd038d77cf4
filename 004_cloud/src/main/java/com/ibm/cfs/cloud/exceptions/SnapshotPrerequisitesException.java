/*
 * Carries the Results of a snapshot prerequisites check, a persist flag and a repository type.
 * Both constructors set the persist flag to true, and the repository type stays null until its
 * setter is called. The Results-only constructor picks its key from the outcome, so a passing
 * check is reported as activation steps rather than as a failure.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class SnapshotPrerequisitesException extends CloudException {
	private static final long serialVersionUID = 1L;
	private Results results;
	private boolean attemptPersist;
	private String repoistoryType;
	
	public SnapshotPrerequisitesException(Results prereqsResults) {
		// prereqsResults must be non-null, because success() is called on it right after this.
		super(Messages.getInstance(), "exception.snapshot.prerequisites", prereqsResults);
		// when the prerequisites pass, report the activation steps instead of a failure
		if (prereqsResults.success()) {
			this.messageKey =  "info.scs.activation.steps";				
		}
		this.results = prereqsResults;
		this.attemptPersist = true;
	}
	
	public SnapshotPrerequisitesException(LocalizedMessages messages, String localizedMessage, Results prereqsResults) {
		// This constructor takes the caller's key as given and does not switch keys on success.
		super(messages, localizedMessage, prereqsResults);
		this.results = prereqsResults;
		this.attemptPersist = true;
	}
	
	public Results getResults(){
		return this.results;
	}

	/**
	 * Lets the catcher turn off the persist attempt that both constructors enable by default.
	 */
	public void setPersistAttempt(boolean persist) {
		attemptPersist = persist;		
	}
		
	public boolean persistAttempt() {
		return attemptPersist;
	}

	public String getRepoistoryType() {
		return repoistoryType;
	}

	public void setRepoistoryType(String repoistoryType) {
		this.repoistoryType = repoistoryType;
	}
}
