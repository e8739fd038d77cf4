/*
 * Runs the billing work that repeats over time: scheduled tasks that charge bills for product
 * usage, and checks of accounts against delinquency policies. hireCollectors finds a bill's
 * products from its charges, looks each one up in the catalog, and schedules a repeating task on a
 * shared pool. It keeps each task handle under the invoice in Collectors so fireCollectors can
 * cancel them. Each task re-reads the bill and fetches cached metrics for the consuming resource.
 * It then asks the product's collector for a charge and adds any nonzero charge to the bill. The
 * delinquency methods set or clear an account's delinquent flag, save the account and notify
 * listeners.
 */
package com.ibm.cfs.services.billing;

import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.exceptions.BillingException;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
import com.ibm.cfs.core.resources.billing.ProductCatalog;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.util.MappedList;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * This is the collection agency creates collectors (continuously running tasks) to charge deployments for using cloud products.
 */
public class CollectionAgency {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * Five threads serve every collector of every invoice. Under fixed-rate scheduling, a run that
	 * outlasts its period delays the next run of that task rather than overlapping it.
	 */
	private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(5);
	private static final Collectors COLLECTORS = new Collectors();
	/**
	 * The factory keeps its dependencies in static fields, so this instance uses whatever
	 * factories were set through any instance.
	 */
	private static final BillingServicesFactory BILLING_FACTORY = new BillingServicesFactoryImpl();
	private static final String CLASS_NAME = "CollectionAgency";

