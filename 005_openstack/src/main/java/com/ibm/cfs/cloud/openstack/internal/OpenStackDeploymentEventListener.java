/*
 * Runs one background worker that keeps waiting on the OpenStack client for deployment events and
 * turns each one into one or more DeploymentEvent actions for the registered listeners. start
 * hands the worker to a single-thread executor. shutdown stops that executor, calls the client's
 * shutdownWaitForDeploymentEvent, waits for the worker to end, then drops every listener. The
 * listener list is shared between the threads that register listeners and the worker that delivers
 * events, so delivery holds the list's lock. Events from service tenants are skipped. Most actions
 * are sent only after the deployment is fetched again from the cloud.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.DeploymentEvent.Action;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackDeploymentEventListener implements EventSource<DeploymentEvent> {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static Logger logger = Log.getInstance();
    private static final String CLASS_NAME = OpenStackDeploymentEventListener.class.getName();
    /**
     * Timeout handed to waitForDeploymentEvent on each pass of the worker loop; a null result just
     * starts another wait.
     */
    private static final long EVENT_WAIT_TIME_IN_SECONDS = 60;
	
    private List<EventListener<DeploymentEvent>> listeners = null;
    private OpenStackClient openStackClient = null;
    private OpenStackCloud openStackCloud = null;
    private ExecutorService executor = null;
    
	public OpenStackDeploymentEventListener(OpenStackClient openStackClient, OpenStackCloud openStackCloud) {
		// Wrapped as a synchronized list because the worker thread reads it while other threads
		// add or remove listeners; iterating still needs an explicit lock on the list, which the
		// methods below take.
		this.listeners = Collections.synchronizedList(new ArrayList<EventListener<DeploymentEvent>>());
		this.openStackClient = openStackClient;
		this.openStackCloud = openStackCloud;
	}
	
	public void addEventListener(EventListener<DeploymentEvent> listener) {
		logger.entering(CLASS_NAME, "addEventListener", listener);
	    boolean sameListener = false;
		if (listener != null) {
	        synchronized(this.listeners) {
	            for (EventListener<DeploymentEvent> tempListener : listeners) {
	                // Duplicates are judged by class name, not by instance, so the list holds at
	                // most one listener of each class; a second instance of the same class is
	                // silently ignored.
	                if (tempListener.getClass().getName().equals(listener.getClass().getName())) {
	                    sameListener = true;
	                    break;
	                }
	            }
	            if (!sameListener) {
	                this.listeners.add(listener);
	            }
	        }
		}
		logger.exiting(CLASS_NAME, "addEventListener");
	}
	
	public void removeEventListener(EventListener<DeploymentEvent> listener) {
		// Relies on the synchronized wrapper's own lock and on the listener's equals; no null
		// check is made.
		this.listeners.remove(listener);
	}
	
	@Override
	public void notifyListeners(DeploymentEvent event) {
	    // The lock is held for the whole dispatch, so adding or removing a listener blocks until
	    // every listener has handled this event. Each listener's exception is logged and
	    // swallowed, so one failing listener does not stop the rest from being notified.
	    synchronized(this.listeners) {
	        for (EventListener<DeploymentEvent> listener : listeners) {
	            try {
	                logger.fine("Sending event: " + event.getAction().name() + " (" + event.getEventSource().getCloudId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	                listener.notify(event);
	            }
	            catch (Exception e) {
	                logger.log(Level.WARNING, e.getLocalizedMessage(), e);
	            }
	        }
        }
	}
	
	private void sendEventNotification(Deployment deployment, DeploymentEvent.Action action) {
		logger.entering(CLASS_NAME, "sendEventNotification"); //$NON-NLS-1$
		// Every event is stamped with the system context and this cloud's id, whatever the source
		// deployment.
		DeploymentEvent event = new DeploymentEvent(deployment, action, CFSContext.SYSTEM_CONTEXT, openStackCloud.getId());
		notifyListeners(event);
		logger.exiting(CLASS_NAME, "sendEventNotification", event); //$NON-NLS-1$
	}
	
	/**
	 * Start listening for OpenStack events. 
	 */
	public void start() {
		logger.fine("Starting the OpenStack deployment event listener thread..."); //$NON-NLS-1$
		// The executor is reused across calls. Calling start twice queues a second worker, which
		// the single thread runs only after the first one ends.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new EventThread());
	}
	
	/**
	 * Shutdown the thread listening for OpenStack events. 
	 */
	public void shutdown() {
		logger.fine("Shutting down the OpenStack deployment event listener thread..."); //$NON-NLS-1$
		if (executor != null) {
			try {
				// executor.shutdown does not interrupt the running worker. The worker only leaves
				// its loop on an interrupt or on a SHUTDOWN_WAIT_THREAD event, so the client call
				// follows to end the pending wait.
				executor.shutdown();
				openStackClient.shutdownWaitForDeploymentEvent();
				// Polls every 2 seconds until the worker has returned. If this thread is
				// interrupted, shutdownNow interrupts the worker, whose wait then throws
				// InterruptedException and breaks out of the loop.
				while (!executor.isTerminated()) {
					Thread.sleep(2000);
				}
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				executor.shutdownNow();
			}
			// A shut-down executor cannot take new tasks, so clearing the field lets a later start
			// build a fresh one.
			executor = null;
		}
		// Listeners are removed as well, so after a restart they must be registered again.
		listeners.clear();
	}
	
	/**
	 * Called to process a deployment event
	 */
	private class EventThread implements Runnable {
		@Override
		public void run() {
			logger.fine("Start deployment event listener thread."); //$NON-NLS-1$
			
			// Only an interrupt during the wait or the shutdown marker ends the loop. Any other
			// exception is logged by the outer catch and the next wait begins at once.
			while (true) {
				OpenStackEvent event = null;
				try {
					try {
						event = openStackClient.waitForDeploymentEvent(EVENT_WAIT_TIME_IN_SECONDS);
						logger.fine("Deployment event recieved: " + event); //$NON-NLS-1$
					} catch (InterruptedException e) {
						logger.log(Level.FINE, "Deployment event listener thread was interrupted: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
						break;
					}
					
					if (event == null) {
					    continue;
					}
					
					// Checked before the tenant filter so the shutdown marker always stops the
					// thread.
					if (OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD == event.getEventType()) {
					    logger.fine("Deployment event listener thread was shutdown."); //$NON-NLS-1$
					    break;
					}
					
                    if (isFiltered(event)) {
                        logger.fine("Ignoring deployment event (" + event + ") because deployment belongs to a service tenant."); //$NON-NLS-1$ //$NON-NLS-2$
                        continue;
                    }

					List<DeploymentEvent.Action> actions = new ArrayList<DeploymentEvent.Action>();
					// Carries only the cloud id. Only the deletion and JMS-resume cases use it,
					// sending it without looking the deployment up. Every other case fetches the
					// full deployment in sendDeploymentEventNotifications.
					Deployment deployment = new Deployment();
					deployment.setCloudId(event.getEventSourceId());
					switch(event.getEventType()) {
					// Actions are sent in list order. For example, a creation event sends
					// DEPLOYMENT_CREATION to every listener, then VIRTUAL_SERVER_CREATION to every
					// listener.
					case DEPLOYMENT_CREATION:
						actions.add(Action.DEPLOYMENT_CREATION);
						actions.add(Action.VIRTUAL_SERVER_CREATION);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_FAIL:
						actions.add(Action.DEPLOYMENT_FAIL);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_STATUS_RESET:
						actions.add(Action.DEPLOYMENT_STATUS_RESET);
						actions.add(Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE);
						actions.add(Action.VIRTUAL_SERVER_PROPERTIES_UPDATE);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_DELETION:
						sendEventNotification(deployment, Action.DEPLOYMENT_DELETION);
						break;
					case DEPLOYMENT_IN_ERROR:
						actions.add(Action.DEPLOYMENT_IN_ERROR);
						actions.add(Action.VIRTUAL_SERVER_ERROR);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_EXECUTION_SUCCESSFUL:
						actions.add(Action.DEPLOYMENT_EXECUTION_SUCCESSFUL);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_MIGRATION_STARTED:
						actions.add(Action.VIRTUAL_SERVER_MIGRATION_STARTED);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_MIGRATION_FAILED:
						actions.add(Action.VIRTUAL_SERVER_MIGRATION_FAILED);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_MIGRATION_COMPLETE:
						actions.add(Action.VIRTUAL_SERVER_MIGRATION_COMPLETE);
						sendDeploymentEventNotifications(event, actions);
						break;
					case DEPLOYMENT_JMS_RESUME:
						sendEventNotification(deployment, Action.DEPLOYMENT_JMS_RESUME);
						break;
					// Falls through: both power-on start and reboot start map to a single
					// VIRTUAL_SERVER_STARTING.
					case COMPUTE_INSTANCE_POWER_ON_START:
						// vs powering on
					case COMPUTE_INSTANCE_REBOOT_START:
						// vs starting
						actions.add(Action.VIRTUAL_SERVER_STARTING);
						sendDeploymentEventNotifications(event, actions);
						break;
					case COMPUTE_INSTANCE_POWER_OFF_START:
						// vs stopping
					case COMPUTE_INSTANCE_SHUTDOWN_START:
						// vs stopping
						actions.add(Action.VIRTUAL_SERVER_STOPPING);
						sendDeploymentEventNotifications(event, actions);
						break;
					case COMPUTE_INSTANCE_PAUSE_START:
					    // vs pausing
					case COMPUTE_INSTANCE_PAUSE_END:
                        // vs paused
						actions.add(Action.DEPLOYMENT_PAUSE);
						sendDeploymentEventNotifications(event, actions);
						break;
					case COMPUTE_INSTANCE_UNPAUSE_START:
                        // vs unpausing
					case COMPUTE_INSTANCE_UNPAUSE_END:
                        // vs un-paused
					    actions.add(Action.DEPLOYMENT_UNPAUSE);
					    sendDeploymentEventNotifications(event, actions);
                        break;
					// These four cases fall through to the same pair of actions,
					// DEPLOYMENT_START_UP then VIRTUAL_SERVER_START_UP.
					case COMPUTE_INSTANCE_POWER_ON_END:
						// vs running
					case COMPUTE_INSTANCE_REBOOT_END:
						// vs running
					case COMPUTE_INSTANCE_RESUME:
						// vs running
					case COMPUTE_INSTANCE_POWER_ON_SYNC:
						// vs started
						actions.add(Action.DEPLOYMENT_START_UP);
						actions.add(Action.VIRTUAL_SERVER_START_UP);
						sendDeploymentEventNotifications(event, actions);
						break;
					// Power-off end, shutdown end, suspend and power-off sync all fall through to
					// the same stop pair.
					case COMPUTE_INSTANCE_POWER_OFF_END:
						// vs stopped
					case COMPUTE_INSTANCE_SHUTDOWN_END:
						// vs stopped
					case COMPUTE_INSTANCE_SUSPEND:
						// vs stopped
					case COMPUTE_INSTANCE_POWER_OFF_SYNC:
						// vs stopped
						actions.add(Action.DEPLOYMENT_STOP);
						actions.add(Action.VIRTUAL_SERVER_STOP);
						sendDeploymentEventNotifications(event, actions);
						break;
					case COMPUTE_INSTANCE_RESIZE_START:
						// vs resizing
					case COMPUTE_INSTANCE_RESIZE_END:
						// vs resized
						actions.add(Action.DEPLOYMENT_RESIZE);
						sendDeploymentEventNotifications(event, actions);
						break;
					// Rebuild start and end send the same three actions as
					// DEPLOYMENT_STATUS_RESET.
					case COMPUTE_INSTANCE_REBUILD_START:
						// vs rebuilding
					case COMPUTE_INSTANCE_REBUILD_END:
						// vs rebuilt
						actions.add(Action.DEPLOYMENT_STATUS_RESET);
						actions.add(Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE);
						actions.add(Action.VIRTUAL_SERVER_PROPERTIES_UPDATE);
						sendDeploymentEventNotifications(event, actions);
						break;
					case COMPUTE_INSTANCE_UPDATE:
						actions.add(Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE);
						actions.add(Action.VIRTUAL_SERVER_PROPERTIES_UPDATE);
						sendDeploymentEventNotifications(event, actions);
						break;
					// Event types not listed are logged and dropped without notifying anyone.
					default:
						logger.fine("Ignoring deployment event type: " + event.getEventType()); //$NON-NLS-1$
						break;
					}
				} catch (Exception e) {
				    // event is still null here if the wait itself threw, so the message then shows
				    // null for the event.
				    logger.log(Level.WARNING, MESSAGES.getString("log.warning.process.event", new Object[] { event, e.getLocalizedMessage() }), e); //$NON-NLS-1$
				}
			}
			logger.fine("End deployment event listener thread."); //$NON-NLS-1$
		}
	}
	
	private void sendDeploymentEventNotifications(OpenStackEvent event, List<Action> actions) {
		Deployment deployment = null;
		try {
			// Fetching the deployment again gives listeners its current state. A null result means
			// nothing is sent for any of the actions.
			deployment = openStackCloud.getDeployment(event.getEventSourceId());
			if (deployment != null) {
				for (DeploymentEvent.Action action : actions) {
					sendEventNotification(deployment, action);
				}
			} else {
	            logger.fine("Ignoring deployment event (" + event + ") because deployment no longer exists."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			// Exceptions from the lookup or dispatch are handled here, so they never reach the
			// worker loop's handler.
			logger.log(Level.WARNING, MESSAGES.getString("log.warning.process.event", new Object[] { event, e.getLocalizedMessage() }), e); //$NON-NLS-1$
		}
	}
	
    private boolean isFiltered(OpenStackEvent event) {
        // An event is filtered when its tenant id is one of the cloud's service tenant ids.
        Set<String> serviceTenantIds = openStackCloud.getServiceTenantIds();
        return serviceTenantIds.contains(event.getTenantId());
    }
}
