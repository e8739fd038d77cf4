/*
 * Keeps stored deployments in step with deployment events that a Cloud pushes to this listener.
 * notify reads the stored copy by cloud id, picks a handler by the event's action, and the handler
 * merges the pushed data (re-fetched from the cloud where needed) into the stored deployment,
 * saves it and usually republishes a DeploymentEvent through deploymentEventSource. Backup
 * restores run across several events: the stored deployment holds the new cloud id while
 * originalCloudId points at the workload being replaced, until a later event finishes or rolls
 * back the restore. start must be called before any events arrive, and refresh hands a full resync
 * to a DeploymentRefreshDelegate.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.DeploymentEvent.Action;
import com.ibm.cfs.core.resources.util.VMControlKnownDeploymentFailuresReasons;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.FailedVirtualMachineStateProcessor;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.UndeploymentProcessor;
import com.ibm.cfs.services.cloud.delegates.processors.impl.internal.UnknownVirtualMachineStateProcessor;
import com.ibm.cfs.services.cloud.factories.impl.internal.CloudGroupServicesFactoryImpl;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Refresh delegate that keeps the stored deployments in sync with the deployment events pushed by the cloud.
 *
 */
public class DeploymentRefreshDelegateByPush implements EventListener<DeploymentEvent>, RefreshDelegate {

	/**
	 * Localized text for log lines and for the exception thrown when an event has no source
	 * deployment.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/** For notifying listeners about deployment changes */
	private EventSource<DeploymentEvent> deploymentEventSource;
	
	/** Handed to the refresh delegate used for manual refreshes */
	private EventSource<CloudConfigurationEvent> cloudEventSource;

	/** The cloud the deployments are refreshed from */
	private Cloud cloud;
	
	/** To bring those processors from extension file **/
	private final CloudProcessors processorExtensions;

	/**
	 * Cloud type strings, compared with CloudGroup.getCloudType() to choose the rename,
	 * storage-sync and restore-detection behaviour below.
	 */
	private static final String VMWARE_CLOUD = "VMware";
	private static final String VMCONTROL_CLOUD = "VMControl";
	private static final String OPENSTACK_CLOUD = "OpenStack";
	public static final String DELEGATE_NAME = "push";
	/**
	 * Constructor for the {@link DeploymentRefreshDelegateByPush} class.
	 * 
	 * @param cloud  The Cloud object that represents the cloud
	 * @param deploymentEventSource The source deployment events are sent to
	 * @param cloudEventSource	The source of the cloud configuration events
	 * 
	 */
	public DeploymentRefreshDelegateByPush(Cloud cloud, EventSource<DeploymentEvent> deploymentEventSource, EventSource<CloudConfigurationEvent> cloudEventSource) {
		this.cloud = cloud;
		this.deploymentEventSource = deploymentEventSource;
		this.cloudEventSource = cloudEventSource;
		// Built once per delegate; runFailedDeploymentProcessor,
		// runFailedRestoreDeploymentProcessor and runAttemptedDeploymentProcessor look up
		// processors here by cloud type, cloud version and hypervisor.
		processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
	}

