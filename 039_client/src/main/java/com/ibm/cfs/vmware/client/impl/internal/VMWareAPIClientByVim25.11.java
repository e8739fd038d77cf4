package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SnapshotFaultFaultMsg;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * Implements VMWareAPIClient over the vim25 web service. State is read through the replicator
 * cache, and changes are sent through the ServerConnection service.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
    private static Logger logger = Log.getInstance();

    // replicator is the caching mechanism that mirrors the VMWare environment
    private VMWareReplicator replicator = null;

	/**
	 * Static, so one lock object per image uuid is shared by every instance of this client in the
	 * JVM. Nothing in this class removes entries, so each distinct uuid keeps its lock object.
	 */
	private static ConcurrentHashMap<String,Object> imageIdSyncLockObjectMap = new ConcurrentHashMap<String, Object>();

    @Override
    public void prepareImageForLinkedClones(String imageUuid) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "prepareImageForLinkedClones", imageUuid);
        /*
         * This method requires an image to be a template during the phase that it supports
         * a linked clone. So, we'll first create a snapshot from a virtual machine image,
         * and then convert that virtual machine image to a template.
         * Templates can't have snapshots taken.
         */
        if (imageUuid == null) {
            String msg = MESSAGES.getString("log.severe.image.identifier.is.null");
            processIllegalArgumentException("prepareImageForLinkedClones", msg);
        }

