/*
 * Builds billing service objects wired to new account and deployment stores, an account role
 * checker, user services for the same context, and every registered billing event listener. The
 * store and user service factories are held in static fields set through the setters, so they must
 * be set before newBillingServices or initBillingServices runs. initBillingServices does the same
 * wiring under the system context and then passes the service all active bills. Whether billing is
 * on comes from a system property, or else from the billing config.
 */
package com.ibm.cfs.services.billing;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.persistence.factories.AccountStoreFactory;
import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;

import java.util.ArrayList;
import java.util.List;

public class BillingServicesFactoryImpl implements BillingServicesFactory {
	private static UserServicesFactory userServicesFactory;
	private static AccountStoreFactory accountStoreFactory;
	private static DeploymentStoreFactory deploymentStoreFactory;
	private static RoleCheckerFactory roleCheckerFactory = new RoleCheckerFactory();
	/**
	 * Shared by all instances. Each service copies the listeners present when it is built, so a
	 * listener added later reaches only services built after it.
	 */
	private static List<EventListener<BillingEvent>> listeners = new ArrayList<EventListener<BillingEvent>>();

	/**
	 * Cleared after the first disabled notice, so that message is logged only once.
	 */
	private static boolean showEnabledMessage = true;

	@Override
	public BillingServices newBillingServices(CFSContext context) {
		AccountStore accountStore = accountStoreFactory.newAccountStore();
		DeploymentStore deploymentStore = deploymentStoreFactory.newDeploymentStore();
		BillingServicesImpl service = new BillingServicesImpl(accountStore, deploymentStore, context, roleCheckerFactory.getAccountRoleChecker());
		//Be sure we use the same context when creating other services
		service.setUserServices(userServicesFactory.newUserServices(context));

		// Locking the list keeps addBillingEventListener from changing it during this iteration.
		synchronized (listeners) {
			for (EventListener<BillingEvent> listener : listeners) {
				service.addEventListener(listener);
			}
		}

		return service;
	}

	public void addBillingEventListener(EventListener<BillingEvent> listener) {
		// This is an exact class match, so a listener for any other event class, subclasses of
		// BillingEvent included, is dropped without notice.
		if (listener.getEventClass() == BillingEvent.class) {
			synchronized (listeners) {
				listeners.add(listener);
				Log.getInstance().finer("Registered billing services listener for " + getClass().getSimpleName() + ": " + listener);
			}
		}
	}

	public void setDeploymentStoreFactory(DeploymentStoreFactory deploymentStoreFactory) {
		BillingServicesFactoryImpl.deploymentStoreFactory = deploymentStoreFactory;
	}

	public void setUserServicesFactory(UserServicesFactory userServicesFactory) {
		BillingServicesFactoryImpl.userServicesFactory = userServicesFactory;
	}

	public void setAccountStoreFactory( AccountStoreFactory storeFactory ) {
		// Assigns the static field, so, like the other setters, it affects every instance.
		this.accountStoreFactory = storeFactory;
	}

	public static boolean isBillingEnabled() {
		boolean enabled;
		// System property bypasses config file.
		String enabledFromSystem = System.getProperty("com.ibm.cfs.billing.enabled");
		// A set property wins over the config. parseBoolean is true only for "true" in any case,
		// so "yes" or "1" disables billing. With neither source set, the default "true" enables
		// it.
		if (enabledFromSystem != null) {
			enabled = Boolean.parseBoolean(enabledFromSystem.trim());
		} else {
			String enabledFromConfig = ConfigFileManager.getInstance().billingConfig().getProperty("com.ibm.cfs.billing.enabled", "true");
			enabled = Boolean.parseBoolean(enabledFromConfig.trim());
		}
		if (!enabled && showEnabledMessage) {
			Log.getInstance().info(Messages.getInstance().getString("billing.services.disabled"));
			showEnabledMessage = false;
		}
		return enabled;
	}

	public void initBillingServices() {
		try {
			AccountStore accountStore = accountStoreFactory.newAccountStore();
			List<Bill> bills = accountStore.getAllActiveBill();
			DeploymentStore deploymentStore = deploymentStoreFactory.newDeploymentStore();
			BillingServicesImpl service = new BillingServicesImpl(accountStore, deploymentStore, CFSContext.SYSTEM_CONTEXT, roleCheckerFactory.getAccountRoleChecker());
			//Be sure we use the same context when creating other services
			service.setUserServices(userServicesFactory.newUserServices(CFSContext.SYSTEM_CONTEXT));
			synchronized (listeners) {
				for (EventListener<BillingEvent> listener : listeners) {
					service.addEventListener(listener);
				}
			}
			// Listeners are attached before init so they are in place while it processes the
			// bills.
			service.init(bills);
		} catch (Exception e) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.billing.collector.maynot.created",
					new Object[] {e.getLocalizedMessage()}));
		}
	}

	public boolean isEnabled() {
		return isBillingEnabled();
	}
}
