package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.util.VMControlKnownDeploymentDeletionFailedReasons;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.UndeploymentProcessor;
import com.ibm.cfs.services.cloud.factories.impl.internal.CustomNameThreadFactory;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Removes a deployment. A soft delete only bans and hides it. A hard delete either removes it
 * locally or asks the cloud to undeploy it on a background thread, with one delayed retry for
 * known failure reasons.
 */
public class SimpleUndeployDelegate implements DeploymentDelegate {
	
	private boolean hardDelete;
	private Cloud cloud;
	private DeploymentStore deploymentManager;
	private CFSContext cfsContext;
	private EventSource<DeploymentEvent> deploymentEventSource;
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Both pools are static, so all instances share at most 10 undeploy threads and 10 retry
	 * threads.
	 */
	private static ExecutorService undeployExecutor = Executors.newFixedThreadPool(10, new CustomNameThreadFactory("CloudUndeployment"));
	private static ExecutorService retryExecutor = Executors.newFixedThreadPool(10, new CustomNameThreadFactory("VMCDeleteFailureWorkaroundThread"));
	/**
	 * This property holds the retry wait in minutes. The default is 5.
	 */
	private static final String RETRY_DELETION_TIMEOUT_PROPERTY = "com.ibm.cfs.vmc.deployment.deletion.retry.timeout";
	
	public SimpleUndeployDelegate(Cloud cloud, 
						   DeploymentStore deploymentStore, 
						   CFSContext cfsContext, 
						   EventSource<DeploymentEvent> deploymentEventSource,
						   boolean hardDelete) {
		this.hardDelete = hardDelete;
		this.cloud = cloud;
		this.deploymentManager = deploymentStore;
		this.cfsContext = cfsContext;
		this.deploymentEventSource = deploymentEventSource;
	}
	
	public void execute(String deploymentId) throws DeploymentException {
		
	}

	public void execute(final Deployment deployment) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.simpleundeploydelegate.running", new Object[] { deployment.getId() }));
		VirtualServer.State tempOldVMState = null;
		String deploymentId = deployment.getId();
		// In a soft delete the stored record remains but is banned and hidden. Hiding an already
		// hidden deployment is rejected.
		if (hardDelete==false){ // hard delete means for real
			if(deployment.isHidden()) {
				throw new DeploymentException(MESSAGES,
						"exception.workload.cannot.hide.deployment.in.hidden", new Object[] { deployment.getName() });
			}
			deploymentManager.banDeployment(deploymentId);
			deployment.setHidden(true);
			return;
		}

		
		final AbstractProcessor deletionProcessor = new UndeploymentProcessor();
		
