package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.IDELookup;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import com.vmware.vim25.VmConfigInfo;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * This client drives VM/template conversion and user data ISO attachment through the vim25 SOAP
 * service. It reads the inventory through a VMWareReplicator and waits for the replicator to catch
 * up after each change.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
    private static Logger logger = Log.getInstance();

    /**
     * Every method dereferences this without a null check, so it must be assigned before any call.
     */
    private VMWareReplicator replicator = null;

    /**
     * Convert the specified virtual machine to template
     *
     * @param uuid
     *            The virtual machine UUID
     *
     * @throws VMWareAPIClientException
     */
    @Override
    public void convertVirtualMachineToTemplate(String uuid) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "convertVirtualMachineToTemplate", uuid);

        if (uuid == null) {
            processIllegalArgumentException("convertVirtualMachineToTemplate",
                    MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
        VirtualMachine image = this.getImageVirtualMachine(uuid);

        // This makes the call idempotent. An image that is already a template is left alone, and
        // nothing waits on the replicator.
        if (!image.isTemplate()) {
            ServerConnection sc = replicator.getServerConnection();

            try {
                // Each vim25 fault is wrapped in a VMWareAPIClientException. The exception carries
                // the image name and the fault's own message, under a message key specific to the
                // fault type.
                sc.getService().markAsTemplate(vmMOR);
            } catch (FileFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.file.fault.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (InvalidStateFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.invalid.state.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (RuntimeFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.runtime.fault.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (VmConfigFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.vm.config.fault.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (SOAPFaultException e) {
                VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "convertVirtualMachineToTemplate");
            }

            long currentWaitTimeInSeconds = 0;
            final long maxWaitTimeInSeconds = VMWareReplicator.getWaitForReplicatorTimeoutInSeconds();

            // This polls every 2 seconds until the replicator sees the object as a template. The
            // counter only advances after a full sleep, so an interrupted sleep adds time beyond
            // maxWaitTimeInSeconds. For example, a 60 second limit allows at most 30 counted
            // polls.
            while (!replicator.isVmMorTemplate(vmMOR) && currentWaitTimeInSeconds < maxWaitTimeInSeconds) {
                try {
                    Thread.sleep(2000L);

                    currentWaitTimeInSeconds = currentWaitTimeInSeconds + 2L;
                } catch (InterruptedException e) {
                    // Ignore the interrupt and continue waiting for up to maxWaitTimeInSeconds.
                }
            }

            // Reaching the limit only logs a warning. The method still returns normally, so
            // callers may see the replicator's old state.
            if (currentWaitTimeInSeconds >= maxWaitTimeInSeconds) {
                logger.warning(MESSAGES.getString("log.warning.replicator.wait.timeout",
                        new Object[] { "convertVirtualMachineToTemplate", maxWaitTimeInSeconds }));
            }
        }

        logger.exiting(CLASS_NAME, "convertVirtualMachineToTemplate");
    }

    /**
     * Convert the specified template to virtual machine
     *
     * @param uuid
     *            The virtual machine UUID
     *
     * @throws VMWareAPIClientException
     */
    @Override
    public void convertTemplateToVirtualMachine(String uuid) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "convertTemplateToVirtualMachine", uuid);

        if (uuid == null) {
            processIllegalArgumentException("convertTemplateToVirtualMachine",
                    MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
        }

        ManagedObjectReference imageMOR = replicator.getVmMorByUuid(uuid);
        VirtualMachine image = this.getImageVirtualMachine(uuid);

        // This makes the call idempotent. An image that is not a template is left alone.
        if (image.isTemplate()) {
            String hostId = image.getHostId();

            ManagedObjectReference hostMOR = replicator.getMorByTypeId("HostSystem", hostId);

            // A template whose host is not in the replicator's view cannot be turned back into a
            // VM, because markAsVirtualMachine needs both a host and a pool.
            if (hostMOR == null) {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.host.not.found", hostId);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", e);
                throw e;
            }

            // The resource pool comes from the parent of the host, that is, from its compute
            // resource. This keeps the pool and the host passed to markAsVirtualMachine
            // consistent.
            ManagedObjectReference crMOR = replicator.getMorParent(hostMOR);
            ManagedObjectReference poolMOR = replicator.getMorResourcePool(crMOR);

            ServerConnection sc = replicator.getServerConnection();

            try {
                sc.getService().markAsVirtualMachine(imageMOR, poolMOR, hostMOR);
            } catch (FileFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.file.fault.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (InvalidDatastoreFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.invalid.datastore.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (InvalidStateFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.invalid.state.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (RuntimeFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.runtime.fault.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (VmConfigFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.vm.config.fault.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (SOAPFaultException e) {
                VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "convertTemplateToVirtualMachine");
            }

            long currentWaitTimeInSeconds = 0;
            final long maxWaitTimeInSeconds = VMWareReplicator.getWaitForReplicatorTimeoutInSeconds();

            // This mirrors the wait in convertVirtualMachineToTemplate. Here it polls every 2
            // seconds until the replicator no longer reports the object as a template.
            while (replicator.isVmMorTemplate(imageMOR) && currentWaitTimeInSeconds < maxWaitTimeInSeconds) {
                try {
                    Thread.sleep(2000L);

                    currentWaitTimeInSeconds = currentWaitTimeInSeconds + 2L;
                } catch (InterruptedException e) {
                    // Ignore the interrupt and continue waiting for up to maxWaitTimeInSeconds.
                }
            }

            if (currentWaitTimeInSeconds >= maxWaitTimeInSeconds) {
                logger.warning(MESSAGES.getString("log.warning.replicator.wait.timeout",
                        new Object[] { "convertTemplateToVirtualMachine", maxWaitTimeInSeconds }));
            }
        }

        logger.exiting(CLASS_NAME, "convertTemplateToVirtualMachine");
    }

    /**
     * Attach the specified user data file to the virtual machine
     *
     * @param vmUuid
     *            The UUID of the virtual machine
     * @param userDataIso
     *            The user data file
     *
     * @throws VMWareAPIClientException
     */
    @Override
    public void attachVMUserData(String vmUuid, File userDataIso) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "attachVMUserData", vmUuid);

        if (vmUuid == null) {
            processIllegalArgumentException("attachVMUserData",
                    MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        if (userDataIso == null) {
            processIllegalArgumentException("attachVMUserData",
                    MESSAGES.getString("log.severe.user.data.iso.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);

        VirtualMachine vm = this.getVirtualMachine(vmUuid);

        if (vm == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                    "exception.no.virtualmachine.with.uuid", vmUuid);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // Obtain the name of the datacenter that contains the virtual machine
        String datacenterName = null;
        ManagedObjectReference dcMOR = VMWareAPIClientUtils
                .findDatacenterMorByChildMor(replicator.getServerConnection(), vmMOR);
        if (dcMOR != null) {
            datacenterName = replicator.getMorName(dcMOR);
        }

        String vmFileFolderName = vm.getVmFileFolderName();
        String datastoreName = vm.getVmFileFolderDatastoreName();
        String folderName = vm.getVmFileFolderFolderName();

        // Find the datastore that the virtual machine lives on
        ManagedObjectReference dsMOR = replicator.getMorDatastoreByName(vmMOR, datastoreName);

        // The message is built only when FINEST is enabled, which avoids the string work on normal
        // runs.
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder(256);
            msg.append("datacenterName: '");
            msg.append(datacenterName);
            msg.append("', vmFileFolderName: '");
            msg.append(vmFileFolderName);
            msg.append("', datastoreName: '");
            msg.append(datastoreName);
            msg.append("', folderName: '");
            msg.append(folderName);
            msg.append("', dsMOR: ");
            msg.append(dsMOR);
            logger.finest(msg.toString());
        }

        // A missing datacenter, datastore, folder or datastore reference means there is nowhere to
        // upload the ISO, so the method fails before any HTTP transfer. vmFileFolderName is not
        // part of this check.
        if (datacenterName == null || datastoreName == null || folderName == null || dsMOR == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                    "exception.no.file.transfer.target.error", vm.getName());
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // HTTP PUT the user data ISO to the datastore
        try {

            VMWareHostClientByHttp httpClient = VMWareHostClientByHttp
                    .createInstance(replicator.getServerConnection(), null, -1);

            // The ISO is uploaded before the VM is reconfigured, so the CD-ROM backing points at a
            // file that already exists on the datastore.
            Response response = httpClient.putFileToDatastore(userDataIso, datacenterName, datastoreName, folderName);

            // Fail on any unsuccessful response other than 401
            if (!response.isSuccessful() && (response.getStatus() != 401)) {
                VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                        "exception.transfer.file.to.datastore.response.error",
                        vm.getName(), response.getStatus(), response.getEntity());
                logger.throwing(CLASS_NAME, "attachVMUserData", ve);
                throw ve;
            }

            // On a 401 response, retry the upload with increasing delays
            if (!response.isSuccessful() && (response.getStatus() == 401)) {

                // This allows at most four retries after the first 401, with 91 seconds of sleep
                // in total. Each attempt builds a new HTTP client from the server connection
                // instead of reusing the one that failed.
                long[] retryDelay = new long[] { 1000, 10000, 20000, 60000 };
                boolean successfulResponse = false;
                for (int i = 0; i < retryDelay.length; i++) {
                    try {
                        Thread.sleep(retryDelay[i]);
                    } catch (InterruptedException ignore) {
                    }
                    logger.fine("Retying failed request with " + retryDelay[i] + "ms delay");
                    httpClient = VMWareHostClientByHttp.createInstance(replicator.getServerConnection(), null, -1);

                    response = httpClient.putFileToDatastore(userDataIso, datacenterName, datastoreName, folderName);
                    if (!response.isSuccessful()) {
                        // Within the retries, only another 401 moves on to the next delay. Any
                        // other failure throws at once, and a success breaks out of the loop.
                        if (!response.isSuccessful() && (response.getStatus() == 401)) {
                            continue;
                        } else {
                            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                                    "exception.transfer.file.to.datastore.response.error",
                                    vm.getName(), response.getStatus(), response.getEntity());
                            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
                            throw ve;
                        }
                    }
                    successfulResponse = true;
                    break;
                }
                // This is reached only after all four retries returned 401. The exception reports
                // the status and entity of the last response.
                if (!successfulResponse) {
                    logger.fine("Userdata failed to upload after retry.");
                    VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                            "exception.transfer.file.to.datastore.response.error",
                            vm.getName(), response.getStatus(), response.getEntity());
                    logger.throwing(CLASS_NAME, "attachVMUserData", ve);
                    throw ve;
                }

            }

        } catch (RESTClientException e) {
            String message = e.getLocalizedMessage();
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                    "exception.transfer.file.to.datastore.error", datacenterName, datastoreName, folderName,
                    vm.getName(), message);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        } catch (ConnectionFailureException e) {
            String message = e.getLocalizedMessage();
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                    "exception.transfer.file.to.datastore.error", datacenterName, datastoreName, folderName,
                    vm.getName(), message);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        } catch (URISyntaxException e) {
            String message = e.getLocalizedMessage();
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                    "exception.transfer.file.to.datastore.error", datacenterName, datastoreName, folderName,
                    vm.getName(), message);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // Check if we have to reserve a CD-ROM for the vApp
        boolean reserveVirtualCdromForVapp = false;

        // A vApp whose OVF environment uses the "iso" transport needs one free CD-ROM of its own
        // for that environment.
        VmConfigInfo vAppConfig = replicator.getVmMorVAppConfig(vmMOR);

        if (vAppConfig != null) {
            List<String> ovfEnvironmentTransports = vAppConfig.getOvfEnvironmentTransport();

            if (ovfEnvironmentTransports != null) {
                for (String ovfEnvironmentTransport : ovfEnvironmentTransports) {
                    if ("iso".equals(ovfEnvironmentTransport)) {
                        reserveVirtualCdromForVapp = true;

                        logger.fine(new StringBuilder("Reserving virtual CD-ROM for vApp virtual machine ")
                                .append(vm.getName()).toString());

                        break;
                    }
                }
            }
        }

        // Iterate through all of the virtual machine devices to find a virtual CDROM device that we can use
        VirtualCdrom vCdrom = null;

        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);

        if (vDevices != null) {
            for (VirtualDevice vDevice : vDevices) {
                if (vDevice instanceof VirtualCdrom) {
                    VirtualCdrom tmpVirtualCdrom = (VirtualCdrom) vDevice;

                    VirtualDeviceConnectInfo vDeviceConnectInfo = tmpVirtualCdrom.getConnectable();

                    // A drive counts as free only if it is not set to connect at power-on. When
                    // the vApp uses the ISO transport, the first free drive is skipped and left
                    // for the OVF environment, so a second free drive is needed.
                    if (vDeviceConnectInfo == null || vDeviceConnectInfo.isStartConnected() == false) {
                        if (reserveVirtualCdromForVapp) {
                            reserveVirtualCdromForVapp = false;
                        } else {
                            vCdrom = tmpVirtualCdrom;

                            break;
                        }
                    }
                }
            }
        }

        // Should we create a virtual CD-ROM for the virtual machine?
        boolean createVirtualCdrom = false;

        // Only when no free drive exists does the method try to add one on an IDE controller with
        // a free slot.
        if (vCdrom == null) {
            logger.fine(new StringBuilder("No available virtual CD-ROMs for virtual machine ")
                    .append(vm.getName()).toString());

            VirtualIDEController vIDEController = IDELookup.getAvailableIDEController(vDevices);

            if (vIDEController != null) {
                // Create a virtual CD-ROM device using a negative access key.
                vCdrom = new VirtualCdrom();
                // The negative key marks a device that does not exist yet in this config spec. The
                // unit number is left unset so that only the controller key places the drive.
                vCdrom.setKey(-1);

                vCdrom.setControllerKey(vIDEController.getKey());
                vCdrom.setUnitNumber(null);

                createVirtualCdrom = true;
            }
        }

        // This fails when there is neither a free drive nor an IDE controller that can take a new
        // one.
        if (vCdrom == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                    "exception.no.virtual.cdrom.device", vm.getName());
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // Create a virtual CD-ROM device backing info for the user data ISO
        VirtualCdromIsoBackingInfo vCdromIsoBackingInfo = new VirtualCdromIsoBackingInfo();

        vCdromIsoBackingInfo.setDatastore(dsMOR);
        // The folder name is used as a prefix as it stands, with no separator added. For example,
        // "[ds1] vm1/" and "user.iso" give "[ds1] vm1/user.iso". It must name the folder the ISO
        // was uploaded to.
        vCdromIsoBackingInfo.setFileName(new StringBuilder(String.valueOf(vmFileFolderName))
                .append(userDataIso.getName()).toString());

        // Create a virtual CD-ROM device connect info for the user data ISO
        VirtualDeviceConnectInfo vDeviceConnectInfo = new VirtualDeviceConnectInfo();

        // The drive is connected now and again at every power-on, and the guest may eject it.
        vDeviceConnectInfo.setAllowGuestControl(true);
        vDeviceConnectInfo.setStartConnected(true);
        vDeviceConnectInfo.setConnected(true);

        // Update the virtual CD-ROM
        vCdrom.setBacking(vCdromIsoBackingInfo);
        vCdrom.setConnectable(vDeviceConnectInfo);

        // Create a device changes array and add a new change for the ISO
        VirtualDeviceConfigSpec cdromSpec = new VirtualDeviceConfigSpec();

        // A drive found on the VM is edited in place and keeps its key. A drive built above must
        // be added.
        if (createVirtualCdrom) {
            cdromSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
        } else {
            cdromSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        }

        cdromSpec.setDevice(vCdrom);

        // Reconfigure the virtual machine with the changed device
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

        vmConfigSpec.getDeviceChange().add(cdromSpec);

        // The spec carries only the CD-ROM change, so no other VM settings are touched.
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "attachVMUserData");
    }

}
