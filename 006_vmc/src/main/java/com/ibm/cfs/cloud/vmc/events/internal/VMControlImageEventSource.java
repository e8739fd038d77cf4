/*
 * Turns VMControl JMS messages about virtual appliances into ImageEvent notifications for the
 * registered listeners. A VMControlTopicSubscriber delivers each message to onMessage, which
 * routes it by destination topic: manageable-element messages produce creation, update and
 * deletion events, and event-service messages mark a capture as complete. The imageBeingCreated
 * list of object ids, locked by synchronizing on the list itself, is shared by the JMS callback
 * and by ImageCreateEventChecker tasks on a static scheduler. Whichever path removes an oid from
 * that list reports how the capture ended, and later paths no longer treat it as a capture. Build
 * the object or call reconnect, then call start before any message arrives.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.cloud.vmc.jms.exception.JMSMessageSequenceException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.transport.TransportListener;

public class VMControlImageEventSource
        implements EventSource<ImageEvent>, MessageListener, TransportListener {
    /**
     * Listeners are unique by class name, not by identity; notifyListeners walks this list in
     * registration order.
     */
    private List<EventListener<ImageEvent>> imageListeners;
    private VMControlTopicSubscriber vmcSub;
    /*
     * oid list
     */
    private List<String> imageBeingCreated = new ArrayList<String>();
    private Cloud cloud;

    /**
     * Static, so all instances share these five threads; shutdownScheduleServices stops it for
     * every instance.
     */
    private static ScheduledExecutorService scheduleService = new ScheduledThreadPoolExecutor(
            5);
    /**
     * Milliseconds passed to Thread.sleep, giving 30 seconds between status polls of a capturing
     * image.
     */
    private static final long IMAGE_STATUS_CHECK_DELAY = 30000l;
    /**
     * Used with TimeUnit.SECONDS, so the first status check runs 30 seconds after the creation
     * message.
     */
    private static final long IMAGE_STATUS_CHECK_INIT_DELAY = 30l;

    public VMControlImageEventSource(String hostname, String username,
            String password, File keyStore, String keyStorePassword, Integer sslPort,
            Boolean sslEnable, VMControlCloud cloud) {
        // The subscriber must exist before addTopicConsumers, which creates consumers on its
        // session. setListener comes after, because it only reaches consumers already added.
        this.vmcSub = new VMControlTopicSubscriber(hostname, username, password,
                keyStore, keyStorePassword, sslPort, sslEnable);
        this.imageListeners = new ArrayList<EventListener<ImageEvent>>();
        addTopicConsumers(cloud);

        this.vmcSub.addTransportListener(this);
        this.vmcSub.setListener(this);
        this.cloud = cloud;
    }

    /**
     * A second listener whose class has the same name is dropped even if it is a different object.
     * Example: with a FooListener registered, a new FooListener instance is not added.
     */
    public void addEventListener(EventListener<ImageEvent> listener) {
        /*
         * check existing listener
         */
        boolean sameListener = false;
        for (EventListener<ImageEvent> tempListener : this.imageListeners) {
            if (tempListener.getClass().getName()
                    .equals(listener.getClass().getName())) {
                sameListener = true;
                break;
            }
        }
        if (!sameListener) {
            this.imageListeners.add(listener);
        }
    }

    public void removeEventListener(EventListener<ImageEvent> listener) {
        this.imageListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, which is either the JMS delivery thread or a scheduler thread.
     */
    public void notifyListeners(ImageEvent event) {
        for (EventListener<ImageEvent> listener : this.imageListeners) {
            listener.notify(event);
        }
    }

    public void onMessage(Message message) {
        if (!(message instanceof TextMessage)) {
            // ignore any messages other than text
            return;
        }
        TextMessage txtMsg = (TextMessage) message;

        try {
            // The dump is only built when FINE logging is on. Property entries are appended with
            // no separator between them.
            if (Log.getInstance().isLoggable(Level.FINE)) {
                String messageStr = "[JMS] - Reading message: "
                        + message.getJMSMessageID()
                        + System.getProperty("line.separator");
                messageStr += "Body: "
                        + ((ActiveMQTextMessage) message).getText()
                        + System.getProperty("line.separator");
                Enumeration<?> propNames = message.getPropertyNames();
                messageStr += "Properties: "
                        + System.getProperty("line.separator");
                while ((propNames != null) && propNames.hasMoreElements()) {
                    String propName = (String) propNames.nextElement();
                    messageStr += "\t- " + propName + " -> "
                            + message.getStringProperty(propName);
                }
                Log.getInstance().fine(messageStr);
            }

            // Routing is a substring match on the destination's string form, not an exact topic
            // comparison.
            String txtTopicStr = txtMsg.getJMSDestination().toString();
            if (txtTopicStr.contains("Director.manageableelementservice.manageableelement")) {
                String objType = txtMsg.getStringProperty("ObjectType");
                // Messages for any other object type are ignored.
                if ("VirtualAppliance".equals(objType)) {
                    handleVirtualApplianceMessages(txtMsg);
                }
            } else if (txtTopicStr.contains("Director.eventservice.events")) {
            	handleVirtualApplianceEventMessages(txtMsg);
            }
        } catch (JMSException e) {
            Log.getInstance().severe(
                    Messages.getInstance().getString(
                            "error.reading.jms",
                            BrandingInfo.getInstance().getVMControlName()));
        } catch (JMSMessageSequenceException e) {
            Log.getInstance().severe(
                    Messages.getInstance().getString(
                            "error.jms.wrong.sequence"));
        } catch (ParserException e) {
            Log.getInstance().severe(
                    Messages.getInstance().getString(
                            "error.parsing.json.request"));
        }
    }
    
    /**
     * Handles a "Capture Successful" event. It acts only when the event's "VirtualAppliance ID" is
     * an oid still tracked as capturing, and then reports an Image that carries just that id and
     * the OK state.
     */
    private void handleVirtualApplianceEventMessages(TextMessage txtMsg)
            throws JMSException, ParserException {
        Image image = new Image();
        VMCJMSEventMessageBody messageBody = new JMSEventMessageBodyParser(
                txtMsg.getText()).parse();
        String oid = messageBody.getEventDetail("VirtualAppliance ID");
        if (oid == null) {
            return;
        }
        ImageEvent.Action action;
        // The check and the removal share one lock, so a concurrent property change or status
        // checker cannot report the same capture a second time.
        synchronized (imageBeingCreated) {
            if (!imageBeingCreated.contains(oid)) {
                return;
            }
            image.setCloudId(oid);
            image.setState(Image.State.OK);
            imageBeingCreated.remove(oid);
            Log.getInstance().fine("Capture complete Oid: " + oid);
            action = ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE;
        }
        // The event is built and sent outside the lock, so listeners never run while it is held.
        ImageEvent event = new ImageEvent(image, action,
                CFSContext.SYSTEM_CONTEXT, this.cloud.getId());
        notifyListeners(event);
    }

    private void handleVirtualApplianceMessages(TextMessage txtMsg)
            throws JMSException, ParserException {
        String evtType = txtMsg.getStringProperty("EventType");
        String oid = txtMsg.getStringProperty("OID");
        Image image = new Image();
        image.setCloudId(oid);
        ImageEvent.Action action;
        // The oid is tracked before the checker is scheduled, so that the checker's first test
        // finds it.
        if ("CREATED_EVENT".equals(evtType)) {
            synchronized (imageBeingCreated) {
                imageBeingCreated.add(oid);
            }
            ImageCreateEventChecker imageCreateEventChecker = new ImageCreateEventChecker(
                    oid);
            scheduleService.schedule(imageCreateEventChecker,
                    IMAGE_STATUS_CHECK_INIT_DELAY, TimeUnit.SECONDS);
            image.setState(Image.State.CAPTURING);
            action = ImageEvent.Action.IMAGE_CREATION;
        } else if ("PROP_CHANGE_EVENT".equals(evtType)) {
            // ChangedProperties is searched by substring, and only the named fields are set. Every
            // other field keeps the value of a fresh Image.
            String changedProp = txtMsg
                    .getStringProperty("ChangedProperties");
            JMSMessageBodyParser jmsParser = new JMSMessageBodyParser(
                    txtMsg.getText());
            VMCJMSMessageBody msgBody = jmsParser.parse();
            VMCJMSImageMessageBody imageMessageBody = new VMCJMSImageMessageBody(
                    msgBody);

            if (changedProp.contains("DisplayName")) {
                image.setName(imageMessageBody.getDisplayName());
            }
            if (changedProp.contains("ChangedDate")) {
                // The changed date arrives as a string and is parsed into a Long.
                image.setChangedDate(Long.valueOf(imageMessageBody.getChangedDate()));
            }
            if (changedProp.contains("Description")) {
                image.setDescription(imageMessageBody.getDescription());
            }

            // An update is the default. For an oid still tracked as capturing, the first property
            // change is instead taken as completion of the capture.
            action = ImageEvent.Action.IMAGE_UPDATE;
            synchronized (imageBeingCreated) {
                if (imageBeingCreated.contains(oid)) {
                    image.setState(Image.State.OK);
                    imageBeingCreated.remove(oid);
                    Log.getInstance().fine("Capture complete Oid: " + oid);
                    action = ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE;
                }
            }
        } else if ("DELETED_EVENT".equals(evtType)) {
            // Deleting an image during capture counts as a failed snapshot. Deleting any other
            // image is an ordinary deletion with an UNKNOWN state.
            synchronized (imageBeingCreated) {
                if (imageBeingCreated.contains(oid)) {
                    imageBeingCreated.remove(oid);
                    image.setState(Image.State.FAILED);
                    action = ImageEvent.Action.IMAGE_SNAPSHOT_FAIL;
                } else {
                    image.setState(Image.State.UNKNOWN);
                    action = ImageEvent.Action.IMAGE_DELETION;
                }
            }
        } else {
            // Other event types produce no event.
            return;
        }
        ImageEvent event = new ImageEvent(image, action,
                CFSContext.SYSTEM_CONTEXT, this.cloud.getId());
        notifyListeners(event);
    }

    /**
     * No messages are delivered until this starts the subscriber's connection.
     */
    public void start() {
        this.vmcSub.start();
    }

    @Override
    public void onCommand(Object command) {
    }

    @Override
    public void onException(IOException exception) {
    }

    @Override
    public void transportInterupted() {
        Log.getInstance().severe("Image event subscriber disconnect to AMQ");
    }

    @Override
    public void transportResumed() {
        Log.getInstance().info("Image event subscriber reconnect to AMQ");
        // The resume event carries an empty Image and tells listeners that the JMS connection is
        // back.
        ImageEvent event = new ImageEvent(new Image(),
                ImageEvent.Action.IMAGE_JMS_RESUME,
                CFSContext.SYSTEM_CONTEXT, this.cloud.getId());
        notifyListeners(event);
    }

    public void clearImageEventListeners() {
        this.imageListeners.clear();
    }

    /**
     * This closes only the subscriber; the shared scheduler is stopped separately by
     * shutdownScheduleServices.
     */
    public void shutdown() {
        this.vmcSub.shutdown();
    }

    /**
     * After this, any further schedule call from a CREATED_EVENT is rejected with
     * RejectedExecutionException.
     */
    public void shutdownScheduleServices() {
        scheduleService.shutdown();
    }

    /**
     * This subscribes the same topics as the constructor. It does not start the new subscriber,
     * so call start() afterwards.
     */
    public void reconnect(String hostname, String username, String password,
            File keyStore, String keyStorePassword, Integer sslPort,
            Boolean sslEnable) {
        this.vmcSub = new VMControlTopicSubscriber(hostname, username, password,
                keyStore, keyStorePassword, sslPort, sslEnable);
        // The cast holds because the constructor stores the VMControlCloud it is given.
        addTopicConsumers((VMControlCloud) cloud);
        this.vmcSub.addTransportListener(this);
        this.vmcSub.setListener(this);
    }

    /**
     * Subscribes the topics this source listens to, for the constructor and for reconnect.
     */
    private void addTopicConsumers(VMControlCloud cloud) {
        this.vmcSub.addTopicConsumer("Director.manageableelementservice.manageableelement",
                "ObjectType='VirtualAppliance'");
        // The listed versions get no event-service subscription. For them, a capture ends only
        // through a property change, a deletion or the status checker, while every other version
        // also listens for "Capture Successful" events.
        switch (cloud.getVMControlClient().getVMControlVersion()) {
        case V22:
        case V2301:
        case V231X:
        case V24:
        case V241X:
            break;

        default:
            this.vmcSub.addTopicConsumer("Director.eventservice.events",
                    "ComponentType='WorkloadInstance' AND ConditionType='Capture' AND ConditionValue='Capture Successful'");
            break;
        }
    }

    /**
     * Polls the cloud for one oid until the image leaves the CAPTURING state, then reports the
     * outcome unless another path has already done so.
     */
    private class ImageCreateEventChecker implements Runnable {

        private String oid;

        public ImageCreateEventChecker(String oid) {
            this.oid = oid;
        }

        /**
         * This removes the oid, so the capture ends here whatever the state. Only FAILED and OK
         * send an event; any other state drops tracking silently.
         */
        private void sendNotification(Image image) {
            synchronized (imageBeingCreated) {
                if (!imageBeingCreated.contains(oid)) {
                    return;
                }
                imageBeingCreated.remove(oid);
            }
            if (image.getState().equals(Image.State.FAILED)) {
                Log.getInstance().fine(
                        "Capture complete with state Failed Oid: " + oid);
                ImageEvent event = new ImageEvent(image,
                        ImageEvent.Action.IMAGE_SNAPSHOT_FAIL,
                        CFSContext.SYSTEM_CONTEXT, cloud.getId());
                notifyListeners(event);
            } else if (image.getState().equals(Image.State.OK)) {
                Log.getInstance().fine(
                        "Capture complete with state OK Oid: " + oid);
                ImageEvent event = new ImageEvent(image,
                        ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE,
                        CFSContext.SYSTEM_CONTEXT, cloud.getId());
                notifyListeners(event);
            }
        }

        @Override
        public void run() {
            // The check ends early when the capture was already reported during the 30-second
            // initial delay.
            synchronized (imageBeingCreated) {
                if (!imageBeingCreated.contains(oid)) {
                    return;
                }
            }

            Image image = null;
            // A null image counts as FAILED, CAPTURING means sleep and poll again, and any other
            // state ends the loop.
            while (true) {
                try {
                    Log.getInstance().fine(
                            "Run Appliance status checker Oid: " + oid);
                    image = cloud.getImage(oid);
                    if (image == null) {
                        image = new Image();
                        image.setCloudId(oid);
                        image.setState(Image.State.FAILED);
                        break;
                    } else if (image.getState().equals(Image.State.CAPTURING)) {
                        // The sleep holds a pool thread, so at most five captures are polled at
                        // once and any others wait in the queue.
                        Thread.sleep(IMAGE_STATUS_CHECK_DELAY);
                    } else {
                        break;
                    }
                } catch (ConnectionFailureException e) {
                    Log.getInstance()
                            .severe(Messages.getInstance().getString(
                                    "error.connecting.vmc.realted.resources",
                                    BrandingInfo.getInstance()
                                            .getVMControlName()));
                    // A connection failure ends polling with no retry. The image is then null or
                    // the last CAPTURING result, so sendNotification stops tracking without
                    // sending an event.
                    break;
                } catch (InterruptedException e) {
                    // this can only happen if some outside world are trying to
                    // stop this thread
                    break;
                } catch (CloudException e) {
                    // A CloudException is retried after another 30 seconds, with no limit on the
                    // number of tries.
                    try {
                        Thread.sleep(IMAGE_STATUS_CHECK_DELAY);
                    } catch (InterruptedException e1) {
                        break;
                    }
                    Log.getInstance().fine(
                            "Catch Exception when run Appliance status checker Oid: "
                                    + e.getLocalizedMessage());
                }
            }
            if (image == null) {
                // No poll succeeded, so the state is still the one set at creation.
                image = new Image();
                image.setCloudId(oid);
                image.setState(Image.State.CAPTURING);
            }
            Log.getInstance().fine(
                    "Run Appliance status checker finished Oid:" + oid + " State:"
                            + image.getState().name());
            sendNotification(image);
        }

    }

}
