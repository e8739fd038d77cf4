/*
 * Removes a multi-deployment and its sub-deployments. For a deployment that is still local or
 * hidden, execute only deletes the stored record, on the caller's thread. Otherwise it requires a
 * MultiDeployment, marks it, its sub-deployments and their virtual servers as DELETING, saves, and
 * starts a manager thread that runs this object's run method. run builds one UndeployTask per
 * sub-deployment, runs them on a fixed-size pool, waits for one timeout period, then deletes the
 * multi-deployment record. Each task undeploys its sub-deployment through the cloud, records any
 * job URI, and runs an UndeploymentProcessor. The multiDeployment field carries work from execute
 * to run.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.UndeploymentProcessor;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class MultiUndeployDelegate extends ThreadedDeploymentDelegate {
	private static final String MANAGER_THREAD_NAME = "constant.multundeploydelegate.manager.thread.name";
	private static final String WORKER_THREAD_NAME = "constant.multundeploydelegate.worker.thread";
	private DeploymentStore deploymentManager;
	private Cloud cloud;
	/**
	 * Set only on the path that starts the manager thread. The local or hidden path returns
	 * without setting it.
	 */
	private MultiDeployment multiDeployment;
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public MultiUndeployDelegate(Cloud cloud, DeploymentStore deploymentManager) {
		this.deploymentManager = deploymentManager;
		this.cloud = cloud;
	}

	@Override
	public void execute(String deploymentId) throws DeploymentException {
		//Do nothing
	}
	
	public void execute(Deployment deployment) throws DeploymentException{
		Log.getInstance().info(MESSAGES.getString("log.info.multundeploydelegate.running.undeployment.delegate", deployment.getName()));

		// This check comes before the MultiDeployment check, so a local or hidden plain Deployment
		// is also deleted from the store without error.
		if(deployment.isStillLocal() || deployment.isHidden() ){
			// just delete the local copy, no need to remove it from the cloud
			deploymentManager.deleteDeployment(deployment.getId());
			return;
		}
		
		// Do some initial work and then kick off a thread to undeploy the deployment and it's components.
		if(deployment instanceof MultiDeployment){
			multiDeployment = (MultiDeployment)deployment;
			multiDeployment.setState(State.DELETING);
			List<Deployment> deployments = multiDeployment.getDeployments();
			for(Deployment singleDeployment : deployments){
				singleDeployment.setState(Deployment.State.DELETING);
				for(VirtualServer vs : singleDeployment.getVirtualServers()){
					vs.setState(VirtualServer.State.DELETING);
				}
			}
			// Saving before the manager thread starts stores the DELETING states while the
			// undeploy runs.
			deploymentManager.save(multiDeployment);
		} else {
			// Thrown before any state change or save, and no manager thread is started.
			throw new IllegalArgumentException( MESSAGES.getString("illegal.argument.exception.only.work.with.mulideployment") );
		}
		
		// Create a manager thread to run all of the worker threads for updating each sub-deployment
		Thread t = new Thread(this, MESSAGES.getString(MANAGER_THREAD_NAME, multiDeployment.getName()) );
		t.start();
		
		Log.getInstance().info(MESSAGES.getString("log.info.multundeploydelegate.started.multi.undeployment.thread", t.getName()));
	}
	
	public void run(){
		Log.getInstance().info(MESSAGES.getString("log.info.multundeploydelegate.thread.running", Thread.currentThread().getName()));
		
		DeploymentDefinition multiDefinition = multiDeployment.getDeploymentDefinition();
		
		// The definition's instance count only sets the initial capacity. The list starts empty
		// and is filled from the actual sub-deployments below.
		Collection<UndeployTask> undeployTasks = new ArrayList<UndeployTask>(multiDefinition.getInstances());
		
		Integer threadPoolSize = getThreadPoolSize();
		Integer threadPoolTimeout = getThreadPoolTimeout();
		
		List<Deployment> deployments = multiDeployment.getDeployments();
		for(Deployment deployment : deployments){
			undeployTasks.add(new UndeployTask(deployment));
		}
		
		ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize, new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));
		
		for (UndeployTask undeployTask : undeployTasks) {
			executorService.execute(undeployTask);
		}
		
		try {
			executorService.shutdown();
			// This waits only once. After threadPoolTimeout seconds the code moves on even if some
			// undeploy tasks are still running.
			executorService.awaitTermination(threadPoolTimeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.getInstance().severe( MESSAGES.getDetailedMessage("log.severe.workload.thread.interrrupted", Thread.currentThread().getName()) );
		}
		
		// The multi-deployment record is deleted after the wait in every case, whether the tasks
		// finished, failed or were still running when the wait ended.
		deploymentManager.deleteDeployment(multiDeployment.getId());
		
		Log.getInstance().info(MESSAGES.getString("log.info.multundeploydelegate.completed", Thread.currentThread().getName()));
	}
	
	private class UndeployTask implements Runnable {
		private final Deployment deployment;
		
		public UndeployTask(Deployment deployment){
			this.deployment = deployment;
		}

		@Override
		public void run() {
			Log.getInstance().info(MESSAGES.getString("log.info.multundeploydelegate.processing.request", Thread.currentThread().getName(), deployment.getName()) );
			
			if(deployment.getState() == State.FAILED || deployment.getState() == State.UNKNOWN || deployment.getState() == State.ATTEMPTED){
				deploymentManager.deleteDeployment(deployment.getId());;
				Log.getInstance().fine("Failed sub-deployment " + deployment.getName() + " has been deleted from " + ProductInfo.getInstance().getShortname() + ".");
				return;
			}
			
			try {
				// The job URI is stored and the sub-deployment saved only when the cloud returns a
				// non-null URI.
				String jobUri = cloud.undeploy(deployment.getCloudId());
				if(jobUri != null){
					deployment.setJobUri(jobUri);
					deploymentManager.save(deployment);
				}

				Log.getInstance().fine("Deployment " + deployment.getName() + " has been deleted from the Cloud.");
				
				// Each task builds its own processor, so concurrent tasks share no processor
				// instance.
				AbstractProcessor deletionProcessor = new UndeploymentProcessor();
				
				try {
					deletionProcessor.process(deployment);
				} catch (IllegalArgumentException e) {
					Log.getInstance().fine(Thread.currentThread().getName()+": Could not run undeployment processor on deployment not created through "+ProductInfo.getInstance().getShortname()+".");
				} catch (DeploymentPreparationException e) {
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.multundeploydelegate.error", Thread.currentThread().getName(), e.getMessage()));
				}
			} catch(Exception e){
				Log.getInstance().log(Level.SEVERE, MESSAGES.getDetailedMessage("log.severe.multundeploydelegate.error.running.undeployment", Thread.currentThread().getName(), e.getCause()), e);
				e.printStackTrace();
			}
		}
		
	}
	

}
