/*
 * Turns OpenStack volume notifications into core VolumeEvents and passes them to the registered
 * listeners. start() launches two workers. A single-thread loop blocks on the client for volume
 * events, drops those from service tenants, and turns *_END and scheduler events into
 * notifications. A scheduled task polls the client's map of volumes in progress every 30 seconds
 * and reports error states. Both paths end in notifyListeners, which calls each listener while
 * holding the list's lock. shutdown() stops the event loop first, then clears the listeners, then
 * stops the poller.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.openstack.io.internal.VolumeToCinderVolumeConverter;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent.Action;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolume.VolumeStatus;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.OpenStackVolumeEvent;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackVolumeEventListener implements EventSource<VolumeEvent>
{

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private final String CLASS_NAME = OpenStackVolumeEventListener.class.getName();

    private static Logger logger = Log.getInstance();

    /**
     * Created as a synchronized list in the constructor, so single add or remove calls lock the
     * list itself, and multi-step work takes the same lock explicitly.
     */
    private List<EventListener<VolumeEvent>> listeners = null;

    private OpenStackClient openStackClient = null;

    private OpenStackCloud openStackCloud = null;
    private ExecutorService executor = null;
    /**
     * Runs ActiveJobMoniter; null until start and set back to null by shutdown, so a later start
     * builds a new executor instead of reusing a terminated one.
     */
    private ScheduledExecutorService InProgChecker = null;
    /**
     * Statuses meaning an operation is still running; a polled volume whose current status is
     * neither one of these nor a handled error status is dropped from the in-progress map.
     */
    private static final List<VolumeStatus> VOLUME_STATUS_IN_PROGRESS_TYPES = Arrays.asList(VolumeStatus.ATTACHING,
            VolumeStatus.DETACHING,
            VolumeStatus.DELETING,
            VolumeStatus.CREATING,
            VolumeStatus.EXTENDING);
    /**
     * Per-call timeout for waitForVolumeEvent; a null result after it just restarts the loop, so
     * it bounds each wait rather than ending the thread.
     */
    private static final long EVENT_WAIT_TIME_IN_SECONDS = 60L;
    /**
     * Delay between the end of one poll and the start of the next, because the task is scheduled
     * with fixed delay; the first poll runs at once.
     */
    private static final int VOLUME_IN_PROGRESS_CHECKING_INTERVAL_IN_SECONDS = 30;

    public OpenStackVolumeEventListener(OpenStackClient openStackClient, OpenStackCloud openStackCloud) {
        listeners = Collections.synchronizedList(new ArrayList<EventListener<VolumeEvent>>());
        this.openStackClient = openStackClient;
        this.openStackCloud = openStackCloud;
    }

    public void addEventListener(EventListener<VolumeEvent> listener) {
        logger.entering(CLASS_NAME,
                "addEventListener",
                listener);
        // Duplicates are judged by class name, not equals, so a second instance of an already
        // registered class is silently ignored, as is null; the scan and add share one lock so two
        // threads cannot both add the same class.
        boolean sameListener = false;
        if (listener != null) {
            synchronized (listeners) {
                // Only one listener per implementation class is registered
                for (EventListener<VolumeEvent> tempListener : listeners) {
                    if (tempListener.getClass().getName().equals(listener.getClass().getName())) {
                        sameListener = true;
                        break;
                    }
                }
                if (!sameListener) {
                    listeners.add(listener);
                }
            }
        }
        logger.exiting(CLASS_NAME,
                "addEventListener");
    }

    public void removeEventListener(EventListener<VolumeEvent> listener) {
        // Uses the listener's equals; because the synchronized list locks itself, this waits for
        // any notifyListeners loop in progress to finish.
        listeners.remove(listener);
    }

    @Override
    public void notifyListeners(VolumeEvent event) {
        // Holding the lock for the whole loop stops add and remove from changing the list
        // mid-iteration, which would otherwise throw ConcurrentModificationException; listeners
        // run one after another on the caller's thread, the event thread or the poller.
        synchronized (listeners) {
            for (EventListener<VolumeEvent> listener : listeners) {
                try {
                    logger.fine("Sending event: " +
                            event.getAction().name() +
                            " (" +
                            event.getEventSource().getCloudId() +
                            ")");
                    listener.notify(event);
                }
                catch (Exception e) {
                    logger.log(Level.WARNING,
                            e.getLocalizedMessage(),
                            e);
                }
            }
        }
    }

    private void sendEventNotification(Volume volume, Action action) {
        logger.entering(CLASS_NAME,
                "sendEventNotification");
        // Events carry the system context and this cloud's id rather than the context of whoever
        // started the volume operation.
        VolumeEvent event = new VolumeEvent(volume, action,
                CFSContext.SYSTEM_CONTEXT, openStackCloud.getId());
        notifyListeners(event);
        logger.exiting(CLASS_NAME,
                "sendEventNotification",
                event);
    }

    public void start() {
        logger.fine("Starting the OpenStack volume event listener thread...");
        // The executor is created only when null; shutdown nulls it so a fresh one is made after a
        // restart.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new EventThread());

        if (InProgChecker == null) {
            InProgChecker = Executors.newSingleThreadScheduledExecutor();
        }
        InProgChecker.scheduleWithFixedDelay(new ActiveJobMoniter(), 0L, VOLUME_IN_PROGRESS_CHECKING_INTERVAL_IN_SECONDS, TimeUnit.SECONDS);

    }

    public void shutdown() {
        logger.fine("Shutting down the OpenStack volume event listener thread...");
        if (executor != null) {
            try {
                // The event loop ends only on an interrupt or a SHUTDOWN_WAIT_THREAD event, so
                // after refusing new tasks the client is told to stop waiting, and termination is
                // then checked every 2 seconds.
                executor.shutdown();
                openStackClient.shutdownWaitForVolumeEvent();
                while (!executor.isTerminated()) {
                    Thread.sleep(2 * 1000);
                }
            }
            catch (InterruptedException e) {
                logger.log(Level.WARNING,
                        e.getLocalizedMessage(),
                        e);
                // Reached if this thread is interrupted while sleeping; shutdownNow interrupts the
                // worker, and the loop exits when waitForVolumeEvent throws InterruptedException.
                executor.shutdownNow();
            }
            executor = null;
        }

        // Listeners are cleared before the poller stops, so a poll still running at this point
        // finds no listeners and its events reach no one.
        listeners.clear();

        if (InProgChecker != null) {
            try {
                // shutdown lets a poll in progress finish but schedules no further runs.
                InProgChecker.shutdown();
                while (!InProgChecker.isTerminated()) {
                    Thread.sleep(2 * 1000);
                }
            }
            catch (InterruptedException e) {
                logger.log(Level.WARNING,
                        e.getLocalizedMessage(),
                        e);
                InProgChecker.shutdownNow();
            }
            InProgChecker = null;
        }

    }

    private boolean isFiltered(OpenStackVolumeEvent event) {
        Set<String> serviceTenantIds = openStackCloud.getServiceTenantIds();
        // Events whose tenant id is one of the cloud's service tenant ids are dropped by the event
        // loop.
        return serviceTenantIds.contains(event.getTenantId());
    }

    private class ActiveJobMoniter implements Runnable {

        @Override
        public void run() {
            String volumeId = null;
            try {
                // Maps each volume id to the in-progress status recorded for it; null or empty
                // means there is nothing to check this round.
                Map<String, VolumeStatus> InProgMap = openStackClient.getVolumesInProgress();
                if ((InProgMap == null) || InProgMap.isEmpty()) {
                    return;
                }
                for (String id : InProgMap.keySet()) {
                    // Kept outside the loop so the warning names the volume being processed; an
                    // exception ends the whole pass, and the remaining volumes wait for the next
                    // run.
                    volumeId = id;
                    List<Action> actions = new ArrayList<Action>();
                    CinderVolume volume = openStackClient.getCinderVolumeById(volumeId);
                    // A volume that cannot be found is left in the map and checked again on the
                    // next poll.
                    if (volume != null) {
                        VolumeStatus volStatus = volume.getStatus();
                        // Specific error statuses are reported only if they match the recorded
                        // operation. Example: recorded EXTENDING, now ERROR_EXTENDING, sends
                        // VOLUME_UPDATE_ERROR and removes the entry. If ATTACHING was recorded
                        // instead, nothing is sent and the entry stays. Plain ERROR is reported
                        // whatever was recorded.
                        switch (volStatus) {
                            case ERROR:{
                                actions.add(Action.VOLUME_ERROR);
                                sendAddtionalVolumeEvent(volumeId, actions);
                                break;
                            }
                            case ERROR_EXTENDING:{
                                if (InProgMap.get(volumeId).equals(VolumeStatus.EXTENDING)) {
                                    actions.add(Action.VOLUME_UPDATE_ERROR);
                                    sendAddtionalVolumeEvent(volumeId, actions);
                                }
                                break;
                            }
                            case ERROR_DELETING:{
                                if (InProgMap.get(volumeId).equals(VolumeStatus.DELETING)) {
                                    actions.add(Action.VOLUME_DELETION_ERROR);
                                    sendAddtionalVolumeEvent(volumeId, actions);
                                }
                                break;
                            }
                            case  ERROR_ATTACHING:{
                                if (InProgMap.get(volumeId).equals(VolumeStatus.ATTACHING)) {
                                    actions.add(Action.VOLUME_ATTACH_ERROR);
                                    sendAddtionalVolumeEvent(volumeId, actions);
                                }
                                break;
                            }
                            case ERROR_DETACHING:{
                                if (InProgMap.get(volumeId).equals(VolumeStatus.DETACHING)) {
                                    actions.add(Action.VOLUME_DETACH_ERROR);
                                    sendAddtionalVolumeEvent(volumeId, actions);
                                }
                                break;
                            }
                            default:{
                                // Example: recorded CREATING, now AVAILABLE, removes the entry
                                // without any event. If it is still CREATING, the entry is kept
                                // for the next poll; both cases log the ignore message.
                                if (!VOLUME_STATUS_IN_PROGRESS_TYPES.contains(volStatus)) {
                                    Set<String> vIds = new HashSet<String>();
                                    vIds.add(volumeId);
                                    openStackClient.deleteVolumesInProgress(vIds);
                                    logger.fine("Remove volume: " + volumeId + " from progress map, because volume no longer in progress status");
                                }
                                logger.fine("Ignoring volume status: " + volStatus);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                logger.log(Level.WARNING,
                        MESSAGES.getString("log.warning.process.volume.inprogress",
                                new Object[] {
                                        volumeId, e.getLocalizedMessage()
                                }));
            }
        }

    }

    /**
     * Removes the volume from the in-progress map before notifying, so it is not reported again
     * even if the lookup in sendVolumeEventNotifications fails. The bare event carries only the
     * volume id, which is the only field that method reads apart from logging.
     */
    private void sendAddtionalVolumeEvent(String volumeId, List<Action> actions) {
        OpenStackVolumeEvent vEvent = new OpenStackVolumeEvent();
        Set<String> vIds = new HashSet<String>();
        vIds.add(volumeId);
        vEvent.setVolumeId(volumeId);
        openStackClient.deleteVolumesInProgress(vIds);
        sendVolumeEventNotifications(vEvent, actions);
    }

    private class EventThread implements Runnable {

        @Override
        public void run() {
            logger.fine("Start volume event listener thread.");

            // Runs until interrupted or sent SHUTDOWN_WAIT_THREAD; any other exception is logged
            // by the outer catch, and the loop goes on to the next event.
            while (true) {
                OpenStackVolumeEvent event = null;
                try {
                    try {
                        event = openStackClient.waitForVolumeEvent(EVENT_WAIT_TIME_IN_SECONDS);
                    }
                    catch (InterruptedException e) {
                        logger.log(Level.FINE,
                                "Volume event listener thread was interrupted: " +
                                        e.getLocalizedMessage(),
                                e);
                        break;
                    }

                    // A null event means the wait timed out with nothing received.
                    if (event == null) {
                        continue;
                    }

                    if (OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD == event.getEventType()) {
                        logger.fine("Volume event listener thread was shutdown.");
                        break;
                    }
                    logger.fine("Volume event recieved: " + event);

                    if (isFiltered(event)) {
                        logger.fine("Ignoring volume event (" +
                                event +
                                ") because volume belongs to a service tenant.");
                        continue;
                    }

                    List<Action> actions = new ArrayList<Action>();
                    // Filled in only by the delete-end branch; the other branches look up the
                    // current volume by id instead.
                    Volume volume = new Volume();
                    volume.setCloudId(event.getVolumeId());
                    // *_START events send nothing; only *_END events and the scheduler create
                    // event produce notifications.
                    switch (event.getEventType()) {
                        case VOLUME_CREATE_START :
                            break;
                        case VOLUME_CREATE_END :{
                            actions.add(Action.VOLUME_CREATION);
                            sendVolumeEventNotifications(event, actions);
                            break;
                        }
                        case VOLUME_DELETE_START:
                            break;
                        case VOLUME_DELETE_END:{
                            // The volume is already gone from the cloud, so no lookup is made; the
                            // event's fields are copied instead, with both id and cloud id set to
                            // the OpenStack volume id and the tenant and user wrapped as Project
                            // and User cloud ids.
                            volume.setId(event.getVolumeId());
                            volume.setName(event.getDisplayName());

                            Project proj = new Project();
                            proj.setCloudId(event.getTenantId());
                            volume.setProject(proj);
                            User user = new User();
                            user.setCloudId(event.getUserId());
                            volume.setOwner(user);
                            sendEventNotification(volume, VolumeEvent.Action.VOLUME_DELETION);
                            break;
                        }
                        case VOLUME_RESIZE_START:
                            break;
                        case VOLUME_RESIZE_END:{
                            actions.add(Action.VOLUME_UPDATE);
                            sendVolumeEventNotifications(event, actions);
                            break;
                        }
                        case VOLUME_ATTACH_START:
                            break;
                        case VOLUME_ATTACH_END:{
                            actions.add(Action.VOLUME_ATTACH);
                            sendVolumeEventNotifications(event, actions);
                            break;
                        }
                        case VOLUME_DETACH_START:
                            break;
                        case VOLUME_DETACH_END:{
                            actions.add(Action.VOLUME_DETACH);
                            sendVolumeEventNotifications(event, actions);
                            break;
                        }
                        case SCHEDULER_CREATE_VOLUME:{
                            // A scheduler create-volume event is reported as a creation error.
                            actions.add(Action.VOLUME_CREATION_ERROR);
                            sendVolumeEventNotifications(event, actions);
                            break;
                        }
                        default:
                            logger.fine("Ignoring volume event type: " + event.getEventType());
                    }
                }
                catch (Exception e) {
                    logger.log(Level.WARNING,
                            MESSAGES.getString("log.warning.process.event",
                                    new Object[] {
                                            event, e.getLocalizedMessage()
                                    }),
                            e);
                }
            }
            logger.fine("End volume event listener thread.");
        }

    }

    /**
     * Looks the volume up through the cloud and passes its Cinder form to refreshSingleVolume
     * before any notification, then sends one event per action in list order. If the volume is not
     * found, nothing is sent. Exceptions stop here, so neither calling loop is disturbed.
     */
    private void sendVolumeEventNotifications(OpenStackVolumeEvent event, List<Action> actions) {
        Volume volume = null;
        try {
            volume = openStackCloud.getVolumeById(event.getVolumeId());
            if (volume != null) {
                CinderVolume osVolume = new VolumeToCinderVolumeConverter().convert(volume);
                openStackClient.refreshSingleVolume(osVolume);

                for (Action action : actions) {
                    sendEventNotification(volume, action);
                }
            }
            else {
                logger.fine("Ignoring Volume event (" +
                        event +
                        ") because Volume no longer exists.");

            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING,
                    MESSAGES.getString("log.warning.process.event",
                            new Object[] {
                                    event, e.getLocalizedMessage()
                            }),
                    e);
        }
    }

}
