package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToAccountConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToBillConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * JPA-based implementation of the account store.
 */
public class AccountStoreImpl extends AbstractStoreImpl implements AccountStore {

    /*
     * Localized messages.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    /**
     * Parameterless public constructor.
     */
    public AccountStoreImpl() {
        super();
    }
    
    /**
     * Database-path-based public constructor.
     * 
     * @param databasePath database path.
     */
    public AccountStoreImpl(String databasePath) {
        super(databasePath);
    }
    
    /**
     * Loads lazily initialized data contained by the specified {@link AccountEntity}.
     * 
     * @param accountEntity {@link AccountEntity}.
     * 
     * @return Loaded {@link Account} instance.
     */
    private Account load(AccountEntity accountEntity){
        // load all lazily initialized data structures.
        accountEntity.getDeployments();
        accountEntity.getMembers();
        accountEntity.getOwner();
        accountEntity.getBills();
        accountEntity.getCredits();
       
        return (new EntityToAccountConverter()).convert(accountEntity);
    }

    /**
     * Loads lazily initialized data contained by the specified {@link BillEntity}.
     * 
     * @param billEntity {@link BillEntity}.
     * 
     * @return Loaded {@link Bill} instance.
     */
    private Bill load(BillEntity billEntity){
        // load all lazily initialized data structures.
        billEntity.getCharges();
        billEntity.getConsumer();
       
        return (new EntityToBillConverter()).convert(billEntity);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<Account> getAccounts() {
	// Log retrieval...
	log.finest("Retrieving all accounts...");
	
	// Create the list of accounts...
	List<Account> accounts = new ArrayList<Account>();
	
	// Ensure that at all times...
	EntityManager em = null;
	try {
	    // Get around the barrel and begin.
	    em = acquire();

	    // Create the query...
	    Query query = em.createQuery("SELECT p FROM AccountEntity p");
	    
	    // Execute the query...
	    // - and get the result as list
	    List<AccountEntity> rows = query.getResultList();
	    
	    // Check and load lazily initialized data...
	    for(Object row : rows)
		accounts.add(load((AccountEntity) row));
	} finally {
	    // Close the connection.
	    release(em);
	}
	
	// Log retrieval...
	log.finest("Found " + accounts.size() + " known account" + (accounts.size() == 1 ? "." : "s."));
	
	return accounts;
    }

    /**
     * {@inheritDoc}
     */
    public Account getAccountByID(String id) {
        // Log retrieval...
        log.finest("Retrieving account [" + id + "]...");
    
        // Log and return null if id is null.
        if (null == id){
            log.finest("Account [" + id + "] does not exist.");
            return null;
        }
    
        // For retrieval (by id) and set result...
        Account result = null;
    
        // Begin retrieval...
        EntityManager em = null;
        try {
            // Connect.
            em = acquire();
        
            // Retrieve...
            AccountEntity accountEntity = em.find(AccountEntity .class, id);
        
            // Log an return null, if not found.
            if (null == accountEntity){
                log.finest("Account [" + id + "] does not exist.");
                return null;
            }
        
            // Log progress...
            log.finest("Found account [" + id + "]");
        
            // Otherwise, return the found account.
            result = load(accountEntity);
        } finally {
            release(em);
        }
    
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public void createAccount(Account account){
    }

    /**
     * {@inheritDoc}
     */
    public boolean updateAccount(Account account){
	return true;
    }

    /**
     * {@inheritDoc}
     */
    public void deleteAccount(String id){
	// Log progress...
	log.finest("Deleting account [" + id + "]...");
	
	EntityManager em = null;
	try {
	    em = acquire();
	    // Locate and return, if account does not exist.
	    AccountEntity accountEntity = em.find(AccountEntity.class, id);
	    if (null == accountEntity){
		log.finest("Account[" + id + "] does not exist.");
		return;
	    }
	    em.getTransaction().begin();
	    // Fx. de-normalized collection of Members.
	    List<String> members = new ArrayList<String>(accountEntity.getMembers());
	    for (String member : members){
		UserEntity userEntity = em.find(UserEntity.class, member);
		if (null != userEntity){
		    userEntity.removeAccount(accountEntity);
		}
	    }	
	    // Fx. de-normalized collection of Deployments.
	    List<String> deployments = new ArrayList<String>(accountEntity.getDeployments());
	    for (String deploymentId : deployments){
		DeploymentEntity deploymentEntity = em.find(DeploymentEntity.class, deploymentId);
		if (null != deploymentEntity){
		    deploymentEntity.setAccount(null);
		}
	    }
	    em.remove(accountEntity);
	    em.getTransaction().commit();
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    release(em);
	}

	// Log progress...
	log.finest("Deleted account [" + id + "]");
    }
    
    /**
     * {@inheritDoc}
     */
    public Account getAccountByName(String name){
	if (null == name)
	    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.retrieve.null.account.name"));
	
	    log.finest("Retrieving account with name [" + name + "]...");
		
        EntityManager em = null;
        try {
            em = acquire();
            
            // - construct query
            Query query = em.createQuery("SELECT r FROM AccountEntity r WHERE r.gname = ?1");
            query.setParameter(1, name);
            
            // - collect results
            List<Account> accounts = new ArrayList<Account>();
		    for (Object row : query.getResultList()){
		        accounts.add(load((AccountEntity ) row));
		    }
		    
		    if (accounts.isEmpty()){
		        log.finest("Account with name [" + name + "] does not exist.");
		        return null;
		    }
		    
		    // Otherwise, return the found account instance.
            log.finest("Found account with name [" + name + "]");
		    return accounts.get(0);
			
		} finally {
		    release(em);
		}
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString(){
    	return MESSAGES.getString("account.store.to.string", new Object[]{Database.getDescription()});
    }

    /**
     * {@inheritDoc}
     */
    public Bill getBill(String billInvoiceId){
	// Log retrieval...
	log.finest("Retrieving bill [" + billInvoiceId + "]...");
	
	// Log and return null if id is null.
	if (null == billInvoiceId){
	    log.finest("Bill [" + billInvoiceId + "] does not exist.");
	    return null;
	}
	
	EntityManager em = null;
	try {
	    em = acquire();
	    // Retrieve and log progress...
	    BillEntity billEntity = em.find(BillEntity.class, billInvoiceId);
	    if (null == billEntity){
		log.finest("Bill [" + billInvoiceId + "] does not exist.");
		return null;
	    }
	    // Otherwise, log progress and return.
	    log.finest("Found bill [" + billInvoiceId + "]");
	    // Enrich: load all lazily initialized data structures.
	    return load(billEntity);
	} finally {
	    release(em);
	}
    }

    /**
     * {@inheritDoc}
     */
    public Bill getBill(Billable billable){
	if (null == billable)
	    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.billable"));
	
	// Log retrieval...
	log.finest("Retrieving bill for billable [" + billable.getId() + "]...");
	
	// Log and return null if id is null.
	if (null == billable.getId()){
	    log.finest("Bill for billable [" + billable.getId() + "] does not exist.");
	    return null;
	}
	
	EntityManager em = null;
	try {
	    em = acquire();
	    
            // - construct query
            Query query = em.createQuery("SELECT r FROM BillEntity r WHERE r.resource.id = ?1 AND r.resource.type = ?2");
            query.setParameter(1, billable.getId()).setParameter(2, billable.getType());
		    
            // - collect results
		    List<Bill> bills = new ArrayList<Bill>();
		    for (Object row : query.getResultList()){
		        bills.add(load((BillEntity ) row));
		    }
		    
		    // Enrich...
		    if (bills.isEmpty()){
		        log.finest("Bill for billable [" + billable.getId() + "] does not exist.");
		        return null;
		    }
		    // Otherwise, log progress and return first matching entry.
		    log.finest("Found bill for billable [" + billable.getId() + "]");
		    return bills.get(0);
	} finally {
	    release(em);
	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean updateBill(Bill bill){
	return true;
    }

    /**** PROJECTION ****/
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<Account> getSimpleAccounts(){
	return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<Bill> getAllActiveBill() {
	return null;
    }
    
    /**
     * Returns account(s) by owner id.
     * 
     * @param owerID owner ID.
     * @return account(s).
     */
    @Override
    public List<Account> getAccountListByOwnerID(String owerID) {
    
	if (null == owerID)
	    throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.retrieve.null.ower.id"));
	
	log.finest("Retrieving account with owner id [" + owerID + "]...");
		
        EntityManager em = null;
        try {
            em = acquire();
            
            // - construct query
            Query query = em.createQuery("SELECT r FROM AccountEntity r WHERE r.owner = ?1");
            query.setParameter(1, owerID);
            
            // - collect results
            List<Account> accounts = new ArrayList<Account>();
		    for (Object row : query.getResultList()){
		        accounts.add(load((AccountEntity ) row));
		    }
		    
		    if (accounts.isEmpty()){
		        log.finest("Account(s) owned by [" + owerID + "] are empty.");
		        return accounts;
		    }
		    
		    // Otherwise, return the found account(s) instance.
            log.finest("Found " + accounts.size() + " account(s) owned by " + owerID + ".");
		    return accounts;
			
		} finally {
		    release(em);
		}
    }
}
