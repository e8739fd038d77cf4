/*
 * Manages billing accounts, their members and owners, the bills opened for billable resources, the
 * charges on those bills, credits and payments, and delinquency policies. Account reads go through
 * getAccountByID, which replaces stored members and the owner with users freshly fetched from
 * UserServices and then applies the role checker's browse rule, so most other methods inherit that
 * permission check. Writes take the class-wide writeLock, change the account or bill, and persist
 * it through AccountStore. After an account is created, deleted, credited or paid, or a bill is
 * created, listeners receive a BillingEvent built from a freshly read account. setUserServices
 * must be called before any method that resolves users.
 */
package com.ibm.cfs.services.billing;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.BillingException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizationException;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;
import com.ibm.cfs.core.resources.billing.ProductCatalog;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.services.billing.extensions.EPCloudProductFinder;
import com.ibm.cfs.services.billing.extensions.EPDelinquencyPolicyFinder;
import com.ibm.cfs.services.billing.extensions.EPPaymentAuthorizerFinder;
import com.ibm.cfs.services.billing.policies.ShutdownDeploymentsPolicy;
import com.ibm.cfs.services.billing.products.FileSystemCloudProductFinder;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.ShutDownTimeUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Acts both as the billing service and as the source of BillingEvent notifications that listeners
 * register for through addEventListener.
 */
