/*
 * When the sync setting is push, this task fails executing deployments that the cloud no longer
 * reports. It then handles deleting deployments that the cloud reports as missing or in ERROR. For
 * deleting deployments, the static deletingWorkloads set makes a change wait until the same
 * condition is seen on two consecutive runs, across all instances. A static one-permit semaphore
 * makes runs take turns, and acquireSemp/releaseSemp let other code hold a run off while it works.
 * Every acquire must be matched by a release.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.Attribute;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/*
 * Purpose : dealing with the hunging state of all deployments, and check whether the
 * deployment exists, otherwise change the state to Failed.
 */
public class ProcessHungingDeploymentTask implements BackgroundTask {

	private static final String NAME = "task.change.workload.status.policy";
	private static final String FINDER_INTERVAL = "com.ibm.cfs.process.hunging.deployments.interval";
	
	/**
	 * Interval in minutes. getDelay multiplies it by 60.
	 */
	private static final Integer DEFAULT_FINDER_INTERVAL = 3;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private DeploymentServicesFactory deploymentServicesFactory;
	
	private CloudManager cloudManager;
	
	public CloudManager getCloudManager() {
		return this.cloudManager;
	}

	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}
	
	/**
	 * Holds the cloud ids of deleting deployments that were seen once as missing or in ERROR. It
	 * is static, so these marks survive between runs and are shared by every instance.
	 */
	private static Set<String> deletingWorkloads = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Single permit shared by run and by the static acquireSemp/releaseSemp pair, so at most one
	 * holder works at a time.
	 */
	private static Semaphore semp = new Semaphore(1);

	@Override
	public void run() {
		// Poll mode returns here, before the semaphore is touched.
		if (!isPush())
			return;
		
		// The flag makes finally release only a permit that was really taken. If acquire is
		// interrupted, releasing anyway would raise the permit count to two.
		boolean acquired = false;
		try {
			semp.acquire();
			acquired = true;
			Log.getInstance().fine(new StringBuilder("Enter into the ").append(this.getClass().getSimpleName()).append(" to deal with the workloads").toString());
			
			DeploymentServices deploymentServices = deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
			
			List<Map<Attribute, Object>> deployments = this.getExecutingDeployments(deploymentServices);
			if(deployments != null && deployments.size() > 0){
				for (Map<Attribute, Object> deployment : deployments) {
					// Rows without a cloud id are skipped.
					if(deployment.get(Attribute.CLOUDID) != null){
						Deployment cloudDeploy = cloudManager.getDeploymentCloud().getDeployment(deployment.get(Attribute.CLOUDID).toString());
						// Unlike the deleting case below, an executing deployment is failed on a
						// single sighting of its absence.
						if(cloudDeploy == null){
							deploymentServices.failedDeployment(deployment.get(Attribute.ID).toString());
							Log.getInstance().fine(new StringBuilder("Error when deploy workload ").append(deployment.get(Attribute.NAME)).append(", change the state from DEPLOYING to FAILED.").toString());
						}
					}
				}
			}
			
			deployments = this.getDeletingDeployments(deploymentServices);
			// Returning here still runs finally, which releases the permit.
			if(deployments == null || deployments.size() <= 0){
				return;
			}
			
			for (Map<Attribute, Object> deployment : deployments) {
				if(deployment.get(Attribute.CLOUDID) != null){
					String cloudId = deployment.get(Attribute.CLOUDID).toString();
					Deployment tempDeploy = cloudManager.getDeploymentCloud().getDeployment(cloudId);
					
					// A deployment is only changed when it is found in the same state on two consecutive runs
					if(tempDeploy == null){
						// Example: on run 1, cloud id "c1" is absent, so it is added to the set.
						// On run 2, it is still absent and already in the set, so the deployment
						// is set unknown and "c1" is removed.
						if(deletingWorkloads.contains(cloudId)){
							deploymentServices.setDeploymentUnknown(deployment.get(Attribute.ID).toString());
							deletingWorkloads.remove(cloudId);
						}
						else{
							deletingWorkloads.add(cloudId);
						}
					}
					else if(tempDeploy.getState().equals(State.ERROR)){
						if(deletingWorkloads.contains(cloudId)){
							Log.getInstance().fine("We'd found the deleting workload with Error state in cloud");
							deploymentServices.updateDeletingDeploymentWithErrorState(deployment.get(Attribute.ID).toString());
							deletingWorkloads.remove(cloudId);
						} else {
							deletingWorkloads.add(cloudId);
						}
					}
				}
			}
		} catch (DeploymentException e) {
			Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the interrupted acquire cleared.
			Thread.currentThread().interrupt();
			Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
		} catch (Exception e) {
			Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
		} finally {
			Log.getInstance().fine(new StringBuilder("Eventually exit the ").append(this.getClass().getSimpleName()).toString());
			if (acquired) {
				semp.release();
			}
		}
	}
	
	
	/**
	 * Asks only for the ID, NAME and CLOUDID attributes, which are all that run reads.
	 */
	private List<Map<Attribute, Object>> getDeletingDeployments(DeploymentServices deploymentServices) {
		
        Pagination pagination = new Pagination(0, 0);
        pagination.addFilter(Attribute.STATE, State.DELETING.name());
        
        return deploymentServices.getDeploymentAttributes(pagination, new Attribute[] { Attribute.ID, Attribute.NAME, Attribute.CLOUDID });
	}
	
	private List<Map<Attribute, Object>> getExecutingDeployments(DeploymentServices deploymentServices){
		Pagination pagination = new Pagination(0, 0);
		pagination.addFilter(Attribute.STATE, State.EXECUTING.name());
		return deploymentServices.getDeploymentAttributes(pagination, new Attribute[] {Attribute.ID, Attribute.NAME, Attribute.CLOUDID});
	}

	@Override
	public boolean runOnStart() {
		return false;
	}

	private boolean isPush() {
		// A missing property means push, and any value other than poll or push is also treated as
		// push, with no log message.
		String syncManner = ConfigFileManager.getInstance().deploymentConfig().getProperty("com.ibm.cfs.cloud.sync", "push");
		if (!"poll".equals(syncManner) && !"push".equals(syncManner)) {
			syncManner = "push";
		}
		return "push".equals(syncManner);
	}

	@Override
	public int getDelay() {
		// Example: "5" gives 300 seconds. A missing, empty or unparsable value gives the default,
		// 3 minutes or 180 seconds.
		String finderIntervalStr = ConfigFileManager.getInstance().deploymentConfig().getProperty(FINDER_INTERVAL);

		int finderInterval = DEFAULT_FINDER_INTERVAL;
		if (finderIntervalStr != null && !"".equals(finderIntervalStr)) {
			try {
				finderInterval = Integer.parseInt(finderIntervalStr.trim());
			} catch (Exception e) {
				Log.getInstance().fine(new StringBuilder("Unable to parse deployment property").append(FINDER_INTERVAL).append("', using default of ").append(DEFAULT_FINDER_INTERVAL).append(".").toString());
			}
		}
		// Here we convert minutes to seconds
		return finderInterval * 60;
	}

	@Override
	public String getName() {
		return MESSAGES.getString(NAME);
	}

	@Override
	public boolean isFixedRate() {
		return false;
	}

	@Override
	public int getInitialDelay() {
		// The first run starts with no initial delay.
		return 0;
	}
	
	public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory) {
		this.deploymentServicesFactory = deploymentServicesFactory;
	}
	
	/**
	 * Blocks until the permit is free, which holds run off. The caller must call releaseSemp
	 * afterwards, or every later run waits on acquire.
	 */
	public static void acquireSemp() throws InterruptedException {
		semp.acquire();
	}
	
	public static void releaseSemp() {
		semp.release();
	}
}
