/*
 * Resizes the sub-deployments of a multi-deployment on background threads. execute marks the
 * multi-deployment and each sub-deployment that is not FAILED or UNKNOWN as RESIZING, builds one
 * ResizeTask for every sub-deployment, saves, and starts a manager thread that runs this object's
 * run method. run sends the tasks to a fixed-size pool and waits for all of them. It then copies
 * each task's log lines into the multi-deployment's logs, resets states and saves again. The
 * multiDeployment and resizeTasks fields carry work from execute to run, so execute must come
 * first, and calling it again on the same instance replaces them.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.exceptions.CloudOperationFailedException;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MultiResizeDelegate extends ThreadedDeploymentDelegate {
	private static final String MANAGER_THREAD_NAME = "constant.multiresizedelegate.manager.thread";
	private static final String WORKER_THREAD_NAME = "constant.multiresizedelegate.worker.thread";
	private DeploymentStore deploymentManager;
	private Cloud cloud;
	/**
	 * Both fields are written by execute on the caller's thread and read by run on the manager
	 * thread.
	 */
	private MultiDeployment multiDeployment;
	private List<ResizeTask> resizeTasks;
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public MultiResizeDelegate(Cloud cloud, DeploymentStore deploymentManager) {
		this.deploymentManager = deploymentManager;
		this.cloud = cloud;
	}

	/**
	 * The id-only entry point does no work, so callers must pass the Deployment object to start a
	 * resize.
	 */
	@Override
	public void execute(String deploymentId) throws DeploymentException {
		// Do nothing
	}

	@Override
	public void execute(Deployment deployment) throws DeploymentException {
		Log.getInstance().info(MESSAGES.getString("log.info.multiresizedelegate.running.resize.delegate", deployment.getName()));
		
		// There is no type check before this cast, so a plain Deployment fails here with
		// ClassCastException before any state changes.
		multiDeployment = (MultiDeployment)deployment;
		multiDeployment.setState(State.RESIZING);
		
		List<Deployment> deployments = multiDeployment.getDeployments();
		// Every sub-deployment gets a task, including FAILED and UNKNOWN ones, so each one adds
		// its own lines to the multi-deployment's logs.
		resizeTasks = new ArrayList<ResizeTask>(deployments.size());
		for(Deployment subDeployment : deployments){
			resizeTasks.add(new ResizeTask(subDeployment));
			
			if(subDeployment.getState() == State.FAILED || subDeployment.getState() == State.UNKNOWN){
				continue;
			}
			
			subDeployment.setState(State.RESIZING);
			// Only the first virtual server is marked RESIZING. The null check covers a null
			// entry; an empty list makes get(0) throw instead.
			VirtualServer vs = subDeployment.getVirtualServers().get(0);
			if(vs != null)
				vs.setState(VirtualServer.State.RESIZING);
		}
		
		// Saving before the manager thread starts stores the RESIZING states while the resize is
		// running.
		deploymentManager.save(multiDeployment);
		
		// Create a manager thread to run all of the worker threads for updating each sub-deployment
		Thread t = new Thread(this, MESSAGES.getString(MANAGER_THREAD_NAME, multiDeployment.getName()) );
		t.start();
		
		Log.getInstance().info(MESSAGES.getString("log.info.multiresizedelegate.started.multideployment.resize.thread", t.getName()));
	}
	
	public void run(){
		Log.getInstance().info(MESSAGES.getString("log.info.multiresizedelegate.running.thread", Thread.currentThread().getName()));
		
		Integer threadPoolSize = getThreadPoolSize();
		Integer threadPoolTimeout = getThreadPoolTimeout();
		
		// The pool caps how many resizes run at once. For example, 10 sub-deployments with a pool
		// size of 4 run 4 at a time while the other 6 wait in the queue.
		ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize, new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));
		
		for (ResizeTask resizeTask : resizeTasks) {
			executorService.execute(resizeTask);
		}
		
		try {
			executorService.shutdown();
			// Waits in steps of threadPoolTimeout seconds until every task has finished, so logs
			// and states are collected only once no task is still running.
			while(!executorService.awaitTermination(threadPoolTimeout, TimeUnit.SECONDS)){
				// tasks still running
			}
		} catch (InterruptedException e) {
			// After an interrupt the wait stops, and the code below still collects logs and resets
			// states even if some tasks are still running.
			Log.getInstance().severe( MESSAGES.getDetailedMessage("log.severe.workload.thread.interrrupted", Thread.currentThread().getName()) );
		}
		
		Log.getInstance().info(MESSAGES.getString("log.info.multiresizedelegate.completed", Thread.currentThread().getName()));
		
		// get the log messages and add them to the multideployment's logs
		for (ResizeTask resizeTask : resizeTasks) {
			// A task whose cloud call threw CloudOperationFailedException returns the exception's
			// Results here instead of its own lines.
			List<String> taskLogs = resizeTask.getResults().getLogs();
			for(String taskLog : taskLogs){
				multiDeployment.appendToDeploymentLogs(taskLog);
			}
		}
		
		// update states
		List<Deployment> deployments = multiDeployment.getDeployments();
		// After the wait, FAILED and UNKNOWN are the only sub-deployment states kept. Every other
		// sub-deployment, and the multi-deployment itself, goes back to OK.
		multiDeployment.setState(Deployment.State.OK);
		for(Deployment subDeployment : deployments){
			if(subDeployment.getState() == State.FAILED || subDeployment.getState() == State.UNKNOWN){
				continue;
			}
			
			subDeployment.setState(State.OK);
		}
		
		deploymentManager.save(multiDeployment);
	}
	
	private class ResizeTask implements Runnable {
		private final Deployment deployment;
		/**
		 * Starts out marked successful with no lines. On CloudOperationFailedException it is
		 * replaced completely rather than added to.
		 */
		private Results results;
		private boolean ignore;
		
		public ResizeTask(Deployment deployment){
			this.deployment = deployment;
			this.results = new Results();
			this.results.setSuccess(true);
			// Fixed at construction because execute() sets the state to RESIZING right after this.
			// FAILED or UNKNOWN sub-deployments are not marked RESIZING there, and are skipped
			// here.
			this.ignore = deployment.getState() == State.FAILED || deployment.getState() == State.UNKNOWN;
		}

		@Override
		public void run() {
			// Ignore the deployment if it's not in a state where this operation is allowed
			Log.getInstance().info( MESSAGES.getString("log.info.multiresizedelegate.processing.resize.request", Thread.currentThread().getName(), deployment.getName()) );
			
			// The hostname is logged before the ignore check, so a skipped sub-deployment still
			// gets a "Resizing" line, then the failure line and a separator.
			VirtualServer vs = deployment.getVirtualServers().get(0);
			this.results.log("Resizing "+vs.getHostname()+"...");
			if(this.ignore){
				Log.getInstance().info( MESSAGES.getString("log.info.multiresizedelegate.failed.subdeployment", deployment.getName()) );
				this.results.log(vs.getHostname()+" is a failed VM and cannot be resized.");
				this.results.log("------------------------------------");
				return;
			}
			
			try {
				cloud.updateVirtualServer(vs);
				this.results.log("Done.");
				this.results.log("------------------------------------");
				Log.getInstance().info( MESSAGES.getString("log.info.multiresizedelegate.deployment.resized", deployment.getName()) );
			} catch (CloudOperationFailedException e) {
				Log.getInstance().severe( MESSAGES.getDetailedMessage("log.severe.multiresizedelegate.resize.failed", Thread.currentThread().getName(), e.getCause()) );
				// Swapping in the exception's Results drops the "Resizing" line logged above, so
				// run copies only the lines the exception carries.
				this.results = e.getResults();
			} catch(Exception e){
				e.printStackTrace();
				Log.getInstance().severe( MESSAGES.getDetailedMessage("log.severe.multiresizedelegate.error.running.undeployment.delegate", Thread.currentThread().getName(), e.getMessage()) );
			}
		}
		
		public Results getResults(){
			return this.results;
		}
	}

}
