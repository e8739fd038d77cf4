/*
 * Exercises several JPA stores against one embedded Derby database kept in a temporary home
 * folder. setUpHome runs once before the tests: it writes a database.properties that selects
 * embedded Derby and points the skc.home system property at the folder. shutDown stops the
 * database after the last test. All tests share that database, so each one uses its own keys and
 * pool names. Most stores come from the factory classes; two tests build a store implementation
 * directly, one of them through a subclass that records the entity managers it acquires.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.factories.jpa.internal.EventStoreFactoryImpl;
import com.ibm.cfs.persistence.factories.jpa.internal.ExpirationPolicyStoreFactoryImpl;
import com.ibm.cfs.persistence.factories.jpa.internal.NetworkConfigurationStoreFactoryImpl;
import com.ibm.cfs.persistence.factories.jpa.internal.PasswordResetStoreFactoryImpl;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.IPAddressEntity;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.persistence.stores.PasswordResetStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stores on embedded Derby in a temporary home folder, through the factories the services use.
 */
public class StoreRoundTripTest {

    private static File home;

    @BeforeClass
    public static void setUpHome() throws Exception {
        home = Files.createTempDirectory("skc-home").toFile();
        Files.write(new File(home, "database.properties").toPath(), "database.type=embeddedDerby\n".getBytes());
        // Set in @BeforeClass, before any test creates a store; the Database folder checked later
        // is expected under this path.
        System.setProperty("skc.home", home.getAbsolutePath());
    }

    @AfterClass
    public static void shutDown() {
        // Runs once after the last test, so the database stays available across all of them.
        Database.shutdown();
    }

    @Test
    public void passwordResetSurvivesReopeningTheDatabase() {
        PasswordResetStore store = new PasswordResetStoreFactoryImpl().newPasswordResetStore();
        PasswordReset reset = new PasswordReset("alice");
        reset.setKey("key-1");
        reset.setLimitDate(new Date(1000L));
        store.addPasswordReset(reset);

        // Closing the database and then reading through a newly built store shows that the reset
        // was stored, not only held in memory; the close also leaves a Database folder under the
        // home path.
        Database.close();
        assertTrue(new File(home, "Database").isDirectory());

        PasswordReset read = new PasswordResetStoreFactoryImpl().newPasswordResetStore().getPasswordReset("key-1");
        assertNotNull(read);
        assertEquals("alice", read.getUsername());
        assertEquals(new Date(1000L), read.getLimitDate());
        // The first store, created before the close, is used again here. A delete returns true
        // once; after that the key is gone, get returns null and a second delete returns false.
        assertTrue(store.deletePasswordReset("key-1"));
        assertNull(store.getPasswordReset("key-1"));
        assertFalse(store.deletePasswordReset("key-1"));
    }

    @Test
    public void expirationPolicyIsFoundByOwnerIdAndType() {
        ExpirationPolicyStore store = new ExpirationPolicyStoreFactoryImpl().newExpirationPolicyStore();
        ExpirationPolicy policy = new ExpirationPolicy();
        policy.setOwnerId("p1");
        policy.setOwnerType("project");
        policy.setGracePeriod(7);
        store.saveExpirationPolicy(policy);
        // Saving writes the generated id into the object passed in; the updateExpirationPolicy
        // call below uses that same object.
        assertNotNull("the generated id is copied back", policy.getId());

        // Same owner id but a different owner type: the lookup must match both fields, so ("p1",
        // "project") still yields grace period 7, not 1.
        ExpirationPolicy other = new ExpirationPolicy();
        other.setOwnerId("p1");
        other.setOwnerType("cloud");
        other.setGracePeriod(1);
        store.saveExpirationPolicy(other);

        assertEquals(Integer.valueOf(7), store.getExpirationPoliciesByOwner("p1", "project").getGracePeriod());
        assertNull(store.getExpirationPoliciesByOwner("p2", "project"));

        // Changing the saved object and updating it must replace the stored values, so the same
        // lookup now gives 9.
        policy.setGracePeriod(9);
        store.updateExpirationPolicy(policy);
        assertEquals(Integer.valueOf(9), store.getExpirationPoliciesByOwner("p1", "project").getGracePeriod());
    }

