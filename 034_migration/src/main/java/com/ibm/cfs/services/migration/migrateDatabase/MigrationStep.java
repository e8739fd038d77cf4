/*
 * Contract for one step: it receives a database path, then migrates.
 */
package com.ibm.cfs.services.migration.migrateDatabase;

public interface MigrationStep {
    public void setDatabasePath(String path);

    public void migrate();
}
