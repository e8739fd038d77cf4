/*
 * Stores and retrieves accounts and bills in a database through JPA, taking an EntityManager from
 * acquire() and handing it back to release() in a finally block in every method that opens one.
 * Reads find or query entities, call their getters to load lazy attributes, then turn them into
 * core Account or Bill objects with the outbound converters. Writes check their input first,
 * convert the core object with an inbound converter, then persist or merge it in a transaction;
 * exceptions are logged and rethrown as the result of getException. Deleting an account first
 * detaches its users and deployments, all in the same transaction.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.AccountToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.BillToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToAccountConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToBillConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * An implementation of the <code>AccountStore</code> interface that is backed by the database.
 */
public class AccountStoreImpl extends AbstractStoreImpl implements AccountStore {

    /**
     * Shared localized message bundle, used for IllegalArgumentException texts and for toString.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Class Constructor.
     */
    public AccountStoreImpl() {}

    /**
     * Passes the database path on to AbstractStoreImpl; the no-argument constructor leaves the
     * choice to the superclass default.
     */
    public AccountStoreImpl(String databasePath) {
        super(databasePath);
    }

    /**
     * Calls each lazy getter while the caller still holds the connection, so the converter has the
     * data it needs; every caller releases the connection right after this returns.
     */
    private Account load(AccountEntity entity) {
        // Load all lazy-loaded attributes:
        entity.getDeployments();
        entity.getMembers();
        entity.getOwner();
        entity.getBills();
        entity.getCredits();

        return new EntityToAccountConverter().convert(entity);
    }

    /**
     * Reads only the owner and builds the converter with false, giving the lighter Account that
     * getSimpleAccounts returns.
     */
    private Account lightLoad(AccountEntity entity) {
        entity.getOwner();

        return new EntityToAccountConverter(false).convert(entity);
    }

    /**
     * Bill counterpart of load: reads charges and consumer before conversion, while the connection
     * is still held.
     */
    private Bill load(BillEntity entity) {
        // Load all lazy-loaded attributes:
        entity.getCharges();
        entity.getConsumer();

        return new EntityToBillConverter().convert(entity);
    }

    /**
     * @see com.ibm.cfs.persistence.stores.AccountStore#getAccounts()
     */
    @Override
    public List<Account> getAccounts() {
        log.finest("Retrieving all accounts...");
        // An empty table gives an empty list, never null.
        List<Account> accounts = new ArrayList<Account>();
        EntityManager connection = null;
        try {
            connection = acquire();
            Query query = connection.createQuery("SELECT p FROM AccountEntity p");
            List<?> results = query.getResultList();
            for (Object object : results) {
                accounts.add(load((AccountEntity) object));
            }
        } finally {
            release(connection);
        }
        // Picks the plural from the count: 1 gives "Found 1 known account." and 3 gives "Found 3
        // known accounts.".
        log.finest(new StringBuilder("Found ").append(accounts.size()).append(" known account").append(accounts.size() == 1 ? "." : "s.").toString());

        return accounts;
    }

    /**
     * @see com.ibm.cfs.persistence.stores.AccountStore#getSimpleAccounts()
     */
    @Override
    public List<Account> getSimpleAccounts() {
        // Runs the same query as getAccounts but converts each row with lightLoad instead of load.
        log.finest("Retrieving all accounts...");
        List<Account> accounts = new ArrayList<Account>();
        EntityManager connection = null;
        try {
            connection = acquire();
            Query query = connection.createQuery("SELECT p FROM AccountEntity p");
            List<?> results = query.getResultList();
            for (Object object : results) {
                accounts.add(lightLoad((AccountEntity) object));
            }
        } finally {
            release(connection);
        }
        log.finest(new StringBuilder("Found ").append(accounts.size()).append(" known account").append(accounts.size() == 1 ? "." : "s.").toString());

        return accounts;
    }