// ************ Begin snapshot create
        
        // Serialize work on the same image
        synchronized (getImageIdSyncLockObject(imageUuid)) {
        	// The reference is resolved once under the lock and reused for every SKC_CURRENT_OP
        	// write below.
        	ManagedObjectReference imageMOR = replicator.getVmMorByUuid(imageUuid);
            // Throws instead of returning null when the uuid is unknown, so image is never null
            // after this line.
            VirtualMachine image = getImageVirtualMachine(imageUuid);
            String op = image.getCustomValue("SKC_CURRENT_OP");
            // Wait while another snapshot creation on this image is still running
            if ("IMAGE_CREATE_SNAPSHOT".equals(op)) {
            	// Polls once a minute. With the default of 30, the loop sleeps at most 30 times,
            	// about 30 minutes. On timeout only a warning is logged, and the method carries on
            	// with whatever state the image is in.
            	long timeoutInMinutes = VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.snapshot.timeout.in.minutes", 30L);
            	long elapsedMinutes = 0;
            	// do-while, so at least one full sleep happens before the field is re-read. An
            	// interrupted sleep does not advance elapsedMinutes and is not counted toward the
            	// timeout.
            	do {
	            	try {
	            		Thread.sleep(60 * 1000);
	            		elapsedMinutes = elapsedMinutes + 1;
	            	} catch ( InterruptedException x ) {
	            	}
	            	image = getImageVirtualMachine(imageUuid);
	            	op = image.getCustomValue("SKC_CURRENT_OP");
            	} while ( "IMAGE_CREATE_SNAPSHOT".equals(op) && elapsedMinutes < timeoutInMinutes );
            	if ( elapsedMinutes >= timeoutInMinutes ){
	                String warningMessage = MESSAGES.getString("exception.operation.timeout", new Object[] { "Snapshot", timeoutInMinutes } );
            		logger.warning( warningMessage );			            		
            	}
            } // end IMAGE_CREATE_SNAPSHOT
            
            ServerConnection sc = replicator.getServerConnection();
            
            // These flags choose, in the finally blocks, between clearing SKC_CURRENT_OP and
            // writing IMAGE_CREATE_SNAPSHOT_FAILURE.
            boolean stage1Completed = false;
            boolean stage2Completed = false;
            try {       
                // An image that already has a snapshot skips creation and only goes through the
                // template conversion below.
                if ( !image.isSnapshotPresent() ) {
	                // No snapshot exists yet, so create a brand new snapshot
            		setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CREATE_SNAPSHOT");
	            	// A template is turned back into a virtual machine because templates cannot
	            	// take snapshots. A virtual machine is powered off instead.
	            	if ( image.isTemplate() ) {
	            		convertTemplateToVirtualMachine(imageUuid);
	            	} else {
	            		powerOffVirtualMachine(imageUuid);
	            	}
                    // In order for a newly created snapshot to support linked clones, 
                    // it requires a quiescent hard disk file that nobody else is updating.  
                    // Therefore, we will need to create it when the guest operating system 
                    // is not powered on.
		            createSnapshot(imageUuid, MESSAGES.getString("default.snapshot.name"), MESSAGES.getString("default.snapshot.description"), false, false);

	            }

	        } catch ( Throwable t ) {
	            // On any failure in the snapshot stage, the image is still put back into template
	            // form before the error is recorded and rethrown.
	            try {       
				    image = getImageVirtualMachine(imageUuid);
		            if ( !image.isTemplate() ) {
	            		convertVirtualMachineToTemplate(imageUuid);
		            }
		            // stage1Completed is still false on this path, so this finally block always
		            // writes IMAGE_CREATE_SNAPSHOT_FAILURE.
		            stage2Completed = true;
				} finally {
					// Record the outcome in the custom field
					if ( stage1Completed && stage2Completed ) {
						op = image.getCustomValue("SKC_CURRENT_OP");
						if ( op != null && !"".equals(op) ) {
							setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "");
						}
					} else {
						setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CREATE_SNAPSHOT_FAILURE");
					}
				}
				logger.exiting(CLASS_NAME, "prepareImageForLinkedClones");
				// Rethrows the original failure unchanged. If the conversion above throws instead,
				// that exception propagates and this line is not reached.
				throw t;
            }

            // Convert the image to the type of entity required to support the linked clones environment
            try {
            
            	// Reached only when the snapshot stage returned normally, including when no
            	// snapshot had to be created.
            	stage1Completed = true;
            	
	            // The image is re-read because the previous stage may have changed it from
	            // template to virtual machine.
	            image = getImageVirtualMachine(imageUuid);
	            if ( !image.isTemplate() ) {
            		convertVirtualMachineToTemplate(imageUuid);
	            }
	            stage2Completed = true;
            } finally {
            	// Clear the custom field on success, otherwise mark the failure
            	if ( stage1Completed && stage2Completed ) {
					// The field is written back to empty only when it holds something. This skips
					// a needless write and its replicator wait.
					op = image.getCustomValue("SKC_CURRENT_OP");
					if ( op != null && !"".equals(op) ) {
	                    setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "");
					}
			    } else {
	                // The wait loop above only blocks on IMAGE_CREATE_SNAPSHOT, so this failure
	                // marker does not hold up the next caller for the same image.
	                setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CREATE_SNAPSHOT_FAILURE");
			    }

            }
        }
        logger.exiting(CLASS_NAME, "prepareImageForLinkedClones");
    }

    @Override
    public void setVmCustomFieldValue(String vmUuid, String field, String value) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "setVmCustomFieldValue");
        // All three arguments are required. value in particular must be non-null because
        // setCustomFieldValue calls value.equals.
        if (vmUuid == null) {
            processIllegalArgumentException("setVmCustomFieldValue", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }
        if (field == null) {
            processIllegalArgumentException("setVmCustomFieldValue", MESSAGES.getString("log.severe.virtual.machine.custom.field.name.is.null") );
        }
        if (value == null) {
            processIllegalArgumentException("setVmCustomFieldValue", MESSAGES.getString("log.severe.virtual.machine.custom.field.value.is.null"));
        }
        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
        setCustomFieldValue(replicator.getServerConnection(), vmMOR, field, value);
        logger.exiting(CLASS_NAME, "setVmCustomFieldValue");
    }
    
    /**
     * @param field String naming the custom field.
     * @param value String that represents the value you wish to store in that custom field.
     */
    private void setCustomFieldValue(ServerConnection sc, ManagedObjectReference vmMOR, String field, String value){
        // After the write, polls the replicator cache every 2 seconds until it shows the new value
        // or the replicator timeout passes. For a 60 second timeout that is at most 30 polls.
        // Faults from the service are only logged, so callers get no exception when the write
        // fails.
        try {

			sc.getService().setCustomValue(vmMOR, field, value );

            long currentWaitTimeInSeconds = 0;
            long maxWaitTimeInSeconds = VMWareReplicator.getWaitForReplicatorTimeoutInSeconds();

            // Wait for this change to get reflected in the server cache
            while ( value.equals(replicator.getVmMorCustomFieldStringValue(vmMOR, field)) == false
                      && currentWaitTimeInSeconds < maxWaitTimeInSeconds) {
                try {
                    // An interrupted sleep does not advance the counter, so it does not count
                    // toward the timeout.
                    Thread.sleep( 2000 );
                    currentWaitTimeInSeconds += 2;
                } catch ( InterruptedException x ) {
                } 
            }
            
            // A timeout only logs a warning. The caller proceeds even though the cache may still
            // show the old value.
            if ( currentWaitTimeInSeconds >= maxWaitTimeInSeconds ) {
                logger.warning( MESSAGES.getString("log.warning.replicator.wait.timeout", new Object[] { "setCustomFieldValue", maxWaitTimeInSeconds } ));                  
            }

		} catch (RuntimeFaultFaultMsg e) {
            logger.log(Level.WARNING, e.getLocalizedMessage(), e );
		} catch (SOAPFaultException e) {
            VMWareAPIClientUtils.logSOAPFaultException( Level.WARNING, e );
		} 
    }
    
	/**
	 * Turns an unknown uuid into a VMWareAPIClientException so callers never have to check for
	 * null.
	 */
	private VirtualMachine getImageVirtualMachine(String imageId ) throws VMWareAPIClientException {
		VirtualMachine image = getVirtualMachine(imageId);
        if (image == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", imageId);
            logger.throwing(CLASS_NAME, "getImageVirtualMachine", ve);
            throw ve;
        }
        return image;
	}

	// Synch lock object for image creation methods
    private Object getImageIdSyncLockObject(String imageId) {
        // putIfAbsent followed by get means two threads racing on a new uuid both get the object
        // that won the insert, so they really do synchronize on the same monitor.
        imageIdSyncLockObjectMap.putIfAbsent(imageId, new Object() );
        return imageIdSyncLockObjectMap.get( imageId );
    }

    @Override
    public String createSnapshot(String sourceUuid, String snapshotName, String snapshotDescription, boolean snapshotMemory, boolean quiesceGuestFileSystem) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "createSnapshot", sourceUuid);
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Creating a snapshot with name '");
            msg.append(snapshotName);
            msg.append("', and description '");
            msg.append(snapshotDescription);
            msg.append("' from the source VM or template ");
            msg.append( sourceUuid );
            logger.finest(msg.toString());
        }
        if (sourceUuid == null) {
            String msg = MESSAGES.getString("log.severe.virtual.machine.identifier.is.null");
            processIllegalArgumentException("createSnapshot", msg);
        }
        if (snapshotName == null) {
            String msg = MESSAGES.getString("log.severe.snapshot.name.is.null");
            processIllegalArgumentException("createSnapshot", msg);
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(sourceUuid);
        ServerConnection sc = replicator.getServerConnection();
        String snapshotId = null;
        try {
            ManagedObjectReference taskMOR = sc.getService().createSnapshotTask( vmMOR, snapshotName, snapshotDescription, snapshotMemory, quiesceGuestFileSystem );
            if ( taskMOR != null ) {
                // Uses the same timeout property and 30 minute default as the wait loop in
                // prepareImageForLinkedClones.
                TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask( replicator, taskMOR, "Snapshot", "com.ibm.vmware.client.snapshot.timeout.in.minutes", 30L );
                if ( taskInfo != null ) {
                	if ( taskInfo.getState() == TaskInfoState.ERROR ) {
		                // The literal text "null" keeps the message argument filled when the task
		                // error carries no fault detail.
		                String errorMessage = "null";
		            	LocalizedMethodFault mf = taskInfo.getError();
		            	if ( mf != null ) {
		            		errorMessage = mf.getLocalizedMessage();
		            		logger.severe(errorMessage);
		            	}
		            	VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.createsnapshot.failure.has.occurred", errorMessage, snapshotName);
		            	logger.throwing(CLASS_NAME, "createSnapshot", ve);
		            	throw ve;
                	}
	                // If no task, no task info, or a non-reference result comes back, the method
	                // returns null instead of an id.
	                Object result = taskInfo.getResult();
	                if ( result instanceof ManagedObjectReference ) {
	                    ManagedObjectReference snapshotMor = (ManagedObjectReference) result;
	                    // Only the reference value is returned. deleteSnapshot and
	                    // revertToSnapshot rebuild the reference from it with type
	                    // VirtualMachineSnapshot.
	                    snapshotId = snapshotMor.getValue();
	                }
                }
            }
        } catch ( FileFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( InvalidNameFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.createsnapshot.name.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( InvalidStateFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( RuntimeFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( SnapshotFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.snapshot.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( TaskInProgressFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( VmConfigFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "createSnapshot");
		}

        logger.exiting(CLASS_NAME, "createSnapshot", snapshotId);
        return snapshotId;
    }

    @Override
    public void deleteSnapshot( String snapshotId ) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "deleteSnapshot", snapshotId);
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Deleting a snapshot with identifier '");
            msg.append(snapshotId);
            msg.append("'");
            logger.finest(msg.toString());
        }
        if (snapshotId == null) {
            String msg = MESSAGES.getString("log.severe.virtual.machine.snapshot.identifier.is.null");
            processIllegalArgumentException("deleteSnapshot", msg);
        }
        // The type must be VirtualMachineSnapshot for the server to resolve the id returned by
        // createSnapshot.
        ManagedObjectReference sMOR = new ManagedObjectReference();
        sMOR.setType("VirtualMachineSnapshot");
        sMOR.setValue(snapshotId);
        ServerConnection sc = replicator.getServerConnection();
        try {
            // removeChildren is false, so only this snapshot is removed and any child snapshots
            // stay. A null consolidate leaves that choice to the server.
            ManagedObjectReference taskMOR = sc.getService().removeSnapshotTask(sMOR, false, null);
            if ( taskMOR != null ) {
                TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask( replicator, taskMOR, "Snapshot", "com.ibm.vmware.client.snapshot.timeout.in.minutes", 30L );
                if ( taskInfo != null ) {
                	if ( taskInfo.getState() == TaskInfoState.ERROR ) {
		                // The literal text "null" keeps the message argument filled when the task
		                // error carries no fault detail.
		                String errorMessage = "null";
		            	LocalizedMethodFault mf = taskInfo.getError();
		            	if ( mf != null ) {
		            		errorMessage = mf.getLocalizedMessage();
		            		logger.severe(errorMessage);
		            	}
		            	VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.deletesnapshot.failure.has.occurred", errorMessage, snapshotId);
		            	logger.throwing(CLASS_NAME, "deleteSnapshot", ve);
		            	throw ve;
                	}
                }

            }
        } catch ( RuntimeFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.deletesnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "deleteSnapshot", ve);
	        throw ve;
		} catch ( TaskInProgressFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.deletesnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "deleteSnapshot", ve);
	        throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "deleteSnapshot");
		}
        logger.exiting(CLASS_NAME, "deleteSnapshot", snapshotId);
    }

	@Override
	public void revertToSnapshot( String snapshotId ) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "revertToSnapshot", snapshotId);
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Reverting to a snapshot with identifier '");
            msg.append(snapshotId);
            msg.append("'");
            logger.finest(msg.toString());
        }
        if (snapshotId == null) {
            String msg = MESSAGES.getString("log.severe.virtual.machine.snapshot.identifier.is.null");
            processIllegalArgumentException("revertToSnapshot", msg);
        }
        ManagedObjectReference sMOR = new ManagedObjectReference();
        sMOR.setType("VirtualMachineSnapshot");
        sMOR.setValue(snapshotId);
        ServerConnection sc = replicator.getServerConnection();
        try {
            // Passing null for host and suppressPowerOn leaves both to the server's defaults.
            ManagedObjectReference taskMOR = sc.getService().revertToSnapshotTask(sMOR, null, null );
            if ( taskMOR != null ) {
                TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask( replicator, taskMOR, "Snapshot", "com.ibm.vmware.client.snapshot.timeout.in.minutes", 30L );
                if ( taskInfo != null ) {
                	if ( taskInfo.getState() == TaskInfoState.ERROR ) {
		                // The literal text "null" keeps the message argument filled when the task
		                // error carries no fault detail.
		                String errorMessage = "null";
		            	LocalizedMethodFault mf = taskInfo.getError();
		            	if ( mf != null ) {
		            		errorMessage = mf.getLocalizedMessage();
		            		logger.severe(errorMessage);
		            	}
		            	VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.deletesnapshot.failure.has.occurred", errorMessage, snapshotId);
		            	logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
		            	throw ve;
                	}
                }
            }
        } catch ( FileFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( InsufficientResourcesFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.insufficient.resources.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( InvalidStateFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( RuntimeFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( TaskInProgressFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( VmConfigFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "revertToSnapshot");
		}
        logger.exiting(CLASS_NAME, "revertToSnapshot", snapshotId);
	}

}
