/*
 * Pauses or unpauses every sub-deployment of a multi-deployment in parallel, depending on the flag
 * given at construction (true pauses). execute(Deployment) casts its argument to MultiDeployment,
 * builds one task per sub-deployment and starts a manager thread. That thread's run() submits all
 * the tasks to a fixed thread pool at once, shuts the pool down and waits up to the configured
 * timeout. The by-id execute does nothing.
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

public class MultiPauseUnpauseDelegate extends ThreadedDeploymentDelegate {

	private static final String MANAGER_THREAD_NAME = "constant.multipauseunpausedelegate.manager.thread.name";
	private static final String WORKER_THREAD_NAME = "constant.multipauseunpausedelegate.worker.thread";
	private Cloud cloud;
	/**
	 * True means pause and false means unpause; it is fixed at construction and read by every
	 * task.
	 */
	private boolean actionFlag;
	private MultiDeployment multiDeployment;
	/**
	 * Built by execute and read by run on the manager thread.
	 */
	private List<PauseUnpauseTask> pauseUnpauseTasks;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public MultiPauseUnpauseDelegate(Cloud cloud, boolean actionFlag) {
		this.cloud = cloud;
		this.actionFlag = actionFlag;
	}
	
	@Override
	public void run() {
		Log.getInstance().info(
				MESSAGES.getString(
						"log.info.multisuspendresume.menagementdelegate.running", Thread.currentThread().getName()));
		Integer threadPoolSize = getThreadPoolSize();
		Integer threadPoolTimeout = getThreadPoolTimeout();

		ExecutorService executorService = Executors
				.newFixedThreadPool(threadPoolSize,
						new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));
		// All tasks are queued at once with no spacing; the pool size limits how many cloud calls
		// run together.
		for (PauseUnpauseTask pauseUnpauseTask : this.pauseUnpauseTasks) {
			executorService.execute(pauseUnpauseTask);
		}
		try {
			// The wait ends after the timeout in seconds whether or not all tasks have finished,
			// and the completion message is logged either way.
			executorService.shutdown();
			executorService.awaitTermination(threadPoolTimeout,
					TimeUnit.SECONDS);
		} catch (InterruptedException e) {

			Log.getInstance().severe(
					MESSAGES.getDetailedMessage(
							"log.severe.workload.thread.interrrupted",
							Thread.currentThread().getName()));
		}
		Log.getInstance()
		.info(MESSAGES
				.getString("log.info.multipower.menagementdelegate.started.power.management.thread.completed",
						 Thread.currentThread().getName()));

	}

	@Override
	public void execute(Deployment deployment)
			throws DeploymentException {
		Log.getInstance().info(
				MESSAGES.getString("log.info.multipauseunpause.menagementdelegate.running.multideployment",
						deployment.getName()));
		// The cast requires a MultiDeployment; any other Deployment type throws ClassCastException
		// before any thread starts.
		this.multiDeployment = (MultiDeployment) deployment;
		List<Deployment> deployments = this.multiDeployment.getDeployments();
		this.pauseUnpauseTasks = new ArrayList<PauseUnpauseTask>(deployments.size());

		for (Deployment subDeployment : deployments) {
			this.pauseUnpauseTasks.add(new PauseUnpauseTask(subDeployment));
		}
		
		// execute returns once this thread has started, without waiting for the pause or unpause
		// calls.
		Thread t = new Thread(this, MESSAGES.getString(
				MANAGER_THREAD_NAME, this.multiDeployment.getName()));

		t.start();
		Log.getInstance()
				.info(MESSAGES
						.getString("log.info.multipauseunpause.menagementdelegate.thread.completed",
								 t.getName()));
	}
	
	/**
	 * The empty body means only execute(Deployment) starts any work.
	 */
	@Override
	public void execute(String deploymentId) throws DeploymentException {
	}

	
	private class PauseUnpauseTask implements Runnable {

		private final Deployment deployment;

		public PauseUnpauseTask(Deployment deployment) {
			this.deployment = deployment;
		}

		@Override
		public void run() {
			// The action word is used only in the log message.
			String action = actionFlag? "pause" : "unpause";
			Log.getInstance().info(
					MESSAGES.getString("log.info.multipauseunpause.menagementdelegate.thread.request.subdeployment",
							 action, Thread.currentThread().getName(), this.deployment.getName()));
			// Each call uses the sub-deployment's cloud id; exceptions from the cloud call are not
			// caught in the task.
			if (actionFlag) {
				cloud.pauseDeployment(this.deployment.getCloudId());
			} else {
				cloud.unpauseDeployment(this.deployment.getCloudId());
			}
		}
	}
}
