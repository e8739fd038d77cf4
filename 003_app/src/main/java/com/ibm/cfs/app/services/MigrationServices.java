/*
 * Declares three void operations: two take a property file name, one a directory name.
 */
package com.ibm.cfs.app.services;

public interface MigrationServices {
    public void migrateDataBase(String propertyFile);
    public void migrateConfigFiles(String dirName);
    public void upgradeDataBase(String propertyFile);
}