    /**
     * @see com.ibm.cfs.persistence.stores.AccountStore#getAccountByID(java.lang.String)
     */
    @Override
    public Account getAccountByID(String id) {
        log.finest(new StringBuilder("Retrieving account [").append(id).append("]...").toString());
        // A null id returns null before any connection is acquired.
        if (id == null) {
            log.finest(new StringBuilder("Account [").append(id).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();
            // Primary-key lookup; a null result is reported as null rather than an exception.
            AccountEntity entity = connection.find(AccountEntity.class, id);
            if (entity == null) {
                log.finest(new StringBuilder("Account [").append(id).append("] does not exist.").toString());
                return null;
            } else {
                log.finest(new StringBuilder("Found account [").append(id).append("]").toString());
                return load(entity);
            }
        } finally {
            release(connection);
        }
    }

    /**
     * Runs before every account write: a null account is rejected, then members, owner and
     * deployments are checked in that order, and the first group with a problem causes the throw.
     * Within a group all missing ids are gathered first, so members u1 and u2 with only u2 missing
     * give a DatabaseException that lists [u2]. The user and deployment stores are new instances
     * made with their no-argument constructors.
     */
    private void assertAccount(Account account) {
        if (account == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.account.null"));
        }
        // Check that all specified members exist:
        List<String> nonExisting = new ArrayList<String>();
        UserStore userStore = new UserStoreImpl();
        for (User user : account.getMembers()) {
            if (userStore.getUser(user.getId()) == null) {
                nonExisting.add(user.getId());
            }
        }
        if (!nonExisting.isEmpty()) {
            throw new DatabaseException(Messages.getInstance(), "exception.database.account.nonexisting.members", nonExisting);
        }

        // Check the owner exists.
        if ((account.getOwner() != null) && (userStore.getUser(account.getOwner().getUsername()) == null)) {
            throw new DatabaseException(Messages.getInstance(), "exception.database.account.nonexisting.owner", account.getOwner().getName());
        }

        // Check that all specified deployments exist:
        nonExisting = new ArrayList<String>();
        DeploymentStore deploymentStore = new DeploymentStoreImpl();
        for (Deployment deployment : account.getDeployments()) {
            if (deploymentStore.getDeploymentByID(deployment.getId()) == null) {
                nonExisting.add(deployment.getId());
            }
        }
        if (!nonExisting.isEmpty()) {
            throw new DatabaseException(Messages.getInstance(), "exception.database.account.nonexisting.deployments", nonExisting);
        }
    }

    @Override
    public void createAccount(Account account) {
        log.finest("Creating account...");
        // First ensure that the account is valid:
        assertAccount(account);

        EntityManager connection = null;
        try {
            connection = acquire();

            // Create the database representation of the account.
            connection.getTransaction().begin();
            // The entity is built inside the open transaction and is persisted and committed as
            // one unit.
            AccountEntity entity = new AccountToEntityConverter().convert(account);
            connection.persist(entity);
            connection.getTransaction().commit();

            // Transfer any data generated by the database back into the account.
            new EntityToAccountConverter().convert(entity, account);
        } catch (Exception e) {
            // Any failure inside the try, including the commit, is logged and then rethrown as
            // whatever getException returns for it.
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }
        log.finest(new StringBuilder("Created new account: ").append(account).toString());
    }

    @Override
    public boolean updateAccount(Account account) {
        // account.getId() is read here before assertAccount, so a null account raises a
        // NullPointerException on this line instead of the IllegalArgumentException.
        log.finest(new StringBuilder("Updating account [").append(account.getId()).append("]...").toString());
        // First ensure that the account is valid:
        assertAccount(account);

        // Check that the account exists:
        if (getAccountByID(account.getId()) == null) {
            log.finest(new StringBuilder("Account [").append(account.getId()).append("] does not exist.").toString());
            return false;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            // Create the database representation of the account.
            AccountEntity entity = new AccountToEntityConverter().convert(account);
            connection.getTransaction().begin();
            // merge returns the managed copy, so entity is reassigned to it before commit.
            entity = connection.merge(entity);
            connection.getTransaction().commit();

            Account myNewAccount = new Account();
            new EntityToAccountConverter().convert(entity, myNewAccount);
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }
        log.finest(new StringBuilder("Account[").append(account.getId()).append("] updated.").toString());
        return true;
    }

    @Override
    public void deleteAccount(String id) {
        log.finest(new StringBuilder("Deleting account [").append(id).append("]...").toString());
        EntityManager connection = null;
        try {
            connection = acquire();
            // An unknown id returns quietly; no transaction has been started, and finally still
            // releases the connection.
            AccountEntity accountEntity = connection.find(AccountEntity.class, id);
            if (accountEntity == null) {
                log.finest(new StringBuilder("Account[").append(id).append("] does not exist.").toString());
                return;
            }
            connection.getTransaction().begin();

            // Orphan all members.
            List<String> members = accountEntity.getMembers();
            for (String userId : members) {
                UserEntity userEntity = connection.find(UserEntity.class, userId);
                if (userEntity != null) {
                    userEntity.removeAccount(accountEntity);
                }
            }

            // Orphan all deployments.
            List<String> deployments = new ArrayList<String>(accountEntity.getDeployments());

            for (String deploymentId : deployments) {
                DeploymentEntity deploymentEntity = connection.find(DeploymentEntity.class, deploymentId);
                if (deploymentEntity != null) {
                    // Each deployment that still exists is unlinked from the account, so after
                    // removal none of them points at it.
                    deploymentEntity.setAccount(null);
                }

            }

            // Now delete the account.
            connection.remove(accountEntity);
            connection.getTransaction().commit();
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }
        log.finest(new StringBuilder("Deleted account [").append(id).append("]").toString());
    }

    @Override
    public String toString() {
        // Includes the database description in the localized text.
        return MESSAGES.getString("account.store.to.string", Database.getDescription());

    }

    @Override
    public Bill getBill(String billInvoiceId) {
        log.finest(new StringBuilder("Retrieving bill [").append(billInvoiceId).append("]...").toString());
        // A null invoice id returns null without opening a connection.
        if (billInvoiceId == null) {
            log.finest(new StringBuilder("Bill [").append(billInvoiceId).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();
            BillEntity entity = connection.find(BillEntity.class, billInvoiceId);
            if (entity == null) {
                log.finest(new StringBuilder("Bill [").append(billInvoiceId).append("] does not exist.").toString());
                return null;
            } else {
                log.finest(new StringBuilder("Found bill [").append(billInvoiceId).append("]").toString());
                return load(entity);
            }
        } finally {
            release(connection);
        }
    }

    /**
     * @see com.ibm.cfs.persistence.stores.AccountStore#getAllActiveBill()
     */
    @Override
    public List<Bill> getAllActiveBill() {
        log.finest("Retrieving all Active bill...");
        EntityManager connection = null;
        try {
            connection = acquire();
            // DISTINCT keeps each bill at most once even when several of its charges match. A bill
            // with charges ending [set, null] is returned once; a bill whose charges all have end
            // dates is excluded. Under outer-join rules a bill with no charges yields a row whose
            // joined values are null, so it also passes the IS NULL test.
            Query query = connection.createQuery("SELECT DISTINCT r FROM BillEntity r LEFT JOIN r.charges c WHERE c.endDate is NULL");
            List<Bill> bills = new ArrayList<Bill>();
            List<?> results = query.getResultList();
            for (Object object : results) {
                bills.add(load((BillEntity) object));
            }
            log.finest(new StringBuilder("Found ").append(bills.size()).append(" bills").toString());
            return bills;
        } finally {
            release(connection);
        }
    }

    @Override
    public Bill getBill(Billable billable) {
        // A null billable throws, but a billable with a null id returns null, so the two cases are
        // handled differently.
        if (billable == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.billable"));
        }
        log.finest(new StringBuilder("Retrieving bill for billable [").append(billable.getId()).append("]...").toString());
        if (billable.getId() == null) {
            log.finest(new StringBuilder("Bill for billable [").append(billable.getId()).append("] does not exist.").toString());
            return null;
        }
        EntityManager connection = null;
        try {
            connection = acquire();
            // A bill matches on both the resource id and the resource type, bound as positional
            // parameters 1 and 2.
            Query query = connection.createQuery("SELECT r FROM BillEntity r WHERE r.resource.id = ?1 AND r.resource.type = ?2");
            query.setParameter(1, billable.getId()).setParameter(2, billable.getType());
            List<Bill> bills = new ArrayList<Bill>();
            List<?> results = query.getResultList();
            for (Object object : results) {
                bills.add(load((BillEntity) object));
            }

            if (bills.isEmpty()) {
                log.finest(new StringBuilder("Bill for billable [").append(billable.getId()).append("] does not exist.").toString());
                return null;
            } else {
                log.finest(new StringBuilder("Found bill for billable [").append(billable.getId()).append("]").toString());
                // When several bills match, the first in result order is returned; the query has
                // no ORDER BY.
                return bills.get(0);
            }
        } finally {
            release(connection);
        }

    }

    @Override
    public boolean updateBill(Bill bill) {
        // A null bill throws here before any logging or lookup.
        if (bill == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.update.null.bill"));
        }
        log.finest(new StringBuilder("Updating bill [").append(bill.getId()).append("]...").toString());

        // Check that the bill exists:
        if (getBill(bill.getId()) == null) {
            log.finest(new StringBuilder("Bill [").append(bill.getId()).append("] does not exist.").toString());
            return false;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            // Create the database representation of the bill.
            BillEntity entity = new BillToEntityConverter().convert(bill);
            connection.getTransaction().begin();
            // The merged, managed entity replaces the detached one, so the copy back below reads
            // the saved state.
            entity = connection.merge(entity);
            connection.getTransaction().commit();

            // Transfer any data generated by the database back into the bill.
            new EntityToBillConverter().convert(entity, bill);
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }
        log.finest(new StringBuilder("Bill [").append(bill.getId()).append("] updated.").toString());
        return true;
    }

    @Override
    public Account getAccountByName(String accountName) {
        // A null name is rejected with an exception, unlike getAccountByID, which returns null for
        // a null id.
        if (accountName == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.retrieve.null.account.name"));
        }
        log.finest(new StringBuilder("Retrieving account with name [").append(accountName).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();

            // Matches on the entity's gname field; every match is fully loaded, but only the first
            // is returned.
            Query query = connection.createQuery("SELECT r FROM AccountEntity r WHERE r.gname = ?1");
            query.setParameter(1, accountName);
            List<Account> accounts = new ArrayList<Account>();
            List<?> results = query.getResultList();
            for (Object object : results) {
                accounts.add(load((AccountEntity) object));
            }

            if (accounts.isEmpty()) {
                log.finest(new StringBuilder("Account with name [").append(accountName).append("] does not exist.").toString());
                return null;
            } else {
                log.finest(new StringBuilder("Found account with name [").append(accountName).append("]").toString());
                return accounts.get(0);
            }
        } finally {
            release(connection);
        }
    }

    @Override
    public List<Account> getAccountListByOwnerID(String owerID) {

        // A null owner id is rejected with an exception.
        if (owerID == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.retrieve.null.ower.id"));
        }
        log.finest(new StringBuilder("Retrieving account with owner id [").append(owerID).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();

            // Compares the owner attribute directly with the given id string.
            Query query = connection.createQuery("SELECT r FROM AccountEntity r WHERE r.owner = ?1");
            query.setParameter(1, owerID);
            List<Account> accounts = new ArrayList<Account>();
            List<?> results = query.getResultList();
            for (Object object : results) {
                accounts.add(load((AccountEntity) object));
            }

            // Both branches return the same list, which is empty rather than null when nothing
            // matches; they differ only in what they log.
            if (accounts.isEmpty()) {
                log.finest(new StringBuilder("Account(s) owned by [").append(owerID).append("] are empty.").toString());
                return accounts;
            } else {
                log.finest(new StringBuilder("Found ").append(accounts.size()).append(" account(s) owned by ").append(owerID).append(".").toString());
                return accounts;
            }
        } finally {
            release(connection);
        }
    }

}
