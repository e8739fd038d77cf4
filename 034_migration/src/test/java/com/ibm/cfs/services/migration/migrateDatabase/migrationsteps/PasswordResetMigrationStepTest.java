package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.persistence.stores.jpa.internal.StoresServiceImpl;
import com.ibm.cfs.services.migration.migrateDatabase.DatabaseMigrater;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A database in another folder is carried into the database under the home folder, as
 * migrateDatabase runs its steps.
 */
public class PasswordResetMigrationStepTest {

    private static String sourceDir;

    @BeforeClass
    public static void setUp() throws Exception {
        File home = Files.createTempDirectory("skc-home").toFile();
        Files.write(new File(home, "database.properties").toPath(), "database.type=embeddedDerby\n".getBytes());
        System.setProperty("skc.home", home.getAbsolutePath());
        sourceDir = Files.createTempDirectory("skc-old").toFile().getAbsolutePath() + File.separator;
    }

    @AfterClass
    public static void tearDown() {
        Database.shutdown();
    }

    @Test
    public void passwordResetsOfTheSourceDatabaseLandInTheCurrentOne() {
        StoresService stores = new StoresServiceImpl();
        PasswordReset reset = new PasswordReset("bob");
        reset.setKey("old-key");
        ((PasswordResetStore) stores.getStore(PasswordResetStore.class, sourceDir)).addPasswordReset(reset);
        PasswordResetStore current = (PasswordResetStore) stores.getStore(PasswordResetStore.class);
        assertNull(current.getPasswordReset("old-key"));

        DatabaseMigrater migrater = new DatabaseMigrater(sourceDir);
        migrater.addMigrationStep(new PasswordResetMigrationStep(stores));
        migrater.migrate();

        PasswordReset migrated = current.getPasswordReset("old-key");
        assertNotNull(migrated);
        assertEquals("bob", migrated.getUsername());
        assertNotNull(new File(sourceDir, "Database"));
    }
}
