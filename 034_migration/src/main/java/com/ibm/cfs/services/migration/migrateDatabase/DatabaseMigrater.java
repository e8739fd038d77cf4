/*
 * Runs a list of migration steps in the order they were added, handing each the database path when
 * it is registered.
 */
package com.ibm.cfs.services.migration.migrateDatabase;

import com.ibm.cfs.services.migration.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMigrater
{
    private String databasePath;
    private List<MigrationStep> migrationSteps;

    public DatabaseMigrater(String databasePath)
    {
        this.databasePath = databasePath;
        migrationSteps = new ArrayList<MigrationStep>();
    }

    /**
     * Leaves the path null, so every step added afterwards gets a null path.
     */
    public DatabaseMigrater()
    {
        migrationSteps = new ArrayList<MigrationStep>();
    }

    public void addMigrationStep(MigrationStep analyzer)
    {
        // Set before the step is stored, so the path is in place when migrate runs.
        analyzer.setDatabasePath(this.databasePath);
        migrationSteps.add(analyzer);
    }

    public void migrate()
    {
        Log.getInstance().fine("Applying migration step : " + this.getClass().getSimpleName() + "...");
        // No exception is caught here, so a failing step stops the loop and the later steps never
        // run.
        for (MigrationStep analyzer : migrationSteps)
        {
            Log.getInstance().finer("Applying migration step: " + analyzer.getClass().getSimpleName() + "...");
            analyzer.migrate();
            Log.getInstance().finer(analyzer.getClass().getSimpleName() + " migration step done.");
        }
        Log.getInstance().finer(this.getClass().getSimpleName() + " migration done.");
    }
}