		// The cloud lookup runs only for UNKNOWN or FAILED deployments that are not still local.
		// Other deployments skip that lookup.
		if((deployment.isStillLocal() && hardDelete) || 
		   (((deployment.getState() == Deployment.State.UNKNOWN) || (deployment.getState() == Deployment.State.FAILED))
				&& cloud.getSimpleDeployment(deployment.getCloudId()) == null)) {
				//If the workload is local only and we are hard deleting, OR the deployment is unknown/failed and
				//corresponding deployment cannot be found in the respective cloud, then just delete it locally with no call to the cloud
					deploymentManager.deleteDeployment(deploymentId);
					
					// The processor runs after the record is deleted. Its failure is only logged,
					// so the local delete stands.
					try {
						deletionProcessor.process(deployment);
					} catch (DeploymentPreparationException ex) {
						Log.getInstance().log(Level.SEVERE, "Exception freeing IP addresses", ex);
					}
					
					return;
				}
		else {
				// This is captured before the switch to DELETING so that deleteFromCloud can
				// restore it if the undeploy request fails.
				final Deployment.State oldDeploymentState = deployment.getState();
				
				// A repeat request while the deployment is already DELETING is ignored instead of
				// being sent to the cloud again.
				if(Deployment.State.DELETING == deployment.getState()){
					Log.getInstance().finest("Ignoring attempt to delete workload " + deployment.getName() + " that is already in DELETING state");
					return;
				}
				deployment.setState(Deployment.State.DELETING);
				final Map<VirtualServer, VirtualServer.State> oldVMStates = new HashMap<VirtualServer, VirtualServer.State>();
				for(VirtualServer vs : deployment.getVirtualServers()) {
					// Each server's own state is kept so that it can be restored on failure.
					oldVMStates.put(vs, vs.getState());
					tempOldVMState = vs.getState();
					vs.setState(VirtualServer.State.DELETING);
				}
				
				final VirtualServer.State oldVMState = tempOldVMState;
				
				// The DELETING state is saved before the background work starts, so the stored
				// record shows the deletion in progress.
				deploymentManager.save(deployment);
				
				undeployExecutor.execute(new Runnable() {
					public void run() {
						try {
							// A true result means the cloud has already finished the undeployment,
							// so the local record, the processor and the listeners are handled
							// right away. Otherwise this thread does nothing more.
							if(deleteFromCloud(deployment, oldDeploymentState, oldVMState)){
								Log.getInstance().fine("The workload: " + deployment.getName() + " was already deleted from cloud");
								finishDeletion(deployment);
							}
						} catch(DeploymentException e) {
							for(VirtualServer vs : deployment.getVirtualServers()) {
								if(oldVMStates.get(vs) != null) {
									vs.setState(oldVMStates.get(vs));
								}
							}
							// By this point deleteFromCloud has restored the deployment state and
							// each server's own state is restored above. The
							// failure is logged and announced before the retry decision.
							deployment.appendToDeploymentLogs(Messages.getInstance().getDetailedMessage(cfsContext.getLocale(), "log.undeployment.exception.in.deployment.logs"));
							deployment.appendToDeploymentLogs(e.getDetailedMessage(cfsContext.getLocale()));
							DeploymentEvent event = new DeploymentEvent(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION_FAILED, cfsContext);	
							deploymentEventSource.notifyListeners(event);
							
							/*
							 * For known deletion failure reasons, wait until the deployment has stopped
							 * in the Cloud and then retry the deletion once on a separate thread.
							 */
							String cause = VMControlKnownDeploymentDeletionFailedReasons.shouldRetry(deployment);
							// A null cause means the failure is not one of the known retryable
							// reasons.
							if (cause==null){
								Log.getInstance().fine("However, it is not a known error for which the deletion should be retried.");
								deploymentManager.save(deployment);
							}
							else {
								String msg = Messages.getInstance().getString("will.retry.failed.deployment.deletion.once",new Object[]{deployment.getName(), cause});
								Log.getInstance().info(msg);
								deployment.appendToDeploymentLogs(msg);
								deploymentManager.save(deployment);
								
								retryExecutor.execute(new Runnable() { public void run() {
									
									// The default wait is 5 minutes. A non-numeric property value
									// leaves that default in place.
									int maxWaitMinutes = 5;
									String maxWaitString = ConfigFileManager.getInstance().deploymentConfig().getProperty(RETRY_DELETION_TIMEOUT_PROPERTY, maxWaitMinutes + "");
									try{
										maxWaitMinutes = Integer.parseInt(maxWaitString);
									}
									catch (NumberFormatException nfe){
										Log.getInstance().finest("Deletion retry timeout was invalid " + maxWaitString+ ". Will use default " + maxWaitMinutes +"m.");
									}
									// With the default of 5 minutes, 300s / 20s allows at most 15
									// polls, each one after a 20s sleep.
									int pollingTimeSeconds = 20;
									int maxWaitSeconds = maxWaitMinutes * 60;
									int secondsWaited = 0;
									boolean finallyStopped = false;
									Log.getInstance().finest("Waiting " + maxWaitSeconds + "s for deployment to stop in Cloud so we can delete it...");
									Deployment cloudDeployment = null;
									// The first check comes only after one full sleep. The loop
									// runs at least once, even when the timeout is 0 or negative.
									do{
										try {
											Thread.sleep((pollingTimeSeconds * 1000));
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										secondsWaited += pollingTimeSeconds;
										cloudDeployment = cloud.getDeployment(deployment.getCloudId());
										
										// the deployment no longer exists in the Cloud
										if (cloudDeployment == null){
											Log.getInstance().finest("Deployment " + deployment.getCloudId() + " no longer exists on the Cloud");
											try {
												finishDeletion(deployment);
											} catch (DeploymentException e3) {
												e3.printStackTrace();
											}
											return;
										}
										
										Log.getInstance().finest("Deployment " + deployment.getCloudId() + " is  " + cloudDeployment.getState());

										// once the deployment is stopped, we can delete it
										if (cloudDeployment.getState()== Deployment.State.STOPPED){
											finallyStopped = true;
											break;
										}
										
										Log.getInstance().finest("Deployment " + deployment.getId() + " does not yet stop. Will check again in "+ pollingTimeSeconds + "s.")  ;
									}
									while (secondsWaited < maxWaitSeconds);
									// This is reached on timeout.
									if (!finallyStopped){
										Log.getInstance().finest("Timed out waiting for deployment " + deployment.getId() + " to stop on the Cloud so we can retry a deletion.");
										return;
									}
									
									
									// The failed attempt restored the old states, so the retry
									// marks everything DELETING again and saves it, as the first
									// attempt did.
									try {
										// retry deleting the workload once
										deployment.setState(Deployment.State.DELETING);
										for(VirtualServer vs : deployment.getVirtualServers()) {
											vs.setState(VirtualServer.State.DELETING);
										}
											
										deploymentManager.save(deployment);
										// The stopped cloud states become the restore values, so a
										// second failure leaves the record STOPPED. If the cloud
										// reports immediate completion, the record is deleted here.
										if(deleteFromCloud(deployment, cloudDeployment.getState(), cloudDeployment.getVirtualServers().get(0).getState())) {
											finishDeletion(deployment);
										}
									} catch(DeploymentException e2) {
										// the retry failed as well
										Log.getInstance().fine("There was an error retrying to delete this deployment on a separate thread...");
										e2.printStackTrace();
									}
								}});
							}
						}
					}
				});
		}
	}

