/*
 * Base for migration steps that read from a source stores service and write to a target one. The
 * one-argument constructor uses a single service for both, and the path set on each step selects
 * the source database.
 */
package com.ibm.cfs.services.migration.migrateDatabase;

import com.ibm.cfs.persistence.stores.StoresService;

public abstract  class AbstractMigrationStep implements MigrationStep
{

    protected StoresService storesService;
    protected String databasePath;
    protected StoresService preStoresService;

    public AbstractMigrationStep(StoresService storesService)
    {
        this.storesService = storesService;
        this.preStoresService = storesService;
    }

    public AbstractMigrationStep(StoresService preStoresService, StoresService storesService)
    {
        this.preStoresService = preStoresService;
        this.storesService = storesService;
    }

    @Override
    public void setDatabasePath(String databasePath)
    {
        this.databasePath = databasePath;
    }
}
