package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.ImageEvent.Action;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.resources.VirtualMachine.PendingDeploymentState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs its own thread that waits on the client's image event queue and turns create, delete and
 * update events into ImageEvents for the registered listeners. On the same thread, it also checks
 * templates with pending deployments about every WAIT_TIME seconds.
 */
public class VMWareImageEventListener implements EventSource<ImageEvent>, Runnable {
    
    private static final String CLASS_NAME  = VMWareImageEventListener.class.getName();
    private static Logger logger = Log.getInstance();
    
    /**
     * Also sets how often pending deployments are checked, because that check runs only once more
     * than WAIT_TIME * 1000 ms have passed.
     */
    private static final long WAIT_TIME = 60; // maximum duration (in seconds) to wait each time checking for pending image deployments
    
    private  List<EventListener<ImageEvent>> listeners    = null;
    private VMWareAPIClient vmwareApiClient = null;    
    private VMWareCloud cloud= null;
    private Thread waitThread = null;
    
    public VMWareImageEventListener (VMWareAPIClient vmwareApiClient, VMWareCloud cloud) {        
        listeners = new CopyOnWriteArrayList<EventListener<ImageEvent>>();
        this.vmwareApiClient = vmwareApiClient;
        this.cloud = cloud;
    }
	
    /**
     * Duplicates are detected by class name, not by equality, so a second instance of an already
     * registered listener class is dropped without notice.
     */
    public void addEventListener(EventListener<ImageEvent> listener) {
        logger.entering(CLASS_NAME, "addEventListener", listener); 
        // don't add it to the list if a listener of the same class already exists in the list
        boolean sameListener = false;
        for (EventListener<ImageEvent> tempListener: listeners){
            if (tempListener.getClass().getName().equals(listener.getClass().getName())) {
                sameListener = true;
                break;
            }
        }
        if (!sameListener) {
            listeners.add(listener);
        }
        logger.exiting(CLASS_NAME, "addEventListener");
    }
    
    // Notify the event to all registered listeners.
    @Override
    public void notifyListeners(ImageEvent event) {

        // Each listener is called in its own try block, so an exception from one is logged and the
        // others still receive the event.
        for (EventListener<ImageEvent> listener : listeners) {
            try {
                // The event source is cast to Image, so only events built around an Image can be
                // passed here.
                logger.fine(new StringBuilder("Sending event: ").append(event.getAction().name()).append(" (").append(event.getEventSource().getCloudId()).append(")").toString());
                listener.notify(event);
            } catch (Exception e) {
                logger.log(Level.WARNING, e.getLocalizedMessage(), e);
            }
        }
    }
    
    public void removeEventListener(EventListener<ImageEvent> listener) {
        listeners.remove(listener);
    }
    
