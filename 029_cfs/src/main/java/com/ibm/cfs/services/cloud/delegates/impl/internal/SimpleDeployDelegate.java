package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.VirtualMachineProcessor;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Deploys one deployment on the caller's thread: optional processors, then the cloud submit, then
 * post-processing and the project link. The refresh lock is held from the submit to the end.
 */
public class SimpleDeployDelegate implements DeploymentDelegate {
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private boolean usePlatformProcessors;
	private Cloud cloud;
	private DeploymentStore deploymentManager;
	private ProjectStore projectManager;
	private LockableSemaphore refreshLock;
	private CloudProcessors processorExtensions;
	private boolean useCloudNetwork;
	
	/**
	 * The constructor for this class
	 * @param aCloudInstance the cloud instance to deploy to
	 * @param aDeploymentStore the deployment store instance to use
	 * @param aProjectStore the project store instance to use
	 * @param usePlatformProcessors flag to indicate if extensions should be run or not.
	 * @param refreshlock the lock to use around deploy calls to allow cloud stat updates
	 * @param useCloudNetwork - flag that indicates if we should use the existing cloud
	 *                           network definitions at the public or private Cloud,
	 *                           or if local network definitions in ENS should be used.
	 */
	public SimpleDeployDelegate(Cloud aCloudInstance,
			DeploymentStore aDeploymentStore,ProjectStore aProjectStore,boolean usePlatformProcessors,LockableSemaphore refreshlock, boolean useCloudNetwork) {
		this.usePlatformProcessors = usePlatformProcessors;
		this.cloud = aCloudInstance;
		this.deploymentManager = aDeploymentStore;
		this.projectManager = aProjectStore;
		this.refreshLock=refreshlock;
		processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
		
		this.useCloudNetwork = useCloudNetwork;
	}

	/**
	 * Does nothing for this delegate.
	 */
	public void execute( String deploymentId) throws DeploymentException {
		
	}
	/**
	 * This overload does the work; the id overload does nothing.
	 */
	public void execute(Deployment deployment) throws DeploymentException {

		final String deploymentId = deployment.getId();		
		
		Log.getInstance().fine(MESSAGES.getString("log.info.simpledeploydelegate.running" , deploymentId));
		
		if(usePlatformProcessors){
			/*
			 * Prior to executing the deployment to the cloud run the virtual
			 * machine processor and then the pre-deployment processor.
			 */
			CloudGroup cloudInfo = deployment.getCloudInfo();
			AbstractProcessor vmProcessor = new VirtualMachineProcessor(useCloudNetwork);
			AbstractProcessor deploymentProcessor = processorExtensions.getDeploymentExecutionProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment.getHypervisor());

			try {
				vmProcessor.process(deployment);
				if(deploymentProcessor != null) {
					deploymentProcessor.process(deployment);
				}else {
					Log.getInstance().info(MESSAGES.getString("log.info.simpledeploydelegate.no.predeployment.processor.extension.registered"));
				}
			} catch (Exception e) {
				// State is saved as ATTEMPTED before rethrowing. The refresh lock is not yet
				// taken, so there is nothing to release.
				deployment.setState(Deployment.State.ATTEMPTED);
				deploymentManager.save(deployment);
				throw new DeploymentException(e, MESSAGES, "exception.processing.attempted.deployement",  deployment.getName());
			}
		} else {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.hyervisor.specific.processing.is.off"));
		}
		
		// Saved with the processor changes before the cloud is called.
		deploymentManager.save(deployment);

		String cloudDeploymentID = null;
		
		/*
		 * Prevent new deployments, refresh or updates to cloud info
		 * lock around submitting the deployment so there is no collision if we reach 
		 * into the cloud and capacity changes due to this call.
		 */
		refreshLock.acquireNonExclusive();
		
		/*
		 * Send request to cloud
		 */
		try {
			cloudDeploymentID = cloud.deployImage(deployment);
			Log.getInstance().fine("Finished submitting deployment " + deployment.getName() + ". Got Cloud ID: " + cloudDeploymentID);
		} catch (CloudException e) {
			// Released here because the finally below is not reached on this path.
			refreshLock.releaseNonExclusive();
			throw new DeploymentException(e, MESSAGES, "exception.deployment.executing", deployment.getName());
		}
		
		try {
		deploymentManager.executeDeployment(deployment.getId());
		
		
		// Reloaded after executeDeployment, so later changes apply to the stored state rather than
		// to the object passed in.
		deployment = deploymentManager.getDeploymentByID(deploymentId);
		// Any stored deployment found under the new cloud id is deleted before this deployment is
		// given that id below.
		Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeploymentID);
		if ( dbDeployment != null ) {
			deploymentManager.deleteDeployment(dbDeployment.getId());
		}
		
		/*
		 * Now go run any post deployout processing extensions
		 */
		CloudGroup cloudInfo = deployment.getCloudInfo();
		AbstractProcessor postDeploymentProcessor = processorExtensions.getPostDeploymentProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment.getHypervisor());
		try {
			if(postDeploymentProcessor != null) {
				postDeploymentProcessor.process(deployment);
			}
		} catch (DeploymentPreparationException e) {
			// Post-processing errors are only logged; the deployment is still saved and attached
			// to its project.
			Log.getInstance().fine("Error occured during post deployment processing.");
		}
		
		deployment.setCloudId(cloudDeploymentID);
		// Guards against a deployment with no virtual servers.
		if ( !deployment.getVirtualServers().isEmpty() ) {
			deployment.getVirtualServers().get(0).setState(VirtualServer.State.CREATING);
		}
		deploymentManager.save(deployment);
		deploymentManager.getDeploymentByCloudID(cloudDeploymentID, false);
	
		String projectId = deployment.getProject().getId();
		
		// The finally releases the refresh lock whether the attach succeeds or throws.
		try{
			projectManager.attachDeploymentToProject(deploymentId, projectId);
		} catch ( DatabaseException e ) {
			throw e;
		}
		} finally{
			
					
			refreshLock.releaseNonExclusive();
	
		}
	}

}
