/*
 * Wraps a database DomainStore so that, when an enabled cloud access service exists, domain writes
 * are mirrored to the cloud and undone if the other side fails. Reads, connect and disconnect go
 * only to the database. Create writes the row, then the cloud domain, then stores the cloud ID.
 * Update restores the prior row on cloud failure. Delete removes the cloud domain first and
 * re-creates it if the row delete fails.
 */
package com.ibm.cfs.persistence.jpa.combined.stores.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class TransactionBasedDomainManager implements DomainStore {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private final DomainStore domainStore;
    private final Cloud cloud;
    private final CloudAccessService cloudDomainStore;

    /**
     * The cloud may be null; cloudDomainStore is then null too, and every write falls through to
     * the database store.
     */
    public TransactionBasedDomainManager(DomainStore regularStore, Cloud cloud) {
        this.domainStore = regularStore;
        this.cloud = cloud;
        if (cloud != null) {
            this.cloudDomainStore = cloud.getAccessService();
        } else {
            this.cloudDomainStore = null;
        }
    }

    @Override
    public void connect() {
        this.domainStore.connect();
    }

    @Override
    public void disconnect() {
        this.domainStore.disconnect();
    }

    @Override
    public List<Domain> getDomains() {
        return this.domainStore.getDomains();
    }

    @Override
    public Domain getDomainByName(String name) {
        return this.domainStore.getDomainByName(name);
    }

    @Override
    public List<Domain> getDomainsByStatus(boolean status) {
        return this.domainStore.getDomainsByStatus(status);
    }

    @Override
    public Domain getDomain(String domainId) {
        return this.domainStore.getDomain(domainId);
    }

    @Override
    public boolean createDomain(Domain domain) {

        if (!isCloudStoreEnabled()) {
            return this.domainStore.createDomain(domain);
        }

        boolean status;
        String domainCloudId = null;

        // A false database create is returned at once, so nothing is sent to the cloud.
        status = this.domainStore.createDomain(domain);
        if (!status) {
            return status;
        }
        
        // On a CloudException, revertCreateDomain deletes the new row and throws, so the code
        // after this block runs only when the cloud domain exists.
        try {
            domainCloudId = cloudDomainStore.createDomain(domain);
        } catch (CloudException e) {
            // Try reverting the DB domain create 
            revertCreateDomain(domain, e);
        }
        
        // A second database write records the cloud ID; its result becomes the method's result.
        domain.setCloudID(domainCloudId);
        status = this.domainStore.updateDomain(domain);

        return status;

    }

    @Override
    public boolean updateDomain(Domain domain) {

        if (!isCloudStoreEnabled()) {
            return this.domainStore.updateDomain(domain);
        }

        // get local domain in case we need to revert if the cloud operation fails
        Domain localDomain = this.domainStore.getDomain(domain.getId());
        // The cloud update runs only after a successful database update; a CloudException restores
        // the row read above and ends in a thrown exception.
        boolean updateStatus = this.domainStore.updateDomain(domain);
        try {
            if (updateStatus) {
                cloudDomainStore.updateDomain(domain);
            }
        } catch (CloudException e) {
            updateStatus = false;
            // Try reverting the DB domain update 
            revertUpdateDomain(localDomain, e);
        }

        return updateStatus;
    }

    @Override
    public boolean deleteDomain(String domainId) {

        if (!isCloudStoreEnabled()) {
            return this.domainStore.deleteDomain(domainId);
        }

        // The cloud domain is deleted before the database row; if the row delete fails after a
        // cloud delete, revertDeleteDomain re-creates the cloud domain.
        Domain originalLocalDomain = this.domainStore.getDomain(domainId);
        // Decides later whether a database failure requires the cloud domain to be re-created.
        boolean cloudDeleted = false;

        // Only delete from the cloud if the domain has a cloud id
        if (originalLocalDomain.getCloudID() != null) {
            // Save original domain settings
            Domain originalCloudDomain = cloudDomainStore.getDomainByCloudId(originalLocalDomain.getCloudID());

            try {
                // If no cloud domain matches the stored cloud ID, only the row is deleted.
                if (originalCloudDomain != null) {
                    cloudDomainStore.deleteDomain(originalCloudDomain.getCloudID());
                    cloudDeleted = true;
                }
            } catch (CloudException e) {
                // A cloud failure stops the delete before the database is touched.
                throw new DomainStoreTransactionException(e, MESSAGES,
                        "error.completing.domain.delete.cloud.transaction", originalCloudDomain.getName());
            }
        }

        try {
            return this.domainStore.deleteDomain(domainId);
        } catch (DatabaseException e) {
            // With no cloud delete to undo, the database error is rethrown unchanged.
            if (!cloudDeleted) {
                throw e;
            }
            revertDeleteDomain(originalLocalDomain, e);
            return false;
        }
    }

    @Override
    public Domain getDefaultDomain() {
        return this.domainStore.getDefaultDomain();
    }

    /**
     * True only when a cloud exists, it supplied an access service, and that service reports
     * itself enabled.
     */
    private boolean isCloudStoreEnabled() {

        boolean cloudStore = false;
        if ((cloud != null) && (cloudDomainStore != null) && cloudDomainStore.isEnabled()) {
            cloudStore = true;
        }

        return cloudStore;
    }

    /**
     * Undoes a database create by deleting the row, then throws with the cloud exception as cause.
     */
    private void revertCreateDomain(Domain domainToRevert, Exception cause) {
        this.domainStore.deleteDomain(domainToRevert.getId());
        throw new DomainStoreTransactionException(cause, MESSAGES,
                "error.completing.domain.create.cloud.transaction", domainToRevert.getName());
    }

    private void revertUpdateDomain(Domain domainToRevert, Exception cause) {
        this.domainStore.updateDomain(domainToRevert);
        throw new DomainStoreTransactionException(cause, MESSAGES,
                "error.completing.domain.update.cloud.transaction", domainToRevert.getName());
    }

    private void revertDeleteDomain(Domain domainToRestore, Exception cause) {
        
        String revertedCloudId = null;
        
        // The cloud domain was deleted, re-create it from the existing database object
        try {
            revertedCloudId = cloudDomainStore.createDomain(domainToRestore);
        } catch (CloudException e) {
            // The thrown exception carries the original database failure as its cause, not the
            // cloud error.
            throw new DomainStoreTransactionException(cause, MESSAGES,
                    "error.completing.domain.delete.cloud.transaction", domainToRestore.getName());
        }
        
        /* Retrieve the database object.  Since the cloud domain was re-created,
         * its new cloud ID needs to be updated within the database object. 
         */
        Domain localDomain = this.domainStore.getDomain(domainToRestore.getId());
        
        // The re-created cloud domain has a new cloud ID, so the row must be updated to match it.
        localDomain.setCloudID(revertedCloudId);
        
        try {
            this.domainStore.updateDomain(localDomain);
        } catch (DatabaseException e) {
            throw new DomainStoreTransactionException(cause, MESSAGES,
                    "error.reverting.domain.delete.db.transaction", domainToRestore.getName());
        }
        
        // Even after a full restore, the delete is reported as failed because the row was not
        // removed.
        throw new DomainStoreTransactionException(cause, MESSAGES,
                    "error.completing.domain.delete.db.transaction", domainToRestore.getName());

    }

    @Override
    public Domain getDomainByCloudId(String cloudId) {
        return this.domainStore.getDomainByCloudId(cloudId);
    }
}
