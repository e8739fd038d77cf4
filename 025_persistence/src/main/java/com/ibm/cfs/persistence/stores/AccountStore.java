package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;

import java.util.List;

/**
 * Store for billing accounts and their bills. getBill is overloaded: one form finds the bill that
 * holds a given billable, and the other looks a bill up by its id. updateBill does not derive the
 * bill status itself. The caller must set it to match the billable's state, as described on that
 * method, before saving.
 */
public interface AccountStore extends Store {
	/**
	 * Gets all accounts.
	 * 
	 * @return list of the accounts
	 */
	public List<Account> getAccounts();
	
	/**
	 * Gets Account by the id.
	 *
	 * @param accountId
	 * @return
	 */
	public Account getAccountByID(String accountId);
	
	/**
	 * Gets Account by the name.
	 *
	 * @param accountName
	 * @return
	 */
	public Account getAccountByName(String accountName);
	/**
	 * Create an account.
	 * 
	 * @param account
	 */
	public void createAccount(Account account);
	
	/**
	 * Update an account
	 * 
	 * @param account
	 */
	public boolean updateAccount(Account account);
	
	/**
	 * Delete an account by the given id.
	 * 
	 * @param id the account id
	 */
	public void deleteAccount(String id);
	/**
	 * search in db bills collection for one billable with the given type and ref id.
	 * @param billable
	 * @return the Bill has the given billable, return null if could not find one.
	 */
	public Bill getBill(Billable billable);
	
	/**
	 * Update or insert new Bill based on the status of the billable defined in the given Bill object.
	 * The caller code is responsible for setting the correct status to the given Bill object. 
	 * <ul>
	 * <li>If billable's status is active, Bill status must be <code>active</code>.</li>
	 * <li>If billable's status is deleted or deleting. Bill status must be <code>fullbilling</code></li>
	 * </ul>
	 * 
	 * @param bill
	 * @return true if the bill updated or inserted, false otherwise. 
	 */
	public boolean updateBill(Bill bill);
	

	/**
	 * get a list of account owned by the given user ID
	 * @param ownerID user id
	 */
	public List<Account> getAccountListByOwnerID(String ownerID);
	
	/**
	 * Gets all accounts as a list.
	 * 
	 * @return a list of accounts
	 */
	public List<Account> getSimpleAccounts();
	
	/**
	 * Gets all Bills with status equal to active
	 * @return
	 */
	public List<Bill> getAllActiveBill();	

	/**
	 * Get Bill by the id.
	 *
	 * @param billID
	 * @return
	 */
	public Bill getBill(String billID);


}