    @Test
    public void poolLoadedFromPropertiesKeepsTheHostnames() {
        NetworkConfigurationStore store = new NetworkConfigurationStoreFactoryImpl().newNetworkConfigurationStore();
        store.addNetworkConfiguration("hosts", null);
        NetworkConfiguration pool = store.getNetworkConfigurationByName("hosts");
        Properties props = new Properties();
        props.setProperty("10.1.0.5,web1", "");
        // Null for the second argument gives no other pools to check addresses against.
        pool.loadFromProperties(props, null);

        assertEquals("web1", pool.findIP("10.1.0.5").getHostname());
    }

    @Test
    public void poolLoadedFromPropertiesSkipsAddressesOfOtherPools() {
        NetworkConfigurationStore store = new NetworkConfigurationStoreFactoryImpl().newNetworkConfigurationStore();
        store.addNetworkConfiguration("first", null);
        store.getNetworkConfigurationByName("first").register("10.2.0.5");
        store.addNetworkConfiguration("second", null);
        NetworkConfiguration second = store.getNetworkConfigurationByName("second");
        Properties props = new Properties();
        props.setProperty("10.2.0.5", "");
        props.setProperty("10.2.0.6", "");
        second.loadFromProperties(props, store.getNetworkConfigurations());

        assertNull(second.findIP("10.2.0.5"));
        assertNotNull(second.findIP("10.2.0.6"));
    }

    @Test
    public void blockedAddressIsNotHandedOut() {
        NetworkConfigurationStore store = new NetworkConfigurationStoreFactoryImpl().newNetworkConfigurationStore();
        store.addNetworkConfiguration("blocked", null);
        NetworkConfiguration pool = store.getNetworkConfigurationByName("blocked");
        // The test expects useIP to refuse this address: it returns null, and findIP still reports
        // the address as unused.
        pool.register(new IPAddressEntity("10.3.0.5", false, null, true));

        assertNull(pool.useIP("10.3.0.5"));
        assertFalse(pool.findIP("10.3.0.5").isUsed());
    }

    @Test
    public void aConnectedStoreServesSeveralOperations() throws Exception {
        // The store is built directly on its own temporary folder path, which ends with the
        // separator.
        String dir = Files.createTempDirectory("skc-path").toFile().getAbsolutePath() + File.separator;
        PasswordResetStore store = new PasswordResetStoreImpl(dir);
        // One connect serves both reads; disconnect sits in finally, so the connection is closed
        // even when an assertion fails.
        store.connect();
        try {
            assertNull(store.getPasswordReset("none-1"));
            assertNull(store.getPasswordReset("none-2"));
        } finally {
            store.disconnect();
        }
    }

    @Test
    public void exportWithoutFiltersReturnsEveryEvent() {
        EventStore store = new EventStoreFactoryImpl().newEventStore();
        store.saveEvent(new EventMessage("event.key", "*"));

        // A page from offset 0 of size 20 with no filters must return the one saved event; no
        // other test in this class saves events.
        assertEquals(1, store.exportEvents(new Pagination(0, 20)).size());
    }

    @Test
    public void aDeploymentPropertyStaysInItsSetWhenItsIdIsAssigned() {
        DeploymentPropertyEntity property = new DeploymentPropertyEntity();
        property.setName("cpu");
        // The set hashes the entity while its id is still unset; finding it again after setId("5")
        // shows that hashCode and equals do not change when the id is assigned.
        HashSet<DeploymentPropertyEntity> set = new HashSet<DeploymentPropertyEntity>(Collections.singleton(property));
        property.setId("5");
        assertTrue(set.contains(property));
    }

    @Test
    public void anUpdateKeepingItsNameLeavesNoManagerOpen() {
        List<EntityManager> managers = new ArrayList<EntityManager>();
        // Each EntityManager the store acquires is recorded, so the test can check afterwards that
        // it was closed.
        NetworkConfigurationStore store = new NetworkConfigurationImpl() {
            @Override
            protected EntityManager acquire() {
                managers.add(super.acquire());
                return managers.get(managers.size() - 1);
            }
        };
        store.addNetworkConfiguration("kept", null);
        NetworkConfiguration pool = store.getNetworkConfigurationByName("kept");
        // Managers used by the add and lookup above are dropped, so only those used by the update
        // are checked.
        managers.clear();
        assertTrue(store.updateNetworkConfiguration(pool));
        // Each manager the update acquired must be closed by the time updateNetworkConfiguration
        // returns true.
        for (EntityManager manager : managers) {
            assertFalse(manager.isOpen());
        }
    }
}
