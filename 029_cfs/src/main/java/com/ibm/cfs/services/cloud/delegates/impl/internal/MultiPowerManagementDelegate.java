/*
 * Powers every sub-deployment of a multi-deployment on or off in parallel, depending on the flag
 * given at construction (true starts them). execute(Deployment) casts its argument to
 * MultiDeployment, creates one task per sub-deployment and starts a manager thread. That thread's
 * run() queues all the tasks on a fixed thread pool, shuts the pool down and waits up to the
 * configured timeout. The by-id execute is left empty.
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

public class MultiPowerManagementDelegate extends ThreadedDeploymentDelegate {

	private static final String MANAGER_THREAD_NAME = "constant.multipowermanagementdelegate.manager.thread.name";
	private static final String WORKER_THREAD_NAME = "constant.multipowermanagementdelegate.worker.thread";
	private Cloud cloud;
	/**
	 * True starts the sub-deployments and false stops them; it is set once and read by every task.
	 */
	private boolean powerOn;
	private MultiDeployment multiDeployment;
	/**
	 * Built by execute and consumed by run on the manager thread.
	 */
	private List<PowerManagementTask> powerTasks;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public MultiPowerManagementDelegate(Cloud cloud, boolean powerOn) {
		this.cloud = cloud;
		this.powerOn = powerOn;
	}

	@Override
	public void execute(Deployment deployment)
			throws DeploymentException {
		Log.getInstance().info(
				MESSAGES.getString("log.info.multipower.menagementdelegate.running.multideployment",
						deployment.getName()));
		// A Deployment that is not a MultiDeployment throws ClassCastException here, before any
		// thread starts.
		this.multiDeployment = (MultiDeployment) deployment;
		List<Deployment> deployments = this.multiDeployment.getDeployments();
		this.powerTasks = new ArrayList<PowerManagementTask>(deployments.size());

		for (Deployment subDeployment : deployments) {
			this.powerTasks.add(new PowerManagementTask(subDeployment));
		}
		
		// The power calls run on this thread, so execute returns immediately after starting it.
		Thread t = new Thread(this, MESSAGES.getString(
				MANAGER_THREAD_NAME, this.multiDeployment.getName()));

		t.start();
		Log.getInstance()
				.info(MESSAGES
						.getString("log.info.multipower.menagementdelegate.started.power.management.thread",
								 t.getName()));
	}

	@Override
	public void run() {
		Log.getInstance().info(
				MESSAGES.getString(
						"log.info.multipower.menagementdelegate.running", Thread.currentThread().getName()));
		Integer threadPoolSize = getThreadPoolSize();
		Integer threadPoolTimeout = getThreadPoolTimeout();

		ExecutorService executorService = Executors
				.newFixedThreadPool(threadPoolSize,
						new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));
		// Every task is queued at once; the pool size limits how many start or stop calls run
		// together.
		for (PowerManagementTask powerTask : this.powerTasks) {
			executorService.execute(powerTask);
		}
		try {
			executorService.shutdown();
			// Waits at most the timeout in seconds; the completion log follows even if some tasks
			// are still running.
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
	
	private class PowerManagementTask implements Runnable {

		private final Deployment deployment;

		public PowerManagementTask(Deployment deployment) {
			this.deployment = deployment;
		}

		@Override
		public void run() {
			// "on" or "off" is used only in the log line.
			String action = powerOn? "on" : "off";
			Log.getInstance().info(
					MESSAGES.getString("log.info.multipower.menagementdelegate.thread.request.subdeployment",
							 action, Thread.currentThread().getName(), this.deployment.getName()));
			// Each call uses the sub-deployment's cloud id; exceptions from the cloud call are not
			// caught in the task.
			if (powerOn) {
				cloud.startDeployment(this.deployment.getCloudId());
			} else {
				cloud.stopDeployment(this.deployment.getCloudId());
			}
		}
	}

	/**
	 * Only execute(Deployment) starts power actions; a call by id does nothing.
	 */
	@Override
	public void execute(String deploymentId) throws DeploymentException {
		//do nothing
	}
}