	/**
	 * Asks the cloud to undeploy the specified deployment, saving it if successful, and restoring the state if unsuccessful.
	 * 
	 * @param deployment The deployment to delete, with an associated CloudID
	 * @param oldCloudDeploymentState The original state of the workload; used to restore the state on failure
	 * @param oldCloudVsState The original state of the VirtualServers; used to restore the state on failure
	 * @return true if the cloud reports the undeployment as already complete
	 * @throws DeploymentException
	 */
	private boolean deleteFromCloud(Deployment deployment, Deployment.State oldCloudDeploymentState, VirtualServer.State oldCloudVsState) throws DeploymentException{
		// This flag stays true unless the undeploy request succeeds or the cloud answers 404. The
		// finally block uses it to roll back the DELETING state.
		boolean restoreDeploymentStateOnFinish = true;
		String jobUri = null;
		try {
			
			jobUri = cloud.undeploy(deployment.getCloudId());
			// The value "true" signals immediate completion and is not a job uri, so only real job
			// uris are stored.
			if(jobUri != null && !"true".equals(jobUri)) {
				deployment.setJobUri(jobUri);
				deploymentManager.save(deployment);
			}
			restoreDeploymentStateOnFinish = false;
		} catch(BadCloudRequestException bre) {
			// A 404 means the cloud no longer has the deployment, so it is reported as already
			// undeployed and the caller deletes the local record instead of it being rolled back.
			if(bre.getStatus() == 404) {
				restoreDeploymentStateOnFinish = false;
				jobUri = "true";
				Log.getInstance().finest("404 status received deleting deployment " + deployment.getName() + ".  Will delete this workload.");
			} else {
				Log.getInstance().log(Level.SEVERE, "Exception deleting deployment " +
						deployment.getName() + " : " + bre.getLocalizedMessage(), bre);
				deployment.appendToDeploymentLogs(bre.getLocalizedMessage());
				throw new DeploymentException(bre,
						MESSAGES, "exception.deployment.delete.resource", new Object[] { bre.getMessage() });
			}
		} catch (CouldNotConnectToCloudException cnctce){
			// A connection failure is not appended to the deployment logs, unlike the other
			// failures. The finally block still restores the state.
			Log.getInstance().finest("time out status received deleting deployment " + deployment.getName() + ".  Will restore the workload state.");
			throw new DeploymentException(cnctce, MESSAGES, "exception.deployment.delete.resource", new Object[] { cnctce.getMessage() });
		} catch (Exception e) {
			Log.getInstance().log(Level.SEVERE, "Exception deleting deployment " +
					deployment.getName() + " : " + e.getLocalizedMessage(), e);
			deployment.appendToDeploymentLogs(e.getLocalizedMessage());
			throw new DeploymentException(e, MESSAGES,
					"exception.deployment.delete.resource", new Object[] { e.getMessage() });
		} finally {
			if(restoreDeploymentStateOnFinish) { //this is only false after a successful undeploy request or a 404 from the Cloud
				deployment.setState(oldCloudDeploymentState);
				for(VirtualServer vs : deployment.getVirtualServers()) {
					if(oldCloudVsState != null) {
						vs.setState(oldCloudVsState);
					}
				}
				
				// A DatabaseException from this save is only logged, so any exception already in
				// flight still propagates.
				try{
					deploymentManager.save(deployment);
				}
				catch (DatabaseException dbe)
				{
					Log.getInstance().finest(cloud.getCloudManagementSystemName() + " refused our undeployment request, but it actually did remove the workload anyway " +
							"however " + ProductInfo.getInstance().getShortname() + " is aware of this, and it already identified the workload as gone.");
				}	
			}
		}
		
		// This is reached only when no exception escaped, that is, after a successful request or a
		// 404. Backups are deleted both in the cloud and locally, while snapshots are deleted only
		// locally.
		for(VirtualServer vs : deployment.getVirtualServers()) {
			for(Backup b : vs.getBackups()) {
				cloud.deleteBackup(b.getCloudId());
				deploymentManager.deleteBackup(b);
			}
			vs.getBackups().clear();
		}

		for(VirtualServer vs : deployment.getVirtualServers()) {
			for(Snapshot s : vs.getSnapshots()) {
				deploymentManager.deleteSnapshot(s);
			}
			vs.getSnapshots().clear();
		}
		
		// a job uri of "true" means the cloud has already completed the undeployment,
		// so the workload can be deleted from the database directly
		return "true".equals(jobUri);
	}

	private void finishDeletion(Deployment deployment) throws DeploymentException {
		deploymentManager.deleteDeployment(deployment.getId());
		AbstractProcessor deletionProcessor = new UndeploymentProcessor();
		try {
			deletionProcessor.process(deployment);
		} catch (DeploymentPreparationException ex) {
			Log.getInstance().log(Level.SEVERE, MESSAGES.getString("log.server.deletion.processor.exception"), ex);
		}
		deploymentEventSource.notifyListeners(new DeploymentEvent(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION, cfsContext));
	}
}
