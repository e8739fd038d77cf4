/*
 * Exercises three database migration steps. The first test writes a password reset into a real
 * embedded Derby database in a separate folder, then runs DatabaseMigrater to move it into the
 * database under the home folder. The other two tests run RequestsMigrationStep and
 * DeploymentsMigrationStep against a StoresService fake whose stores answer by method name. They
 * check what those steps pass to the store methods.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.persistence.stores.jpa.internal.StoresServiceImpl;
import com.ibm.cfs.services.migration.migrateDatabase.DatabaseMigrater;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A database in another folder is carried into the database under the home folder, as
 * migrateDatabase runs its steps.
 */
public class PasswordResetMigrationStepTest {

    /**
     * Folder of the source database, kept with a trailing separator.
     */
    private static String sourceDir;

    @BeforeClass
    public static void setUp() throws Exception {
        // A fresh home folder with a database.properties file choosing embedded Derby, set before
        // any test runs so the current database is created there.
        File home = Files.createTempDirectory("skc-home").toFile();
        Files.write(new File(home, "database.properties").toPath(), "database.type=embeddedDerby\n".getBytes());
        System.setProperty("skc.home", home.getAbsolutePath());
        sourceDir = Files.createTempDirectory("skc-old").toFile().getAbsolutePath() + File.separator;
    }

    @AfterClass
    public static void tearDown() {
        // Stops the embedded Derby engine once every test in the class has run.
        Database.shutdown();
    }

    @Test
    public void passwordResetsOfTheSourceDatabaseLandInTheCurrentOne() {
        StoresService stores = new StoresServiceImpl();
        PasswordReset reset = new PasswordReset("bob");
        // The reset is written through a store opened on sourceDir, the source database; getStore
        // without a folder, below, opens the current one.
        reset.setKey("old-key");
        ((PasswordResetStore) stores.getStore(PasswordResetStore.class, sourceDir)).addPasswordReset(reset);
        PasswordResetStore current = (PasswordResetStore) stores.getStore(PasswordResetStore.class);
        // Before migrating, the current database does not know the key.
        assertNull(current.getPasswordReset("old-key"));

        // The migrater is built on the source folder and runs the steps added to it.
        DatabaseMigrater migrater = new DatabaseMigrater(sourceDir);
        migrater.addMigrationStep(new PasswordResetMigrationStep(stores));
        migrater.migrate();

        PasswordReset migrated = current.getPasswordReset("old-key");
        assertNotNull(migrated);
        assertEquals("bob", migrated.getUsername());
        assertNotNull(new File(sourceDir, "Database"));
    }

    private interface Answers {
        Object answer(String method, Object[] args);
    }

    /** Every store of the old and the new database answers by method name; empty lists and maps else. */
    private StoresService stores(Answers answers) {
        // Any call on StoresService returns a second proxy implementing the interface passed as
        // its first argument, so every store shares one Answers.
        return (StoresService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { StoresService.class },
                (p, m, a) -> Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { (Class<?>) a[0] }, (p2, m2, a2) -> {
                    Object answer = answers.answer(m2.getName(), a2);
                    // A null answer becomes an empty ArrayList or HashMap for List or Map return
                    // types and stays null otherwise, so steps can iterate over unanswered
                    // lookups.
                    return answer != null ? answer : m2.getReturnType() == List.class ? new ArrayList<Object>()
                            : m2.getReturnType() == Map.class ? new HashMap<Object, Object>() : null;
                }));
    }

    /** A project without a domain, as the projects step allows, gets its handler states too. */
    @Test
    public void handlerStatesOfAProjectWithoutDomainAreMigrated() {
        final Project project = new Project();
        project.setId("p2");
        final List<String> states = new ArrayList<String>();
        // The step is expected to call saveHanlderState once: for the project p2, which has no
        // domain, with the single action id and false as the last argument.
        new RequestsMigrationStep(stores((m, a) -> {
            switch (m) {
            case "getDefaultDomain": return new Domain();
            case "getPublicProject": return new Project();
            case "getAllActionIds": return Arrays.asList("DEPLOYMENT_EXECUTION");
            case "getProjects": return Arrays.asList(project);
            // This is the last case, so nothing falls through from it. The call's arguments are
            // recorded as text, and the call returns null.
            case "saveHanlderState": states.add(Arrays.asList(a).toString());
            }
            return null;
        })).migrate();
        assertEquals("[[PROJECT, p2, DEPLOYMENT_EXECUTION, false]]", states.toString());
    }

    private static CloudGroup group(String id) {
        // Every group shares hostname cloud1.mock, and the fake below returns newGroup for any
        // hostname lookup.
        CloudGroup group = new CloudGroup(id, "OpenStack", "1");
        group.setHostname("cloud1.mock");
        return group;
    }

    private static Deployment deployment(CloudGroup group, User creator) {
        Deployment deployment = new Deployment();
        deployment.setCloudInfo(group);
        deployment.setCloudId("cloud://1/vm-1");
        deployment.setCreator(creator);
        return deployment;
    }

    /**
     * A multi-deployment moves with its part to the new cloud group (old id 1, new id 7), though
     * the digits of the group id recur in the cloud ids.
     */
    @Test
    public void aMultiDeploymentMovesWholeToTheNewCloudGroup() {
        final CloudGroup newGroup = group("7");
        final User newAlice = new User("alice", "Alice");
        final Image newImage = new Image("image-1");
        final List<Deployment> saved = new ArrayList<Deployment>();
        Image oldImage = new Image("old-image");
        oldImage.setCloudInfo(group("1"));
        oldImage.setCloudId("cloud://1/img-1");
        MultiDeployment multi = new MultiDeployment();
        multi.setCloudInfo(group("1"));
        multi.setCloudDescription("two servers");
        multi.setDeploymentDefinition(new DeploymentDefinition());
        multi.getDeploymentDefinition().setImage(oldImage);
        // The multi-deployment's part has no creator, and has the same cloud id as the standalone
        // deployment.
        multi.getDeployments().add(deployment(group("1"), null));
        // The standalone deployment comes first, so it is saved first and is the one expected at
        // saved.get(0).
        final List<Deployment> old = Arrays.asList(deployment(group("1"), new User("alice", "Alice")), multi);

        new DeploymentsMigrationStep(stores((m, a) -> {
            switch (m) {
            case "getDeployments": return old;
            case "getCloudGroupByHostName": return newGroup;
            case "getUser": return newAlice;
            case "getImageByCloudID": return "cloud://7/img-1".equals(a[0]) ? newImage : null;
            case "save": saved.add((Deployment) a[0]); return null;
            // Looks up already saved deployments by cloud id; with no match the case falls through
            // to the null below.
            case "getDeploymentByCloudID":
                for (Deployment d : saved) {
                    if (d.getCloudId() != null && d.getCloudId().equals(a[0])) return d;
                }
            }
            return null;
        })).migrate();

        assertEquals(2, saved.size());
        Deployment part = saved.get(0);
        assertEquals("cloud://7/vm-1", part.getCloudId());
        assertSame(newAlice, part.getCreator());
        MultiDeployment moved = (MultiDeployment) saved.get(1);
        assertEquals(Arrays.asList(part), moved.getDeployments());
        assertSame(newGroup, moved.getCloudInfo());
        assertEquals("two servers", moved.getCloudDescription());
        assertSame(newImage, moved.getDeploymentDefinition().getImage());
    }
}
