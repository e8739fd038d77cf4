/*
 * Suspends or resumes every sub-deployment of a multi-deployment in parallel, with the direction
 * fixed at construction. execute builds one SuspendResumeTask per sub-deployment and starts a
 * manager thread that runs this object's run method. run hands the tasks to a fixed-size pool and
 * waits for one timeout period. Unlike the resize and undeploy delegates, it changes no states and
 * saves nothing. The multiDeployment and suspendResumeTasks fields carry work from execute to run.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MultiSuspendResumeDelegate extends ThreadedDeploymentDelegate {
	private static final String MANAGER_THREAD_NAME = "constant.multisuspendresumedelegate.manager.thread.name";
	private static final String WORKER_THREAD_NAME = "constant.multisuspendresumedelegate.worker.thread";
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private Cloud cloud;
	
	/**
	 * true means suspend and false means resume. Every task reads this same value.
	 */
	private boolean actionFlag;
	
	private MultiDeployment multiDeployment;
	
	private List<SuspendResumeTask> suspendResumeTasks;
	
	public MultiSuspendResumeDelegate(Cloud cloud, boolean actionFlag) {
		this.cloud = cloud;
		this.actionFlag = actionFlag;
	}

	@Override
	public void execute(String deploymentId) throws DeploymentException {
		// Do nothing
	}

	@Override
	public void execute(Deployment deployment) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.multisuspendresume.menagementdelegate.running.multideployment", deployment.getName()));
		
		multiDeployment = (MultiDeployment)deployment;
		List<Deployment> deployments = multiDeployment.getDeployments(); 
		// Sub-deployments are not filtered by state, so each one gets a cloud call whatever its
		// current state.
		suspendResumeTasks = new ArrayList<SuspendResumeTask>(deployments.size());
		
		for(Deployment subDeployment : deployments){
			suspendResumeTasks.add(new SuspendResumeTask(subDeployment));
		}
		
		// Create a manager thread to run all of the worker threads for updating each sub-deployment
		Thread t = new Thread(this, MESSAGES.getString(MANAGER_THREAD_NAME, multiDeployment.getName()) );
		// execute returns once the manager thread has started, without waiting for any cloud call.
		t.start();
		
		Log.getInstance().info(MESSAGES.getString("log.info.multisuspendresume.menagementdelegate.thread.completed", t.getName()));
	}
	
	public void run(){
		Log.getInstance().info(MESSAGES.getString("log.info.multisuspendresume.menagementdelegate.running", Thread.currentThread().getName()));
		
		Integer threadPoolSize = getThreadPoolSize();
		Integer threadPoolTimeout = getThreadPoolTimeout();
		
		ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize, new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));
		
		for (SuspendResumeTask suspendResumeTask : suspendResumeTasks) {
			executorService.execute(suspendResumeTask);
		}
		
		try {
			executorService.shutdown();
			// This waits only once. If threadPoolTimeout seconds pass first, the result is ignored
			// and the completion message below is logged while tasks may still be running.
			executorService.awaitTermination(threadPoolTimeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Log.getInstance().severe( MESSAGES.getDetailedMessage("log.severe.workload.thread.interrrupted", Thread.currentThread().getName()) );
		}
		
		Log.getInstance().info(MESSAGES.getString("log.info.multipower.menagementdelegate.started.power.management.thread.completed", Thread.currentThread().getName()));
	}
	
	private class SuspendResumeTask implements Runnable {
		private final Deployment deployment;
		
		public SuspendResumeTask(Deployment deployment){
			this.deployment = deployment;
		}

		@Override
		public void run() {
			// The action text is used only in the log message.
			String action = actionFlag ? "suspend" : "resume";
			Log.getInstance().info(MESSAGES.getString("log.info.multisuspendresume.menagementdelegate.thread.request.subdeployment", action, Thread.currentThread().getName(), deployment.getName()));
			
			// The call goes through the sub-deployment's cloud id. An exception from either call
			// ends only this task, and the pool keeps running the others.
			if(actionFlag) {
				cloud.suspendDeployment(deployment.getCloudId());
			} else {
				cloud.resumeDeployment(deployment.getCloudId());
			}
		}
		
	}

}