class BillingServicesImpl implements BillingServices,
		EventSource<BillingEvent> {

	private static final LocalizedMessages MESSAGES

	= Messages.getInstance();

	/**
	 * Loaded once when the class initialises; only getDefaultDelinquencyPolicy reads it.
	 */
	private static final Properties BILLING_PROPERTIES

	= ConfigFileManager.getInstance().billingConfig();



	/**
	 * Key under which the billing configuration names the default delinquency policy id.
	 */
	private static final String DELINQUENCY_POLICY_PROPERTY

	= "com.ibm.cfs.billing.delinquency.policy";

	/**
	 * Static, so one lock orders writes across every instance of this class; each method that
	 * takes it releases it in a finally block, so an exception still lets it go.
	 */
	private static final LockableSemaphore writeLock

	= new LockableSemaphore();

	/**
	 * Static cache that getProductCatalog fills on its first call; later calls from any instance
	 * return it unchanged, and nothing in this class clears it.
	 */
	private static ProductCatalog productCatalog;

	private CFSContext context;

	/**
	 * Captured once in the constructor and used to localise argument-error messages.
	 */
	private Locale locale;

	/**
	 * Notified in registration order; a listener added twice is notified twice, and
	 * removeEventListener removes one occurrence per call.
	 */
	private List<EventListener<BillingEvent>> listeners;

	/**
	 * Not set by the constructor; it stays null until setUserServices runs, and nearly every
	 * method dereferences it.
	 */
	private UserServices users;

	private AccountStore accountStore;
	private DeploymentStore deploymentStore;

	/**
	 * Decides whether the current user may browse an account, and supplies the list of allowed
	 * roles used in the refusal message.
	 */
	private RoleChecker<Account> roleChecker;

	/**
	 * Reads the locale from context immediately, so context must not be null.
	 */
	public BillingServicesImpl(AccountStore store, DeploymentStore deploymentStore, CFSContext context, 
			RoleChecker<Account> roleChecker) {
		this.context = context;
		this.locale = context.getLocale();
		this.accountStore = store;
		this.deploymentStore = deploymentStore;
		this.roleChecker = roleChecker;
		this.listeners = new ArrayList<EventListener<BillingEvent>>();

	}

	/**
	 * Creates an account and returns the number it has after being stored. The admin check comes
	 * first, so a non-admin is refused even when the argument is null. The caller must leave the
	 * account number empty and must name an owner; the account name must not already be in use.
	 */
	public String createAccount(Account account) throws BillingException {


		if(!this.context.getUser().isAdmin()) {
			throw new BillingException(MESSAGES,
					"billing.exception.admin.required.to.create.account");
		}

		if (account == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.null"));

		String accountName = account.getName();
		if (accountName == null || accountName.equals(""))
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.missing.name"));

		User owner = account.getOwner();
		if (owner == null || owner.getUsername() == null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.account.missing.owner"));

		if (account.getAccountNumber() != null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.create.account.id.not.null"));

		// The name must be unique: any account the store finds under the same name stops creation
		// before anything is written.
		if (this.accountStore.getAccountByName(account.getName()) != null) {
			throw new BillingException(MESSAGES, "exception.account.exists.by.name",
					new Object[] { account.getName() });
		}

		Log.getInstance().finer("Creating account " + account.getName() + "...");

		// Replaces the owner stub sent by the caller with the persisted user, so only the username
		// from the input is relied on.
		owner = account.getOwner();
		String username = owner.getUsername();
		owner = this.users.getUser(username);
		if (owner == null) {
			throw new BillingException(MESSAGES, "exception.account.owner.not.exist", new Object[] { username });
		}
		account.setOwner(owner);

		// A default authorizer is assigned only when exactly one is registered; with zero or
		// several, the value already set on the account is kept.
		List<PaymentAuthorizer> paymentSystems = getPaymentAuthorizers();
		if (paymentSystems.size() == 1) {
			PaymentAuthorizer defaultPaymentSystem = paymentSystems.get(0);
			account.setDefaultPaymentAuthorizer(defaultPaymentSystem.getId());
		}
		try {
			// Every starting credit gets the same localised description, and any description the
			// caller set is overwritten.
			for (Credit startingCredit : account.getCredits())
				startingCredit.setDescription(MESSAGES.getString(this.locale, "initial.account.credit.reason"));

			// Falls back to the currency of the JVM default locale; Currency.getInstance throws
			// IllegalArgumentException when that locale has no supported country.
			if (account.getCurrency() == null)
				account.setCurrency(Currency.getInstance(Locale.getDefault()));

			if (account.getLowFundsThreshold() == null)
				account.setLowFundsThreshold(BigDecimal.ZERO);
			// The number read back from the account after this call is both the value returned and
			// the key used to re-read the account below.
			this.accountStore.createAccount(account);
		} catch (DatabaseException e) {
			throw new BillingException(e, MESSAGES, "exception.billing.account.creation.failed");
		}



		// The event carries the account as re-read through getAccountByID, with members and owner
		// refreshed, not the object passed in.
		BillingEvent e = new BillingEvent(getAccountByID(account.getAccountNumber()),
				BillingEvent.Action.ACCOUNT_CREATION, this.context);
		notifyListeners(e);

		// The delinquency check runs after listeners have already seen the creation event.
		CollectionAgency.checkDelinquentAccount(this, account);

		Log.getInstance().finer("Created account " + account.getName());

		return account.getAccountNumber();
	}

	/**
	 * Deletion is refused while the account has any active bill; the error names the buyers of
	 * those bills.
	 */
	public void deleteAccount(String accountNumber) throws BillingException {
		//Step 1: check if it can be deleted.
		Account accountToDelete = assertValidAccount(accountNumber);
		if(!accountToDelete.getActiveBills().isEmpty()) {
			// Buyer names are joined with a trailing comma, so bills bought by u1 and u2 produce
			// "u1,u2,".
			StringBuffer userList = new StringBuffer();
			for(Bill oneBill : accountToDelete.getActiveBills()) {
				userList.append(oneBill.getConsumer().getBuyer().getUsername());
				userList.append(",");
			}
			//some bill still exist on this account.
			throw new BillingException(MESSAGES,
					"billing.exception.error.deleting.account.active.billing.exsiting",
					new Object[] {accountToDelete.getDisplayName(), userList.toString()});
		}

		//Step 2: delete the account from the store.
		try {
			// Only the store deletion is done under the lock; the earlier active-bill check and
			// the notification below run without it.
			this.writeLock.acquireExclusive();
			this.accountStore.deleteAccount(accountNumber);

		} catch (DatabaseException de) {
			throw new BillingException(de, MESSAGES,
					"billing.exception.error.deleting.account");

		} finally {
			this.writeLock.releaseExclusive();
		}

		// The event carries the account object that was read before deletion, because it can no
		// longer be fetched from the store.
		BillingEvent e = new BillingEvent(accountToDelete, BillingEvent.Action.ACCOUNT_DELETION, this.context);
		notifyListeners(e);

	}

	/**
	 * Returns null without any permission check when no account has this number. Otherwise it
	 * refreshes members and owner from UserServices, saves the account if members were dropped,
	 * and then throws unless the current user may browse it.
	 */
	@Override
	public Account getAccountByID(String accountNumber)

	throws BillingException

	{
		if (accountNumber == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.number.null"));
		Account account = this.accountStore.getAccountByID(accountNumber);

		if(account != null){
			// Iterates over a copy because members are removed and re-added inside the loop;
			// iterating the live collection while changing it would break iteration.
			List<User> members = new ArrayList<User>(account.getMembers());
			for (User member : members) {
				// Members are looked up by id, whereas the owner below is looked up by username.
				User persistedUser = this.users.getUser(member.getId());
				account.removeMember(member);
				if (persistedUser == null) {
					//user has been deleted technically so we remove them without adding them back
				} else 
					account.addMember(persistedUser);
			}

			// With 3 stored members of whom 1 is no longer known, 2 remain and the pruned account
			// is saved; when every member resolves, the sizes match and nothing is written.
			if (account.getMembers().size() != members.size()) {
				this.accountStore.updateAccount(account);
			}

			if(account.getOwner() != null){
				// If the owner's user no longer exists, the owner becomes whatever getUser returns
				// for the missing name.
				account.setOwner(this.users.getUser(account.getOwner().getUsername()));
			}

			//check authority
			if(!checkCurrentUserAuthority(BillingEvent.Action.ACCOUNT_BROWSE, account)) {
				throw new BillingException(MESSAGES, 
						"exception.account.cannot.browse",
						new Object[] {this.context.getUser().getUsername(), 
						this.roleChecker.whoCan(BillingEvent.Action.ACCOUNT_BROWSE)});
			}
		}
		return account;
	}

	/**
	 * RETURN all accounts(with members)
	 */
	@Override
	public List<Account> getAccounts() {
		// Each store entry is re-read through getAccountByID, so members are refreshed and
		// accounts the current user may not browse are left out, logged at finest level only.
		List<Account> populatedAccounts = new ArrayList<Account>();
		for (Account account : this.accountStore.getAccounts())
			// replace non-populated accounts with populated versions
			try {
				populatedAccounts.add(getAccountByID(account.getAccountNumber()));
			} catch (BillingException e) {
				//exception is thrown when user is not permitted to view the account
				Log.getInstance().finest("Current user is not authorized to the account, the account will not add to the aacounts list");
			}
		return populatedAccounts;
	}

	/**
	 * Return all accounts without members.
	 */
	public List<Account> getSimpleAccounts() {
		// Although the source list comes from getSimpleAccounts, each entry is replaced by what
		// getAccountByID returns for its number.
		List<Account> populatedAccounts = new ArrayList<Account>();
		for (Account account : this.accountStore.getSimpleAccounts())
			// replace non-populated accounts with populated versions
			try {
				populatedAccounts.add(getAccountByID(account.getAccountNumber()));
			} catch (BillingException e) {
				//exception is thrown when user is not permitted to view the account
				Log.getInstance().finest("current user is not authorized to the account, the account will not add to the aacounts list");
			}
		return populatedAccounts;
	}

	/**
	 * Return the populated Account of the member by username.
	 */
	public Account getAccountForUser(String username) {
		// Throws ResourceDoesNotExistException for an unknown username. It then scans only the
		// accounts the current user may browse, so it returns null both when the user belongs to
		// no account and when that account is hidden from the caller.
		User user = this.users.getUser(username);
		if (user == null)
			throw new ResourceDoesNotExistException(username, this.locale);

		// Membership is tested with a User built from the username alone, so the result depends on
		// how User.equals compares users.
		for (Account account : getAccounts())
			if (account.getMembers().contains(new User(username)))
				return account;
		return null;
	}

	@Override
	public void updateAccount(Account account) throws BillingException {
		if (account == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.null"));
		try {
			this.writeLock.acquireExclusive();

			// Loading through assertValidAccount applies the browse check, and a missing account
			// raises ResourceDoesNotExistException.
			Account existingAccount = assertValidAccount(account.getAccountNumber());

			String name = account.getName();
			if (name != null)
				existingAccount.setName(name);

			String description = account.getDescription();
			if (description != null)
				existingAccount.setDescription(description);

			String delinquencyPolicy = account.getDelinquencyPolicy();
			if (delinquencyPolicy != null) {
				existingAccount.setDelinquencyPolicy(delinquencyPolicy);
			}

			String paymentSystem = account.getDefaultPaymentAuthorizer();
			if (paymentSystem != null)
				existingAccount.setDefaultPaymentAuthorizer(paymentSystem);

			BigDecimal threshold = account.getLowFundsThreshold();
			if (threshold != null)
				existingAccount.setLowFundsThreshold(threshold);

			// The flag has no "unset" value, so a partial update object overwrites the stored flag
			// with its own.
			existingAccount.setIsDelinquent(account.isDelinquent());

			//update currency can mess up bill, be cautious of the operation.
			Currency currency = account.getCurrency();
			// With a stored currency of USD, an incoming EUR is refused if any bill or credit
			// exists and accepted otherwise; an incoming USD is ignored as no change.
			if ((currency != null)
					&& (!currency.equals(existingAccount.getCurrency()))) {
				if (!existingAccount.getBills().isEmpty() || 
						!existingAccount.getCredits().isEmpty()) {
					throw new BillingException(MESSAGES, "billing.exception.cannot.update.currency",
							new Object[] { account.getId(), account.getCurrency() });
				}
				existingAccount.setCurrency(currency);
			}

			//the owner is optional and only replaced when one is given
			User owner = account.getOwner();
			// An owner given by username must exist in UserServices, or the whole update fails
			// before anything is written.
			if(owner != null) {
				owner = this.users.getUser(owner.getUsername());
				if(owner == null) {
					throw new BillingException(MESSAGES, "exception.billing.owner.does.not.exist",
							new Object[] {account.getOwner().getUsername()});
				}
				existingAccount.setOwner(owner);
			}
			try {
				this.accountStore.updateAccount(existingAccount);
			} catch (DatabaseException de) {
				throw new BillingException(de, MESSAGES, "exception.billing.account.update.failed",
						new Object[] { existingAccount.getName() });
			}
		} finally {
			this.writeLock.releaseExclusive();
		}
	}

	/**
	 * Both arguments are required and the user must exist; these checks run before the lock is
	 * taken.
	 */
	public void removeAccountMember(String accountNumber, String username)
			throws BillingException {
		if (accountNumber == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.number.null"));
		if (username == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.username.null"));
		User userToRemove = this.users.getUser(username);
		if (userToRemove == null) {
			throw new BillingException(MESSAGES,
					"exception.billing.member.does.not.exist", new Object[] { username });
		}
		try {
			writeLock.acquireExclusive();
			Account account =  assertValidAccount(accountNumber);
			//only admins may remove a member whose deployments are still being deployed
			if(!this.context.getUser().isAdmin()) {
				// The deployment check is made for the user alone, without reference to this
				// account.
				if(this.deploymentStore.hasDeployingDeployments(userToRemove)) {
					throw new BillingException(MESSAGES,
							"billing.exception.error.remove.account.member",
							new Object[] {account.getName(), username});
				}
			}

			//if he has deployed any deployments, fail it
			if(!account.getActiveBills().isEmpty()) {
				// Whoever the caller is, a user who is the buyer of any active bill on this
				// account cannot be removed.
				for(Bill bill : account.getActiveBills()) {
					String billOwner = bill.getConsumer().getBuyer().getUsername();
					if(username.equals(billOwner)) {
						//this user deploys a deployment, cannot be removed.
						throw new BillingException(MESSAGES,
								"billing.exception.error.remove.account.member",
								new Object[] {account.getName(), username});
					}
				}
			}


			// removeMember returning false means the user was not a member; in that case nothing
			// is saved.
			if (!account.removeMember(userToRemove))
				throw new BillingException(MESSAGES,
						"exception.billing.member.does.not.belong.to.account",
						new Object[] {username, account.getName()});

			try {
				this.accountStore.updateAccount(account);
			} catch (DatabaseException e) {
				throw new BillingException(e,
						MESSAGES,
						"exception.billing.account.update.failed",
						new Object[]{account.getName()});

			}	
		} finally {
			writeLock.releaseExclusive();
		}
	}

	/**
	 * Adds an existing user to an account, enforcing that a user belongs to at most one account as
	 * seen through getAccountForUser; that lookup runs before the lock is taken.
	 */
	public void addAccountMember(String accountNumber, String username) 
			throws BillingException {
		if (accountNumber == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.number.null"));	
		if (username == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.username.null"));
		User userToAdd = this.users.getUser(username);
		if (userToAdd == null) 
			throw new BillingException(MESSAGES,
					"exception.billing.member.does.not.exist",
					new Object[]{username});

		Account existingAccount = getAccountForUser(username);
		if (existingAccount != null)
			throw new BillingException(MESSAGES,
					"billing.exception.user.already.has.account",
					new Object[]{username, existingAccount.getAccountNumber()});	

		try {
			this.writeLock.acquireExclusive();
			Account account =  assertValidAccount(accountNumber);
			// The result of addMember is not checked before saving.
			account.addMember(userToAdd);

			try {
				this.accountStore.updateAccount(account);
			} catch (DatabaseException e) {
				throw new BillingException(e,
						MESSAGES,
						"exception.billing.account.update.failed",
						new Object[]{account.getName()});
			}

		} finally {
			this.writeLock.releaseExclusive();
		}		
	}

	/**
	 * Converts the null that getAccountByID returns for an unknown number into
	 * ResourceDoesNotExistException, and inherits its browse check.
	 */
	private Account assertValidAccount(String accountNumber)
			throws BillingException {
		if (accountNumber == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.account.number.null"));
		Account account = getAccountByID(accountNumber);
		if (account == null)
			throw new ResourceDoesNotExistException(accountNumber, this.locale);
		return account;
	}

	/**
	 * Builds the catalog on the first call. Every extension-point product is taken as is;
	 * file-system products with a null or empty id are skipped with a warning, and those without a
	 * collector are kept but logged.
	 */
	@Override
	public ProductCatalog getProductCatalog() {
		if (productCatalog != null) {
			return productCatalog;
		}

		ProductCatalog extensionPointsCatalog = EPCloudProductFinder.getInstance()
				.getProductCatalog();
		ProductCatalog fileSystemCatalog = FileSystemCloudProductFinder.getInstance()
				.getProductCatalog();

		SimpleProductCatalog allProductsCatalog = new SimpleProductCatalog();
		allProductsCatalog.addAllProducts(extensionPointsCatalog);

		for (CloudProduct product : fileSystemCatalog.list()) {
			if ((product.getId() == null)
					|| (product.getId().isEmpty())) {
				Log.getInstance().warning(
						MESSAGES.getDetailedMessage("warning.no.product.id"));
				continue;
			}
			if (product.getCollector() == null) {
				Log.getInstance().info(
						MESSAGES.getDetailedMessage(
								"log.info.no.collector.on.filesystem.product",
								new Object[]{product.getName()}));
			}
			allProductsCatalog.addProduct(product);
		}

		productCatalog = allProductsCatalog;
		// The catalog that is cached and returned is a read-only wrapper around
		// allProductsCatalog.
		productCatalog = new UnmodifiableProductCatalog(allProductsCatalog);

		return productCatalog;
	}

	/**
	 * Opens a bill for the resource on its buyer's account, in that account's currency, and
	 * returns the invoice number. The delinquency policy is not consulted here; checkAccount does
	 * that separately.
	 */
	@Override
	public String newBill(Billable billableResource)
			throws BillingException {
		if (billableResource == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.billable.resouce.null"));
		if (billableResource.getBuyer() == null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.billable.resouce.buyer.null"));
		if (billableResource.getBuyer().getUsername() == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale,
							"illegal.argument.billable.resouce.buyername.null"));
		try {
			writeLock.acquireExclusive();
			User buyer = billableResource.getBuyer();
			String username = buyer.getUsername();
			User user = this.users.getUser(username);
			if (user == null) {
				throw new BillingException(MESSAGES,
						"exception.billing.username.not.exist", new Object[] { username });
			}
			// The account is found through getAccountForUser, so a buyer whose account the current
			// user cannot browse fails as "not belonging".
			Account account = getAccountForUser(username);
			if (account == null) {
				throw new BillingException(MESSAGES,
						"exception.billing.username.not.belong", new Object[] { username });
			}

			Bill bill = new Bill();
			bill.setResource(billableResource);
			bill.setCurrency(account.getCurrency());
			account.addBill(bill);
			try {
				this.accountStore.updateAccount(account);
			} catch (DatabaseException de) {
				throw new BillingException(de, 
						MESSAGES, "billing.exception.failed.to.create.bill",
						new Object[]{billableResource.getName()});
			}
			// The bill is read back from the store by its resource, and the invoice number of that
			// copy is logged and returned.
			bill = this.accountStore.getBill(billableResource);
			Log.getInstance().fine(
					String.format("Bill %s was added to user's \"%s\" billable account %s.%n",
							bill.getInvoiceNumber(), username, account.getAccountNumber()));

			// Unlike createAccount, this notification is sent while writeLock is still held.
			BillingEvent e = new BillingEvent(getAccountByID(account.getAccountNumber()),
					BillingEvent.Action.BILL_CREATION, this.context);
			e.addEventParticipant(bill);
			notifyListeners(e);

			return bill.getInvoiceNumber();			
		} finally {
			writeLock.releaseExclusive();
		}		
	}

	/**
	 * An account whose policy id is not registered falls back to the default policy, which is
	 * logged. The check fails only when the policy finds the account delinquent and also forbids
	 * charges on delinquent accounts; a delinquent account under a permissive policy passes.
	 */
	private void checkAccountPolicy(Billable billableResource, Account account)
			throws BillingException {
		String delinquencyPolicyId = account.getDelinquencyPolicy();

		DelinquencyPolicy delinquencyPolicy = getDelinquencyPolicy(delinquencyPolicyId);
		if (delinquencyPolicy == null) {
			delinquencyPolicy = getDefaultDelinquencyPolicy();

			String msg = "Delinquency policy " + delinquencyPolicyId + " for account "
					+ account.getAccountNumber() + " canot be found, will use default \""
					+ delinquencyPolicy + "\" policy instead.";

			Log.getInstance().fine(msg);
		}

		if ((delinquencyPolicy.isDelinquent(account))
				&& (!delinquencyPolicy.allowChargesOnDelinquent()))
			throw new BillingException(MESSAGES,
					"billing.exception.delinquent.account.not.accept.new.charges",
					new Object[] { billableResource.getName(), account.getAccountNumber(),
						delinquencyPolicy.getName() });
	}

	/**
	 * Looks up the bill with no lock and no permission check; chargeBill treats a null result as a
	 * missing bill.
	 */
	@Override
	public Bill getBill(String invoiceNumber) {
		if (invoiceNumber == null) {
			String msg = MESSAGES.getString(this.locale, "illegal.argument.bill.id.null");
			throw new IllegalArgumentException(msg);
		}
		return this.accountStore.getBill(invoiceNumber);
	}

	@Override
	public boolean updateBill(Bill bill) throws BillingException {
		if (bill == null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.bill.null"));
		if (bill.getInvoiceNumber() == null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale, 
					"illegal.argument.bill.id.null"));
		try {
			writeLock.acquireExclusive();
			return this.accountStore.updateBill(bill);				
		} catch (DatabaseException de) {		
			throw new BillingException(
					de, 
					MESSAGES,
					"billing.exception.failed.to.update.bill",
					new Object[]{bill.getName()});
		} finally {	
			writeLock.releaseExclusive();
		}		
	}

	@Override
	public Bill getBill(Billable billable) {
		if (billable == null) {
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.billable.resouce.null"));
		}
		// A billable without an id cannot identify a bill, so it is refused before the store is
		// queried.
		if(billable.getId() == null){
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.billable.resouce.id.null"));
		}
		return this.accountStore.getBill(billable);
	}

	/**
	 * Adds the charge to the bill's existing charge for the same product id and saves the bill.
	 * The value returned is that per-product charge after the addition, not the charge that was
	 * passed in, and the charge must have a product.
	 */
	@Override
	public Charge chargeBill(String invoiceNumber, Charge charge)
			throws BillingException {

		if (invoiceNumber == null) {
			throw new IllegalArgumentException(MESSAGES.getString(this.locale, 
					"illegal.argument.account.number.null"));
		}
		if (charge == null) {
			throw new IllegalArgumentException(MESSAGES.getString(this.locale, 
					"illegal.argument.charge.null"));
		}
		try {
			writeLock.acquireExclusive();

			Bill bill;
			bill = getBill(invoiceNumber);
			if (bill == null){
				throw new BillingException(MESSAGES, "exception.billing.bill.does.not.exist",
						new Object[] { invoiceNumber });
			}
			Log.getInstance().fine("Before call getProductCharges(). Charge bill " + invoiceNumber);

			Charge existingCharges = bill.getProductCharges(charge.getProduct().getId());
			existingCharges.add(charge);
			this.accountStore.updateBill(bill);
			return existingCharges;
		} catch (DatabaseException e) {
			throw new BillingException(e, MESSAGES, "exception.billing.account.update.failed",
					new Object[] { invoiceNumber });
		} finally {
			writeLock.releaseExclusive();
		}
	}

	/**
	 * Must be called before any method that resolves users, since the constructor leaves users
	 * unset.
	 */
	public void setUserServices(UserServices users) {
		this.users = users;
	}

	public void addEventListener(EventListener<BillingEvent> listener) {
		this.listeners.add(listener);
	}

	/**
	 * Listeners are called synchronously on the caller's thread; an exception from one propagates
	 * out and the listeners after it are not notified.
	 */
	@Override
	public void notifyListeners(BillingEvent event) {
		Log.getInstance()
		.finest(new StringBuilder()
		.append("Notifying billins services listeners: ")
		.append(this.listeners)
		.toString());
		for (EventListener<BillingEvent> listener : this.listeners)
			listener.notify(event);
	}

	public void removeEventListener(EventListener<BillingEvent> listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Returns a new list on each call, so callers may change it without affecting the registered
	 * policies; its order follows the finder's map.
	 */
	public List<DelinquencyPolicy> getDelinquencyPolicies() {
		Map<String, DelinquencyPolicy> policies = EPDelinquencyPolicyFinder.getInstance().getPolicies();
		return new ArrayList<DelinquencyPolicy>(policies.values());
	}

	/**
	 * An unknown id yields the map's lookup result, which callers here treat as "no such policy".
	 */
	@Override
	public DelinquencyPolicy getDelinquencyPolicy(String policyId) {
		Map<String, DelinquencyPolicy> policies = EPDelinquencyPolicyFinder.getInstance().getPolicies();
		return policies.get(policyId);
	}

	/**
	 * Uses the configured id, trimmed, or the shutdown policy id when the key is absent. If that
	 * id is not registered it logs a warning and returns a new ShutdownDeploymentsPolicy, created
	 * afresh on each call.
	 */
	@Override
	public DelinquencyPolicy getDefaultDelinquencyPolicy() {
		String configDelinquecyPolicy = BILLING_PROPERTIES.getProperty(DELINQUENCY_POLICY_PROPERTY,
				"com.ibm.cfs.services.billing.policies.shutdown").trim();
		DelinquencyPolicy defaultPolicy = getDelinquencyPolicy(configDelinquecyPolicy);
		if (defaultPolicy == null) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage(this.locale, "log.warning.billingservice.invalid.delinquency.policy",
					new Object[] { configDelinquecyPolicy, "com.ibm.cfs.services.billing.policies.shutdown" }));
			defaultPolicy = new ShutdownDeploymentsPolicy();
		}
		return defaultPolicy;
	}

	/**
	 * Returns a fresh list of the authorizers that are currently registered; createAccount relies
	 * on its size.
	 */
	public List<PaymentAuthorizer> getPaymentAuthorizers() {
		Map<String, PaymentAuthorizer> authorizers = EPPaymentAuthorizerFinder.getInstance().getAuthorizers();
		return new ArrayList<PaymentAuthorizer>(authorizers.values());
	}

	public PaymentAuthorizer getPaymentAuthorizer(String authorizerId) {
		Map<String, PaymentAuthorizer> authorizers = EPPaymentAuthorizerFinder.getInstance().getAuthorizers();
		return authorizers.get(authorizerId);
	}

	/**
	 * A positive amount needs no reason, whereas zero or negative amounts need a non-blank one:
	 * -10 with "correction" is accepted, and -10 with "  " is refused. Only an admin or the
	 * account owner may add the credit.
	 */
	public void addCredit(String accountNumber, BigDecimal amount, String reason)
			throws BillingException {


		assertValidAmount(amount);
		if((amount.compareTo(BigDecimal.ZERO) <= 0) 
				&& (reason == null || reason.trim().equals(""))) {
			throw new BillingException(MESSAGES,
					"billing.exception.amount.negative");
		}
		Account account = null;
		try {
			writeLock.acquireExclusive();

			account = assertValidAccount(accountNumber);

			//throw exception if user is not admin or user is not the owner of the account
			if(!this.context.getUser().isAdmin() && !account.getOwner().equals(this.context.getUser())) { 
				throw new BillingException(MESSAGES,
						"billing.exception.admin.required.to.add.credit");
			}
			account.addCredit(amount, reason);
			try {
				this.accountStore.updateAccount(account);
			} catch (DatabaseException e) {
				throw new BillingException(e, MESSAGES, "billing.exception.add.credit",
						new Object[] { account.getName() });
			}
		} finally {
			writeLock.releaseExclusive();
		}


		// The event is sent after the lock has been released, built from a fresh read of the
		// account.
		notifyListeners(new BillingEvent(getAccountByID(accountNumber),
				BillingEvent.Action.ACCOUNT_CREDIT, this.context));
		// The delinquency check uses the account object that was modified under the lock.
		CollectionAgency.checkDelinquentAccount(this, account);
	}

	/**
	 * Pays through the account's default authorizer and fails if none is set or the set id is not
	 * registered. The account is looked up here and again inside the three-argument overload.
	 */
	public PaymentAuthorizer.PaymentStatus makePayment(String accountNumber, BigDecimal amount)
			throws PaymentAuthorizationException, BillingException {
		Account account = assertValidAccount(accountNumber);
		String paymentSystemId = account.getDefaultPaymentAuthorizer();
		if (paymentSystemId == null)
			throw new BillingException(MESSAGES,
					"billing.exception.payment.authorizer.not.specified",
					new Object[] { accountNumber });
		PaymentAuthorizer paymentSystem = getPaymentAuthorizer(paymentSystemId);
		if (paymentSystem == null)
			throw new BillingException(MESSAGES,
					"billing.exception.payment.authorizer.not.found",
					new Object[] { paymentSystemId });
		return makePayment(accountNumber, amount, paymentSystem);
	}

	/**
	 * The amount must be strictly positive. The credit is applied only when the authorizer
	 * approves, but the account is saved, listeners are notified and delinquency is checked in
	 * either case, all while the lock is held. A PaymentAuthorizationException from authorize
	 * propagates after the lock is released.
	 */
	public PaymentAuthorizer.PaymentStatus makePayment(String accountNumber, BigDecimal amount,
			PaymentAuthorizer paymentSystem) throws PaymentAuthorizationException, BillingException {
		assertValidAmount(amount);
		if (amount.compareTo(BigDecimal.ZERO) <= 0)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.amount.zero.or.negative"));

		if (paymentSystem == null) {
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.amount.payment.authorizer.null"));
		}

		Account account = null; 
		try {
			writeLock.acquireExclusive();
			account = assertValidAccount(accountNumber);

			// The payment is presented to the authorizer in the account's own currency.
			Credit payment = new Credit(amount, account.getCurrency());
			PaymentAuthorizer.PaymentStatus paymentStatus = paymentSystem.authorize(account, payment);
			if (paymentStatus.isApproved()) {
				// Making payment is the same as applying a credit
				account.addCredit(amount);
			}
			try {
				this.accountStore.updateAccount(account);
			} catch (DatabaseException e) {
				throw new BillingException(e, 
						MESSAGES, "billing.exception.making.payment",
						new Object[] { account.getName() });
			}

			notifyListeners(new BillingEvent(getAccountByID(accountNumber),
					BillingEvent.Action.ACCOUNT_PAYMENT, this.context));
			CollectionAgency.checkDelinquentAccount(this, account);
			return paymentStatus;
		} finally {
			writeLock.releaseExclusive();
		}
	}

	/**
	 * Only rejects null; each caller applies its own rule about the sign of the amount.
	 */
	private void assertValidAmount(BigDecimal amount) {
		if (amount == null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale, "illegal.argument.amount.null"));
	}

	/**
	 * Validates the resource in the same way as newBill, resolves the buyer's account and applies
	 * its delinquency policy under the lock, but writes nothing.
	 */
	@Override
	public void checkAccount(Billable billableResource)
			throws BillingException {
		if (billableResource == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale, "illegal.argument.billable.resouce.null"));
		if (billableResource.getBuyer() == null)
			throw new IllegalArgumentException(MESSAGES.getString(this.locale,
					"illegal.argument.billable.resouce.buyer.null"));
		if (billableResource.getBuyer().getUsername() == null)
			throw new IllegalArgumentException(
					MESSAGES.getString(this.locale,
							"illegal.argument.billable.resouce.buyername.null"));
		try {
			writeLock.acquireExclusive();
			User buyer = billableResource.getBuyer();
			String username = buyer.getUsername();
			User user = this.users.getUser(username);
			if (user == null)
				throw new BillingException(MESSAGES,
						"exception.billing.username.not.exist", new Object[] { username });
			Account account = getAccountForUser(username);
			if (account == null)
				throw new BillingException(MESSAGES, "exception.billing.username.not.belong", new Object[] { username });
			checkAccountPolicy(billableResource, account);
		} finally {
			writeLock.releaseExclusive();
		}	
	}

	/**
	 * For every active, non-null bill, ends each charge that is still open, at the last recorded
	 * shutdown time when one exists and otherwise through charge.end(). Each bill is then saved; a
	 * failed save is logged and the loop moves on to the next bill.
	 */
	public void init(List<Bill> bills) {
		for (Bill bill : bills) {
			if ((bill == null) || (!bill.isActive())) {
				continue;
			}

			for (Charge charge : bill.getCharges()) {
				if (charge.isEnded()) {
					continue;
				}

				Date shutDownTime = ShutDownTimeUtils.getLastShutdownTime();
				if (shutDownTime != null) {
					charge.setEndDate(shutDownTime);
				} else {
					charge.end();
				}
			}

			try {
				updateBill(bill);
			} catch (BillingException e) {
				Log.getInstance()
				.fine(new StringBuilder()
				.append("fail to update bill status to db :")
				.append(e.getDetailedMessage(this.locale)).toString());
			}
		}
	}


	/**
	 * Returns false when there is no current user, so without a logged-in user every existing
	 * account is refused by getAccountByID.
	 */
	private boolean checkCurrentUserAuthority(BillingEvent.Action action, Account account) {
		boolean userHasAuthority = false;
		User currentUser = this.context.getUser();
		if(currentUser != null) {
			userHasAuthority 
			= this.roleChecker.can(currentUser, action, account);
		}
		return userHasAuthority;
	}

}
