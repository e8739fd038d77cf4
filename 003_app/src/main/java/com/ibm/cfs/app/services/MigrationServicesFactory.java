/*
 * Factory that returns a MigrationServices instance and takes no arguments.
 */
package com.ibm.cfs.app.services;

public interface MigrationServicesFactory {
	public MigrationServices newMigrationServices();
}
