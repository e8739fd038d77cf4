package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.exceptions.SnapshotPrerequisitesException;
import com.ibm.cfs.cloud.openstack.metering.internal.OpenStackCloudStats;
import com.ibm.cfs.cloud.openstack.utilities.internal.HypervisorCapabilityManager;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Cloud implementation that drives an OpenStack endpoint through OpenStackClient. Errors from the
 * client are wrapped as CloudException, and connection failures as
 * CouldNotConnectToCloudException.
 */
public class OpenStackCloud implements Cloud {

    private static final String CLASS_NAME = OpenStackCloud.class.getName();
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    // OPENSTACK_PROPERTIES is used to get properties used for openstack configuration.
    public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager.getInstance().openStackConfig();

    // BACKUP_ROTATION is used to get backup rotation setting.
    public static final String BACKUP_ROTATION = getConfigSetting(ConfigFileManager.getInstance().deploymentConfig(), "com.ibm.cfs.vs.max.backups",
            "3");

    // The OpenStack Client component
    private OpenStackClient openStackClient;

    private String cloudName;

    // The logger used by this class.
    private static Logger logger = Log.getInstance();

    @Override
    public String undeploy(String deploymentId) {
        logger.entering(CLASS_NAME, "undeploy", deploymentId);
        if (deploymentId == null)
            processIllegalArgumentException("undeploy", "log.severe.deployment.id.is.null", Locale.getDefault());

        terminateOpenStackServer(deploymentId);
        logger.exiting(CLASS_NAME, "undeploy");

        // Always returns null after the server termination is requested.
        return null;
    }


    // Capture an Instance as an image.
    @Override
    public String captureSnapshot(Deployment deployment, String snapshotName, String snapshotDescription) throws CloudException {
        // Convenience overload with no repository or definition, using the default locale.
        return captureSnapshot(deployment, null, null, snapshotName, snapshotDescription, Locale.getDefault());
    }

    @Override
    public String captureSnapshot(Deployment deployment, String repositoryId, DeploymentDefinition myDeploymentDefinition, String snapshotName,
            String snapshotDescription, Locale locale) throws CloudException {

        LogUtils.entering(logger, CLASS_NAME, "captureSnapshot", new Object[] { deployment, snapshotName, snapshotDescription });
        if (deployment == null)
            processIllegalArgumentException("captureSnapshot", "log.severe.deployment.definition.is.null", locale);
        if (snapshotName == null)
            processIllegalArgumentException("captureSnapshot", "illegal.argument.exception.name.is.null", locale);
        if (!deployment.hasVirtualServers())
            processIllegalArgumentException("captureSnapshot", "log.severe.virtual.server.is.null", locale);
        // The deployment's cloud id is a unified UID, and only its resource part is sent to
        // OpenStack.
        String workloadId = UIDUtil.getResourceIdFromUid(deployment.getCloudId());
        // Snapshots are taken with an empty metadata map.
        Map<String, String> metadata = new HashMap<String, String>();
        String imageId = null;
        try {
            imageId = openStackClient.snapshot(workloadId, snapshotName, metadata);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.capture.image", new Object[] { deployment.getName(),
                    e.getDetailedMessage(Locale.getDefault()), e.getExplanation(Locale.getDefault()), e.getResponse(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "captureSnapshot", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "captureSnapshot", ce);
            throw ce;
        }
        return imageId;
    }

    @Override
    public boolean doCapturePrerequisite(Deployment deployment, Locale locale) throws CloudException {
        Results results = new Results();
        try {
            Server server = openStackClient.getServer(deployment.getCloudId());
            Server.ServerTaskState ServerTaskState = server.getTaskState();
            if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.SNAPSHOT, server)) {
                processHypervisorUnsupportedActionException("doCapturePrerequisite", server.getHypervisorType().toString(), server.getStatus()
                        .toString());
            }

            logger.fine(new StringBuilder().append("Instance {").append(deployment.getId()).append("}'s ServerTaskState is ").append(ServerTaskState)
                    .toString());

