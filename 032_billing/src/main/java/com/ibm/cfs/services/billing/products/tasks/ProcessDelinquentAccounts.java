/*
 * Hands delinquent-account processing to CollectionAgency, but only when billing is enabled and
 * the deployment cloud is present and active. setCloudManager must be called before run does any
 * work, since a null cloud manager makes run return silently. getDelay reads the interval from the
 * billing configuration. Listeners kept through addEventListener and removeEventListener are
 * called in order by notifyListeners.
 */
package com.ibm.cfs.services.billing.products.tasks;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.events.BillingEvent;
import com.ibm.cfs.services.billing.BillingServicesFactoryImpl;
import com.ibm.cfs.services.billing.CollectionAgency;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task for processing delinquent accounts. Delinquent accounts are processed by the
 * {@link CollectionAgency} object.
 * 
 */
public class ProcessDelinquentAccounts implements BackgroundTask, EventSource<BillingEvent> {

    private static final String DELINQUENCY_FINDER_INTERVAL_PROPERTY = "com.ibm.cfs.billing.delinquency.finder.interval";
    /**
     * Returned when the interval property is absent, unparsable or negative; a configured value is
     * returned unscaled.
     */
    private static final int DEFAULT_DELINQUENCY_FINDER_INTERVAL = 60;

    /**
     * Kept in registration order; duplicates are allowed, so a listener added twice is notified
     * twice.
     */
    private List<EventListener<BillingEvent>> listeners = new ArrayList<EventListener<BillingEvent>>();

    /** Used to check whether the deployment cloud is available. */
    private CloudManager cloudManager;

    @Override
    public void run() {
        // If billing is disabled or no cloud manager has been set, the run ends with nothing
        // logged.
        if (BillingServicesFactoryImpl.isBillingEnabled() && this.cloudManager != null) {
            if(this.cloudManager.getDeploymentCloud() != null && this.cloudManager.getDeploymentCloud().isActive()) {
                // This task is passed in, and the count returned is only logged.
                int delinquents = CollectionAgency.processDelinquentAccounts(this);
                Log.getInstance().fine("Processed " + delinquents + " delinquent accounts.");
            }else {
                Log.getInstance().fine("Delinquent process was failed because cloud was not available."); //$NON-NLS-1$
            }
        }
    }

    @Override
    public boolean runOnStart() {
        return false;
    }

    @Override
    public int getDelay() {
        // Starts at the default, so a missing property or a failed parse such as "abc" returns 60
        // unchanged.
        int interval = DEFAULT_DELINQUENCY_FINDER_INTERVAL;
        String intervalString = ConfigFileManager.getInstance().billingConfig().getProperty(DELINQUENCY_FINDER_INTERVAL_PROPERTY);
        if (intervalString != null) {
            try {
                interval = Integer.parseInt(intervalString.trim());
                if (interval < 0)
                    Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.processdelinquentaccounts.invalid.finder.interval", //$NON-NLS-1$
                        new Object[] { interval, DEFAULT_DELINQUENCY_FINDER_INTERVAL }));
            }
            catch (Exception ex) {
                Log.getInstance().fine("Unable to parse value of billing property '" + DELINQUENCY_FINDER_INTERVAL_PROPERTY + "', using default of " + //$NON-NLS-1$ //$NON-NLS-2$
                    DEFAULT_DELINQUENCY_FINDER_INTERVAL + "."); //$NON-NLS-1$
            }
        }

        // A parsed value is returned as is: "120" gives 120, while "-5" is logged as a warning
        // above and replaced with 60.
        return interval >= 0 ? interval : DEFAULT_DELINQUENCY_FINDER_INTERVAL;
    }

    @Override
    public void addEventListener(EventListener<BillingEvent> listener) {
        // Listeners for any other event class are ignored without notice.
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
        return "Account Delinquency Police";
    }

    @Override
    public boolean isFixedRate() {
        return false;
    }

    @Override
    public int getInitialDelay() {
        return 0;
    }

    /**
     * Sets the {@link CloudManager} used by this task.
     * 
     * @param cloudManager The CloudManager.
     */
    public void setCloudManager(CloudManager cloudManager) {
        // Nothing sets this on construction; until it is called, run does no processing.
        this.cloudManager = cloudManager;
    }

}
