/*
 * Runs a background loop that turns VMware client events into DeploymentEvent notifications for
 * registered listeners. start() runs the loop on its own thread, and run() repeatedly calls the
 * client's wait method with WAIT_TIME. At most about once a minute, run() also sweeps the cloud's
 * pending deployments, checking active ones for expiry and reporting failed ones. Each VMware
 * event type maps to zero or more actions, all delivered through sendNotification, which wraps the
 * deployment in a DeploymentEvent and passes it to notifyListeners. The listener list is shared
 * between the loop thread and callers that add or remove listeners, and
 * clearDeploymentEventListeners stops the loop by posting a shutdown event.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VMWareEvent.UpdateType;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.resources.VirtualMachine.PendingDeploymentState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMWareDeploymentEventListener implements EventSource<DeploymentEvent>, Runnable {

  private static final String  CLASS_NAME  = VMWareDeploymentEventListener.class.getName();
  private static Logger logger = Log.getInstance();

  /**
   * Passed to the client's wait call and, multiplied by 1000, used as the 60000 ms minimum gap
   * between pending-deployment sweeps in run().
   */
  private static final long WAIT_TIME = 60;
  /**
   * A copy-on-write list, so notifyListeners can iterate on the loop thread while other threads
   * add, remove or clear listeners without a ConcurrentModificationException.
   */
  private List<EventListener<DeploymentEvent>> listeners = null;
  private VMWareAPIClient vmwareApiClient = null;
  private VMWareCloud cloud = null;
  /**
   * Set by start() and read only by clearDeploymentEventListeners; it stays null if start() was
   * never called.
   */
  private Thread waitThread = null;

  public VMWareDeploymentEventListener( VMWareAPIClient vmwareApiClient, VMWareCloud cloud ) {
	listeners = new CopyOnWriteArrayList<EventListener<DeploymentEvent>>();
    this.vmwareApiClient = vmwareApiClient;
	this.cloud = cloud;
  }

  public void addEventListener(EventListener<DeploymentEvent> listener) {
    logger.entering(CLASS_NAME, "addEventListener", listener);
    // Duplicates are found by class name, not by identity, so a second listener instance of an
    // already registered class is silently dropped.
    boolean sameListener = false;
    for (EventListener<DeploymentEvent> tempListener : listeners) {
      if (tempListener.getClass().getName().equals(listener.getClass().getName())) {
        sameListener = true;
        break;
      }
    }

    if (!sameListener)
      listeners.add(listener);
    logger.exiting(CLASS_NAME, "addEventListener");
  }

  @Override
public void notifyListeners(DeploymentEvent event) {
    // Delivery is synchronous on the calling thread. Each listener's exception is caught and
    // logged at WARNING, so one failing listener does not stop delivery to the rest.
    for (EventListener<DeploymentEvent> listener : listeners) {
      try {
        logger.fine("Sending event: " + event.getAction().name() + " ("+ event.getEventSource().getCloudId() + ")" );
        listener.notify(event);
      } catch (Exception e) {
        logger.log(Level.WARNING, e.getLocalizedMessage(), e);
      }
    }
  }

  public void removeEventListener(EventListener<DeploymentEvent> listener) {
    listeners.remove(listener);
  }

  @Override
