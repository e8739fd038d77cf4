package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.processors.ProcessingStep;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.MultiDeploymentCommonChecker;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.VirtualMachineProcessor;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.services.cloud.steps.common.VirtualMachinePropertySetter;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements the threaded execution for "All Instances" deployments. This class
 * will first prepare the multi deployment and its underlying deploy requests.
 * Then each underlying deploy request is submitted to the Cloud layer, one at
 * a time, from a worker thread.
 */
public class SerialMultiDeployDelegate extends ThreadedDeploymentDelegate {

	protected final static LocalizedMessages MESSAGES = Messages.getInstance();
	private final static String MANAGER_THREAD_NAME = "constant.serialmulitdeploydelegate.manager.thread";
	private final static String WORKER_THREAD_NAME = "constant.serialmulitdeploydelegate.work.thread";
	/**
	 * Static, so it is shared by every instance of this class: subdeployments from all multi
	 * deployments in this JVM reach the cloud one at a time, not just those of one multi
	 * deployment.
	 */
	private final static LockableSemaphore singleUserMultiDeployLock = new LockableSemaphore();
	
	private boolean usePlatformProcessors;

	private Cloud cloud;

	private DeploymentStore deploymentManager;

	private CloudProcessors processorExtensions;

	private AbstractProcessor vmProcessor;

	private AbstractProcessor multiDeploymentCommonProcessor;
	
	private ProjectStore projectManager;

	private MultiDeployment multiDeployment;
	
	private LockableSemaphore refreshLock;
	
	
	/**
	 * Constructor 
	 * @param aCloudInstance  - the cloud instance to deploy to
	 * @param aDeploymentStore - the deployment store instance to use
	 * @param aProjectStore  - the project store instance to use
	 * @param usePlatformProcessors - flag to indicate if pre/post deployment extensions should run.
	 * @param refreshlock - the lock to use around deploy calls to allow cloud stat updates
	 * @param useCloudNetwork - flag that indicates if we should use the existing cloud
	 *                           network definitions at the public or private Cloud,
	 *                           or if local network definitions in ENS should be used.
	 */
	public SerialMultiDeployDelegate(Cloud aCloudInstance,
			DeploymentStore aDeploymentStore,ProjectStore aProjectStore,boolean usePlatformProcessors, LockableSemaphore refreshlock, boolean useCloudNetwork ) {
		
		super();
		this.usePlatformProcessors = usePlatformProcessors;
		this.cloud = aCloudInstance;
		this.deploymentManager = aDeploymentStore;
		this.projectManager = aProjectStore;
		this.refreshLock=refreshlock;
		
		
		processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
		vmProcessor = new VirtualMachineProcessor(true, useCloudNetwork);
		
		multiDeploymentCommonProcessor = new MultiDeploymentCommonChecker();

	
	}

	/**
	 * This is the startup method in this class.
	 * It expands the multi deployment and runs any processors that expect
	 * processing on the subdeployments and the mulitdeployment object. Then it
	 * will spawn the manager thread to launch the subdeployments.
	 * 
	 * @param deploymentId the identifier for the multideployment to process.
	 */
	public void execute(final String deploymentId) throws DeploymentException {
		Deployment workload = deploymentManager.getDeploymentByID(deploymentId);
		// Read before the loop below, which reuses the workload variable for each subdeployment.
		String projectId = workload.getProject().getId();
		// Works on a new DeploymentDefinition built from the workload's, not on the instance held
		// by the loaded workload.
		DeploymentDefinition multiDefinition = new DeploymentDefinition(workload.getDeploymentDefinition());
		// Sets how many subdeployments are built; zero or less skips the loop and leaves the multi
		// deployment with none.
		final int instances = multiDefinition.getInstances();
		Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.running.atomic.deployment", instances,workload.getName()));

		/*
		 * Create the new Multi deployment object
		 */
		multiDeployment = new MultiDeployment();
		multiDeployment.setName(workload.getName());
		multiDeployment.setDescription(workload.getDescription());
		multiDeployment.setCreator(workload.getCreator());		
		multiDeployment.setDeploymentDefinition(multiDefinition);
		try {
			multiDeploymentCommonProcessor.process(multiDeployment);
		} catch (DeploymentPreparationException de) {
			// The failure text goes on the original workload, which is still stored because it is
			// only deleted after preparation succeeds.
			workload.appendToDeploymentLogs(de.getMessage());
			throw new DeploymentException(de, MESSAGES, "exception.deployment.processing.multi.deployment");
		}
		
		multiDeployment.appendToDeploymentLogs(MESSAGES.getString("preparing.multideployment",instances));
		/*
		 * Preparing subdeployments for the work to be run at the cloud
		 */
		
		for (int i = 0; i < instances; i++) {
			// From here the original deployment is no longer referenced; each pass builds a fresh
			// subdeployment.
			workload=new Deployment();
			// Names count from 1: a workload "web" with 3 instances gives "web-1", "web-2" and
			// "web-3".
			workload.setName(multiDeployment.getName() + "-" + (i + 1));
			workload.setCreator(multiDeployment.getCreator());
			// Set only so the VM processor can read it; cleared again before the subdeployment is
			// added.
			workload.setDeploymentDefinition(multiDefinition);
			try {
				vmProcessor.process(workload);
			} catch (DeploymentPreparationException e) {
				throw new DeploymentException(e, MESSAGES, "exception.deployment.processing.multi.deployment.vm", multiDeployment.getName());
			}
			
			workload.setDeploymentDefinition(null);
			multiDeployment.addDeployment(workload);
		}

		/*
		 * Execute the multideployment, save it in place of the original
		 * deployment and attach it to the project.
		 */
		multiDeployment.execute();
		// Saved before its id is read for the project link and the reload; the original deployment
		// is deleted only after this save.
		deploymentManager.save(multiDeployment);
		deploymentManager.deleteDeployment(deploymentId);
		projectManager.attachDeploymentToProject(multiDeployment.getId(), projectId);
		// The manager thread works on the reloaded stored copy, not on the object built above.
		multiDeployment = (MultiDeployment) deploymentManager.getDeploymentByID(multiDeployment.getId());
		// run() executes on this new thread, so execute returns without waiting for any
		// subdeployment to be submitted.
		Thread t = new Thread(this,MESSAGES.getString(MANAGER_THREAD_NAME, multiDeployment.getName()));
		t.start();
		Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.multideployment.started", t.getName()));
	}

