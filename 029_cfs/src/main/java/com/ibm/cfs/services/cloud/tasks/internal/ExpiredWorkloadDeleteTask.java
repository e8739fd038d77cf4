/*
 * Deletes deployments whose expiration grace period has passed. Each run lists deployments that
 * have an expiration date and picks each one's policy from the cloud or from the project, as the
 * project's flag says. When that policy has delete-after-grace enabled and now is past expiry plus
 * the grace days, it deletes the deployment unless it is already DELETING or UNKNOWN. A static
 * one-permit semaphore serializes runs of this class, and acquireSemp and releaseSemp let other
 * code hold the same permit. Both factories must be set before run is called. getDelay reads the
 * interval in hours from the deployment config and returns seconds.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

public class ExpiredWorkloadDeleteTask implements BackgroundTask {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String DEPLOYMENTS_EXPIRED_DELETE_INTERVAL = "com.ibm.cfs.deployments.expired.delete.interval";
	private static final int DEFAULT_INTERVAL_VALUE = 24; // 24 hours
	
    private ExpirationPolicyServicesFactory expirationPolicyServicesFac = null;
    
    private DeploymentServicesFactory deploymentServicesFactory = null;
	
    /**
     * One permit, static, so every instance of this class and every acquireSemp caller shares it.
     */
    private static Semaphore semp = new Semaphore(1);

    @Override
	public void run() {
    	// Tracks whether the permit was actually obtained, so an interrupted acquire does not
    	// release a permit it never took and raise the count above one.
    	boolean acquired = false;
    	try {
    		semp.acquire();
    		acquired = true;
    		// The inner try separates DeploymentException from service setup and listing from
    		// other failures, which fall to the outer catch.
    		try {
	        	ExpirationPolicyServices expirationPolicyServices = expirationPolicyServicesFac.newExpirationPolicyServices();
	        	DeploymentServices ds = deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
		        List<Deployment> deployments = ds.getDeploymentsHasExpiratedDate(false);
		        for(Deployment deployment : deployments){
		            ExpirationPolicy onePolicy = null;
		            Project project = deployment.getProject();
		            // Each deployment has its own try, so one failing lookup or delete is logged
		            // and the loop moves on to the next deployment.
		            try {
		                // The policy source depends on the project flag: the cloud's policy by
		                // cloud id, or else the project's own policy.
		                if (project.isUseCloudExpirationPolicy()) {
		                    onePolicy = expirationPolicyServices.getExpirationPolicyByCloudId(deployment.getCloudInfo().getId());
		                } else {
		                    onePolicy = expirationPolicyServices.getExpirationPolicyByProjectId(project.getId());
		                }
		                if (onePolicy.getDeleteAfterGrace()) {
		                    //If delete after Grace period is enabled. We will do check
		                    // If after grace period, the deployment should be deleted.
		                    Integer graceDays = onePolicy.getGracePeriod();
		                    Date currentDate = new Date(System.currentTimeMillis());
		                    Date expiredDate = deployment.getExpiredAfter();
		                    // The grace end is the expiry plus graceDays in milliseconds. The
		                    // 24L literal makes the whole product a long. For example, 3 days
		                    // adds 3*86400000 = 259200000 ms.
		                    Date graceDate = new Date(expiredDate.getTime() + graceDays * 24L * 60 * 60 * 1000L);
		                    // The comparison is strict. With expiry at noon and 3 grace days, only
		                    // runs after noon three days later delete the deployment.
		                    if (currentDate.after(graceDate)) {
		                        // Do the deployment delete now.
		                        String deploymentName = deployment.getName();
		                        // Check deployment status to avoid deleting a deployment
		                        // that is already being deleted.
		                        if (!(Deployment.State.DELETING.equals(deployment.getState()) || Deployment.State.UNKNOWN.equals(deployment.getState()))) {
		                            ds.deleteDeployment(deployment.getId(), true);
		                            Log.getInstance().info(MESSAGES.getString("log.info.delete.expiration.workload.task.deployment.deleted", new Object[]{deploymentName}));
		                        }
		                    }//if currentdate
		                }//if deleteafter grace.
		            } catch (Exception e) {
		                Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
		            }
		        }//for each deployment.
	        }
	        catch (DeploymentException e)
	        {
	        	// A DeploymentException here aborts the whole run, because it comes from creating
	        	// the services or listing deployments; per-deployment errors are caught inside the
	        	// loop.
	        	Log.getInstance().warning(MESSAGES.getString("log.warning.delete.expiration.workload.task.deployment.service.error", new Object[]{getName()}));
	        }   
    	} 
    	catch (Exception e) {
    		// The interrupt flag is restored so the thread running the task can still see it; the
    		// run ends without processing.
    		if (e instanceof InterruptedException) {
    			Thread.currentThread().interrupt();
    		}
    		Log.getInstance().warning(MESSAGES.getString("log.warning.delete.expiration.workload.task.exception", new Object[]{getName()}));
        }
        finally
        {
            // The permit is released in finally, so a failing run cannot block later runs or
            // acquireSemp callers.
            if (acquired) {
                semp.release();
            }
        }
    }

	@Override
	public boolean runOnStart() {
		return false;
	}

	@Override
	public int getDelay() {
    	// The property is in hours. For example "12" gives 12*3600 = 43200 seconds.
    	String intervalString = ConfigFileManager.getInstance().deploymentConfig().getProperty(DEPLOYMENTS_EXPIRED_DELETE_INTERVAL);
    	// A missing property returns the default directly; an empty or blank value reaches
    	// parseInt, fails and also falls back to 24 hours.
    	if (intervalString == null)
    		return DEFAULT_INTERVAL_VALUE*60*60; // 24*3600 = 86400 seconds corresponds to 24 hours
    	int interval = DEFAULT_INTERVAL_VALUE;
    	try {
			interval = Integer.parseInt(intervalString.trim());
			// Zero or negative values are logged as a warning and replaced by the default, because
			// the returned delay must be positive.
			if (interval <= 0) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.delete.expiration.workload.task.interval.use.default", new Object[]{interval, DEFAULT_INTERVAL_VALUE}));
				interval = DEFAULT_INTERVAL_VALUE;
			}
		} catch (Exception e) {
			Log.getInstance().fine("Unable to parse value of deployment expired delete interval property '" + DEPLOYMENTS_EXPIRED_DELETE_INTERVAL+ "', using default of " + DEFAULT_INTERVAL_VALUE + ".");
		}
 
		return interval*60*60;
	}

	@Override
	public String getName() {
		// This fixed name is passed into the warning messages logged by run.
		return "Expired Workload Delete Task";
	}

	@Override
	public boolean isFixedRate() {
    	return false;
	}

	@Override
	public int getInitialDelay() {
		return 0;
	}

    public void setExpirationPolicyServiceFactory(ExpirationPolicyServicesFactory policyServiceFac)
    {
        this.expirationPolicyServicesFac = policyServiceFac;
    }
    
    public void setDeploymentServiceFactory(DeploymentServicesFactory deploymentServiceFac)
    {
        this.deploymentServicesFactory = deploymentServiceFac;
    }

    
    /**
     * Acquire semp to make sure only one task (either expiration or delete) is executing at a time.
     * @throws InterruptedException
     */
    public static void acquireSemp() throws InterruptedException {
    	// Blocks until the shared permit is free; each call must be paired with releaseSemp.
    	semp.acquire();
    }
    
    /**
     * Release semp to make sure only one task  (either expiration or delete) is executing at a time.
     */
    public static void releaseSemp() {
    	// Release adds a permit unconditionally, so calling it without a matching acquire lets two
    	// holders run at once.
    	semp.release();
    }
}
