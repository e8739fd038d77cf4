package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.io.internal.DeploymentPropertiesToCustomizationsConverter;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.conf.ConfigFileUtils;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.resources.VirtualMachine.PendingDeploymentState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMWareCloud implements Cloud {
    private final static String CLASS_NAME = VMWareCloud.class.getName();
    protected final static LocalizedMessages MESSAGES = Messages.getInstance();
    private static Logger logger = Log.getInstance();
    private VMWareAPIClient vmwareApiClient;
    private String id;

    // initial allocation for pending deployment list
    private Map<String, VirtualMachine> pendingDeployments = null;

    // Event listeners for the deployment and image resources.
    private VMWareImageEventListener imageEventListener = null;
    private VMWareDeploymentEventListener deploymentEventListener = null;

    // This set contains identifiers of deployments whose virtual machines could not be destroyed.
    private Set<String> deletingErrorWorkloadSet = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public String backupVirtualServer(String vsId, String name, String description, Deployment deployment) {
        LogUtils.entering(logger, CLASS_NAME, "backupVirtualServer", new Object[]{vsId, name, description});
        if (vsId == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
        if (name == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.saved.server.image.information.is.null", Locale.getDefault());
        String saveImageDatastore = null;
        // With no VMware config, the datastore names stay null and are passed on as null.
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
        if (vmwareProperties != null)
            saveImageDatastore = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.save.image.datastore.names");
        String id = null;
        try {
            id = vmwareApiClient.saveServerImage(vsId, name, description, saveImageDatastore);
        } catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.save.image");
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } finally {
            // The exit is logged even when saving fails, and the id is then null.
            logger.exiting(CLASS_NAME, "backupVirtualServer", id);
        }
        return id;
    }

    @Override
    public String restoreBackup(String vsId, String backupId, Deployment newDeployment) {
        LogUtils.entering(logger, CLASS_NAME, "restoreBackup", new Object[]{vsId, backupId});
        String restoreImageDatastore = null;
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
        if (vmwareProperties != null)
            restoreImageDatastore = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.target.datastore.names");
        String id = null;
        try {
            // Unlike backupVirtualServer, this method makes no null checks on its arguments. The
            // restore uses the target datastore names, not the save datastore names.
            id = vmwareApiClient.restoreServerImage(vsId, backupId, restoreImageDatastore);
        } catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.restore.image",
                    new Object[]{e.getLocalizedMessage()});
            logger.throwing(CLASS_NAME, "restoreBackup", ce);
            throw ce;
        } finally {
            logger.exiting(CLASS_NAME, "restoreBackup", id);
        }
        return id;
    }

    @Override
    public void deleteBackup(String backupId) {
        logger.entering(CLASS_NAME, "deleteBackup", backupId);
        try {
            // A backup is a virtual machine, so deleting it destroys that machine.
            vmwareApiClient.destroyVirtualMachine(backupId);
        } catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.delete.image");
            logger.throwing(CLASS_NAME, "deleteBackup", ce);
            throw ce;
        } finally {
            logger.exiting(CLASS_NAME, "deleteBackup", backupId);
        }
    }

    @Override
    public void registerDeploymentEventListener(EventListener<DeploymentEvent> deploymentEventListener) {
        logger.entering(CLASS_NAME, "registerDeploymentEventListener", deploymentEventListener);
        // One VMware listener is created and started on the first registration. Later
        // registrations only add to it, and the lock keeps it from being created or started twice.
        synchronized (this) {
            if (this.deploymentEventListener == null) {
                this.deploymentEventListener = new VMWareDeploymentEventListener(vmwareApiClient, this);
                this.deploymentEventListener.addEventListener(deploymentEventListener);
                this.deploymentEventListener.start();
            } else {
                this.deploymentEventListener.addEventListener(deploymentEventListener);
            }
        }
        logger.exiting(CLASS_NAME, "registerDeploymentEventListener");
    }

    @Override
    public void registerImageEventListener(EventListener<ImageEvent> imageEventListener) {
        logger.entering(CLASS_NAME, "registerImageEventListener", imageEventListener);
        // One image listener is created and started on the first registration. Later registrations
        // only add to it.
        synchronized (this) {
            if (this.imageEventListener == null) {
                this.imageEventListener = new VMWareImageEventListener(vmwareApiClient, this);
                this.imageEventListener.addEventListener(imageEventListener);
                this.imageEventListener.start();
            } else {
                this.imageEventListener.addEventListener(imageEventListener);
            }
        }
        logger.exiting(CLASS_NAME, "registerImageEventListener");
    }

    /**
     * The result is a new list filled from the map, and it is empty when nothing is pending.
     */
    List<VirtualMachine> getPendingDeployments() {
        List<VirtualMachine> listOfPendingDeployments = new ArrayList<VirtualMachine>();

        restorePendingDeployments();
        if (pendingDeployments != null) {
            for (String uuid : pendingDeployments.keySet()) {
                listOfPendingDeployments.add(pendingDeployments.get(uuid));
            }
            return listOfPendingDeployments;
        }
        return listOfPendingDeployments;
    }

    /**
     * This returns null when no entry exists for the uuid.
     */
    VirtualMachine getPendingDeployment(String uuid) {
        restorePendingDeployments();
        if (pendingDeployments != null)
            return pendingDeployments.get(uuid);

        return null;
    }

    /**
     * The deploymentId is used as the map key, so it has to be the workload uuid. An unknown id is
     * a no-op.
     */
    void pendingDeploymentComplete(String deploymentId) {
        restorePendingDeployments();
        if (pendingDeployments != null) {
            pendingDeployments.remove(deploymentId);
        }
    }

    /**
     * A null entry is ignored.
     */
    private void addPendingDeployment(VirtualMachine pd) {
        // make sure the list has been initialized before attempting to add the element
        restorePendingDeployments();

        if (pendingDeployments != null) {
            if (pd != null)
                pendingDeployments.put(pd.getUuid(), pd);
        }
    }

    /**
     * A put replaces the stored entry for the same uuid, so this behaves the same as
     * addPendingDeployment.
     */
    private void updatePendingDeployment(VirtualMachine pd) {
        // make sure the list has been initialized
        restorePendingDeployments();

        if (pendingDeployments != null) {
            if (pd != null)
                pendingDeployments.put(pd.getUuid(), pd);
        }
    }

    /**
     * Check if a pending deployment has failed due to exceeding an expiration date.
     * If has expired, set an failure exception.
     *
     * @param pd the pending deployment to check
     */
    void checkForExpiredPendingDeployment(VirtualMachine pd) {
        long expirationInHours = new Long("4");
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();

        if (vmwareProperties != null) {
            try {
                // A value that does not parse logs a warning and keeps the default of 4 hours.
                expirationInHours = new Long(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.pending.deployment.timeout.in.hours", "4"));
            } catch (NumberFormatException e) {
                Log.getInstance().warning((Messages.getInstance().getDetailedMessage("log.warning.invalid.pending.deployment.timeout.value",
                        new Object[]{PropertiesFileManager.Config.VMWARE.getFileName(), vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.pending.deployment.timeout.in.hours"), "4"})));
            }
        }

        // A timeout of zero or less turns expiry off, so a pending entry then never fails by age.
        if (expirationInHours > 0) {
            Date currentTime = new Date();
            // Expiry is measured from the stored timestamp in milliseconds; with the default of 4
            // hours the limit is 4 * 60 * 60 * 1000 = 14,400,000 ms. The product is computed in
            // long, so large hour values do not wrap at the int range.
            if ((currentTime.getTime() - pd.getTimestamp()) > expirationInHours * 60 * 60 * 1000) {
                pd.setPendingDeploymentState(PendingDeploymentState.FAILED);
                String name = pd.getName();
                String msgId;
                if (pd.isTemplate()) {
                    msgId = "exception.pending.capture.timeout";
                } else {
                    msgId = "exception.pending.deployment.timeout";
                }

                // The message names the machine, or its uuid when the name is null or empty, plus
                // the timeout in hours.
                pd.setDeployFailure(new CloudException(MESSAGES, msgId,
                        new Object[]{(name != null && name.length() > 0) ? name : pd.getUuid(),
                                Long.valueOf(expirationInHours)}));
            }
        }
    }

    /**
     * Build an in memory representation of a virtual machine existing in a pending deployment state
     * <p/>
     * e.g. from a persisted deployment in EXECUTING state or a template in a CAPTURING state
     *
     * @param isTemplate true if the pending deployment is a template
     * @return An initialized pending deployment
     */
    private VirtualMachine createPendingDeployment(String uuid, String name, PendingDeploymentState state,
                                                   long timestamp, boolean isTemplate) {
        // The id and the uuid are both set to the workload uuid, because the pending map is keyed
        // by getUuid.
        VirtualMachine pd = new VirtualMachine();
        pd.setId(uuid);
        pd.setTemplate(isTemplate);
        pd.setTimestamp(timestamp);
        pd.setUuid(uuid);
        pd.setName(name);
        pd.setPendingDeploymentState(state);
        return pd;
    }

    private void restorePendingDeployments() {
        if (pendingDeployments == null) {
            // The map is assigned before the scan because addPendingDeployment calls back into
            // this method; the non-null map makes that nested call return at once instead of
            // recursing. The scan runs only once per instance, and if it stops on an exception the
            // map is kept as far as it got and is never refilled.
            pendingDeployments = Collections.synchronizedMap(new HashMap<String, VirtualMachine>());
        } else {
            return;
        }

        try {
            // Check if there are any deployments still executing
            List<Deployment> deployments = VMWareServiceDependencies.getDeploymentServices().getDeployments(null);
            for (Deployment deployment : deployments) {

                // Only VMware deployments that have a cloud id are considered. Of those, line 273
                // keeps the ones whose uid names this cloud.
                if (deployment != null && "VMware".equals(deployment.getHypervisor())
                        && deployment.getCloudId() != null) {
                    try {
                        String cloudId = UIDUtil.getCloudIdFromUid(deployment.getCloudId());
                        if (cloudId.equals(this.id)) {
                            String workloadId = UIDUtil.getResourceIdFromUid(deployment.getCloudId());
                            Long executionDate = deployment.getExecutionDate();
                            // With no execution date, the timeout counts from the time of this
                            // restore.
                            long timestamp = executionDate != null ? executionDate : new Date().getTime();
                            // Only deployments still EXECUTING are treated as pending; a
                            // deployment in any other state is skipped.
                            if (deployment.getState() == Deployment.State.EXECUTING) {
                                addPendingDeployment(createPendingDeployment(workloadId, deployment.getName(),
                                        PendingDeploymentState.DEPLOYING_ON_STARTUP, timestamp, false));
                            }
                        }
                    } catch (Exception e) {
                        // A bad uid skips just this deployment, and the error is logged only at
                        // FINEST.
                        logger.finest("Error getting pending deployment information: " + e.getLocalizedMessage());
                    }
                }
            }

            // also check if any images are being captured
            List<Image> images = VMWareServiceDependencies.getImageServices().getImages();
            for (Image image : images) {
                // Only images in CAPTURING state are restored, and they are entered as templates.
                if (image != null && "VMware".equals(image.getHypervisor())
                        && image.getState() == Image.State.CAPTURING
                        && image.getCloudId() != null) {
                    try {
                        String cloudId = UIDUtil.getCloudIdFromUid(image.getCloudId());
                        if (cloudId.equals(this.id)) {
                            String workloadId = UIDUtil.getResourceIdFromUid(image.getCloudId());
                            Long timestamp = image.getChangedDate();
                            // With no changed date, the capture timeout counts from the time of
                            // this restore.
                            if (timestamp == null)
                                timestamp = new Date().getTime();

                            // Captures share the same map, keyed by the uuid of the new template.
                            addPendingDeployment(createPendingDeployment(workloadId, image.getName(),
                                    PendingDeploymentState.DEPLOYING_ON_STARTUP, timestamp, true));
                        }
                    } catch (Exception e) {
                        logger.finest("Error getting pending snapshot information: " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (IllegalStateException e) {
            logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        } catch (ImageLibraryException e) {
            logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs a single deployment off the caller's thread and then settles its pending entry.
     */
    private class DeployImageTask implements Runnable {
        private DeploymentDefinition deployment;
        private String uuid;
        private String vmName;

        public DeployImageTask(DeploymentDefinition deployment, String uuid, String vmName) {
            this.deployment = deployment;
            this.uuid = uuid;
            this.vmName = vmName;
        }

        @Override
        public void run() {
            Throwable error = null;

            // Every Throwable is caught so the pending entry always ends in PASSED or FAILED.
            try {
                deployImage(uuid, vmName, deployment);
            } catch (Throwable t) {
                error = t;
                logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.deploying.virtual.machine.template",
                        new Object[]{t.getLocalizedMessage()}), t);
            }

            VirtualMachine pd = getPendingDeployment(uuid);
            if (pd != null) {
                if (error != null) {
                    pd.setDeployFailure(error);
                    pd.setPendingDeploymentState(PendingDeploymentState.FAILED);
                } else {
                    pd.setPendingDeploymentState(PendingDeploymentState.PASSED);
                }
                updatePendingDeployment(pd);

                // notify the registered listener
                if (deploymentEventListener != null) {
                    // The deployment is looked up before its pending entry is removed. Without a
                    // registered listener the entry stays in the map as PASSED or FAILED.
                    Deployment deployment = getDeployment(uuid);
                    pendingDeploymentComplete(uuid);
                    if (error != null) {
                        try {
                            // Failure notices are sent two seconds late. An interrupt only cuts
                            // the wait short, and the interrupt status is not restored.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.DEPLOYMENT_FAIL);
                    } else {
                        deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.DEPLOYMENT_EXECUTION_SUCCESSFUL);
                    }
                }
            }
        }
    }

    private class UndeployTask implements Runnable {

        private String deploymentId;

        public UndeployTask(String deploymentId) {
            this.deploymentId = deploymentId;
        }

        @Override
        public void run() {
            try {
                vmwareApiClient.destroyVirtualMachine(deploymentId);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.destroying.virtual.machine",
                        new Object[]{t.getLocalizedMessage()}), t);

                // In push sync mode the failure is reported with a status reset event;
                // otherwise the deployment is remembered as failing to delete.
                if (ConfigFileUtils.isPushCloudSyncMode()) {
                    // In push sync mode the failed delete is reported as a STATUS_RESET event. An
                    // interrupt while posting the event drops it silently.
                    VMWareEvent event = new VMWareEvent(VMWareEvent.EventType.STATUS_RESET, deploymentId);
                    try {
                        vmwareApiClient.postDeploymentEvent(event);
                    } catch (InterruptedException e1) {

                    }
                } else {
                    // Outside push sync mode the id is kept in deletingErrorWorkloadSet, and
                    // nothing here reports it further.
                    synchronized (deletingErrorWorkloadSet) {
                        deletingErrorWorkloadSet.add(deploymentId);
                    }
                }
            }
        }
    }

    /**
     * Creates a template from a deployment, resets it, and then settles the pending entry of the
     * new template.
     */
    private class CaptureSnapshotTask implements Runnable {
        private static final String DEFAULT_CAPTURE_NAME_SUFFIX = "snapshot";

        private Deployment sourceDeployment;
        private String newVmName;
        private String newVmUuid;
        private String folderPath;
        private String dataStoresToUse;
        private VMWareTarget destination;

        public CaptureSnapshotTask(Deployment sourceDeployment, String newVmName, String newVmUuid, String folderPath, String dataStoresToUse, VMWareTarget destination) {
            this.sourceDeployment = sourceDeployment;
            this.newVmName = newVmName;
            this.newVmUuid = newVmUuid;
            this.folderPath = folderPath;
            this.dataStoresToUse = dataStoresToUse;
            this.destination = destination;
        }

        @Override
        public void run() {
            Throwable error = null;
            String warningMessage = null;

            try {
                // The default name is the source name with "snapshot" appended and no separator,
                // e.g. "web01" becomes "web01snapshot".
                if (newVmName == null)
                    newVmName = sourceDeployment.getName() + DEFAULT_CAPTURE_NAME_SUFFIX;

                // Only the first virtual server of the source deployment is captured. An empty
                // list throws here, and the outer catch records that as a capture failure.
                VirtualServer virtualServer = sourceDeployment.getVirtualServers().get(0);
                vmwareApiClient.createVMTemplate(virtualServer.getCloudId(), newVmName, newVmUuid,
                        folderPath, dataStoresToUse, destination);
                try {
                    //Reset the vm
                    Customizations customizations = null;
                    String guestUsername = null;
                    String guestPassword = null;

                    DeploymentDefinition deploymentDefinition = sourceDeployment.getDeploymentDefinition();
                    if (deploymentDefinition != null
                            && deploymentDefinition.getDeploymentProperties() != null) {
                        Converter<List<DeploymentProperty>, Customizations> converter = new DeploymentPropertiesToCustomizationsConverter();
                        customizations = converter.convert(deploymentDefinition.getDeploymentProperties().asList());
                    }

                    Credentials guestCredentials = virtualServer.getCredentials();
                    if (guestCredentials != null) {
                        guestUsername = guestCredentials.getUsername();
                        guestPassword = guestCredentials.getPassword();
                    }
                    vmwareApiClient.resetVMTemplate(newVmUuid, customizations, guestUsername, guestPassword);
                } catch (Exception e) {
                    // A failed reset of the new template does not fail the capture. The warning is
                    // stored as the machine's log messages and the capture still counts as PASSED.
                    warningMessage = MESSAGES.getDetailedMessage("log.warning.reset.captured.appliance",
                            new Object[]{newVmName, sourceDeployment.getName(), e.getLocalizedMessage()});
                    logger.log(Level.WARNING, warningMessage, e);
                }
            } catch (Throwable e) {
                error = e;
                logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.capturing.virtual.server",
                        new Object[]{e.getLocalizedMessage()}), e);
            }

            VirtualMachine pd = getPendingDeployment(newVmUuid);
            if (pd != null) {
                if (error != null) {
                    pd.setDeployFailure(error);
                    pd.setPendingDeploymentState(PendingDeploymentState.FAILED);
                } else {
                    pd.setVmLogMessages(warningMessage);
                    pd.setPendingDeploymentState(PendingDeploymentState.PASSED);
                }
                updatePendingDeployment(pd);

                // notify the registered listener
                if (imageEventListener != null) {
                    Image image = createImage(pd);
                    if (error != null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        imageEventListener.sendNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_FAIL);
                    } else {
                        // Only a successful capture removes the pending entry. A failed one stays
                        // in the map as FAILED with its error attached.
                        pendingDeploymentComplete(newVmUuid);
                        imageEventListener.sendNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE);
                    }
                }
            }
        }
    }

    private void recoverImageCaptureReset(String uuid) {
        logger.entering(CLASS_NAME, "recoverImageCaptureReset", uuid);
        boolean recoveryCompleted = false;
        String vmName = null;
        try {
            // The marker is set before any change, so a recovery that stops midway can be seen on
            // the machine itself.
            vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET_RECOVER");
            VirtualMachine vm = vmwareApiClient.getVirtualMachine(uuid);
            if (vm != null) {
                vmName = vm.getName();
                // A machine that is still running is powered off first, because vSphere converts
                // only powered-off machines to templates. A machine that is already a template
                // needs no change.
                if (!vm.isTemplate()) {
                    vmwareApiClient.powerOffVirtualMachine(uuid);
                    vmwareApiClient.convertVirtualMachineToTemplate(uuid);
                }
            }
            // A machine that no longer exists also counts as recovered.
            recoveryCompleted = true;
        } catch (Exception e) {
            String errorMessage;
            if (e instanceof VMWareAPIClientException) {
                errorMessage = ((VMWareAPIClientException) e).getDetailedMessage(Locale.getDefault());
            } else {
                errorMessage = e.getLocalizedMessage();
            }

            logger.log(Level.SEVERE, errorMessage, e);
        } finally {
            try {
                if (recoveryCompleted) {
                    // On success the marker is cleared and listeners get an IMAGE_UPDATE for the
                    // template. On failure the marker is left as IMAGE_CAPTURE_RESET_FAILURE.
                    vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", "");
                    if (imageEventListener != null) {
                        VirtualMachine template = vmwareApiClient.getVirtualMachine(uuid);
                        Image image = createImage(template);
                        if (image != null) {
                            imageEventListener.sendNotification(image, ImageEvent.Action.IMAGE_UPDATE);
                        }
                    }
                } else {
                    vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET_FAILURE");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
            // This warning is logged whether the recovery worked or not.
            logger.warning(MESSAGES.getDetailedMessage("log.warning.reset.captured.appliance.interuptted",
                    new Object[]{vmName}));
            logger.exiting(CLASS_NAME, "recoverImageCaptureReset");
        }
    }

    @Override
    public String getCloudManagementSystemName() {
        return BrandingInfo.getInstance().getVCenterName();
    }

    @Override
    public boolean renameImage(String uuid, String newName) {
        // A client failure returns false instead of throwing.
        try {
            vmwareApiClient.renameVirtualMachine(uuid, newName);
        } catch (VMWareAPIClientException e) {
            logger.throwing(CLASS_NAME, "renameImage", e);
            return false;
        }
        return true;
    }
}
