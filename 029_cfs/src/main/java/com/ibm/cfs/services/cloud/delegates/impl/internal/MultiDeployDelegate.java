/*
 * Turns a deployment that asks for N instances into N single-instance sub-deployments grouped
 * under a new MultiDeployment, then deploys them in the background. execute(Deployment) records
 * the caller's object and calls execute(String). That method validates the new multi-deployment,
 * saves the sub-deployments and the multi-deployment, deletes the original, and starts a manager
 * thread. The manager thread's run() reads the sub-deployment list filled by execute. It holds the
 * refresh lock non-exclusively while one DeployTask per sub-deployment is fed, with spacing, into
 * a fixed thread pool. A delegate instance holds the state of one request at a time.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.MultiDeploymentCommonChecker;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MultiDeployDelegate extends ThreadedDeploymentDelegate {
	
	/**
	 * Milliseconds to wait before each submission; with three sub-deployments the last is queued
	 * about 45 seconds after run starts.
	 */
	private static final int THREAD_INTERVAL = 15 * 1000;
	/**
	 * Message key, not a literal name; it is resolved through MESSAGES with the original
	 * deployment's name.
	 */
	private static final String MANAGER_THREAD_NAME = "constant.multideploydelegate.manager.thread.name";
	private static final String WORKER_THREAD_NAME = "constant.multiploydelegate.worker.thread";
	private DeploymentStore deploymentManager;
	private AbstractProcessor multiDeploymentCommonProcessor;
	private ProjectStore projectManager;
	/**
	 * Filled by execute before the manager thread starts and then only read by run; Thread.start
	 * makes the filled list visible to that thread.
	 */
	private List<Deployment> subDeploymentList;
	private MultiDeployment multiDeployment;
	private LockableSemaphore refreshLock;
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * Set by execute(Deployment); its id is later overwritten with the multi-deployment's id so
	 * the caller's object refers to the new record.
	 */
	private Deployment deployment;
	private CFSContext context;

	public MultiDeployDelegate(CFSContext context,
			DeploymentStore deploymentManager, ProjectStore projectManager,
			LockableSemaphore refreshlock) {
		this.deploymentManager = deploymentManager;
		this.projectManager = projectManager;
		this.refreshLock = refreshlock;
		this.multiDeploymentCommonProcessor = new MultiDeploymentCommonChecker();
		this.context = context;
	}
	
	@Override
	public void execute(String deploymentId) throws DeploymentException {
		Deployment originalDeployment = this.deploymentManager
				.getDeploymentByID(deploymentId);
		
		DeploymentDefinition multiDefinition = new DeploymentDefinition(originalDeployment.getDeploymentDefinition());
		// Drives how many sub-deployments are made. With zero, an empty multi-deployment is still
		// saved and the original is still deleted.
		int instances = multiDefinition.getInstances();
		Log.getInstance().info(
				MESSAGES.getString("log.info.multideploydelegate.running.deployment.for.instance", instances, originalDeployment.getName()));
		this.subDeploymentList = new ArrayList<Deployment>();
		this.multiDeployment = new MultiDeployment();
		this.multiDeployment.setName(originalDeployment.getName());
		this.multiDeployment.setDescription(originalDeployment.getDescription());
		this.multiDeployment.setCreator(originalDeployment.getCreator());
		this.multiDeployment.setDeploymentDefinition(multiDefinition);
		this.multiDeployment.setCloudInfo(originalDeployment.getCloudInfo());
		this.multiDeployment.setHypervisor(originalDeployment.getHypervisor());
		this.multiDeployment
				.setArchitecture(originalDeployment.getArchitecture());
		this.multiDeployment.setExpiredAfter(originalDeployment
				.getExpiredAfter());
		// The checker validates the new multi-deployment before anything is saved, so on failure
		// the original deployment is left in place with the error appended to its logs.
		try {
			multiDeploymentCommonProcessor.process(multiDeployment);
		} catch (DeploymentPreparationException de) {
			originalDeployment.appendToDeploymentLogs(de.getMessage());
			throw new DeploymentException(de, MESSAGES, "exception.deployment.processing.multi.deployment",
					new Object[] { originalDeployment.getName() });
		}
		this.multiDeployment.appendToDeploymentLogs(MESSAGES.getString("preparing.multideployment", instances));
		
		// Each sub-deployment gets a definition with one instance and a 1-based name suffix; for
		// example "web" with 3 instances gives web-1, web-2 and web-3.
		for (int i = 0; i < instances; i++) {
			DeploymentDefinition newDefinition = new DeploymentDefinition(
					this.multiDeployment.getDeploymentDefinition());
			newDefinition.setInstances(1);
			Deployment subDeployment = new Deployment();
			subDeployment.setName(this.multiDeployment.getName() + "-" + (i + 1));
			subDeployment.setCreator(multiDeployment.getCreator());
			subDeployment.setCloudInfo(this.multiDeployment.getCloudInfo());
			subDeployment.setHypervisor(this.multiDeployment.getHypervisor());
			subDeployment
					.setDescription(this.multiDeployment.getDescription());
			subDeployment.setArchitecture(this.multiDeployment
					.getArchitecture());
			subDeployment.setDeploymentDefinition(newDefinition);
			subDeployment.setExpiredAfter(this.multiDeployment
					.getExpiredAfter());
			// The save must come before the attach, because attaching uses the id the save gives
			// the sub-deployment.
			this.deploymentManager.save(subDeployment);
			this.projectManager.attachDeploymentToProject(
					subDeployment.getId(), originalDeployment.getProject().getId());
			this.multiDeployment.addDeployment(subDeployment);
			this.subDeploymentList.add(subDeployment);
		}
		// The multi-deployment is saved only after all sub-deployments have been added. The
		// original's project is still read from the in-memory object after the original is
		// deleted.
		this.deploymentManager.save(this.multiDeployment);
		this.deploymentManager.deleteDeployment(deploymentId);
		this.projectManager.attachDeploymentToProject(
				this.multiDeployment.getId(), originalDeployment.getProject().getId());
		this.deployment.setId(this.multiDeployment.getId());
		// The manager thread runs this delegate's run(); execute returns as soon as the thread is
		// started.
		Thread t = new Thread(this, MESSAGES
				.getString(MANAGER_THREAD_NAME, originalDeployment.getName()));
		
		t.start();
		Log.getInstance().info(
				MESSAGES.getString(
						"log.info.multideploydelegate.started.multi.thread", t.getName()));
	}
	
	@Override
	public void run() {
		Log.getInstance().info(
				MESSAGES.getString(
						"log.info.multideploydelegate.running", Thread.currentThread().getName()));
		// Held non-exclusively for the whole batch and released at the end, including after an
		// interrupt, since the catch does not rethrow.
		refreshLock.acquireNonExclusive();
		Collection<DeployTask> deployTasks = new ArrayList<DeployTask>(
				this.subDeploymentList.size());

		for (Deployment subDeployment : this.subDeploymentList) {
			deployTasks.add(new DeployTask(subDeployment));
		}

		// Pool size and wait timeout come from the superclass.
		Integer threadPoolSize = getThreadPoolSize();
		Integer threadPoolTimeout = getThreadPoolTimeout();

		ExecutorService executorService = Executors
				.newFixedThreadPool(threadPoolSize,
						new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));

		try {
			for (DeployTask deployTask : deployTasks) {
				// The pause happens before every submission, including the first; an interrupt
				// during a pause stops any further tasks from being queued.
				Thread.sleep(THREAD_INTERVAL);
				executorService.execute(deployTask);
			}

			executorService.shutdown();
			// Waits at most the timeout in seconds; the return value is not checked, so the
			// completion log and the lock release follow even if tasks are still running.
			executorService.awaitTermination(threadPoolTimeout,
					TimeUnit.SECONDS);
		} catch (InterruptedException e) {

			Log.getInstance().severe(
					MESSAGES.getDetailedMessage(
							"log.severe.workload.thread.interrrupted",
							Thread.currentThread().getName()));
		}
		refreshLock.releaseNonExclusive();
		Log.getInstance().info(
				MESSAGES.getString(
						"log.info.multideploydelegate.completed", Thread.currentThread().getName()));
	}
	
	/**
	 * Deploys one sub-deployment. A DeploymentException is recorded in that sub-deployment's logs
	 * and saved rather than rethrown, so one failure does not stop the other tasks.
	 */
	private class DeployTask implements Runnable {
		private Deployment deployment;

		public DeployTask(Deployment deployment) {
			this.deployment = deployment;
		}

		@Override
		public void run() {
			try {
				// Each task builds its own context and deployment services from the delegate's
				// context, so worker threads do not share a service instance.
				CFSContext taskContext = new CFSContext(context);
				DeploymentServices deploymentService = new DeploymentServicesFactoryImpl()
						.newDeploymentServices(taskContext);
				deploymentService.deploy(this.deployment);
			} catch (DeploymentException e) {
				this.deployment
						.appendToDeploymentLogs(e.getLocalizedMessage(context
								.getLocale())
								+ " "
								+ e.getExplanation(context.getLocale())
								+ " "
								+ e.getResponse(context.getLocale()));
				deploymentManager.save(this.deployment);
				Log.getInstance().severe(
						MESSAGES.getDetailedMessage(
								"exception.processing.attempted.deployement",
								Thread.currentThread().getName()));
			}
			return;
		}
	}

	/**
	 * Entry point that stores the caller's object; execute(String) later writes the
	 * multi-deployment id onto this object.
	 */
	@Override
	public void execute(Deployment deployment) throws DeploymentException {
		this.deployment = deployment;
		this.execute(deployment.getId());
	}
}
