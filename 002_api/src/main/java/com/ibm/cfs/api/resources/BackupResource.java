/*
 * Wraps a Backup, taking the id from the backup itself, and adds a desiredState string that only
 * the setter fills.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Backup;

public class BackupResource extends Resource<Backup> {

	/**
	 * Null until setDesiredState is called.
	 */
	private String desiredState;
	
	public BackupResource(Backup backup) {
		super(backup);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}

	public String getDesiredState() {
		return desiredState;
	}

	public void setDesiredState(String desiredState) {
		this.desiredState = desiredState;
	}
}