	/**
	 * Implements the thread for the managing the all instances workload.
	 * Submits a task for each instance to a single worker thread.
	 */
	public void run() {
		Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.thread.running" ,Thread.currentThread().getName()));
		/*
		 * Prevent cloud updates while deployments are being submitted.
		 */
		refreshLock.acquireNonExclusive();
		try {
		
		// Everything below runs while the refresh lock is held non-exclusively; each exit path
		// must release it.
		DeploymentDefinition multiDefinition = multiDeployment.getDeploymentDefinition();
		Collection<DeployTask> deployTasks = new ArrayList<DeployTask>(multiDefinition.getInstances());
		List<Deployment> deployments = multiDeployment.getDeployments();
		
	     if(usePlatformProcessors) {
			/*
			 * Run pre-deployment processors
			 */
			CloudGroup cloudInfo = multiDeployment.getCloudInfo();
			// Chosen by cloud type, version and hypervisor; null means no extension is registered
			// and submission goes ahead.
			AbstractProcessor deploymentProcessor = processorExtensions.getDeploymentExecutionProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), multiDeployment.getHypervisor());
			if(deploymentProcessor != null){
				try {
					deploymentProcessor.process(multiDeployment);
				} catch (Exception e) {
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.multideploydelegate.running.deployment.will.terminate" , Thread.currentThread().getName(), e.getCause()));
					// A pre-deployment failure marks the whole multi deployment ATTEMPTED and
					// saves it. No subdeployment is submitted, and the refresh lock is released
					// by the finally block at the end.
					runAttemptedProcessor(cloud, multiDeployment);
					multiDeployment.setState(Deployment.State.ATTEMPTED);
					multiDeployment.appendToDeploymentLogs(MESSAGES.getString("error.occurred.processing.workload"));
					multiDeployment.appendToDeploymentLogs(MESSAGES.getString("error.is", e.getMessage()));
					deploymentManager.save(multiDeployment);
					e.printStackTrace();
					// we will abort the workload
					return;
				}
			} else {
				Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.no.predeployment.processor.extension.registered"));
			}
			
	     } else {
	    		Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.hyervisor.specific.processing.is.off"));
	     }