public void run() {
	boolean done = false;
	logger.fine("Start of deployment event listener thread");
    // Starting at 0 makes the first elapsed time equal to the current epoch milliseconds, far
    // above 60000, so the first pass always runs the sweep.
    long lastUpdate = 0;
	while(!done){
		VMWareEvent vEvent = null; Deployment deployment;
		try {
			/* Wait for VMWare Events */
			vEvent = vmwareApiClient.waitForDeploymentEvent( WAIT_TIME );
		} catch (InterruptedException e) {
			/* Thread is shutting down, allow cleanup to continue */
			done = true;
			// With done set, continue re-tests the loop condition and the thread exits.
			continue;
		}

		// The sweep runs before the null-event check, so it happens whether or not an event
		// arrived. Example: lastUpdate 1,000,000 and now 1,060,001 give 60,001 > 60,000, so the
		// sweep runs.
		long elapsedTime = (new Date()).getTime() - lastUpdate;
		if ( elapsedTime > (WAIT_TIME * 1000) ) {
			// The timestamp is reset before sweeping, so the next sweep is measured from the start
			// of this one.
			lastUpdate =  (new Date()).getTime();
			/* Check for Pending Deployments */
			List<VirtualMachine> listOfPendingDeployments = cloud.getPendingDeployments();
			if ( listOfPendingDeployments.size() > 0 ) {
			  logger.fine("Number of pending deployments: " + listOfPendingDeployments.size() );
			  for ( VirtualMachine pd : listOfPendingDeployments ) {
			    /* CFS only cares about VM's. */
			    if ( pd.isTemplate() ) continue;
			    /* Check for expired pending deployments */
			    if ( (pd.getPendingDeploymentState() == PendingDeploymentState.DEPLOYING) ||
			         (pd.getPendingDeploymentState() == PendingDeploymentState.DEPLOYING_ON_STARTUP) ) {
	                // The state is read again just below, so if this call moves the entry to
	                // FAILED, the failure is reported in the same pass.
	                cloud.checkForExpiredPendingDeployment( pd );
	              }
	            /* Send Failure Notification */
	            if ( pd.getPendingDeploymentState() == PendingDeploymentState.FAILED ) {
	              // The entry is completed only when the cloud still knows the deployment.
	              // Otherwise it stays pending and is seen again on the next sweep.
	              deployment = cloud.getDeployment(pd.getUuid());
	              if (deployment != null) {
	                sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_FAIL );
	                cloud.pendingDeploymentComplete( pd.getUuid() );
	              } else {
	                logger.finest(CLASS_NAME + ": pending deployment no longer known to cloud.  Skipping notification.");
	              }
	            }
			  }
			}
		}

		// A null result means no event was received, so only the sweep above applies.
		if ( vEvent == null ) {
  		  continue;
        }

		logger.fine ( "Deployment event rcvd: " + vEvent );

		/* Exit Condition */
		if ( vEvent.getType() == VMWareEvent.EventType.SHUTDOWN_WAIT_THREAD ){
			done = true;
			continue;
		}

		// This placeholder holds only the cloud id. It serves CACHE_UPDATE_COMPLETE, DELETE and
		// STATUS_RESET, while CREATE and UPDATE replace it with the cloud's copy.
		deployment = new Deployment();
		String uuid = vEvent.getUuid();
		deployment.setCloudId( uuid );
		// Event types not listed here fall through and send nothing.
		switch ( vEvent.getType() ) {
		  case CACHE_UPDATE_COMPLETE:
		    sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_JMS_RESUME );
		    break;
		  case CREATE:
		  case UPDATE:
			deployment = cloud.getDeployment(uuid);
			if (deployment == null) {
			  logger.fine("Unable to retrieve deployment for " + uuid );
			  break;
			}
			/* Only process the event if the deployment is in a settled state. */
			if ( (deployment.getState() == State.OK) || (deployment.getState() == State.STOPPED) ||
			     (deployment.getState() == State.SUSPENDED) || (deployment.getState() == State.RESUMED) ||
			     (deployment.getState() == State.UNKNOWN) ) {
			  if ( vEvent.getType() == VMWareEvent.EventType.CREATE ) {
                sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_CREATION );
			  } else {
			    handleUpdateEvent( deployment, vEvent );
			  }
			} else {
			  // For a deployment that is not settled, the pending entry decides the outcome:
			  // restart leftovers are finished, and active or unknown ones are ignored.
			  VirtualMachine pd = cloud.getPendingDeployment( uuid );
			  if ( pd != null ) {
			    /* Catch Abnormal Termination.  SKC has been shutdown during deployment. */
			    if ( pd.getPendingDeploymentState() == PendingDeploymentState.DEPLOYING_ON_STARTUP ) {
			      logger.fine("SKC restarted. DeployTask no longer exists. Mark deployment successful");
				  // The entry is marked PASSED and completed before the deployment is fetched
				  // again, so the success notification carries the cloud's state after completion.
				  pd.setPendingDeploymentState(PendingDeploymentState.PASSED);
				  cloud.pendingDeploymentComplete( pd.getUuid() );
				  deployment = cloud.getDeployment( uuid );
				  if (deployment != null) {
				    sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_EXECUTION_SUCCESSFUL );
				  } else {
				    logger.fine("Unable to retrieve deployment for " + uuid );
				  }
			    } else if ( pd.getPendingDeploymentState() == PendingDeploymentState.DEPLOYING ) {
			      logger.fine("Ignore this " + vEvent.getType() + " event. DeployTask is active: " + deployment );
			    } else {
			      logger.fine("Ignore this " + vEvent.getType() + " event.  Deployment is in an unexpected state: " + deployment);
			    }
			  } else {
			    logger.fine("Ignore this " + vEvent.getType() + " event.  Deployment is in an unexpected state: " + deployment);
			  }
			}
		    break;
          case DELETE:
            // Deletion is suppressed only while the pending entry is DEPLOYING. Any other pending
            // state, or no entry at all, sends DEPLOYMENT_DELETION with the placeholder carrying
            // the uuid.
            VirtualMachine pd = cloud.getPendingDeployment( uuid );
            if ( (pd != null) &&  (pd.getPendingDeploymentState() == PendingDeploymentState.DEPLOYING ) ) {
              /* A new deployment is in progress. */
              logger.fine("Ignore this " + vEvent.getType() + " event. DeployTask is active: " + deployment );
            } else {
              sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION );
            }
            break;
		  case STATUS_RESET:
		    sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_STATUS_RESET );
		    break;
		  }
	}
	logger.fine("End of deployment event listener");
  }

  /* Some VMWare Events are like compound events.  Multiple DeploymentEvents need
   * to be sent.  Handle those events here. */
  private void handleUpdateEvent( Deployment deployment, VMWareEvent vEvent ) {
    // The first update uses the deployment passed in. Resetting it to null at the end of each pass
    // makes every later update fetch a fresh copy. Example: updates [STORAGE_ATTACH,
    // SNAPSHOT_CREATE] send the first with the given deployment and the second with a new lookup.
    for(UpdateType update : vEvent.getUpdates()) {
      if ( deployment == null ){
        String uuid = vEvent.getUuid();
        deployment = cloud.getDeployment(uuid);
        if (deployment == null) {
          logger.fine("Unable to retrieve deployment for " + uuid + " and event " + update);
          // A failed lookup drops this update and all remaining ones for the event.
          return;
        }
      }
      // Update types without a case send nothing, but the deployment is still reset below.
      switch (update) {
        case DEPLOYMENT_START_UP:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_START_UP );
          break;
        case DEPLOYMENT_STOP:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_STOP );
          break;
        case DEPLOYMENT_SUSPENDED:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_SUSPEND );
          break;
        case DEPLOYMENT_RESUMED:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_RESUME );
          break;
        case DEPLOYMENT_CONNECTED:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_CONNECTED );
          break;
        case DEPLOYMENT_DISCONNECTED:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_DISCONNECTED );
          break;
        case DEPLOYMENT_UPDATE_PROPERTY_CHANGE:
          sendNotification( deployment, DeploymentEvent.Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE );
          break;
        case STORAGE_ATTACH:
          sendNotification( deployment, DeploymentEvent.Action.STORAGE_ATTACH );
          break;
        case STORAGE_DELETE:
          sendNotification( deployment, DeploymentEvent.Action.STORAGE_DELETE );
          break;
        case STORAGE_UPDATE:
          sendNotification( deployment, DeploymentEvent.Action.STORAGE_UPDATE );
          break;
        case SNAPSHOT_CREATE:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_SNAPSHOT_ADDED );
          break;
        case SNAPSHOT_DELETE:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_SNAPSHOT_REMOVED );
          break;
        case SNAPSHOT_UPDATE:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_SNAPSHOT_UPDATED );
          break;
        case VIRTUAL_SERVER_PROPERTIES_UPDATE:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_PROPERTIES_UPDATE );
          break;
        case VIRTUAL_SERVER_START_UP:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_START_UP );
          break;
        case VIRTUAL_SERVER_STOP:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_STOP );
          break;
        case VIRTUAL_SERVER_CONNECTED:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_CONNECTED );
          break;
        case VIRTUAL_SERVER_DISCONNECTED:
          sendNotification( deployment, DeploymentEvent.Action.VIRTUAL_SERVER_DISCONNECTED );
          break;
      }
      deployment = null;
    }
  }

  /* This is used to directly send a DeploymentEvent to all listeners. */
  public void sendNotification( Deployment deployment, DeploymentEvent.Action action ) {
    // Both deployment and action are dereferenced while the log argument is built, so neither may
    // be null. The event is tagged with SYSTEM_CONTEXT and this cloud's id.
    logger.entering(CLASS_NAME, "sendNotification", action.name() + " (" + deployment.getCloudId() + ")" );
    DeploymentEvent event = new DeploymentEvent(deployment, action, CFSContext.SYSTEM_CONTEXT, cloud.getId());
  	notifyListeners( event );
  	logger.exiting(CLASS_NAME, "sendNotification");
  }

	public void start() {
		// Each call starts another thread and overwrites waitThread, so calling start() twice
		// leaves two loops, and only the latest thread can be interrupted.
		waitThread = new Thread( this );
		waitThread.start();
	}

	public void clearDeploymentEventListeners(){
		logger.fine("Shutdown deployment event listener thread");
		// Posting a SHUTDOWN_WAIT_THREAD event wakes the waiting thread, and the loop exits when
		// it reads it. If posting is interrupted, the wait thread is interrupted instead, the
		// caller's interrupt status is restored, and the listeners are still cleared.
		VMWareEvent vEvent = new VMWareEvent( VMWareEvent.EventType.SHUTDOWN_WAIT_THREAD, null );
		try {
			vmwareApiClient.postDeploymentEvent( vEvent );
		} catch (InterruptedException e) {
			// The null check covers shutdown before start() was ever called.
			if (waitThread != null) {
				waitThread.interrupt();
			}
			Thread.currentThread().interrupt();
		}
		// Clearing does not wait for the loop thread to exit. Notifications sent after this point
		// reach no one unless listeners are added again.
		listeners.clear();
	}
}