    @Override
    public void run() {
        logger.fine("Start of image event listener thread");
        
        // Starting at 0 makes the first pass through the loop always run the pending deployment
        // check.
        long lastUpdate = 0;
        while (true) {
            VMWareEvent vEvent = null;
            try {
                // This returns null if nothing arrives within WAIT_TIME seconds, and the status
                // check below still runs in that case.
                vEvent = vmwareApiClient.waitForImageEvent(WAIT_TIME);
            } catch (InterruptedException e) {
                // listener thread interrupted
                break;
            }
            
            // update the status of pending template deployments...
            // ...if WAIT_TIME seconds have elapsed since last status update...
            long elapsedTime = new Date().getTime() - lastUpdate;
            if (elapsedTime > (WAIT_TIME * 1000)){
                // *** STATUS UPDATE ***
                
                // get list of pending templates
                lastUpdate = new Date().getTime();
                List<VirtualMachine> listOfPendingTemplates = cloud.getPendingDeployments();
                if(listOfPendingTemplates.size() > 0) {
                    logger.fine(new StringBuilder("Number of pending templates: ").append(listOfPendingTemplates.size()).toString());
                }
                for (VirtualMachine template : listOfPendingTemplates) {
                    // Generate update notification if its in the "on startup" mode
                    // OR if it has timed out
                    if (template.isTemplate()) {
                        
                        if(VirtualMachine.PendingDeploymentState.DEPLOYING == template.getPendingDeploymentState() 
                                || VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP == template.getPendingDeploymentState()) {
                            // check the timeout
                            cloud.checkForExpiredPendingDeployment(template);
                                
                            if (template.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.FAILED) {
                                Image image = cloud.getImage(template.getUuid());
                                if (image != null) {
                                    sendNotification(image, Action.IMAGE_SNAPSHOT_FAIL);
                                } else {
                                    // image was remove out from under us
                                    logger.finest(new StringBuilder(CLASS_NAME).append(": pending template no longer known to cloud.  Skipping notification.").toString());
                                }
                            } else if (template.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) {
                                
                                Image image = cloud.getImage(template.getUuid());
                                
                                // we are in on startup mode so we may be replacing an already OK image, wait till it is in OK condition
                                if (image != null && Image.State.OK == image.getState()) {
                                    // The deployment is completed and announced only once the
                                    // image reports OK. Until then the template stays pending and
                                    // is checked again on later passes.
                                    template.setPendingDeploymentState(PendingDeploymentState.PASSED);
                                    cloud.pendingDeploymentComplete(template.getUuid());
                                    sendNotification(image, Action.IMAGE_SNAPSHOT_COMPLETE);
                                }
                            }
                        }
                    }
                }
            }
            
            // no event received within the wait time, go back to waiting
            if(vEvent == null){
                continue;
            }
            
            logger.fine(new StringBuilder("Image event rcvd: ").append(vEvent).toString());
            
            // check if asked to shutdown this wait thread
            if(vEvent.getType() ==  VMWareEvent.EventType.SHUTDOWN_WAIT_THREAD) {  
                // exit now
                break;
            }
            
            // For create and delete, listeners get a bare Image that carries only the cloud id.
            // For update, the full image is looked up from the cloud instead.
            Image image = new Image();
            image.setCloudId(vEvent.getUuid());    
            Action action = null;
            switch(vEvent.getType()) {
                case CREATE:
                    action = Action.IMAGE_CREATION;
                    sendNotification(image, action);
                    break;
                case DELETE:
                    image.setState(Image.State.UNKNOWN);
                    action = Action.IMAGE_DELETION;
                    sendNotification(image, action);
                    break;
                case UPDATE:
                    image = cloud.getImage(vEvent.getUuid());
                    action = Action.IMAGE_UPDATE;
                    if (image != null) {
                        sendNotification(image, action);
                    }
                    break;
                default:
                    // Any other event type is ignored, with no notification sent.
                    continue;  // on to the next event
            }
        }
        logger.fine("End of image event listener thread");
    }
    
    public void sendNotification(Image image, Action action) {
        logger.entering(CLASS_NAME, "sendNotification", new StringBuilder(action.name()).append(" (").append(image.getCloudId()).append(")").toString());
        // Events are always raised under the system context and tagged with this cloud's id.
        ImageEvent event = new ImageEvent(image, action, CFSContext.SYSTEM_CONTEXT, cloud.getId());
        notifyListeners(event);
        logger.exiting(CLASS_NAME, "sendNotification");
    }
    
    /**
     * Each call creates and starts a new thread on this same instance.
     */
    public void start() {
        waitThread = new Thread(this);
        waitThread.start();
    }
    
    /**
     * Stops the wait thread by queueing a shutdown event rather than interrupting it. The thread
     * ends only when it takes that event, so events queued ahead of it are still processed, now
     * with no listeners. If posting is interrupted, the wait thread is interrupted instead and the
     * caller's interrupt status is restored.
     */
    public void clearImageEventListeners() {

        logger.fine("Shutdown image event listener thread");  
        VMWareEvent event = new VMWareEvent(VMWareEvent.EventType.SHUTDOWN_WAIT_THREAD,null);
        try {
            vmwareApiClient.postImageEvent(event);
        } catch (InterruptedException e) {
            if (waitThread != null) {
                waitThread.interrupt();
            }
            Thread.currentThread().interrupt();
        }
        
        listeners.clear();
    }
}