		/*
		 * Initialize runnables for submission to cloud
		 */
		for (Deployment subDeployment : deployments) {
			Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.create.definition",  subDeployment.getName()));
			// Each subdeployment gets its own definition instance, built from the multi
			// deployment's; they are cleared again once submission is over.
			subDeployment.setDeploymentDefinition(new DeploymentDefinition(multiDefinition));
			deployTasks.add(new DeployTask(subDeployment));
		}
		// With one worker, tasks run one after another in the order they were added, besides being
		// serialized by the static lock.
		Integer threadPoolSize = 1;
		// The wait goes on in steps of this many seconds until every task has finished, so the
		// code below never clears or saves a subdeployment the worker is still submitting.
		Integer threadPoolTimeout = getThreadPoolTimeout();
		/*
		 * A fixed size executor is used so that not every deployment gets
		 * its own thread.
		 */
		ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize,
				new SubDeploymentThreadFactory(MESSAGES.getString(WORKER_THREAD_NAME)));
		for (DeployTask deployTask : deployTasks) {
			executorService.execute(deployTask);
		}
		try {
			// Shutdown accepts no new tasks but lets the queued ones run.
			executorService.shutdown();
			while(!executorService.awaitTermination(threadPoolTimeout, TimeUnit.SECONDS)){
				// tasks still running
			}
		} catch (InterruptedException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.workload.thread.interrrupted" , Thread.currentThread().getName()));
		}

		/*
		 * Clean up the underlying deployments and close the multi deployment
		 */
		for (Deployment deployment : deployments) {
			// Definitions are dropped so the subdeployments are stored without them, as execute
			// left them.
			deployment.setDeploymentDefinition(null);
		}

		multiDeployment.appendToDeploymentLogs(MESSAGES.getString("multiworkload.initiated.in.cloud"));
		deploymentManager.save(multiDeployment);
		
		} finally {
			refreshLock.releaseNonExclusive();
		}
		Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.completed", Thread.currentThread().getName()));
	}

	/**
	 * Submits one subdeployment. On any failure it marks the deployment and its first virtual
	 * server ATTEMPTED and returns without a cloud id.
	 */
	private class DeployTask implements Runnable {

		private final Deployment deployment;

		public DeployTask(final Deployment deployment) {
			this.deployment = deployment;
		}

		/*
		 * Submits one subdeployment to the cloud.
		 */
		public void run() {
			Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.submitting.subdeployment", Thread.currentThread().getName(),deployment.getName()));
			String cloudDeploymentID = null;
			try {
				/*
				 * Only one subdeployment at a time is deployed.
				 */
				singleUserMultiDeployLock.acquireExclusive();
				// Sets the project in the worker thread's context before any processor or cloud
				// call runs.
				addProjectToCFSContext(deployment);
				CloudGroup cloudInfo = deployment.getCloudInfo();
				// When no extension is registered, the default property setter is used with the
				// network patterns.
				AbstractProcessor processor = processorExtensions.getSubDeploymentExecutionProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment.getHypervisor());
				if(processor != null){
					processor.process(deployment);
				} else {
					Log.getInstance().info(MESSAGES.getString("log.info.serialmulitdeploydelegate.no.subdeployment.pocessor.extension.registered"));
					//default processor and DS call
					ProcessingStep analyzer = new VirtualMachinePropertySetter(DSNetworkPatternsProxy.getNetworkPatterns());
					analyzer.process(deployment);
				}
				
				cloudDeploymentID = cloud.deployImage(deployment);
				Log.getInstance().fine("New deployment created in Cloud [" + cloudDeploymentID + "] from multi-deployment " + deployment.getName());
				// Released here on success; the catch releases it on failure.
				singleUserMultiDeployLock.releaseExclusive();
			} catch (Exception e) {
				// The attempted processor runs while the exclusive lock is still held.
				runAttemptedProcessor(cloud, deployment);
				singleUserMultiDeployLock.releaseExclusive();
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.multideploydelegate.exception" , Thread.currentThread().getName(), e.getCause()));
				deployment.setState(Deployment.State.ATTEMPTED);
				deployment.appendToDeploymentLogs(MESSAGES.getString("error.occurred.sending.workload"));
				deployment.appendToDeploymentLogs(MESSAGES.getString("error.is", e.getMessage()));
				// Requires at least one virtual server; an empty list throws here.
				deployment.getVirtualServers().get(0).setState(VirtualServer.State.ATTEMPTED);
				e.printStackTrace();
				return;
			}
			// The cloud id, the execute call and the CREATING state are set only after a
			// successful deploy, outside the lock.
			deployment.setCloudId(cloudDeploymentID);
			deployment.execute();
			deployment.getVirtualServers().get(0).setState(VirtualServer.State.CREATING);
			
			String msg = MESSAGES.getString("log.info.serialmulitdeploydelegate.no.subdeployment.finish.submitting" , Thread.currentThread().getName(),deployment.getName(), deployment.getCloudId());
			Log.getInstance().info(msg);
		}
		
		/**
		 * Returns null when the deployment has no project; that null is passed on to the project
		 * lookup.
		 */
		private String getProjectId(final Deployment deployment) {
			String projectId = null;
			if (deployment.getProject() != null) {
				projectId = deployment.getProject().getId();
			}
			return projectId;
		}
				
		/**
		 * A null deployment leaves the thread context unchanged.
		 */
		private void addProjectToCFSContext(final Deployment deployment) {
			if (deployment != null) {
				/*
				 * The following code sets the correct project in the thread
				 * context The call looks up the context and updates in the
				 * thread context the project
				 */
				Project currentProject =  projectManager.getProjectByID(getProjectId(deployment) , false);
				CFSContext.getThreadContext().setProject(currentProject);
			}
		}
		
	}

	/**
	 * This overload does nothing; this delegate works from a deployment id.
	 */
	@Override
	public void execute(Deployment deployment) throws DeploymentException {
		
	}


}