	/**
	 * Dispatches one pushed event; a null source deployment throws IllegalArgumentException before
	 * anything is read. The expired and migrating flags are taken from the stored copy before any
	 * handler runs, because handlers copy the cloud's state onto that copy; the blocks after the
	 * switch then put those states back.
	 */
	@Override
	public void notify(DeploymentEvent event) {
	    // A new DeploymentStore is taken for each event, and each helper below takes its own as
	    // well, so no store is shared between calls.
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
		if (event.getEventSource() == null)
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.deployment.refresh.delegate.bypush.no.event.source"));
		Deployment deployment = event.getEventSource();
		// Read before dispatch so the stored state is seen as it was before this event changed it;
		// null when the deployment is not stored yet.
		Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(deployment.getCloudId());
		// true only if a local deployment exists and it is already expired
		boolean isExpired =  dbDeployment == null ? false : dbDeployment.getState().equals(Deployment.State.EXPIRED);
		// If local deployment found, and it's state is migrating and deployment log contains CYX6346I 
		boolean isInMigrationQueue =  (dbDeployment != null && dbDeployment.getState().equals(Deployment.State.MIGRATING) && 
				dbDeployment.getDeploymentLogs() != null && dbDeployment.getDeploymentLogs().contains("CYX6346I"));
		Log.getInstance().fine(new StringBuilder("Delegate receive event [")
			.append(event.getAction()).append("] of deployment [").append(deployment.getCloudId()).append("] from adapter event source.").toString());
		// Several cases fall through on purpose: a non-expired start-up or migration event
		// continues into the operating-state group, and VIRTUAL_SERVER_CREATION continues into the
		// start-up and virtual-server state group.
		switch (event.getAction()) {
		case DEPLOYMENT_CREATION:
			createDeployment(deployment);
			break;
		// When the stored copy is EXPIRED its virtual servers are powered off again and nothing
		// else is merged; otherwise control falls into the next group.
		case DEPLOYMENT_START_UP:
		case VIRTUAL_SERVER_MIGRATION_STARTED:
		case VIRTUAL_SERVER_MIGRATION_COMPLETE:
		case VIRTUAL_SERVER_MIGRATION_FAILED:
			if (isExpired) {
				powerOffExpiredVirtualServers(dbDeployment);
				break;
			}
		case DEPLOYMENT_EXECUTION:
		case DEPLOYMENT_SUSPEND:
		case DEPLOYMENT_STOP:
		case DEPLOYMENT_FAIL:
		case DEPLOYMENT_IN_ERROR:
		case DEPLOYMENT_RESIZE:
		case DEPLOYMENT_PAUSE:
		case DEPLOYMENT_UNPAUSE:
		case DEPLOYMENT_CONNECTED:
		case DEPLOYMENT_DISCONNECTED:
    		// The guard matters for actions that enter this group directly; for those that fell
    		// through from above, isExpired is already known to be false.
    		if (!isExpired) {
				updateDeploymentOperatingState(deployment, event.getAction());
			}
			break;
		case DEPLOYMENT_EXECUTION_SUCCESSFUL: 
			// An expired workload that reports success is powered off rather than merged, so an
			// expired deployment does not go back into use.
			if (isExpired) {
				powerOffExpiredVirtualServers(dbDeployment);
				break;
			}
			deploymentComplete(deployment, event.getAction());
			break;
		case DEPLOYMENT_DELETION:
			// A stored deployment whose originalCloudId equals the deleted deployment's cloud id
			// is a restore in progress, so this deletion is the removal of the workload it
			// replaced.
			Deployment deploymentHasOriginalDeploment = findDeploymentByOriginalDeployment(deployment);
			if (deploymentHasOriginalDeploment != null) {  
				// DEPLOYMENT_DELETION is for finishing successful restore
			    finishSuccessfulRestore(deploymentHasOriginalDeploment,deployment);
			    // Returns instead of breaking, so the EXPIRED and MIGRATING re-application after
			    // the switch is skipped for a finished restore.
			    return;
			} else {
				deleteDeployment(deployment);
			}
			break;
		case DEPLOYMENT_UPDATE_PROPERTY_CHANGE:
			updateDeploymentProperties(deployment);
			break;
		case DEPLOYMENT_RESIILIENT_CHANGE:
			updateVirtualServerCapabilities(deployment);
			break;
		case DEPLOYMENT_STATUS_RESET:
			if (dbDeployment != null) {
				// Resets the stored state from a fresh read of the cloud. A virtual server's state
				// is copied only when both sides have exactly one server, because nothing here
				// pairs servers by id; with two stored and two cloud servers only the deployment
				// state changes.
				Deployment originalDeployment = cloud.getDeployment(dbDeployment.getCloudId());
				if (originalDeployment != null) {
					dbDeployment.setState(originalDeployment.getState());
					if ( (1 == dbDeployment.getVirtualServers().size()) && (1 == originalDeployment.getVirtualServers().size())) {
						dbDeployment.getVirtualServers().get(0).setState(originalDeployment.getVirtualServers().get(0).getState());
					}
					deploymentManager.save(dbDeployment);
				}
			}
			break;
		case VIRTUAL_SERVER_CREATION:
			// New servers are added first, then control falls into the start-up case, so the added
			// servers also get their operating state merged (or are powered off if the deployment
			// is expired).
			createVirtualServer(deployment);
		case VIRTUAL_SERVER_START_UP:
			if (isExpired) {
				powerOffExpiredVirtualServers(dbDeployment);
				break;
			}
		case VIRTUAL_SERVER_STOP:
		case VIRTUAL_SERVER_ERROR:
		case VIRTUAL_SERVER_STARTING:
		case VIRTUAL_SERVER_STOPPING:
		case VIRTUAL_SERVER_CONNECTED:
		case VIRTUAL_SERVER_DISCONNECTED:
			updateVirtualServerOperatingState(deployment, event.getAction());
			break;
		case VIRTUAL_SERVER_DELETION:
			deleteVirtualServer(deployment);
			break;
		case VIRTUAL_SERVER_PROPERTIES_UPDATE:
		case VIRTUAL_SERVER_PINNED:
		case VIRTUAL_SERVER_UNPINNED:
			updateVirtualServerProperties(deployment);
			break;
		case STORAGE_ATTACH:
			createStorage(deployment);
			break;
		case STORAGE_UPDATE:
			updateStorage(deployment);
			break;
		case STORAGE_DELETE:
			deleteStorage(deployment);
			break;
		case VIRTUAL_SERVER_SNAPSHOT_ADDED:
		case VIRTUAL_SERVER_SNAPSHOT_REMOVED:
		case VIRTUAL_SERVER_SNAPSHOT_UPDATED:
			updateSnapshot(deployment, event.getAction());
			break;
		case VIRTUAL_SERVER_CREATE_SNAPSHOT_FAIL:
			// Republished with the stored copy, not the pushed one, so listeners see the
			// deployment as it is stored.
			DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_SNAPSHOT_FAIL, CFSContext.SYSTEM_CONTEXT);
			deploymentEventSource.notifyListeners(e);
			break;
		case VIRTUAL_SERVER_DELETE_SNAPSHOT_FAIL:
		    DeploymentEvent ef = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_SNAPSHOT_FAIL, CFSContext.SYSTEM_CONTEXT);
            deploymentEventSource.notifyListeners(ef);
            break;
		default:
			break;
		}
		// Re-read because the handler may have saved the cloud's state over EXPIRED; the state is
		// forced back and every capability is cleared on each server before saving.
		if (isExpired) {
			dbDeployment = deploymentManager.getDeploymentByCloudID(deployment.getCloudId());
			dbDeployment.setState(Deployment.State.EXPIRED);
			for (VirtualServer vs : dbDeployment.getVirtualServers()) {
				vs.clearCapabilities();
			}
			deploymentManager.save(dbDeployment);
		}
		// Same idea for a queued migration: the deployment and each of its servers are put back to
		// MIGRATING after the handler merged whatever the cloud reported.
		if (isInMigrationQueue) {
			dbDeployment = deploymentManager.getDeploymentByCloudID(deployment.getCloudId());
			if (dbDeployment != null) {
				dbDeployment.setState(Deployment.State.MIGRATING);
				for (VirtualServer vs : dbDeployment.getVirtualServers()) {
					vs.setState(VirtualServer.State.MIGRATING);
				}
				deploymentManager.save(dbDeployment);
			}
		}
	}
	
	/**
	 * Adds pushed servers that the stored deployment lacks. Matching uses getVSByCloudIdFromList,
	 * which also returns a stored server with a null or empty cloud id, so while such a
	 * placeholder exists an unmatched cloud server is skipped rather than added. Nothing happens
	 * when the deployment is not stored.
	 */
	private void createVirtualServer(Deployment cloudDeployment) {
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment
                    .getCloudId());
        if (dbDeployment == null)
            return;
        for (VirtualServer cloudVs : cloudDeployment.getVirtualServers()) {
            VirtualServer dbVs = getVSByCloudIdFromList(cloudVs.getCloudId(),
					dbDeployment.getVirtualServers());
			if (dbVs != null) {
				continue;
			}
            dbDeployment.addVirtualServer(cloudVs);
            // Saved once per added server, inside the loop.
            deploymentManager.save(dbDeployment);
        }
        // VIRTUAL_SERVER_CREATION is published whenever the deployment is stored, even if every
        // pushed server was already present.
        DeploymentEvent e = new DeploymentEvent(dbDeployment,
                DeploymentEvent.Action.VIRTUAL_SERVER_CREATION, CFSContext.SYSTEM_CONTEXT);
        deploymentEventSource.notifyListeners(e);
    }

    /**
     * Merges an operating-state change. Unknown deployments are either ignored (restore
     * originals), resolved as failed restores, or saved as discovered workloads. Known ones take
     * one of three paths: RESTORING with an originalCloudId only reacts to DEPLOYMENT_FAIL; any
     * state but DELETING merges servers, state and logs with a single retry for known failures;
     * DELETING with a job uri checks the delete job's errors.
     */
    private void updateDeploymentOperatingState(Deployment cloudDeployment,
			Action action) {
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
		Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
		if ( dbDeployment == null ) {
			 if ( isOpenstackOriginalDeploymentDuringRestore(cloudDeployment) ) {
				 // for the DEPLOYMENT_STOP event during restoring openstack original deployment,  just ignore it
				 return;
			 } else if ( cloudDeployment.getCloudInfo().getCloudType().equals("OpenStack") 
					 && cloudDeployment.getState().equals(Deployment.State.ERROR)) {
				//needs to find out whether this is a restore ERROR deployment
				Deployment originalCloudDeployment = null;
				// Searches the cloud for a STOPPED deployment with the same name whose servers
				// have no networks; that one is taken as the original of a restore whose new
				// deployment ended in ERROR.
				Deployment originalDbDeployment = null;
				for (Deployment deployment : cloud.getDeployments()) {	
					if ( deployment.getName().equals(cloudDeployment.getName()) && 
							deployment.getState().equals(Deployment.State.STOPPED) ){
						for (VirtualServer vs : deployment.getVirtualServers()) {
						    if ( vs.getNetworks()==null 
									|| vs.getNetworks().size()==0) {
								originalCloudDeployment=deployment;
								originalDbDeployment = deploymentManager.getDeploymentByCloudID(originalCloudDeployment.getCloudId());							
								// Links the failed deployment to the original and runs the
								// extension failure processor on it before its id is cleared.
								cloudDeployment.setOriginalCloudId(originalCloudDeployment.getCloudId());
								this.runFailedRestoreDeploymentProcessor(cloudDeployment);
								cloudDeployment.setId(null);
								if (originalDbDeployment == null) continue;
								// Each server of the stored original whose cloud id differs from
								// the failed deployment's cloud id is queued in
								// getVirtualServersToDelete, then the original is saved and
								// VIRTUAL_SERVER_RESTORE_BACKUP_FAIL is published.
								for (VirtualServer vsToDelete : originalDbDeployment.getVirtualServers()) {
								    if(!vsToDelete.getCloudId().equals(cloudDeployment.getCloudId())){
								        originalDbDeployment.getVirtualServersToDelete().add(vsToDelete);
								    }
								}
								deploymentManager.save(originalDbDeployment);
								DeploymentEvent restoreFailedEvent =  new DeploymentEvent(originalDbDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP_FAIL, CFSContext.SYSTEM_CONTEXT);
						        deploymentEventSource.notifyListeners(restoreFailedEvent);
							}
						}
					}
				}
			}
			// Reached for every unknown deployment not ignored above, including the ERROR case, so
			// the pushed deployment is saved as new when its cloud group is stored; the re-read
			// gives the stored copy for the event, or null when nothing was saved.
			discoverNewWorkload(cloudDeployment);
			dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());	
		} else {
			// During a restore, only a failure of the new deployment is acted on, by rolling back
			// to the original; the return also skips the final notify, as finishFailedRestore
			// publishes its own event.
			if(dbDeployment.getState().equals(Deployment.State.RESTORING) && dbDeployment.getOriginalCloudId() != null){
				
				//Workload restore
				Deployment originalDeployment = cloud.getDeployment(dbDeployment.getOriginalCloudId());
				switch (action) {
				case DEPLOYMENT_FAIL:
				    this.finishFailedRestore(dbDeployment, originalDeployment);
				    break;
				default:
					break;
				}
				return;
			} else if (!dbDeployment.getState().equals(Deployment.State.DELETING)){
				// No servers stored yet: the full deployment is re-read from the cloud and all its
				// servers are copied; hypervisor and architecture come from the first one, the
				// hypervisor only when that server has a cloud id. Storages are then fetched for
				// each server.
				if (dbDeployment.getVirtualServers() == null || dbDeployment.getVirtualServers().size() == 0) {
					cloudDeployment = cloud.getDeployment(cloudDeployment.getCloudId());
					List<VirtualServer> virtualServers = cloudDeployment.getVirtualServers();
					for(int i =0; i<virtualServers.size(); i++){
					VirtualServer virtualServer = virtualServers.get(i);
					dbDeployment.addVirtualServer(virtualServer);
					if (i == 0) {
						if (virtualServer.getCloudId() != null) {
							dbDeployment.setHypervisor(cloudDeployment.getHypervisor());
						}
						dbDeployment.setArchitecture(cloudDeployment.getArchitecture());
					}
					}
					
					this.addStorageForWorkload(dbDeployment);				
				} else {
					// Servers already stored are merged one by one; cloud servers with no stored
					// match and no placeholder are not added on this path.
					for (VirtualServer vsCloud : cloudDeployment.getVirtualServers()) {
						VirtualServer vsDb = getVSByCloudIdFromList(
								vsCloud.getCloudId(),
								dbDeployment.getVirtualServers());
						if ( vsDb == null)
							continue;
						this.mergeVirtualServerForSave(vsDb, vsCloud);
					}
				}
				// Cloud state is taken first; the failure branch below may replace it with
				// ATTEMPTED or FAILED.
				dbDeployment.setState(cloudDeployment.getState());
				StringBuilder logs = new StringBuilder();
				// A deployment with a cloud id that is not FAILED only has its cloud logs appended
				// when in ERROR; in other states the logs are just written to the trace log.
				if(cloudDeployment.getCloudId() !=null && cloudDeployment.getState() != Deployment.State.FAILED) {
                    if(cloudDeployment.getDeploymentLogs() !=null){
					if (Deployment.State.ERROR == cloudDeployment.getState()) { 
						dbDeployment.appendToDeploymentLogs(cloudDeployment.getDeploymentLogs());
					}
					Log.getInstance().fine(
							MESSAGES
									.getString("log.severe.deployment.refreshdelegate.deployment.log",
											new Object[] { cloudDeployment.getDeploymentLogs() }));
                    }
                    else {
                        Log.getInstance().fine(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.clouddeployment.no.logs", 
                                new Object[] { cloudDeployment.getCloudId() }));
                    }
                }
                else {
                    // Reached when the cloud reports FAILED or has no cloud id; a combined failure
                    // log is built for the stored deployment.
                    Log.getInstance().severe(
                            MESSAGES.getDetailedMessage(
                                    "log.severe.deployment.refreshdelegate.deployment.failed",
                                    new Object[] { cloudDeployment.getName() }));
                    logs.append(MESSAGES
                            .getString("log.severe.deployment.refreshdelegate.deployment.failed.or.deleted") + "\n");
                    if (cloudDeployment.getDeploymentLogs() != null) {
                        logs.append(MESSAGES
                                .getString
                                ("log.severe.deployment.refreshdelegate.deployment.log", new Object[] { cloudDeployment.getDeploymentLogs() }));
                    }
                    // Retries at most once: isRetry tells whether this deployment was already
                    // retried, and shouldRetry returns the matched known failure reason or null.
                    // With no earlier retry and a reason, the state becomes ATTEMPTED and the
                    // attempt processor runs; otherwise FAILED and the failure processor runs.
                    boolean alreadyRetriedOnce = VMControlKnownDeploymentFailuresReasons
							.isRetry(dbDeployment);
					String matchedReason = VMControlKnownDeploymentFailuresReasons.shouldRetry(cloudDeployment);
					if (!alreadyRetriedOnce && matchedReason != null) {
						dbDeployment.setState(Deployment.State.ATTEMPTED);
						String retryMsg = Messages
								.getInstance()
								.getString(
										"will.retry.failed.deployment.once",
										new Object[] { dbDeployment.getName(),
												matchedReason });
						Log.getInstance().info(retryMsg);
						logs.append("\n" + retryMsg + "\n");
						dbDeployment.appendToDeploymentLogs(logs.toString());
						Log.getInstance().severe(logs.toString());
						this.runAttemptedDeploymentProcessor(dbDeployment);
					} else {
						dbDeployment.setState(Deployment.State.FAILED);
						dbDeployment.appendToDeploymentLogs(logs.toString());
						this.runFailedDeploymentProcessor(dbDeployment,
								"Failed");
					}
                }
				deploymentManager.save(dbDeployment);
			} else if (dbDeployment.getState().equals(Deployment.State.DELETING) && dbDeployment.getJobUri() != null){
				// The delete job's messages are read to tell a clean delete from one that finished
				// with errors.
				String logs = cloud.getErrorMessageOnDeleteDeployment(dbDeployment.getCloudId(), dbDeployment.getJobUri());
				switch (action) {
				case DEPLOYMENT_STOP:
					// A stop during deletion only counts when the job log contains "Complete with
					// errors"; in that case control falls into the DEPLOYMENT_IN_ERROR handling
					// below, otherwise nothing changes.
					if ( logs == null || logs.indexOf("Complete with errors") == -1) {
						break;
					}
					Log.getInstance().finest(
							new StringBuilder("We found the case: WL DELETING in SCE and STOP in cloud, also the Complete With errors in ")
								.append(dbDeployment.getJobUri())
								.append(", so we reflect the real state in SCE for the workload ")
								.append(dbDeployment.getCloudId()).toString());
				// The deletion is taken as failed: servers are merged, the job messages are added
				// to the logs, the cloud's state replaces DELETING, and the job uri is cleared so
				// later events no longer take this branch.
				case DEPLOYMENT_IN_ERROR:	
			    	for (VirtualServer vsCloud : cloudDeployment.getVirtualServers()) {
				    	VirtualServer vsDb = getVSByCloudIdFromList(vsCloud.getCloudId(), dbDeployment.getVirtualServers());
			    		if ( vsDb == null)
			    			continue;
			    		mergeVirtualServerForSave(vsDb, vsCloud);
			    	}
			    	
			    	if ( logs != null ){
			    		if (dbDeployment.getDeploymentLogs() != null) {
			    			dbDeployment.appendToDeploymentLogs(logs);
			    		} else {
			    			dbDeployment.setDeploymentLogs(logs);
			    		}
			    	}
			    	dbDeployment.setState(cloudDeployment.getState());
					dbDeployment.setJobUri(null);
			    	deploymentManager.save(dbDeployment);
					break;
				default:
					break;
				}
			}
		}
	    // Sent on every path that did not return above, including when no change was saved.
	    DeploymentEvent e = new DeploymentEvent(dbDeployment, action, CFSContext.SYSTEM_CONTEXT);
		deploymentEventSource.notifyListeners(e);
	}

	/**
	 * Unknown workloads are stored only when their cloud group is stored; storages are synced into
	 * the pushed object first so they are saved with it.
	 */
	private void discoverNewWorkload(Deployment cloudDeployment) {
		CloudGroupStore cloudManager = CloudGroupServicesFactoryImpl.newCloudGroupStore();    	
    	CloudGroup cloudGroup = cloudManager.getCloudGroup(cloudDeployment.getCloudInfo().getId());
    	if(cloudGroup == null){
    		// The cloud group of this deployment is not stored, so it is not discovered
    		return;
    	}
		addStorageForWorkload(cloudDeployment);
		saveNewWorkload(cloudDeployment);
	}

	/**
	 * For each server, asks the cloud for the storages attached to that server cloud id under the
	 * deployment's hypervisor type and syncs them into the server object.
	 */
	private void addStorageForWorkload(Deployment cloudDeployment) {
		String hypervisorType = cloudDeployment.getHypervisor();
		for (VirtualServer vs :cloudDeployment.getVirtualServers()){				    
		    List<Storage> storagesFromCloud = cloud.getAvailableStorages(vs.getCloudId(), hypervisorType);
		    this.syncStorages(storagesFromCloud, vs, cloudDeployment.getCloudInfo());
		}
	}
	
	/**
	 * A restored deployment keeps its stored servers, so the storages the cloud lists for the new
	 * first server are synced into the stored first server; only index 0 on each side is used.
	 */
	private void addStorageForRestoringWorkload(Deployment dbDeployment, Deployment cloudDeployment) {
		String hypervisorType = cloudDeployment.getHypervisor();
		VirtualServer vsDb = dbDeployment.getVirtualServers().get(0);
		VirtualServer vsCloud = cloudDeployment.getVirtualServers().get(0);
		List<Storage> storagesFromCloud = cloud.getAvailableStorages(vsCloud.getCloudId(), hypervisorType);
		this.syncStorages(storagesFromCloud, vsDb, cloudDeployment.getCloudInfo());
	}

	/**
	 * Saves a pushed deployment as a new workload. The cloud name is copied from its name, the
	 * destination project is chosen before the save, and the project attach comes after it because
	 * it needs the id the save assigns. Listeners get DEPLOYMENT_DISCOVERY with the re-read stored
	 * copy.
	 */
	private void saveNewWorkload(Deployment cloudDeployment) {
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
	    ProjectStore projectManager = DeploymentServicesFactoryImpl.newProjectStore();
	    DomainStore domainManager = DeploymentServicesFactoryImpl.newDomainStore();
		cloudDeployment.setCloudName(cloudDeployment.getName());
		Project destinationProject = DeploymentRefreshUtils.findDestinationProject(cloudDeployment, cloud, projectManager, domainManager);
		deploymentManager.save(cloudDeployment);		
		projectManager.attachDeploymentToProject(cloudDeployment.getId(), destinationProject.getId());
	    Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
	    DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.DEPLOYMENT_DISCOVERY, CFSContext.SYSTEM_CONTEXT);
		deploymentEventSource.notifyListeners(e);
	}

    /**
     * Handles a deployment gone from the cloud, by stored state: DELETING finishes the undeploy;
     * EXECUTING becomes a failed (or retried) deployment; a restore rolls back; FAILED or UNKNOWN
     * are left alone with no event; anything else becomes UNKNOWN as lost.
     */
    private void deleteDeployment(Deployment cloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
		Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
		if (dbDeployment == null)
			return;
		DeploymentEvent e = null;
		if (dbDeployment.getState().equals(Deployment.State.DELETING)) {
		    // The stored record is deleted first, then the undeployment processor runs on the
		    // in-memory copy; a processor error is logged and the DEPLOYMENT_DELETION event is
		    // still sent.
		    deploymentManager.deleteDeployment(dbDeployment.getId()) ;
		    AbstractProcessor deletionProcessor = new UndeploymentProcessor();
		    try { deletionProcessor.process(dbDeployment); } catch (DeploymentPreparationException ex) {
		        	Log.getInstance().log(Level.SEVERE, 
		          	      MESSAGES.getString("log.server.deletion.processor.exception"), ex);
		    }
		    e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.DEPLOYMENT_DELETION, CFSContext.SYSTEM_CONTEXT);
		} else {
		    if (dbDeployment.getState().equals(Deployment.State.EXECUTING)) {
				StringBuilder logs = new StringBuilder();
			    Log.getInstance().severe(
						MESSAGES.getDetailedMessage(
								"log.severe.deployment.refreshdelegate.deployment.failed",
								new Object[] { cloudDeployment.getName() }));
				logs.append(MESSAGES
						.getString("log.severe.deployment.refreshdelegate.deployment.failed.or.deleted") + "\n");
				if (cloudDeployment.getDeploymentLogs() != null) {
					logs.append(MESSAGES
							.getString("log.severe.deployment.refreshdelegate.deployment.log",
									new Object[] { cloudDeployment.getDeploymentLogs() }));
				}
			    // Same one-retry rule as for state changes: a known failure reason on a deployment
			    // not yet retried gives ATTEMPTED, otherwise FAILED; either way DEPLOYMENT_FAIL is
			    // published.
			    boolean alreadyRetriedOnce = VMControlKnownDeploymentFailuresReasons.isRetry(dbDeployment);
			    String matchedReason = VMControlKnownDeploymentFailuresReasons.shouldRetry(cloudDeployment);
			    if (!alreadyRetriedOnce && matchedReason != null) {
			        dbDeployment.setState(Deployment.State.ATTEMPTED);
					String retryMsg = Messages
							.getInstance()
							.getString(
									"will.retry.failed.deployment.once",
									new Object[] { dbDeployment.getName(),
											matchedReason });
					Log.getInstance().info(retryMsg);
					logs.append("\n" + retryMsg + "\n");
					dbDeployment.appendToDeploymentLogs(logs.toString());
					Log.getInstance().severe(logs.toString());
					this.runAttemptedDeploymentProcessor(dbDeployment);
			    } else {
			        dbDeployment.setState(Deployment.State.FAILED);
					dbDeployment.appendToDeploymentLogs("\n" + cloudDeployment.getDeploymentLogs());
					this.runFailedDeploymentProcessor(dbDeployment,
							"Failed");
			    }
	    		deploymentManager.save(dbDeployment);
	    		e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.DEPLOYMENT_FAIL, CFSContext.SYSTEM_CONTEXT);
			} else if(dbDeployment.getState().equals(Deployment.State.RESTORING) && dbDeployment.getOriginalCloudId() != null){
			    Deployment originalDeployment = cloud.getDeployment(dbDeployment.getOriginalCloudId());
			    // The new deployment of a restore vanished, so the stored record goes back to the
			    // original; the return skips the notify below since finishFailedRestore sends its
			    // own event.
			    this.finishFailedRestore(dbDeployment, originalDeployment);
			    return;
			} else if(dbDeployment.getState().equals(Deployment.State.FAILED) || dbDeployment.getState().equals(Deployment.State.UNKNOWN)){
			    return;
			} else {
			    Log.getInstance().finer("Local Deployment State is " + dbDeployment.getState().toString());
			    Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.deployment.refreshdelegate.deployment.lost", new Object[] {dbDeployment.getName()}));
			    // A deployment that vanished outside any expected state is marked UNKNOWN, each
			    // server is set UNKNOWN with capabilities cleared, and the "Unknown" processor
			    // path also runs UnknownVirtualMachineStateProcessor.
			    dbDeployment.setState(Deployment.State.UNKNOWN);
			    for (VirtualServer vs : dbDeployment.getVirtualServers()) {
			        vs.clearCapabilities();
			        vs.setState(VirtualServer.State.UNKNOWN);
			    }
			    dbDeployment.appendToDeploymentLogs(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.not.found"));
			    dbDeployment.appendToDeploymentLogs(MESSAGES.getString("log.severe.deployment.refreshdelegate.deployment.deleleted"));
	            this.runFailedDeploymentProcessor(dbDeployment, "Unknown");
			    deploymentManager.save(dbDeployment);
			    e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.DEPLOYMENT_NOT_FOUND, CFSContext.SYSTEM_CONTEXT);
			}
		}
	    deploymentEventSource.notifyListeners(e);
    }

    /**
     * Finishes a successful execution. An unknown deployment is discovered and the event is sent
     * here; a known one gets its storages synced, then mergeDeploymentAndSave merges, saves and
     * notifies.
     */
    private void deploymentComplete(Deployment cloudDeployment, Action action){
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
		Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
		if ( dbDeployment == null  ){
			discoverNewWorkload(cloudDeployment);
			dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
			DeploymentEvent e = new DeploymentEvent(dbDeployment, action, CFSContext.SYSTEM_CONTEXT);
			deploymentEventSource.notifyListeners(e);
			Log.getInstance().fine(new StringBuilder("Delegate notify event [")
				.append(e.getAction()).append("]  of deployment [ ").append(cloudDeployment.getCloudId()).append("] to other listeners").toString());
		} else {
		    // the WL are in restoring state, means the event was triggered while restoring backup workload
			if (Deployment.State.RESTORING.equals(dbDeployment.getState()) && dbDeployment.getOriginalCloudId() != null) {
				addStorageForRestoringWorkload(dbDeployment, cloudDeployment);
				// entire virtualizationProperties of VS of restore deployment will be overwrite by original
				// so need to clear it
				for (VirtualServer vsDb : dbDeployment.getVirtualServers()) {
					// Cleared because the restore overwrites the servers' virtualization
					// properties, so no stale keys stay behind.
					vsDb.getVirtualizationProperties().clear();
				}
			} else {				
				addStorageForWorkload(cloudDeployment);
			}
			mergeDeploymentAndSave(dbDeployment, cloudDeployment, action);
			
		}		
	}

	/**
	 * Only deployments with an execution date and a cloud id get end timestamps. A move from
	 * EXECUTING to OK or STOPPED stores the current time as execution end; any move out of
	 * EXECUTING also calls executionEnd() when the timestamps are not yet complete.
	 */
	private void updateDeploymentTimestamps(Deployment internal, Deployment external) {
		if (internal.getExecutionDate() == null || internal.getCloudId() == null) {
			return;
		}
		if (deploymentCompletedExecuting(internal, external)) {
			internal.getTimestamps().setExecutionEnd(new Date().getTime());
		}
		if (internal.getState() == State.EXECUTING
				&& external.getState() != State.EXECUTING) {
			if (!internal.getTimestamps().isComplete()) {
				internal.getTimestamps().executionEnd();
			}
		}
		
	}

	/**
	 * True only when the stored copy is EXECUTING and the cloud now reports OK or STOPPED;
	 * EXECUTING to ERROR gives false.
	 */
	private boolean deploymentCompletedExecuting(Deployment internal, Deployment external) {
		if (internal.getState() == State.EXECUTING
				&& (external.getState() == State.OK || external.getState() == State.STOPPED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gives the new deployment's first server, as a hostname, the name of the stored first server,
	 * then runs SimpleRehostnameDelegate so the cloud side changes too; a DeploymentException is
	 * logged and the restore goes on.
	 */
	private void renameToOriginName(Deployment internal, Deployment external){
	    VirtualServer vs = external.getVirtualServers().get(0);
	    String originName = internal.getVirtualServers().get(0).getName();
		// Rename new deployment VS to existing deployment VS name.
	    vs.setHostname(originName);
	    DeploymentDelegate powerManagementDelegate = new SimpleRehostnameDelegate(cloud);
	    try {
	        // Have to persist change in remote deployment.
	        powerManagementDelegate.execute(external);
	    } catch (DeploymentException e) {
	        Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deployment.restore.fail.due.to.rename.of.new.deployment.fail", new Object[] {external.getName()}));
	    }


	}
	/**
	 * Copies the cloud's view onto the stored deployment: names, description and cloud id,
	 * hypervisor and architecture only when known, timestamps for stored deployments that just
	 * finished executing, state, logs and servers. The result is saved and published with the
	 * given action, except for a DELETING deployment, which returns before any save or event.
	 */
	private void mergeDeploymentAndSave(Deployment internal, Deployment external, Action action) {
		DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
		boolean  barelyCompleted = false;
		internal.setCloudName(external.getName());
		internal.setCloudDescription(external.getDescription());
		internal.setCloudId(external.getCloudId());
		// Update Name if VmControl 2.4.2.x or newer or is VMware.
		if ( (internal.getCloudInfo().getCloudType().equals(VMCONTROL_CLOUD) &&
				!this.isVmcBeforeV242x(internal.getCloudInfo().getVersion())) || 
				internal.getCloudInfo().getCloudType().equals(VMWARE_CLOUD)){
			internal.setName(external.getName());
		}

		// An "UNKNOWN" hypervisor or "unknown" architecture from the cloud, in any letter case,
		// never replaces a stored value.
		if ( external.getHypervisor() != null  && ! Deployable.Hypervisor.UNKNOWN.name().equalsIgnoreCase(external.getHypervisor())) {
			internal.setHypervisor(external.getHypervisor());
		}
		
		if ( external.getArchitecture() != null  && ! VirtualServer.Architecture.unknown.name().equalsIgnoreCase(external.getArchitecture())) {
			internal.setArchitecture(external.getArchitecture());
		}
		// Timestamps are only kept for deployments that have an execution date, and only when the
		// move from EXECUTING to OK or STOPPED happens in this merge.
		if ( isCskDeployment(internal) ) {
			 barelyCompleted = deploymentCompletedExecuting(internal,external);
			 if ( barelyCompleted ) {
				this.handleCompletedDeployment(internal,external);
			 }
		} else if (internal.getHypervisor() != null && Deployable.Hypervisor.UNKNOWN.name().equalsIgnoreCase(internal.getHypervisor()) &&
		    external.getHypervisor() != null && ! Deployable.Hypervisor.UNKNOWN.name().equalsIgnoreCase(external.getHypervisor())) {
			internal.setHypervisor(external.getHypervisor().trim());
			if ( external.getArchitecture() != null) {
				internal.setArchitecture(external.getArchitecture().trim());
			}
		    
		}
		
		/**
		 * 1. if internal is restoring and restoring from backup, change status
		 * 2. if internal is deleting, dont change status, no matter what the external status is
		 */
		if ( internal.getState().equals(Deployment.State.RESTORING) && internal.getOriginalCloudId() != null ) {
			// A restore completes on success or start-up: the original workload is undeployed, the
			// new server is renamed, and its hostname is set back to the stored one so
			// updateVirtualServers below does not overwrite the stored hostname; the state becomes
			// OK and the original link is cleared.
			switch (action) {			
			case DEPLOYMENT_EXECUTION_SUCCESSFUL: 
		    case DEPLOYMENT_START_UP:
		    	 this.deleteOriginalWorkload(external);
			     this.renameToOriginName(internal, external);
		         external.getVirtualServers().get(0).setHostname(internal.getVirtualServers().get(0).getHostname());
		         internal.setState(Deployment.State.OK);
		         internal.setOriginalCloudId(null);
		         break;
			default: 
				 break;
			}
    	  } else {
			// A DELETING deployment keeps its state whatever the cloud reports; the return leaves
			// the fields copied above unsaved and sends no event.
			if (internal.getState().equals(Deployment.State.DELETING)) {
				return;
			} else {
				internal.setState(external.getState());
			}
		}
		
		// Cloud logs replace the stored logs, except when the stored logs contain CYX4677I, in
		// which case they are appended.
		if (external.getDeploymentLogs() != null) {
			// Append logs to internal deployment, if logs contain CYX4677I.
			if (internal.getDeploymentLogs() != null && internal.getDeploymentLogs().contains("CYX4677I")) {
				internal.appendToDeploymentLogs(external.getDeploymentLogs());
			} else {
				internal.setDeploymentLogs(external.getDeploymentLogs());
			}
		}
		if(external.hasVirtualServers()){
			this.updateVirtualServers(internal,external);
		}
		deploymentManager.save(internal);
		DeploymentEvent e = new DeploymentEvent(internal, action, CFSContext.SYSTEM_CONTEXT);
		deploymentEventSource.notifyListeners(e);
		Log.getInstance().fine(new StringBuilder("Delegate notify event [")
		.append(e.getAction()).append("]  of deployment [ ").append(internal.getCloudId()).append("] to other listeners").toString());
	}
	
	/**
	 * Grab a VirtualServer from a list of Virtual Servers, based on a Virtual Server's cloudId.
	 * @param cloudId the cloudId of the VirtualServer we are looking for
	 * @param virtualServers the list of VirtualServers we are looking through 
	 * @return VirtualServer the VirtualServer with a cloudId matching the parameter, or a cloudId that's null or empty
	 */
	private VirtualServer getVSByCloudIdFromList(String cloudId, List<VirtualServer> virtualServers) {
		if (cloudId == null) {
			return null;
		}

		// Exact cloud id matches win at once; otherwise the last server with a null or empty cloud
		// id is returned. With servers [A "x", B null], a lookup of "x" gives A, of "y" gives B,
		// and a null cloudId gives null.
		VirtualServer vsResult = null;
		// Look for a match in cloudId from the list of Virtual Servers
		for (VirtualServer vs : virtualServers) {
			String myCloudId = vs.getCloudId();
			if (cloudId.equals(myCloudId)) {
				return vs;
			}
			if (myCloudId == null || myCloudId.isEmpty()) {
				// Save old record with null or empty cloudId just in case we need it to give to a new cloud VM that's coming</br>
				vsResult = vs;
			}
		}
		return vsResult;
	}
	
	/**
	 * Updates the internal deployment with the external deployment's virtual servers.
	 * If the VS does not exist in the internal deployment, it will be added.
	 * In instances where a Virtual Server Exists in the Internal deployment, but its CloudId is null, </br>
	 * we will use this existing virtual server's info to fill in for the required info of the onslaught of </br>
	 * virtual servers coming in by cloudIds.</br>
	 * */
	private void updateVirtualServers(Deployment cskDeployment, Deployment cloudDeployment) {
		String hypervisorType = cloudDeployment.getHypervisor();
		// Each cloud server is matched by cloud id or taken by a placeholder; only one with
		// neither match is added as new.
		for (VirtualServer cloudVS : cloudDeployment.getVirtualServers()) {
			VirtualServer cskVS = getVSByCloudIdFromList(cloudVS.getCloudId(), cskDeployment.getVirtualServers());
			if (cskVS == null) {
				// This is a new virtual server, and not one that is expecting a cloudId currently
				cskDeployment.addVirtualServer(cloudVS);
			} else {
				// This VM already exists in the present internal Server deployment, update its info
				if ( cloudVS.getState() != null ) {
					cskVS.setState(cloudVS.getState());
				}
				if (cloudVS.getVirtualizationProperties() != null && !cloudVS.getVirtualizationProperties().isEmpty()) {
					cskVS.addAllVirtualizationProperties(cloudVS.getVirtualizationProperties());
				}

				if (cloudVS.getHostname() != null && !cloudVS.getHostname().equals("")) {
					cskVS.setHostname(cloudVS.getHostname());
				}
				
				// If the stored server has no networks, all cloud networks are copied. Otherwise
				// each cloud IP not yet stored goes to the first network with an empty IP, else to
				// the first network whose IP was not found in the cloud, else to a new Network.
				// Stored [n1 = A, n2 = empty] with cloud IPs [A, B] gives n2 = B.
				if (! cloudVS.getNetworks().isEmpty()) {
					if (cskVS.getNetworks().isEmpty()) {
						for (Network cloudNetwork : cloudVS.getNetworks()) {
							cskVS.addNetwork(cloudNetwork);
						}
					} else {
						List<String> foundIpAddrs = new ArrayList<String>();
						List<String> notFoundIpAddrs = new ArrayList<String>();

						// Get the ip addresses from cloud VM, and sort them
						List<String> ipAddrsFromCloud = cloudVS.getIpAddresses();
						for (String cloudIpAddr : ipAddrsFromCloud) {
							if (cloudIpAddr == null || cloudIpAddr.length() <= 0) {
								continue;
							}
							// Check if each ip address is contained by the DB VM
							if (cskVS.getIpAddresses().contains(cloudIpAddr)) {
								foundIpAddrs.add(cloudIpAddr);
							} else {
								notFoundIpAddrs.add(cloudIpAddr);
							}
						}

						// The ip addresses in notFound list will be assigned to the interface which has empty ip address</br>
						// or doesn't be assigned to another interface as its ip address
						for (String cloudIpAddr : notFoundIpAddrs) {
							Boolean foundNetwork = false;
							for (Network cskNetwork : cskVS.getNetworks()) {
								String cskIpAddr = cskNetwork.getIpAddress();
								if (cskIpAddr == null || cskIpAddr.length() == 0) {
									cskNetwork.setIpAddress(cloudIpAddr);
									foundNetwork = true;
									break;
								}
							}

							if (!foundNetwork) {
								for (Network cskNetwork : cskVS.getNetworks()) {
									String cskIpAddr = cskNetwork.getIpAddress();
									if (foundIpAddrs.contains(cskIpAddr)) {
										continue;
									} else {
										cskNetwork.setIpAddress(cloudIpAddr);
										foundNetwork = true;
										break;
									}
								}
							}

							if (!foundNetwork) {
								Network network = new Network();
								network.setIpAddress(cloudIpAddr);
								cskVS.addNetwork(network);
							}
							// Added to the found list so a later unmatched IP cannot overwrite the
							// network just given this one.
							foundIpAddrs.add(cloudIpAddr);
						}
					}
				}
				
				// Check if there are ip addresses in SCE, but not in cloud
				if (!cskVS.getNetworks().isEmpty()) {
					if (!cloudVS.getNetworks().isEmpty()) {
						List<String> ipAddrsFromSCE = cskVS.getIpAddresses();
						List<String> notFoundIpAddrs = new ArrayList<String>();
						for (String cskIpAddr : ipAddrsFromSCE) {
							if (cskIpAddr == null || cskIpAddr.length() <= 0) {
								continue;
							}
							if (!cloudVS.getIpAddresses().contains(cskIpAddr)) {
								notFoundIpAddrs.add(cskIpAddr);
							}
						}

						for (String cloudIpAddr : notFoundIpAddrs) {
							Log.getInstance().fine(new StringBuilder("SCE can not retrieve the ip address[")
									.append(cloudIpAddr).append("] of VirtualServer[").append(cskVS.getName())
									.append("] from cloud, will remove it from the VirtualServer.").toString());
							cskVS.removeNetwork(cloudIpAddr);
						}
					} else {
						Log.getInstance().fine(new StringBuilder("SCE can not retrieve the ip addresses of VirtualServer[")
						.append(cskVS.getName()).append("] from cloud, will use the old ip addresses ")
						.append("which stored in SCE.").toString());
					}
				}

				// If we have the cloudId, it will be stored in CSK entity
				if (cloudVS.getCloudId() != null) {
					// The placeholder takes the cloud id here, which turns it into a normal
					// matched server for later events.
					cskVS.setCloudId(cloudVS.getCloudId());
					
					// Architecture transferred from cloud must NOT be unknown
					VirtualServer.Architecture arch = cloudVS.getArchitecture();
					if (!VirtualServer.Architecture.unknown.equals(arch)) {
						cskVS.setArchitecture(arch);
					}
				}

				// The capability set is replaced, not merged: after clearing, only entries whose
				// value is true are enabled; a null map leaves capabilities as they are.
				if (cloudVS.getCapabilities() != null) { // Will disable obsolete capabilities
					cskVS.clearCapabilities();
					for (Map.Entry<VirtualServer.Capability, Boolean> entry : cloudVS.getCapabilities().entrySet()) {
						if (entry.getValue().booleanValue()) {
							cskVS.enableCapability(entry.getKey());
						}
					}
				}
				if (cloudVS.getSnapshots() != null) {
					syncSnapshots(cloudVS.getSnapshots(), cskVS);
				}

				// Synchronize storages when none are stored yet, or always for VMware
				if (cskVS.getStorages().isEmpty() || VMWARE_CLOUD.equalsIgnoreCase(cloudDeployment.getCloudInfo().getCloudType())) {
					List<Storage> storagesFromCloud = cloud.getAvailableStorages(cloudVS.getCloudId(), hypervisorType);
					this.syncStorages(storagesFromCloud, cskVS, cloudDeployment.getCloudInfo());
				}
			}
		}
	}
	
	/**
	 * Detect if the comming deployment added for OpenStack restore
	 * @param cloudDeployment
	 * @return
	 */
    private boolean isOpenstackOriginalDeploymentDuringRestore(Deployment cloudDeployment) {
    	// True only for an OPENSTACK_CLOUD deployment not on PowerVM that is STOPPED or OK and has
    	// at least one server with no networks. Callers take this as the workload a restore is
    	// replacing and ignore its events.
    	boolean isOriginal = false;
    	if ( cloudDeployment.getCloudInfo().getCloudType().equals(OPENSTACK_CLOUD) ) {
    		String hypervisorType = cloudDeployment.getHypervisor();
    		// workloads on PowerVM are never treated as restore originals
    		if ( Deployable.Hypervisor.PowerVM.toString().equals(hypervisorType) ) {
    			return false;
    		}
    		if ( cloudDeployment.getState().equals(Deployment.State.STOPPED) || 
    			 cloudDeployment.getState().equals(Deployment.State.OK)) {
    			List<VirtualServer> vss = cloudDeployment.getVirtualServers();
    			for ( VirtualServer vs : vss ) {
    				if ( vs.getNetworks()==null || vs.getNetworks().size()==0  )  {
    					isOriginal = true;    					
    				}
    			}    			
    		}
    	}
		return isOriginal;
	}


	/**
	 * Unknown deployments are discovered unless they look like a restore original; known ones get
	 * cloud name, description and cloud id, and the name when the rename rule holds.
	 * DEPLOYMENT_UPDATE_PROPERTY_CHANGE is published with the stored copy, which is null when
	 * discovery stored nothing.
	 */
	private void updateDeploymentProperties(Deployment cloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore(); 
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
        	if ( isOpenstackOriginalDeploymentDuringRestore(cloudDeployment) ) {
        		 return;
        	}
        	discoverNewWorkload(cloudDeployment);
        	dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
            
        } else {
            dbDeployment.setCloudName(cloudDeployment.getName());
            dbDeployment.setCloudDescription(cloudDeployment.getDescription());
            dbDeployment.setCloudId(cloudDeployment.getCloudId());
    		// Update Name if VMControl 2.4.2.x or newer or is VMware.
    		if ( (dbDeployment.getCloudInfo().getCloudType().equals(VMCONTROL_CLOUD) &&
    				!this.isVmcBeforeV242x(dbDeployment.getCloudInfo().getVersion())) || 
    				dbDeployment.getCloudInfo().getCloudType().equals(VMWARE_CLOUD)){
        			dbDeployment.setName(cloudDeployment.getName());
    		}
            deploymentManager.save(dbDeployment);
        }
        DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE, CFSContext.SYSTEM_CONTEXT);
        deploymentEventSource.notifyListeners(e);
    }

	private void handleCompletedDeployment(Deployment internal,  Deployment external) {
		this.updateDeploymentTimestamps(internal,external);
	}

	/**
	 * Handles a creation push. When no usable stored record exists yet, it waits ten seconds so a
	 * creation running elsewhere can store the workload, then either finds it stored or saves the
	 * pushed deployment as new. An existing record not in EXECUTING or RESTORING is set to
	 * EXECUTING. Pushes for cloud groups that are not stored are ignored.
	 */
	private void createDeployment(Deployment cloudDeployment) {
	    CloudGroupStore cloudManager = CloudGroupServicesFactoryImpl.newCloudGroupStore();
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
	    CloudGroup cloudGroup = cloudManager.getCloudGroup(cloudDeployment.getCloudInfo().getId());
	    if(cloudGroup == null){
	        // The cloud group of this deployment is not stored, so it is not created
	        return;
	    }
	    Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId(), true);
	    if (dbDeployment == null || dbDeployment.getState() == null || dbDeployment.getState().equals(Deployment.State.UNKNOWN)) {
	    	// Workload in the process of creation will be posted to SCE
	    	// We must first let this creation process create the workload. Then we will merge workloads.
			try {
				// Blocks the thread that delivered this event for 10,000 ms.
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
			}
			// A stored record with a real state after the wait means the other creation path
			// stored it, so no new workload is saved here.
			dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());

			// If the workload event was created before delegate has created it, then we should merge
			if (dbDeployment != null && dbDeployment.getState() != null && !dbDeployment.getState().equals(Deployment.State.UNKNOWN)) {
				Log.getInstance().fine("Workload event was recieved before workload creation finished, merging deployments");
				return;
			}

			// If a placeholder record carries a deployment definition whose target differs from
			// the one the cloud reports, the definition is moved onto the pushed deployment with
			// the cloud's target before it is saved.
			if (dbDeployment != null && dbDeployment.getDeploymentDefinition() != null) {
				DeploymentTarget dbTarget = dbDeployment.getDeploymentDefinition().getTarget();
				if (dbTarget != null) {
					DeploymentTarget cloudTarget = cloud.getTargetService().getDeploymentTargetByDeploymentId(cloudDeployment.getCloudId());
					if (cloudTarget != null) {
						if (!cloudTarget.getId().equals(dbTarget.getId())) {
							cloudDeployment.setDeploymentDefinition(dbDeployment.getDeploymentDefinition());
							cloudDeployment.getDeploymentDefinition().setTarget(cloudTarget);
						}
					}
				}
			}
	        saveNewWorkload(cloudDeployment);
	        dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
	    } else if ( !dbDeployment.getState().equals(Deployment.State.EXECUTING) && !dbDeployment.getState().equals(Deployment.State.RESTORING)){
	        // If by the chance this is not EXECUTING then this must be an existing WL which was rediscovered.
	        dbDeployment.setState(Deployment.State.EXECUTING);
	        deploymentManager.save(dbDeployment);
	    }
	    // Published with the stored copy, which is null when the pushed deployment could not be
	    // stored.
	    DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.DEPLOYMENT_CREATION, CFSContext.SYSTEM_CONTEXT);
	    deploymentEventSource.notifyListeners(e);
	}
	

	/**
	 * Re-reads the full deployment from the cloud, looks up each server by cloud id across the
	 * whole store rather than inside this deployment, merges it and saves that server on its own.
	 * The event is sent only when at least one server was updated.
	 */
	private void updateVirtualServerOperatingState(Deployment cloudDeployment, Action action) {
	    Log.getInstance().finer(new StringBuilder("Updating virtual server in deployment ").append(cloudDeployment).append(" due to Cloud action: ").append(action).toString());
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();  
	    if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
	        return;
	    Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
	    if (dbDeployment == null) {
	        Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "updating virtual server operating state"}));
	        return;
	    }
	    boolean result = false;
	    cloudDeployment = cloud.getDeployment(cloudDeployment.getCloudId());
	    for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
	        VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
	        if ( vsDb == null) {
	            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {vs.getCloudId(), "updating virtual server operating state"}));
	            continue;
	        }
	        this.mergeVirtualServerForSave(vsDb, vs);
	        deploymentManager.updateVirtualServer(vsDb);
	        result = true; 
	    }
	        if (result) {
	            Log.getInstance().finest("Will notify listeners about VS update...");
	            dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
	            DeploymentEvent e = new DeploymentEvent(dbDeployment, action, CFSContext.SYSTEM_CONTEXT);
	            deploymentEventSource.notifyListeners(e);
	            Log.getInstance().finest("Notified listeners about VS update.");
	        }
	    
	    Log.getInstance().finer("Done updating virtual server");
	}


	/**
	 * A server deleted in the cloud is marked FAILED, not removed. Only servers that belong to
	 * this stored deployment and are not already FAILED count, and VIRTUAL_SERVER_DELETION is
	 * published only if one changed.
	 */
	private void deleteVirtualServer(Deployment cloudDeployment){
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
        if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
            return;
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "deleting virtual server"}));
            return;
        }
        boolean result = false;
        for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
            VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
            if ( vsDb == null) {
                Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {cloudDeployment.getCloudId(), "deleting virtual server"}));
                continue;
            }
            if ( dbDeployment.getVirtualServer(vsDb.getId()) != null && !VirtualServer.State.FAILED.equals(vsDb.getState())) {
                vsDb.setState(VirtualServer.State.FAILED);
                deploymentManager.updateVirtualServer(vsDb);
                result = true;
            }
        }
        if (result) {
            dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
            DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETION, CFSContext.SYSTEM_CONTEXT);
            deploymentEventSource.notifyListeners(e);
        }
    }


	/**
	 * Storages are synced first, which may publish STORAGE_UPDATE; then each server is merged only
	 * when checkIfVSPropertyChange sees a changed property, and one event follows if any did.
	 */
	private void updateVirtualServerProperties(Deployment cloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();  
        if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
            return;
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "updating virtual server properties"}));
            return;
        }
        // Update storage information before check virtualizationProperties changed or not
        this.updateStorage(cloudDeployment);
        boolean propertyChangeFlag = false;
        for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
            VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
            if ( vsDb == null)  {
                Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {cloudDeployment.getCloudId(), "updating virtual server properties"}));
                continue;
            }
            if ( this.checkIfVSPropertyChange(vsDb, vs)) {
            	propertyChangeFlag = true;		
            	this.mergeVirtualServerForSave(vsDb, vs);
            	deploymentManager.updateVirtualServer(vsDb);
            }
        }
        if ( propertyChangeFlag ) {
            dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
            DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_PROPERTIES_UPDATE, CFSContext.SYSTEM_CONTEXT);
            deploymentEventSource.notifyListeners(e);
        }
    }
	

    /**
     * Replaces each matched server's capabilities with the enabled ones from the cloud and saves
     * every matched server; no event is published.
     */
    private void updateVirtualServerCapabilities(Deployment cloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
        if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
            return;
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
            Log.getInstance().info(
					MESSAGES.getDetailedMessage(
							"log.info.deploymentrefreshbypush.deployment.notfound",
							new Object[] { cloudDeployment.getCloudId(),
									"updating virtual server properties" }));
			return;
        }
        for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
            VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
            if (vsDb == null) {
                Log.getInstance().info(
						MESSAGES.getDetailedMessage(
								"log.info.deploymentrefreshbypush.vs.notfound",
								new Object[] { cloudDeployment.getCloudId(),
										"updating virtual server properties" }));
				continue;
            }
            if (vs.getCapabilities() != null) {
                vsDb.clearCapabilities();
                for (Map.Entry<VirtualServer.Capability, Boolean> entry : vs
						.getCapabilities().entrySet()) {
					if (entry.getValue().booleanValue()) {
						vsDb.enableCapability(entry.getKey());
					}
				}
            }
            deploymentManager.updateVirtualServer(vsDb);
        }
    }

	/**
     * check if vs has some property has been changed.
     */
	private boolean checkIfVSPropertyChange(VirtualServer vsDb, VirtualServer vsCloud) {
		// Only keys sent by the cloud are checked, so stored-only keys never count as a change.
		// Cloud {a=1} against stored {a=1, b=2} gives false; cloud {a=2} or {c=1} gives true.
		Set<String> vsCloudPropertyKeySet = vsCloud.getVirtualizationProperties().keySet();
		for (String vsPropertyKey : vsCloudPropertyKeySet) {
			String propertyValue = vsDb.getVirtualizationProperties().get(vsPropertyKey);
			if (propertyValue == null)
				return true;
			if ( propertyValue.equals(vsCloud.getVirtualizationProperties().get(vsPropertyKey)))
				continue;
			return true;
		}
		return false;
	}

	/**
	 * Merges one cloud server into its stored row. Backups are replaced only when the cloud sent
	 * some; snapshots sync only when the cloud list is non-empty, so an empty list never deletes
	 * stored snapshots. A DELETING server keeps its state; networks follow the same IP placement
	 * as updateVirtualServers.
	 */
	private void mergeVirtualServerForSave(VirtualServer vsDb, VirtualServer vsCloud) {
        if (vsCloud.getBackups() != null && !vsCloud.getBackups().isEmpty()){
            vsDb.getBackups().clear();
            for (Backup backup : vsCloud.getBackups()){
                vsDb.addBackup(backup);
            } 
        }
		if ( vsCloud.getSnapshots() != null && !vsCloud.getSnapshots().isEmpty() ) {
		    this.syncSnapshots(vsCloud.getSnapshots(), vsDb);
		}
		if (vsCloud.getCapabilities() != null) { // Will disable obsolete capabilities
			vsDb.clearCapabilities();	
			for (Map.Entry<VirtualServer.Capability, Boolean> entry : vsCloud.getCapabilities().entrySet()) {
				if (entry.getValue().booleanValue()) {
					vsDb.enableCapability(entry.getKey());
				}		
			}
		}
				
		if (vsCloud.getHostname() != null && !vsCloud.getHostname().equals("")) {
			vsDb.setHostname(vsCloud.getHostname());
		}
		
		if (vsCloud.getArchitecture() != null) {		
			vsDb.setArchitecture(vsCloud.getArchitecture());
		}
	
		if ( vsCloud.getState() != null && !vsDb.getState().equals(VirtualServer.State.DELETING)) {
			vsDb.setState(vsCloud.getState());
		}
		
		if (vsCloud.getVirtualizationProperties() != null && !vsCloud.getVirtualizationProperties().isEmpty()) {
			vsDb.addAllVirtualizationProperties(vsCloud.getVirtualizationProperties());
		}
		
		if (! vsCloud.getNetworks().isEmpty()) {
			if (vsDb.getNetworks().isEmpty()) {
				for (Network cloudNetwork : vsCloud.getNetworks()) {
					vsDb.addNetwork(cloudNetwork);
				} 
			} else {
				List<String> foundIpAddrs = new ArrayList<String>();
				List<String> notFoundIpAddrs = new ArrayList<String>();

				// Get the ip addresses from cloud VM, and sort them
				List<String> ipAddrsFromCloud = vsCloud.getIpAddresses();
				for (String cloudIpAddr : ipAddrsFromCloud) {
					if (cloudIpAddr == null || cloudIpAddr.length() <= 0) {
						continue;
					}
					// Check if each ip address is contained by the DB VM
					if (vsDb.getIpAddresses().contains(cloudIpAddr)) {
						foundIpAddrs.add(cloudIpAddr);
					} else {
						notFoundIpAddrs.add(cloudIpAddr);
					}
				}

				// The ip addresses in notFound list will be assigned to the interface which has empty ip address</br>
				// or doesn't be assigned to another interface as its ip address
				for (String cloudIpAddr : notFoundIpAddrs) {
					Boolean foundNetwork = false;
					for (Network dbNetwork : vsDb.getNetworks()) {
						String dbIpAddr = dbNetwork.getIpAddress();
						if (dbIpAddr == null || dbIpAddr.length() == 0) {
							dbNetwork.setIpAddress(cloudIpAddr);
							foundNetwork = true;
							break;
						}
					}

					if (!foundNetwork) {
						for (Network dbNetwork : vsDb.getNetworks()) {
							String dbIpAddr = dbNetwork.getIpAddress();
							if (foundIpAddrs.contains(dbIpAddr)) {
								continue;
							} else {
								dbNetwork.setIpAddress(cloudIpAddr);
								foundNetwork = true;
								break;
							}
						}
					}

					if (!foundNetwork) {
						Network network = new Network();
						network.setIpAddress(cloudIpAddr);
						vsDb.addNetwork(network);
					}
					foundIpAddrs.add(cloudIpAddr);
				}
			}
		}
		
		// Check if there are ip addresses in SCE, but not in cloud
		if (!vsDb.getNetworks().isEmpty()) {
			if (!vsCloud.getNetworks().isEmpty()) {
				List<String> ipAddrsFromSCE = vsDb.getIpAddresses();
				List<String> notFoundIpAddrs = new ArrayList<String>();
				for (String cskIpAddr : ipAddrsFromSCE) {
					if (cskIpAddr == null || cskIpAddr.length() <= 0) {
						continue;
					}
					if (!vsCloud.getIpAddresses().contains(cskIpAddr)) {
						notFoundIpAddrs.add(cskIpAddr);
					}
				}

				for (String cloudIpAddr : notFoundIpAddrs) {
					Log.getInstance().fine(new StringBuilder("SCE can not retrieve the ip address[")
					.append(cloudIpAddr).append("] of VirtualServer[").append(vsDb.getName())
					.append("] from cloud, will remove it from the VirtualServer.").toString());
					vsDb.removeNetwork(cloudIpAddr);
				}
			} else {
				Log.getInstance().fine(new StringBuilder("SCE can not retrieve the ip addresses of VirtualServer[")
				.append(vsDb.getName()).append("] from cloud, will use the old ip addresses ")
				.append("which stored in SCE.").toString());
			}
		}
	}

	     
   /**
    * With "Failed" and a cloud id, the cloud is asked whether the deployment still exists; if it
    * does, FailedVirtualMachineStateProcessor handles its servers. Otherwise the extension failure
    * processor for cloud type, version and hypervisor is used, or none when either is missing.
    * "Unknown" also runs UnknownVirtualMachineStateProcessor; processing errors are only logged.
    */
   private void runFailedDeploymentProcessor(Deployment deployment,
			String virtualServerState) {
		AbstractProcessor failureProcessor = null;
		Deployment cloudDeployment = null;
		if ("Failed".equals(virtualServerState)
				&& deployment.getCloudId() != null) {
			cloudDeployment = cloud.getSimpleDeployment(deployment.getCloudId());
		}
		if (cloudDeployment == null) {
			CloudGroup cloudInfo = deployment.getCloudInfo();
			if (cloudInfo.getCloudType() != null && cloudInfo.getVersion() != null) {
				failureProcessor = this.processorExtensions
						.getDeploymentFailureProcessor(
								cloudInfo.getCloudType(), cloudInfo.getVersion(),
								deployment.getHypervisor());
			} else {
				failureProcessor = null;
			}
		} else {
			// Process provides some actions to be taken against Virtual Servers
			// in Error
			// state. In that case, we will execute these actions in this
			// processor
			// instead of the one eg. VMwarefailedDeploymentProcessor.
			failureProcessor = new FailedVirtualMachineStateProcessor();
		}
		try {
			if (null != failureProcessor) {
				failureProcessor.process(deployment);
			} else {
				Log.getInstance()
						.info(MESSAGES
								.getString("log.info.deployment.refreshdelegate.no.failed.processor.extensions"));
			}
			// After failureProcessor extensions, if procesor status is
			// UNKNOWN,
			// then run UnknownVirtualMachineStateProcessor
			if ("Unknown".equalsIgnoreCase(virtualServerState)) {
				AbstractProcessor unknowProcessor = new UnknownVirtualMachineStateProcessor();
				unknowProcessor.process(deployment);
			}
		} catch (DeploymentPreparationException e) {
			Log.getInstance()
					.warning(
							MESSAGES.getDetailedMessage(
									"log.warning.deployment.refreshdelegate.failed.processing",
									new Object[] { e.getMessage(),
											deployment.getName() }));
			// this should not stop the processing of other deployments
		}
	}
	
	/**
	 * Syncs each pushed server's storages into its stored row. Servers with a null or empty
	 * storage list are skipped, so their stored storages stay as they are; STORAGE_ATTACH is
	 * published only if some server changed.
	 */
	private void createStorage(Deployment cloudDeployment) {
	    DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
	    if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
	        return;
	    Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
	    if (dbDeployment == null) {
	        Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "creating storage"}));
	        return;
	    }
	    boolean result = false;
	    for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
	    	if (vs.getStorages() == null || vs.getStorages().isEmpty())
	    		continue;
	        VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
	        if ( vsDb == null) {
	            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {cloudDeployment.getCloudId(), "creating storage"}));
	            continue;
	        }
	        boolean storageChanged = this.syncStorages(vs.getStorages(), vsDb, cloudDeployment.getCloudInfo());
	        if (storageChanged) {
	        	deploymentManager.updateVirtualServer(vsDb);
	        	result = true;	        	
	        }
	    }
	    if (result) {
	        dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
	        DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.STORAGE_ATTACH, CFSContext.SYSTEM_CONTEXT);
	        deploymentEventSource.notifyListeners(e);
	    }
    }
	

    /**
     * Same sync as createStorage, publishing STORAGE_UPDATE when a server changed; also called
     * from updateVirtualServerProperties before the property check.
     */
    private void updateStorage(Deployment cloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
        if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
            return;
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "updating storage"}));
            return;
        }
        boolean result = false;
        for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
        	if (vs.getStorages() == null || vs.getStorages().isEmpty())
        		continue;
            VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
            if ( vsDb == null) {
                Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {cloudDeployment.getCloudId(), "updating storage"}));
                continue;
            }
            boolean storageChanged = this.syncStorages(vs.getStorages(), vsDb, cloudDeployment.getCloudInfo());
	        if (storageChanged) {
	        	deploymentManager.updateVirtualServer(vsDb);
	        	result = true;	        	
	        }
        }
        if (result) {
            dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
            DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.STORAGE_UPDATE, CFSContext.SYSTEM_CONTEXT);
            deploymentEventSource.notifyListeners(e);
        }
    }
    
    /**
     * Unlike storage sync, an empty snapshot list is processed, so it removes every stored
     * snapshot of that server. The event carries the changed snapshots that are still on the
     * stored servers as participants, so removed ones are not attached.
     */
    private void updateSnapshot(Deployment cloudDeployment, Action action) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
        if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().isEmpty())
            return;
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "updating storage"}));
            return;
        }
        boolean result = false;
        List<Snapshot> snapshotsChanged = new ArrayList<Snapshot>();
        for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
        	if (vs.getSnapshots() == null)
        		continue;
            VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
            if ( vsDb == null) {
                Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {cloudDeployment.getCloudId(), "updating storage"}));
                continue;
            }
   
            List<Snapshot> serverSnapshotsChanged = this.syncSnapshots(vs.getSnapshots(), vsDb);
            snapshotsChanged.addAll(serverSnapshotsChanged);
            if (!serverSnapshotsChanged.isEmpty()) {
            	deploymentManager.updateVirtualServer(vsDb);
            	result = true;
            }
        }
        if (result) {
            dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
            DeploymentEvent e = new DeploymentEvent(dbDeployment, action, CFSContext.SYSTEM_CONTEXT);
            if (snapshotsChanged != null) {
                for ( VirtualServer vs : dbDeployment.getVirtualServers() ) {
                    if ( vs != null && vs.getSnapshots() != null ) {
                        for ( Snapshot s : vs.getSnapshots() ) {
                            if ( s != null && snapshotsChanged.contains(s)) {
                                e.addEventParticipant(s);
                            }
                        }
                    }
                }
            }
            deploymentEventSource.notifyListeners(e);
        }
    }
	
    /**
     * Same sync as createStorage, publishing STORAGE_DELETE when a server changed; servers with an
     * empty pushed list are skipped.
     */
    private void deleteStorage(Deployment cloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
        if (cloudDeployment.getVirtualServers() == null || cloudDeployment.getVirtualServers().size() == 0)
            return;
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
        if (dbDeployment == null) {
            Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound", new Object[] {cloudDeployment.getCloudId(), "deleting storage"}));
            return;
        }
        boolean result = false;
        for (VirtualServer vs : cloudDeployment.getVirtualServers()) {
        	if (vs.getStorages() == null || vs.getStorages().isEmpty())
        		continue;
            VirtualServer vsDb = deploymentManager.getVirtualServerByCloudID(vs.getCloudId());
            if ( vsDb == null) {
                Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.vs.notfound", new Object[] {cloudDeployment.getCloudId(), "updating storage"}));
                continue;
            }
            boolean storageChanged = this.syncStorages(vs.getStorages(), vsDb, cloudDeployment.getCloudInfo());
	        if (storageChanged) {
	        	deploymentManager.updateVirtualServer(vsDb);
	        	result = true;	        	
	        }
        }
        if (result) {
            dbDeployment = deploymentManager.getDeploymentByCloudID(cloudDeployment.getCloudId());
            DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.STORAGE_DELETE, CFSContext.SYSTEM_CONTEXT);
            deploymentEventSource.notifyListeners(e);
        }
    }


	/**
	 * Synchronize storages from SCE DB with the ones from cloud
	 * 
	 * @param storagesFromCloud is the list getting from cloud API
	 * @param virtualServer self-managed virtual server
	 * @param cloudInfo the cloud group of the virtual server
	 * @return true: storage has been changed; false: storage has no change

	 */
	private boolean syncStorages(List<Storage> storagesFromCloud, VirtualServer virtualServer, CloudGroup cloudInfo) {
		// Two passes keyed by storage cloud id. Stored storages missing from the cloud list are
		// removed from the server and deleted from the store. Cloud storages then either update a
		// stored match's name and size or are attached as new. Stored {s1, s2} against cloud {s2
		// renamed, s3} removes s1, renames s2, adds s3 and returns true.
		DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
		boolean storageChanged = false;
		if (cloudInfo == null){//workloads captured from no external cloud, will not do sync.
			Log.getInstance().finest(new StringBuilder("Will not synchronize storages for virtual server because it comes from no cloud: ")
				.append(virtualServer.getName()).toString());
			return storageChanged;
		}
		List<Storage> storagesFromDB = virtualServer.getStorages();
		List<Storage> storagesToRemove = new ArrayList<Storage>();
		
		Log.getInstance().finest(new StringBuilder("storagesFromDB size = ").append(storagesFromDB.size()).toString());
		Log.getInstance().finest(new StringBuilder("storagesFromCloud size = ").append(storagesFromCloud.size()).toString());
		
		// Go through the storages from DB to remove all storages which doesn't match any cloud storage by cloudId
		for (Storage dbStorage : storagesFromDB) {
			Log.getInstance().finest(new StringBuilder("DB storage (").append(dbStorage.getName()).append(") = ")
					.append(dbStorage.getCloudId()).toString());
			boolean foundStorage = false;

			for (Storage cloudStorage : storagesFromCloud) {
				Log.getInstance()
						.finest(new StringBuilder("--- Cloud storage (")
								.append(cloudStorage.getName()).append(") = ")
								.append(cloudStorage.getCloudId()).toString());
				if (cloudStorage.getCloudId().equals(dbStorage.getCloudId())) {
					foundStorage = true;
					break;
				}
			}

			if (!foundStorage) {
				Log.getInstance().finest("--- adding DB storage to the remove list");
				storagesToRemove.add(dbStorage);
			}
		}

		for (Storage dbStorage : storagesToRemove) {
			Log.getInstance().finest(new StringBuilder("Removing DB storage (").append(dbStorage.getName())
					.append(") = ") .append(dbStorage.getCloudId()).toString());
			virtualServer.removeStorage(dbStorage);
			deploymentManager.deleteStorage(dbStorage);
			storageChanged = true;
		}

		// Re-read after removal so the second pass only compares against storages that are kept.
		storagesFromDB = virtualServer.getStorages();

		// Go through the storages from Cloud to add the ones which doesn't match DB storage by cloudId
		// and update the storage which had different info when match DB storage by cloudId
		for (Storage cloudStorage : storagesFromCloud) {
			Log.getInstance().finest(new StringBuilder("Cloud storage (").append(cloudStorage.getName()).append(") = ")
							.append(cloudStorage.getCloudId()).toString());
			boolean foundStorage = false;

			for (Storage dbStorage : storagesFromDB) {
				Log.getInstance().finest(new StringBuilder("--- DB storage (").append(dbStorage.getName())
						.append(") = ") .append(dbStorage.getCloudId()).toString());
				if (dbStorage.getCloudId().equals(cloudStorage.getCloudId())) {
					if (!dbStorage.getName().equals(cloudStorage.getName())) {
						Log.getInstance().finest(new StringBuilder("--- Storage name changed from (")
								.append(dbStorage.getName()).append(") to (").append(cloudStorage.getName())
								.append(")").toString());
						dbStorage.setName(cloudStorage.getName());
						storageChanged = true;
					}
					if (dbStorage.getSize() != cloudStorage.getSize()) {
						Log.getInstance().finest(new StringBuilder("--- Storage size changed from (")
								.append(dbStorage.getSize()).append(") to (").append(cloudStorage.getSize())
								.append(")").toString());
						dbStorage.setSize(cloudStorage.getSize());
						storageChanged = true;
					}
					foundStorage = true;
					break;
				}
			}

			if (!foundStorage) {
				Log.getInstance().finest("--- Adding Cloud storage to the DB");
				// New storages are only attached to the in-memory server here; callers persist
				// them when they save or update that server.
				cloudStorage.setVirtualServer(virtualServer);
				virtualServer.addStorage(cloudStorage);
				storageChanged = true;
			}
		}
		
		return storageChanged;
	}
	
	/**
	 * Same two-pass sync as syncStorages for snapshots, skipping null entries. It returns every
	 * snapshot removed, changed (per isIdenticalTo) or added, and an empty list when the server
	 * has no snapshot list. Removed snapshots are deleted from the store at once.
	 */
	private List<Snapshot> syncSnapshots(List<Snapshot> snapshotsFromCloud, VirtualServer virtualServer) {
		DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();   
		List<Snapshot> snapshotsChanged = new ArrayList<>();
		List<Snapshot> snapshotsFromDB = virtualServer.getSnapshots();
		if (snapshotsFromDB == null) {
			return snapshotsChanged;
		}
		List<Snapshot> snapshotsToRemove = new ArrayList<Snapshot>();

		// Go through the snapshots from DB to remove all snapshots which doesn't match any cloud snapshot by cloudId
		for (Snapshot dbSnapshot : snapshotsFromDB) {
			Log.getInstance().finest(new StringBuilder("DB snapshot (").append(dbSnapshot.getName()).append(") = ")
					.append(dbSnapshot.getCloudId()).toString());
			boolean foundSnapshot = false;

			for (Snapshot cloudSnapshot : snapshotsFromCloud) {
				if (cloudSnapshot == null) continue;
				Log.getInstance()
						.finest(new StringBuilder("--- Cloud snapshot (")
								.append(cloudSnapshot.getName()).append(") = ")
								.append(cloudSnapshot.getCloudId()).toString());
				if (cloudSnapshot.getCloudId().equals(dbSnapshot.getCloudId())) {
					foundSnapshot = true;
					break;
				}
			}

			if (!foundSnapshot) {
				Log.getInstance().finest("--- adding DB snapshot to the remove list");
				snapshotsToRemove.add(dbSnapshot);
			}
		}

		for (Snapshot dbSnapshot : snapshotsToRemove) {
			Log.getInstance().finest(new StringBuilder("Removing DB snapshot (").append(dbSnapshot.getName())
					.append(") = ") .append(dbSnapshot.getCloudId()).toString());
			virtualServer.removeSnapshot(dbSnapshot);
			deploymentManager.deleteSnapshot(dbSnapshot);
			snapshotsChanged.add(dbSnapshot);
		}

		snapshotsFromDB = virtualServer.getSnapshots();

		// Go through the snapshots from Cloud to add the ones which doesn't match DB snapshot by cloudId
		// and update the snapshot which had different info when match DB snapshot by cloudId
		for (Snapshot cloudSnapshot : snapshotsFromCloud) {
			if (cloudSnapshot == null) continue;
			Log.getInstance().finest(new StringBuilder("Cloud snapshot (").append(cloudSnapshot.getName()).append(") = ")
							.append(cloudSnapshot.getCloudId()).toString());
			boolean foundSnapshot = false;

			for (Snapshot dbSnapshot : snapshotsFromDB) {
				if (dbSnapshot == null) continue;
				Log.getInstance().finest(new StringBuilder("--- DB snapshot (").append(dbSnapshot.getName())
						.append(") = ") .append(dbSnapshot.getCloudId()).toString());
				if (dbSnapshot.getCloudId().equals(cloudSnapshot.getCloudId())) {
					foundSnapshot = true;
					if (!dbSnapshot.isIdenticalTo(cloudSnapshot)) {
					    Log.getInstance().finest(new StringBuilder("--- Snapshot changed from (")
                                .append(dbSnapshot.toString()).append(") to (").append(cloudSnapshot.toString())
                                .append(")").toString());
					    dbSnapshot.setName(cloudSnapshot.getName());
					    dbSnapshot.setDescription(cloudSnapshot.getDescription());
					    dbSnapshot.setCurrentSnapshot(cloudSnapshot.isCurrentSnapshot());
					    dbSnapshot.setCreationTimestamp(cloudSnapshot.getCreationTimestamp());
					    snapshotsChanged.add(dbSnapshot);
					}
					break;
				}
			}

			if (!foundSnapshot) {
				Log.getInstance().finest(new StringBuilder("--- Adding Cloud snapshot to the database (")
				    .append(cloudSnapshot.toString()).append(")").toString());
				cloudSnapshot.setVirtualServer(virtualServer);
				virtualServer.addSnapshot(cloudSnapshot);				
				snapshotsChanged.add(cloudSnapshot);
			}
		}		
		return snapshotsChanged;
	}
	
	/**
	 * Powers an expired deployment's servers off through the power management delegate that
	 * matches its kind, multi or simple.
	 */
	private void powerOffExpiredVirtualServers(Deployment deployment) {
		DeploymentDelegate powerManagementDelegate;
		if ( deployment instanceof MultiDeployment) {
			powerManagementDelegate = new MultiPowerManagementDelegate(cloud, false);
		} else {
			powerManagementDelegate = new SimplePowerManagementDelegate(cloud, false);
		}
		try {
			powerManagementDelegate.execute(deployment);
		} catch (DeploymentException e) {
		}
	}

	  /**
     * Finds the stored deployment whose original cloud ID is the cloud ID of the given deployment.
     * @param newDeployment is a new deployment
     * @return the deployment restored from the given deployment, or null if there is none
     */
    private Deployment findDeploymentByOriginalDeployment(Deployment newDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
        if(newDeployment.getCloudId() == null)
            return null;        
        return deploymentManager.getDeploymentByOriginalCloudID(newDeployment.getCloudId());
    }
    
    /**
     * Undeploys the original workload behind a restore and stores the returned job uri on the
     * stored deployment. Failures are logged, and the finally block runs on every path, including
     * the returns in the catch blocks, so VIRTUAL_SERVER_DELETE_ORIGINAL_EXECUTING is published
     * even when the undeploy failed.
     */
    private void deleteOriginalWorkload(Deployment deployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
        Deployment dbDeployment = deploymentManager.getDeploymentByCloudID(
        		deployment.getCloudId());

        try {
        	String jobUri = cloud.undeploy(dbDeployment.getOriginalCloudId());
        	if (jobUri != null) {
        		dbDeployment.setJobUri(jobUri);
        		deploymentManager.save(dbDeployment);
        	} 
        } catch (BadCloudRequestException bre) {
        	if(bre.getStatus() == 404) {
				Log.getInstance()
			       .severe(MESSAGES
			   		   .getDetailedMessage("log.info.deployment.restore.fail.due.to.deletion.of.original.deployment.fail",
			   				  new Object[] {deployment.getName()}));
				return;
			} else {
				Log.getInstance()
		           .severe(MESSAGES
		       		   .getDetailedMessage("log.info.deployment.restore.fail.due.to.deletion.of.original.deployment.fail",
		           new Object[] {deployment.getName()}));
				return;
			} 
        	
        } catch (Exception e) {
			Log.getInstance().severe(MESSAGES
					.getDetailedMessage("log.info.deployment.restore.fail.due.to.deletion.of.original.deployment.fail",
							new Object[] { deployment.getName() }));
			return;
		} finally {
			DeploymentEvent e = new DeploymentEvent(dbDeployment,
					DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_ORIGINAL_EXECUTING, CFSContext.SYSTEM_CONTEXT);
            deploymentEventSource.notifyListeners(e);
        }
    }
    
    /**
     * Rolls back a failed restore: the stored deployment points at the original cloud id again,
     * loses the original link and becomes STOPPED; its servers are merged from the original when
     * the cloud still has it. It is then saved and VIRTUAL_SERVER_RESTORE_BACKUP_FAIL is
     * published.
     */
    private void finishFailedRestore(Deployment dbDeployment,Deployment orginalCloudDeployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();
        dbDeployment.setCloudId(dbDeployment.getOriginalCloudId());
        dbDeployment.setOriginalCloudId(null);
        dbDeployment.setState(Deployment.State.STOPPED);
        if (orginalCloudDeployment != null){
            this.updateVirtualServers(dbDeployment,orginalCloudDeployment);            
        } else {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.info.deploymentrefreshbypush.deployment.notfound"));
        }
        deploymentManager.save(dbDeployment);
        Log.getInstance().severe(MESSAGES.getDetailedMessage("log.info.deployment.restore.fail.due.to.new.deployment.fail",
        		new Object[] {dbDeployment.getName()}));
        DeploymentEvent e = new DeploymentEvent(dbDeployment, DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP_FAIL, CFSContext.SYSTEM_CONTEXT);
        deploymentEventSource.notifyListeners(e);
    }
    /**
     * Runs the extension failure processor for the deployment's cloud type, version and
     * hypervisor, if one is registered; a processing error is logged as a warning.
     */
    private void runFailedRestoreDeploymentProcessor(Deployment deployment) {
        AbstractProcessor processor = this.processorExtensions.getDeploymentFailureProcessor(
                                                          deployment.getCloudInfo().getCloudType(),
                                                          deployment.getCloudInfo().getVersion(),
                                                          deployment.getHypervisor());
        try {
            if(processor != null){
                processor.process(deployment);
            }  
        }  catch (DeploymentPreparationException e) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.deployment.refreshdelegate.failed.processing", new Object[] {e.getMessage(), deployment.getName()}));
            //this should not stop the processing of other deployments
        }
   }
    
    /**
     * Completes a restore once the original workload is deleted: the link is cleared, the state
     * becomes OK, servers and cloud name are merged from the pushed deployment, and
     * VIRTUAL_SERVER_DELETE_ORIGINAL_SUCCESS is published.
     */
    private void finishSuccessfulRestore(Deployment deploymentHasOriginalDeploment,Deployment deployment) {
        DeploymentStore deploymentManager = DeploymentServicesFactoryImpl.newDeploymentStore();

        deploymentHasOriginalDeploment.setOriginalCloudId(null);
        deploymentHasOriginalDeploment.setState(Deployment.State.OK);
        this.updateVirtualServers(deploymentHasOriginalDeploment,deployment);
        deploymentHasOriginalDeploment.setCloudName(deployment.getCloudName());
        deploymentManager.save(deploymentHasOriginalDeploment);
        Log.getInstance().info(MESSAGES.getDetailedMessage("log.info.deployment.restore.successful",
        		new Object[] {deployment.getName()}));
        DeploymentEvent e = new DeploymentEvent(deploymentHasOriginalDeploment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_ORIGINAL_SUCCESS, CFSContext.SYSTEM_CONTEXT);
        deploymentEventSource.notifyListeners(e);
    }

	/**
	 * Declares which event type this listener receives.
	 */
	@Override
	public Class<DeploymentEvent> getEventClass() {
		return DeploymentEvent.class;
	}
	
	/**
	 * True when the deployment has an execution date; mergeDeploymentAndSave uses it to decide
	 * whether execution end timestamps are recorded.
	 */
	boolean isCskDeployment(Deployment deployment) {
		if (deployment.getExecutionDate() == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Registers this object as the cloud's deployment event listener; notify is not called before
	 * this.
	 */
	public void start() {
		cloud.registerDeploymentEventListener(this);
	}
	
	/**
	 * Pushes carry only changes, so a full resync is delegated to a DeploymentRefreshDelegate
	 * built with the same cloud and event sources.
	 */
	@Override
	public void refresh() {
		// A manual refresh is done by a DeploymentRefreshDelegate
		DeploymentRefreshDelegate delegateForInit = new DeploymentRefreshDelegate(this.cloud,this.deploymentEventSource,this.cloudEventSource);
		delegateForInit.refresh();
	}


    /**
     * Runs the extension attempt processor for an ATTEMPTED deployment; with none registered only
     * a log line is written, and a processing error is logged as a warning.
     */
    private void runAttemptedDeploymentProcessor(Deployment deployment) {
        CloudGroup cloudInfo = deployment.getCloudInfo();
        AbstractProcessor attemptProcessor = this.processorExtensions
                .getDeploymentAttemptProcessor(cloudInfo.getCloudType(),
                        cloudInfo.getVersion(), deployment.getHypervisor());
        try {
            if (null != attemptProcessor) {
                attemptProcessor.process(deployment);
            } else {
                Log.getInstance()
                        .info(MESSAGES
                                .getString("log.info.deployment.services.no.processors.registered"));
            }
        } catch (DeploymentPreparationException e) {
            Log.getInstance()
                    .warning(
                            MESSAGES.getDetailedMessage(
                                    "log.warning.deployment.refreshdelegate.failed.processing",
                                    new Object[] { e.getMessage(),
                                            deployment.getName() }));
            // this should not stop the processing of other deployments
        }
    }
    /*
     * Checks whether the VMControl version is older than 2.4.2.x.
     */
    private boolean isVmcBeforeV242x(String version){
    	if ( version.equals("2.2") ||  version.equals("2.3.0.1") || version.equals("2.3.1.x")
    			|| version.equals("2.4.0.0") || version.equals("2.4.1.x")) { return true; }
    	return false;
    }
	
	
}
