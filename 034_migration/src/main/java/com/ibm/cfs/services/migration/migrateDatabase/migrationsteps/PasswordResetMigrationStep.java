/*
 * Copies each password reset record from the old database into the new one as read, without
 * clearing its ID, and logs how many were copied.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Migrate password reset information for new database path
 *
 */
public class PasswordResetMigrationStep extends AbstractMigrationStep {
    
    public PasswordResetMigrationStep(StoresService storesService) {
        super(storesService);
    }
    
    public PasswordResetMigrationStep(StoresService preStoresService, StoresService storesService) {
        super(preStoresService, storesService);
    }

    public void migrate() {
        List<String> passwordRestIds = new ArrayList<String>();
        PasswordResetStore prePasswordRestStore = (PasswordResetStore)preStoresService.getStore(PasswordResetStore.class, databasePath);
        PasswordResetStore newPasswordRestStore = (PasswordResetStore)storesService.getStore(PasswordResetStore.class);
        
        List<PasswordReset> passwords = prePasswordRestStore.getPasswordResets();
        for(PasswordReset passwordReset : passwords) {
            // Collects IDs only so their count can be logged.
            passwordRestIds.add(passwordReset.getId());

            // Unlike the other steps, the record's ID is not cleared before it is added.
            newPasswordRestStore.addPasswordReset(passwordReset);
        }
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.passwordResetInfo", new Object[]{passwordRestIds.size()}));
    }
}
