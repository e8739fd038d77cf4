/*
 * Scans billing accounts and raises an ACCOUNT_LOW_ON_FUNDS billing event for each account already
 * in the low-funds state. Through the BackgroundTask methods, run does the scan, while getDelay,
 * isFixedRate, runOnStart and getInitialDelay give its timing. Each event found in run is pushed
 * through notifyListeners to every listener added with addEventListener, so a listener sees only
 * the events of runs after it was registered.
 */
package com.ibm.cfs.services.billing.products.tasks;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.services.billing.BillingServicesFactoryImpl;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Task for creating <tt>ACCOUNT_LOW_ON_FUNDS</tt> billing events.
 * 
 */
public class CheckAccountThresholds implements BackgroundTask, EventSource<BillingEvent> {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final String ACCOUNT_THRESHOLD_INTERVAL_PROPERTY = "com.ibm.cfs.billing.account.balance.threshold.interval";
    /**
     * Returned as is when the interval property is absent, unparsable or negative; unlike a
     * configured value, it is not multiplied by 3600.
     */
    private static final int DEFAULT_ACCOUNT_THRESHOLD_INTERVAL = 86400;// seconds

    private static final BillingServicesFactory BILLING_FACTORY = new BillingServicesFactoryImpl();

    /**
     * Listeners are called in registration order; an ArrayList keeps duplicates, so a listener
     * added twice is notified twice.
     */
    private List<EventListener<BillingEvent>> listeners = new ArrayList<EventListener<BillingEvent>>();

    @Override
    public void run() {
        // With billing disabled the run does nothing: no account query and no events.
        if (!BillingServicesFactoryImpl.isBillingEnabled())
            return;

        Log.getInstance().finer("Searching for accounts that exceed their threshold...");
        CFSContext systemContext = CFSContext.SYSTEM_CONTEXT;
        BillingServices billing = BILLING_FACTORY.newBillingServices(systemContext);
        List<Account> accounts = billing.getAccounts();

        // State is checked on every run, so an account that stays in LOW_FUNDS_THRESHOLD gets a
        // fresh event on each run until its state changes.
        for (Account account : accounts) {
            if (account.getState() == Account.State.LOW_FUNDS_THRESHOLD) {
                Log.getInstance().info(MESSAGES.getString("log.info.checkaccountthresholds.found.account.exceeds.threshold",
                    new Object[] { account.getAccountNumber() }));
                notifyListeners(new BillingEvent(account, BillingEvent.Action.ACCOUNT_LOW_ON_FUNDS, systemContext));
            }
        }
    }

    @Override
    public boolean runOnStart() {
        return false;
    }

    @Override
    public int getDelay() {
        String intervalString = ConfigFileManager.getInstance().billingConfig().getProperty(ACCOUNT_THRESHOLD_INTERVAL_PROPERTY);
        if (intervalString == null)
            return DEFAULT_ACCOUNT_THRESHOLD_INTERVAL;

        // convert hours to seconds
        int interval = -1;
        try {
            interval = Integer.parseInt(intervalString.trim());
            if (interval < 0)
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.checkaccountthresholds.invalid.account.use.default",
                    new Object[] { interval, DEFAULT_ACCOUNT_THRESHOLD_INTERVAL }));
        }
        catch (Exception ex) {
            Log.getInstance().fine("Unable to parse value of billing property '" + ACCOUNT_THRESHOLD_INTERVAL_PROPERTY + "', using default of " + //$NON-NLS-1$ //$NON-NLS-2$
                                   DEFAULT_ACCOUNT_THRESHOLD_INTERVAL + "."); //$NON-NLS-1$
        }

        // A configured value counts as hours, so "6" gives 6 * 3600 = 21600. A parse failure
        // leaves interval at -1, and a negative value is logged above, so both fall back to the
        // 86400 default.
        return interval >= 0 ? (60 * 60 * interval) : DEFAULT_ACCOUNT_THRESHOLD_INTERVAL;
    }

    @Override
    public void addEventListener(EventListener<BillingEvent> listener) {
        // Only listeners whose event class is exactly BillingEvent are kept; any other listener is
        // dropped without notice.
        if (listener.getEventClass() == BillingEvent.class) {
            synchronized (this.listeners) {
                this.listeners.add(listener);
                Log.getInstance().finer("Registered billing services listener for " + this.getClass().getSimpleName() + ": " + listener);
            }
        }
    }

    @Override
    public synchronized void notifyListeners(BillingEvent event) {
        for (EventListener<BillingEvent> listener : this.listeners) {
            listener.notify(event);
        }
    }

    @Override
    public void removeEventListener(EventListener<BillingEvent> listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public String getName() {
        return "Account Threshold Notifier";
    }

    @Override
    public boolean isFixedRate() {
        return false;
    }

    @Override
    public int getInitialDelay() {
        return 0;
    }

}
