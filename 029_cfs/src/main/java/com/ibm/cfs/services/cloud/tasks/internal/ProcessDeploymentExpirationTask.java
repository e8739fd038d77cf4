/*
 * Checks deployments that have an expiration date on each run. Deployments not yet expired may
 * produce a DEPLOYMENT_BEFORE_EXPIRATION event for the registered listeners, paced by the policy's
 * notification start and frequency. Deployments at or past expiry are expired through
 * DeploymentServices, and their notification history is dropped. Deployments that are EXPIRED,
 * PENDING, UNKNOWN or DELETING, or that have no cloud id, are skipped. A static one-permit
 * semaphore serializes runs, and a per-instance map of last-notification times keeps notifications
 * from repeating on the same day.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.DateUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

public class ProcessDeploymentExpirationTask implements BackgroundTask {
    private static final String NAME = "task.expiration.policy.expiration";

    private static final String FINDER_INTERVAL = "com.ibm.cfs.expired.deployments.finder.interval";
    private static final Integer DEFAULT_FINDER_INTERVAL = 10;
    /**
     * 24*60*60*1000 ms; it is a long so products with day counts are computed in long arithmetic.
     */
    private static final long MILLISECONDS_A_DAY = 86400000;
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    
    private DeploymentServicesFactory deploymentServicesFactory;
    private ExpirationPolicyServicesFactory expirationPolicyServicesFactory;
    /**
     * Maps deployment id to the time the last notification was sent. It is held in memory by this
     * instance only, and an entry is removed when the deployment expires.
     */
    private ConcurrentMap<String, Date> lastNotificationDateMap = new ConcurrentHashMap<String, Date>();
    /**
     * Filled by addDeploymentEventListener and read by notifyListeners for every event run
     * publishes.
     */
    private List<EventListener<DeploymentEvent>> listeners = new ArrayList<EventListener<DeploymentEvent>>();

    /**
     * One permit, shared by all instances of this class and by acquireSemp callers.
     */
    private static Semaphore semp = new Semaphore(1);

    

    @Override
    public void run() {
    	// Lets finally release the permit only if acquire succeeded.
    	boolean acquired = false;
    	try {
    		semp.acquire();
    		acquired = true;
    		ExpirationPolicyServices expirationPolicyServices = expirationPolicyServicesFactory.newExpirationPolicyServices();
    		DeploymentServices deploymentServices = deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
    		List<Deployment> deployments = deploymentServices.getDeploymentsHasExpiratedDate(false);
	        // A null or empty list ends the run with nothing to do.
	        if(deployments != null && deployments.size() > 0) {
	        	for(Deployment d: deployments){
	        		Date expiredDate = d.getExpiredAfter();
	        		if (d.getState().equals(Deployment.State.EXPIRED)
                            || d.getState().equals(Deployment.State.PENDING)
                            || d.getState().equals(Deployment.State.UNKNOWN)
                            || d.getState().equals(Deployment.State.DELETING)
	        				|| d.getCloudId() == null) {
	                    // Do not report expired deployments. Expired deployments
	                    // have already been reported.
                        // Also, do not report deployments that do not have
                        // current, accurate information.
	                    continue;
	                }
	        		try {
		        		Date today = new Date();
		        		// The test is strict, so a deployment whose expiry equals the current time
		        		// takes the expire branch.
		        		if (expiredDate.after(today)) {
		        			// Publish the event that will trigger the deployment's owner to be notified about upcoming expiration
		        			// based on the expiration policy.
		        			ExpirationPolicy defaultPolicy = null;
		        			Project project = d.getProject();
		        			if (project.isUseCloudExpirationPolicy()) {
		        				defaultPolicy = expirationPolicyServices.getExpirationPolicyByCloudId(d.getCloudInfo().getId());
		        			} else {
				                defaultPolicy = expirationPolicyServices.getExpirationPolicyByProjectId(project.getId());
		        			}
		                    // A missing policy means no notification; the call is skipped.
		                    if (defaultPolicy != null
                                    && needSendoutNotificationBeforeExpiration(d.getId(), expiredDate, defaultPolicy)) {
			        			DeploymentEvent event = new DeploymentEvent(d,
			        												DeploymentEvent.Action.DEPLOYMENT_BEFORE_EXPIRATION,
			        												CFSContext.SYSTEM_CONTEXT);
			        			this.notifyListeners(event);
		                    }
		        		} else {
		        			// Dropping the history first keeps the map from holding ids of
		        			// deployments that are now expired.
		        			lastNotificationDateMap.remove(d.getId());
		        			deploymentServices.expireDeployment(d.getId());
		        		}
                    }
                    catch (Exception e) {
                    	// Exceptions from lookups, listeners or expiring are logged here and the
                    	// loop goes on with the next deployment.
                    	Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
                        // Catch any exception thrown to ensure that most
                        // deployments are notified.
	                }
	        	}
	        }
    	} catch (DeploymentException e) {
    		// Reached only from creating the services or listing deployments, which ends the whole
    		// run.
    		Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
    	} catch (InterruptedException e) {
    		// Only acquire throws this, so acquired is still false and finally releases nothing.
    		Thread.currentThread().interrupt();
        }
    	finally {
    		if (acquired) {
    			semp.release();
    		}
    	}
    }

    /**
     * Notify DeploymentEvent to all listeners
     * 
     * @param event
     */
    public void notifyListeners(DeploymentEvent event) {
        // Listeners are called synchronously in registration order. An exception from one of them
        // ends delivery of that event and is caught by run's per-deployment handler.
        for (EventListener<DeploymentEvent> listener : this.listeners) {
            listener.notify(event);
        }
    }

    @Override
    public boolean runOnStart() {
        return false;
    }

    @Override
    public int getDelay() {
        // The property is in minutes and the result is in seconds. The default of 10 gives 600,
        // and "5" gives 300. A parsed value is used as is, even if it is zero or negative.
        String finderIntervalStr = ConfigFileManager.getInstance()
                .deploymentConfig().getProperty(FINDER_INTERVAL);
        int finderInterval = DEFAULT_FINDER_INTERVAL;
        // A null or empty property keeps the default without trying to parse it.
        if (finderIntervalStr != null && !"".equals(finderIntervalStr)) {
            try {
                finderInterval = Integer.parseInt(finderIntervalStr.trim());
            } catch (Exception e) {
                Log.getInstance().fine(
                        "Unable to parse deployment property"
                                + FINDER_INTERVAL
                                + "', using default of "
                                + DEFAULT_FINDER_INTERVAL + ".");
            }
        }
        
        return finderInterval * 60;
    }

    @Override
    public String getName() {
        // NAME is a message key, so the returned name is the localized text.
        return MESSAGES.getString(NAME);
    }

    @Override
    public boolean isFixedRate() {
        return false;
    }

    @Override
    public int getInitialDelay() {
        return 0;
    }
    
    public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory)
    {
        this.deploymentServicesFactory = deploymentServicesFactory;
    }
    
    public void setExpirationPolicyServicesFactory(ExpirationPolicyServicesFactory expirationPolicyServicesFactory)
    {
        this.expirationPolicyServicesFactory = expirationPolicyServicesFactory;
    }

    /**
     * Register listener for DeploymentEvent
     * 
     * @param listener
     */
    public void addDeploymentEventListener(EventListener<DeploymentEvent> listener) {
		// The class is compared by identity, so listeners for any other event class, including
		// subclasses of DeploymentEvent, are silently not registered.
		if (listener.getEventClass() == DeploymentEvent.class) {
			synchronized (ProcessDeploymentExpirationTask.class) {
				listeners.add(listener);
			}
		}
	}

    /**
     * Decides whether to notify now and records the send time when it does. Nothing is sent while
     * the daysBetween value for expiry and now is above notificationStart. Inside that window, a
     * deployment with no entry is notified at once. Otherwise it is notified when the day count
     * since the notification point is a multiple of the frequency and the daysBetween value for
     * now and the last send is above zero. A frequency of 0 makes the modulo throw
     * ArithmeticException, which run logs.
     */
    private boolean needSendoutNotificationBeforeExpiration(String deploymentId, Date expirationDate,
		ExpirationPolicy defaultPolicy)
    {
        Date now = new Date(System.currentTimeMillis());
        int daysTogo = DateUtils.daysBetween(expirationDate, now);

        if (daysTogo > defaultPolicy.getNotificationStart())
        {
            return false;
        }
   
		//Is this notification within the notification period, if so see if we have passed the notification frequency cycle
		Date lastDate = lastNotificationDateMap.get(deploymentId);
        
		if (lastDate == null) {
			 // The first check inside the window always notifies and starts the history for this
			 // deployment.
			 lastNotificationDateMap.put(deploymentId, new Date(System.currentTimeMillis()));
             return true;
		} else {
			// a new day and one day passed since last notification
			Date notificationPoint = new Date(expirationDate.getTime() - defaultPolicy.getNotificationStart()*MILLISECONDS_A_DAY); 
			int daysAfterNotificationPoint = DateUtils.daysBetween(now, notificationPoint);
			   
			// With frequency 2, sends fall on day counts 0, 2, 4 and so on after that point, and
			// the second condition blocks a second send on the same day.
			if ((daysAfterNotificationPoint % defaultPolicy.getNotificationFrequency() == 0)
					&& (DateUtils.daysBetween(now, lastDate) > 0)) {
			    	lastNotificationDateMap.put(deploymentId, new Date(System.currentTimeMillis()));
			    	return true;
			}
		 }

        return false;
    }
    
    /**
     * Acquire semp to make sure only one task (either expiration or delete) is executing at a time.
     * 
     * @throws InterruptedException
     */
    public static void acquireSemp() throws InterruptedException
    {
        // Blocks until the shared permit is free; each call must be paired with releaseSemp.
        semp.acquire();
    }

    /**
     * Release semp to make sure only one task (either expiration or delete) is executing at a time.
     */
    public static void releaseSemp()
    {
        // Release adds a permit unconditionally, so an unmatched call lets two holders run at
        // once.
        semp.release();
    }
}