	/**
	 * Checks every account against its delinquency policy and updates its delinquency state.
	 * @return the number of delinquent accounts found
	 */
	public static int processDelinquentAccounts(EventSource<BillingEvent> eventNotifier) {
		Log.getInstance().finest("Processing delinquent accounts...");
		// A new service under the system context is built on each call.
		BillingServices billingService = BILLING_FACTORY.newBillingServices(CFSContext.SYSTEM_CONTEXT);

		int delinquents = 0;
		List<Account> accounts = billingService.getAccounts();
		for (Account account : accounts) {
			String delinquencyPolicyId = account.getDelinquencyPolicy();

			DelinquencyPolicy delinquencyPolicy = billingService.getDelinquencyPolicy( delinquencyPolicyId );
                   
            // An unknown or missing policy ID falls back to the default policy.
            if(delinquencyPolicy == null) {
            	delinquencyPolicy = billingService.getDefaultDelinquencyPolicy();
            	String msg = "Delinquency policy " + delinquencyPolicyId + " for account " + account.getAccountNumber() +
            			" canot be found, will use default \"" + delinquencyPolicy + "\" policy instead.";
				Log.getInstance().finest(msg);
            }
            	
			// Set only from the return of delinquent(), so it is false whenever the account is not
			// delinquent.
			boolean delinquentActionTaken = false;
			boolean saveAccount = false;

			// Cases: delinquent and not yet flagged sets the flag and saves; delinquent and
			// already flagged runs the policy action again but saves nothing; not delinquent but
			// flagged clears the flag and saves; otherwise nothing changes.
			if (delinquencyPolicy.isDelinquent(account)) {
				delinquentActionTaken = delinquencyPolicy.delinquent(account);

				// Only log on the first occurrence.
				if ( !account.isDelinquent()) {
					Log.getInstance().info(MESSAGES.getString("log.info.collectionagency.found.deliquent.accout.with.policy", 
							new Object[] {account.getAccountNumber(), delinquencyPolicy}));
					account.setIsDelinquent(true);
					saveAccount = true;
				}
				// Counts every delinquent account, already-flagged ones included. Three delinquent
				// accounts, two of them flagged earlier, return 3, not 1.
				delinquents++;
			} else if (account.isDelinquent()) {
				account.setIsDelinquent(false);
				saveAccount = true;
			}

			// Saving and events happen only when the flag changes, so a repeated policy action on
			// an already-flagged account sends no event.
			if (saveAccount) {
				try {
					billingService.updateAccount(account);
					if (eventNotifier != null) {
						// Re-reads the account after the update, so the events carry the stored
						// state.
						Account persistedAccount = billingService.getAccountByID(account.getAccountNumber());
						eventNotifier.notifyListeners(new BillingEvent(persistedAccount, BillingEvent.Action.ACCOUNT_DELINQUENCY_CHANGE, CFSContext.SYSTEM_CONTEXT));
						
						if (delinquentActionTaken) {
							BillingEvent event = new BillingEvent(persistedAccount, BillingEvent.Action.DELINQUENCY_ACTION_TAKEN, CFSContext.SYSTEM_CONTEXT);
							event.addEventParticipants(new Resource[] {delinquencyPolicy, account});
							eventNotifier.notifyListeners(event);
						}
					}
				} catch (BillingException e) {
					String msg = MESSAGES.getDetailedMessage("exception.billing.account.update.failed", new Object[] {account.getName(), e.getMessage()});
					Log.getInstance().warning(msg);
				} catch (Exception ex) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("exception.unexpected.error", new Object[] {ex.getMessage()}));
				}
			}
		}
		return delinquents;
	}
	
	/**
	 * Check whether a single account is delinquent.
	 */
	public static void checkDelinquentAccount(EventSource<BillingEvent> eventNotifier, Account account) {
		// Same decision and save logic as one pass of processDelinquentAccounts, for a single
		// account and without a count.
		Log.getInstance().finest("Checking whether current account delinqent...");
		BillingServices billingService = BILLING_FACTORY.newBillingServices(CFSContext.SYSTEM_CONTEXT);

		boolean saveAccount = false;
		boolean delinquentActionTaken = false;
		String delinquencyPolicyId = account.getDelinquencyPolicy();

		DelinquencyPolicy delinquencyPolicy = billingService.getDelinquencyPolicy( delinquencyPolicyId );

        if (delinquencyPolicy == null){
        	delinquencyPolicy = billingService.getDefaultDelinquencyPolicy();
        	String msg = "Delinquency policy " + delinquencyPolicyId + " for account " + account.getAccountNumber() +
        			" canot be found, will use default \"" + delinquencyPolicy + "\" policy instead.";
			Log.getInstance().finest(msg);
        }
        
		// Same four cases as the loop in processDelinquentAccounts: set and save, act only, clear
		// and save, or nothing.
		if (delinquencyPolicy.isDelinquent(account)) {
			delinquentActionTaken = delinquencyPolicy.delinquent(account);

			// Only log on the first ocurrence.
			if (!account.isDelinquent()) {
				Log.getInstance().info(MESSAGES.getString("log.info.collectionagency.found.deliquent.accout.with.policy", 
						new Object[] {account.getAccountNumber(), delinquencyPolicy}));
				account.setIsDelinquent(true);
				saveAccount = true;
			}
		} else if (account.isDelinquent()) {
			account.setIsDelinquent(false);
			saveAccount = true;
		}

		if (saveAccount) {
			try {
				billingService.updateAccount(account);
				if (eventNotifier != null) {
					Account persistedAccount = billingService.getAccountByID(account.getAccountNumber());
					eventNotifier.notifyListeners(new BillingEvent(persistedAccount, BillingEvent.Action.ACCOUNT_DELINQUENCY_CHANGE, CFSContext.SYSTEM_CONTEXT));
					
					if (delinquentActionTaken) {
						BillingEvent event = new BillingEvent(persistedAccount, BillingEvent.Action.DELINQUENCY_ACTION_TAKEN, CFSContext.SYSTEM_CONTEXT);
						event.addEventParticipants(new Resource[] {delinquencyPolicy, account});
						eventNotifier.notifyListeners(event);
					}
				}
			} catch (BillingException e) {
				String msg = MESSAGES.getDetailedMessage("exception.billing.account.update.failed", new Object[] {account.getName(), e.getMessage()});
				Log.getInstance().warning(msg);
			} catch (Exception ex) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("exception.unexpected.error", new Object[] {ex.getMessage()}));
			}
		}
	}

	/**
	 * Create a collector for each {@link CloudProduct} listed in a bill. Collectors will continuously
	 * monitor and record the resource where the product applies.
	 * @param invoice the invoice number of the bill for which collectors will be hired
	 */
	public static void hireCollectors(final String invoice) {
		// Any tasks left from an earlier call for this invoice are cancelled first, so repeated
		// calls do not stack duplicate tasks.
		List<ScheduledFuture<?>> oldCollectors = COLLECTORS.get(invoice);
		Log.getInstance().finer("Preparing bill "+invoice+"...");

		if (!oldCollectors.isEmpty()) {
			Log.getInstance().finer("There were old collectors previously hired to collect on invoice "+invoice+" they will be fired.");
			COLLECTORS.fire(invoice);
		}

		final BillingServices billingService = BILLING_FACTORY.newBillingServices(CFSContext.SYSTEM_CONTEXT);
		// The bill is read once here; its charges decide which products get collectors.
		final Bill bill = billingService.getBill(invoice);

		// Products are keyed by ID, so charges for products A, A and B yield two collectors.
		Collection<CloudProduct> products = getProductsFromOldBill(bill).values();
		Log.getInstance().finer("Bill "+invoice+" will include charges for "+products.size()+" products."); 

		for (final CloudProduct cloudProduct : products) {
			String productId = cloudProduct.getId();
			ProductCatalog productCatalog = billingService.getProductCatalog();
			final CloudProduct productFromCatalog = productCatalog.getProduct(productId);
			
			// A product no longer in the catalog gets no collector; the rest of the bill is still
			// processed.
			if (productFromCatalog == null) {
				String msg = MESSAGES.getDetailedMessage("product.removed.from.catalog", 
						new Object[] {cloudProduct.getName(),productId});
				Log.getInstance().severe(msg);
				continue;
			}
			
			// The collector comes from the catalog's product, but the bill's product is passed to
			// collect and supplies the price interval.
			final Collector<Billable> collector = productFromCatalog.getCollector();

			ScheduledFuture<?> collectorHandle = SCHEDULER.scheduleAtFixedRate(new Runnable() {
				public void run() {
					try {
						// The bill is re-read on each run, so a deleted bill is noticed. All tasks
						// for the invoice are then cancelled; cancel(false) lets this run finish.
						Bill latestBill = billingService.getBill(bill.getInvoiceNumber());
						if (latestBill == null) {
							Log.getInstance().info(MESSAGES.getString("collector.bill.no.longer.found", new Object[]{bill.getInvoiceNumber(),cloudProduct.getName()}));
							CollectionAgency.fireCollectors(bill.getInvoiceNumber());
							return;
						}
						
						Billable resource = latestBill.getConsumer();
						String resourceId = resource.getId();
						
						// Looked up by the consumer's type and ID; if nothing was cached for it,
						// the collector receives null.
						MetricInfo metric = MetricInfoCache.getInstance(resource.getType()).getMetricInfoByKey(resourceId);
						Charge charges = collector.collect(cloudProduct, metric);	
						
						// Nothing to charge for when no units were used.
						if (charges.getUnits() != null && BigDecimal.ZERO.compareTo(charges.getUnits()) == 0) {
							return;
						}

						// chargeBill returns the bill's running total, which is logged beside this
						// charge.
						Charge totalCharges = billingService.chargeBill(invoice, charges);
						String msg = String.format("Collector for invoice %s charged $%s for \"%s\". Total charges $%s.%n", 
								bill.getInvoiceNumber(), charges.total(), cloudProduct.getName(), totalCharges.total());
						Log.getInstance().fine(msg);
					} catch (Exception e) {
						Log.getInstance().log(Level.FINE, "Exception in hireCollectors", e);
						String msg = MESSAGES.getDetailedMessage("collector.unrecoverable.error", new Object[] {e.getMessage(), bill.getName()});
						Log.getInstance().severe(msg);
						Log.getInstance().throwing(CLASS_NAME, "hireCollectors", e);
					}
				}
			}, cloudProduct.getPriceInterval().intValue(), cloudProduct.getPriceInterval().intValue(), TimeUnit.SECONDS);

			// The handle is recorded under the invoice so fireCollectors and later hires can
			// cancel it.
			COLLECTORS.hire(invoice, collectorHandle);
			Log.getInstance().fine(String.format("Hired collector to charge invoice %s for usage of product \"%s\" every %s %s.%n", 
					invoice, cloudProduct, cloudProduct.getPriceInterval(), TimeUnit.SECONDS));
		}
		Log.getInstance().finer("Done preparing bill "+invoice+".");
	}

	/**
	 * True only for these two product IDs. productId must be non-null because equals is called on
	 * it.
	 */
	public static boolean isProductADisk(String productId) {
		if (productId.equals("com.ibm.cfs.cloud.vmc.products.storage")
				|| productId.equals("com.ibm.cfs.cloud.vmware.products.storage"))
				return true;
		return false;
	}

	/**
	 * Super easy way to get a list of products when bill holds charges that map to products.
	 */
	private static Map<String, CloudProduct> getProductsFromOldBill(Bill bill) {
		Map<String,CloudProduct> map = new HashMap<String, CloudProduct>();
		for (Charge charge : bill.getCharges()) {
			map.put(charge.getProduct().getId(), charge.getProduct());
		}
		return map;
	}

	/**
	 * Remove collectors/workers for a bill.
	 * @param invoice the invoice number of the bill
	 */
	public static void fireCollectors(String invoice) {
		// Logs only when fire reports that the invoice had an entry to remove.
		boolean fired = COLLECTORS.fire(invoice);
		if (fired) {
			Log.getInstance().fine(String.format("Fired collectors in charge of invoice %s.%n", invoice));
		}
	}

	/**
	 * payroll is static, so every Collectors object sees the same invoice-to-handles map.
	 */
	private static class Collectors
	{
		private static final MappedList<String, ScheduledFuture<?>> payroll = new MappedList<String, ScheduledFuture<?>>();
		
		/**
		 * Collectors assigned to the given invoice/bill number.
		 */
		public List<ScheduledFuture<?>> get(String invoiceNumber) { return payroll.get(invoiceNumber); }
		
		/**
		 * Assign a collector to the given invoice/bill number.
		 */
		public void hire(String invoiceNumber, ScheduledFuture<?> collectorHandle) { payroll.put(invoiceNumber, collectorHandle); }

		/**
		 * Stop all collectors on a given invoice number.
		 */
		public boolean fire(String invoiceNumber) {
			// cancel(false) lets a run already in progress finish, but stops any further runs.
			List<ScheduledFuture<?>> collectors = get(invoiceNumber);
			for (ScheduledFuture<?> collector : collectors) {
				collector.cancel(false);
			}
			return payroll.remove(invoiceNumber); 
		}
	}
}