            // A null task state counts as idle, like NONE. Any other task state blocks the
            // capture.
            if ((ServerTaskState != null) && (!ServerTaskState.equals(Server.ServerTaskState.NONE))) {
                results.setSuccess(false);
                results.log(MESSAGES.getString("exception.openstackcaptureprereqs.error.instance.status", new Object[] { deployment.getId(),
                        ServerTaskState.toString() }));
                SnapshotPrerequisitesException snapshotException = new SnapshotPrerequisitesException(MESSAGES,
                        "exception.openstackcaptureprereqs.error", results);
                // A rejected prerequisite is marked so the capture attempt is not persisted.
                snapshotException.setPersistAttempt(false);

                throw snapshotException;

            } else {
                return true;
            }
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.capture.image", new Object[] { deployment.getName(),
                    e.getDetailedMessage(Locale.getDefault()), e.getExplanation(Locale.getDefault()), e.getResponse(Locale.getDefault()) });
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            throw ce;
        }

    }

    /**
     * Gets the timestamps associated with specified deployment.
     * 
     * @param deploymentId
     *            the unique deployment identifier
     * @return com.ibm.cfs.core.resources.DeploymentTimestamps
     */
    @Override
    public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
        logger.entering(CLASS_NAME, "getDeploymentTimestamps", deploymentId);
        // No timestamps are tracked for OpenStack deployments, so this always returns null.
        logger.exiting(CLASS_NAME, "getDeploymentTimestamps", null);
        return null;
    }

    @Override
    public boolean isActive() {
        if (openStackClient != null) {
            return true;
        }
        return false;
    }

    @Override
    public CloudStats getCloudStats(Locale locale) {
        CloudStats cloudStats = null;
        // A new stats object is built on every call, so figures are fetched fresh each time.
        cloudStats = new OpenStackCloudStats(openStackClient, locale);
        return cloudStats;
    }


    @Override
    public CloudGroup getCloudInfo() {
        // Moving deployments between projects is reported unsupported, while moving and importing
        // images is supported.
        CloudGroup cloudGroup = new CloudGroup(getId(), "OpenStack", "0.0.1");
        cloudGroup.setCloudGroupName(cloudName);
        cloudGroup.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjects(false);
        cloudGroup.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjectsLocal(false);
        cloudGroup.getCloudCapabilities().setSupportsMoveImagesBetweenProjects(true);
        cloudGroup.getCloudCapabilities().setSupportsImportImages(true);
        return cloudGroup;
    }


    // Perform a virtual server backup operation.

    public String backupVirtualServer(String vsId, String name, String description, Deployment deployment) {

        String cloudId = null;
        boolean needReAttach = false;
        // A ConcurrentHashMap lets the polling loop remove entries while it iterates the key set.
        // A HashMap there would throw ConcurrentModificationException. The finally block reads
        // this map, so it holds only volumes not yet seen as AVAILABLE.
        Map<String, CinderVolume> detachedVolMap = new ConcurrentHashMap<String, CinderVolume>();
        if (vsId == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());

        if (name == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.virtual.backup.name.is.null", Locale.getDefault());

        try {
            Log.getInstance().finer("Requesting deployment backup to the Cloud...");

            Server server = openStackClient.getServer(vsId);

            if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.BACKUP, server)) {
                processHypervisorUnsupportedActionException("backupVirtualServer", server.getHypervisorType().toString());
            }


            // Only the first virtual server's storages are detached and reattached. This throws if
            // the deployment has no virtual servers.
            List<Storage> storageList = deployment.getVirtualServers().get(0).getStorages();
            List<CinderVolume> backupVolList = new CopyOnWriteArrayList<CinderVolume>();

            if (storageList == null || storageList.isEmpty()) {
                // No need to operate on volumes because there aren't any.
            } else {
                for (Storage storage : storageList) {
                    String volCloudId = getDeunifiedId(storage.getCloudId());

                    CinderVolume backupVol = openStackClient.getCinderVolumeById(volCloudId);
                    if (backupVol != null) {
                        // set vol. name
                        if (backupVol.getName() != null) {
                            // The prefix marks a volume as detached for backup, e.g. "data"
                            // becomes "SCE_SERVER_BACKINGUP_VOLdata". The finally block strips it
                            // again.
                            backupVol.setName(new StringBuilder("SCE_SERVER_BACKINGUP_VOL").append(backupVol.getName()).toString());
                        } else {
                            // A volume with no name gets the bare prefix, which the finally block
                            // turns into "" rather than back to null.
                            backupVol.setName("SCE_SERVER_BACKINGUP_VOL");
                        }
                        openStackClient.updateCinderVolume(backupVol);
                        // add it in the list
                        backupVolList.add(backupVol);
                        // now, detach vol
                        openStackClient.detachVirtualServerVolume(vsId, backupVol.getId());
                        detachedVolMap.put(backupVol.getId(), backupVol);
                    }
                }
                // Wait until all the volumes detached.
                String detachTimeoutStr = OPENSTACK_PROPERTIES.getProperty("com.ibm.cfs.cloud.openstack.backup.server.timeout",
                        "3600000");
                long startTime = System.currentTimeMillis();
                // Default of 3600000 ms is one hour, counted from this line. A non-numeric
                // property value makes parseLong throw NumberFormatException, which none of the
                // catch blocks below handle.
                long endTime = startTime + Long.parseLong(detachTimeoutStr);
                while (true) {
                    Iterator<String> iterator = detachedVolMap.keySet().iterator();

                    while (iterator.hasNext()) {
                        String detachedVolId = iterator.next();
                        CinderVolume detachedVol = openStackClient.getCinderVolumeById(detachedVolId);
                        // AVAILABLE means the detach finished. ERROR, UNKNOWN and ERROR_DETACHING
                        // abort the whole backup. Any other status leaves the volume in the map
                        // for the next pass.
                        if (detachedVol.getStatus() == CinderVolume.VolumeStatus.AVAILABLE) {
                            // vol is detached, remove from map
                            detachedVolMap.remove(detachedVolId);
                        } else if (detachedVol.getStatus() == CinderVolume.VolumeStatus.ERROR
                                || detachedVol.getStatus() == CinderVolume.VolumeStatus.UNKNOWN
                                || detachedVol.getStatus() == CinderVolume.VolumeStatus.ERROR_DETACHING) {
                            // volume is in some error state, cannot recover
                            throw new OpenStackClientException(MESSAGES, "exception.detach.volume.failed", new Object[] { detachedVolId,
                                    detachedVol.getStatus() });
                        }
                    }

                    // Check the timeout
                    long currentTime = System.currentTimeMillis();
                    // If the map becomes empty, we should break from the loop and start backup immediately
                    if (detachedVolMap.isEmpty())
                        break;
                    // The empty-map check runs before the deadline check, so a pass that detaches
                    // the last volume after the deadline still goes on to the backup. Polling is
                    // once per second.
                    if (currentTime < endTime) {
                        Thread.sleep(1000);
                    } else {
                        throw new OpenStackClientException(MESSAGES, "exception.detach.volume.timeout", new Object[] { detachedVolMap,
                                detachTimeoutStr });
                    }

                }

            }


            // Backup VS
            cloudId = openStackClient.backupVirtualServer(vsId, name, "daily", BACKUP_ROTATION);
            // Start thread to handle volume attachments while the backup progresses
            if (storageList != null && !storageList.isEmpty()) {
                // The thread gets the renamed volumes and is started only when there were storages
                // to detach.
                new BackupVolumeThread(vsId, cloudId, backupVolList).start();
            }
        } catch (OpenStackClientException e) {
            // Each catch sets needReAttach before rethrowing so the finally block restores the
            // volumes. On success the flag stays false and the BackupVolumeThread handles them.
            needReAttach = true;
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.backup.instance", new Object[] {
                    e.getDetailedMessage(Locale.getDefault()), vsId });
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            needReAttach = true;
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } catch (InterruptedException ie) {
            needReAttach = true;
            CloudException ce = new CloudException(ie, MESSAGES, "exception.error.backup.instance", new Object[] { ie.toString(), vsId });
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } finally {
            try {
                // After a failure, re-attach the volumes still recorded as detached and restore their names.
                if (needReAttach && !detachedVolMap.isEmpty()) {
                    Iterator<String> iterator = detachedVolMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String detachedVolId = iterator.next();
                        CinderVolume detachedVol = detachedVolMap.get(detachedVolId);
                        String oldName = detachedVol.getName();
                        if (oldName != null) {
                            // A name equal to the bare prefix came from a null name and is cleared
                            // to "". A name with the prefix plus more text gets back its part
                            // after the prefix, e.g. "SCE_SERVER_BACKINGUP_VOLdata" becomes
                            // "data".
                            if (oldName.equals("SCE_SERVER_BACKINGUP_VOL")) {
                                detachedVol.setName("");
                            } else if (oldName.startsWith("SCE_SERVER_BACKINGUP_VOL")) {
                                String newName = oldName.substring("SCE_SERVER_BACKINGUP_VOL".length(), oldName.length());
                                detachedVol.setName(newName);
                            }
                        }
                        // Attach it and update the name
                        openStackClient.attachVirtualServerVolume(vsId, detachedVolMap.get(detachedVolId));
                        openStackClient.updateCinderVolume(detachedVol);
                    }
                }
            } catch (OpenStackClientException e) {
                CloudException ce = new CloudException(e, MESSAGES, "exception.error.backup.instance", new Object[] {
                        e.getDetailedMessage(Locale.getDefault()), vsId });
                logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
                throw ce;
            }
        }

        return cloudId;
    }
}
