/*
 * Checks that the stores for an earlier schema read a database kept in a caller-chosen folder. The
 * first test writes a password reset, a domain and a user through an entity manager opened on a
 * fresh temporary folder, closes it, and then reads the same rows back through stores that
 * StoresServiceImpl returns for that folder. The second test converts one request entity into the
 * same request twice and checks that its single comment is not added again. The database is shut
 * down once, after both tests.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.requests.internal.EntityToRequestConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.derby.DatabaseManager;
import com.ibm.cfs.migration.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.requests.DefaultRequestEntity;
import com.ibm.cfs.persistence.jpa.resources.PasswordResetEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CommentEntity;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.persistence.stores.UserStore;

import java.io.File;
import java.nio.file.Files;

import javax.persistence.EntityManager;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The earlier-schema stores read a database in a given folder, as the upgrade does (they are
 * read-only, so the rows are written through the entity manager).
 */
public class EarlierSchemaStoreTest {

    /**
     * Runs once after every test of the class, so the database opened in the first test stays
     * available until all tests have finished.
     */
    @AfterClass
    public static void tearDown() {
        Database.shutdown();
    }

    @Test
    public void storesReadBackWhatTheyWroteInTheGivenFolder() throws Exception {
        // The path ends in a separator and is used as a folder prefix; the same string goes to
        // getConnection and to getStore, so both sides point at one database.
        String dir = Files.createTempDirectory("skc-old").toFile().getAbsolutePath() + File.separator;
        // The stores are read-only, so rows are written directly through a connection on the same
        // folder.
        EntityManager em = new DatabaseManager().getConnection(dir);
        PasswordResetEntity entity = new PasswordResetEntity();
        entity.setPasswordresetkey("k");
        entity.setUsername("carol");
        em.getTransaction().begin();
        em.persist(entity);
        DomainEntity domain = new DomainEntity();
        domain.setName("first");
        em.persist(domain);
        // The user is tied to domain "first" before it is persisted; the domain-scoped lookups
        // below depend on this link.
        UserEntity user = new UserEntity("dave", "Dave");
        user.setDomain(domain);
        em.persist(user);
        // All three rows are committed in one transaction before any store reads the folder.
        em.getTransaction().commit();
        em.close();

        StoresService stores = new StoresServiceImpl();

        // getConnection created the database as a "Database" subfolder under the given folder.
        assertTrue(new File(dir, "Database").isDirectory());
        // Exactly one reset row was written, so get(0) must be the row for "carol".
        assertEquals("carol", ((PasswordResetStore) stores.getStore(PasswordResetStore.class, dir)).getPasswordResets().get(0).getUsername());
        UserStore users = (UserStore) stores.getStore(UserStore.class, dir);
        assertEquals("dave", users.getUser("first", "dave").getUsername());
        // The same user name under a domain that does not exist gives null, which shows the lookup
        // is scoped by domain name.
        assertNull(users.getUser("second", "dave"));
    }

    @Test
    public void aRequestConvertedAgainHoldsEachCommentOnce() {
        DefaultRequestEntity entity = new DefaultRequestEntity();
        entity.setId(1);
        entity.setState("PENDING");
        entity.setRequestedActionId("DEPLOYMENT_EXECUTION");
        // The entity holds exactly one comment.
        entity.getComments().add(new CommentEntity());
        DefaultRequest request = new DefaultRequest(new CFSContext(), DeploymentEvent.Action.DEPLOYMENT_EXECUTION);
        new EntityToRequestConverter().convert(entity, request);
        // A second conversion into the same request must not append another copy of the comment,
        // so the count stays at 1.
        new EntityToRequestConverter().convert(entity, request);
        assertEquals(1, request.getComments().size());
    }
}
