/*
 * Runs one background thread that blocks on the OpenStack client for image notifications, turns
 * each into an ImageEvent and passes it to the registered listeners. The constructor stores the
 * client and cloud. start() hands the loop to a single-thread executor. shutdown() stops the
 * executor, unblocks the pending wait with a no-op event, polls until the thread ends, then clears
 * the listeners. Between waits the loop also reports in-progress snapshots that the client lists
 * as failed, at most once per wait period. Events from service tenants are dropped, and
 * update-type events carry the full image fetched from the cloud.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackImageEventListener implements EventSource<ImageEvent> {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static Logger logger = Log.getInstance();
	private static final String CLASS_NAME = OpenStackImageEventListener.class.getName();
	private static final long EVENT_WAIT_TIME_IN_SECONDS = 60;
	/**
	 * A synchronized list does not guard iteration, so every loop over it holds the list's lock.
	 */
	private List<EventListener<ImageEvent>> listeners = null;
	private OpenStackClient openStackClient = null;
	private OpenStackCloud openStackCloud = null;
	private ExecutorService executor = null;

	public OpenStackImageEventListener(OpenStackClient openStackClient, OpenStackCloud openStackCloud) {
		listeners = Collections.synchronizedList(new ArrayList<EventListener<ImageEvent>>());
		this.openStackClient = openStackClient; // used to wait/block for image notifications
		this.openStackCloud = openStackCloud; // used to query images and return cloud image events
	}

	public void addEventListener(EventListener<ImageEvent> listener) {
		logger.entering(CLASS_NAME, "addEventListener", listener);

		// Check if already registered..
		boolean sameListener = false;

		if (null != listener) {
			synchronized (listeners) {
				for (EventListener<ImageEvent> tempListener : listeners) {
					// Duplicates are judged by class name, so a second instance of an already
					// registered class is silently skipped. A null listener is ignored.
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

		logger.exiting(CLASS_NAME, "addEventListener");
	}

	public void removeEventListener(EventListener<ImageEvent> listener) {
		// Removal matches the instance itself, unlike addEventListener, which compares class
		// names.
		listeners.remove(listener);
	}

	@Override
	public void notifyListeners(ImageEvent event) {
		synchronized (listeners) {
			// Listeners are called in order while the lock is held, and an exception from one is
			// logged so the rest still receive the event.
			for (EventListener<ImageEvent> listener : listeners) {
				try {
					logger.fine("Sending event: " + event.getAction().name() + " ("
							+ event.getEventSource().getCloudId() + ")");

					listener.notify(event);
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				}
			}
		}
	}

	private void sendEventNotification(Image image, ImageEvent.Action action) {
		logger.entering(CLASS_NAME, "sendEventNotification");

		// Every event carries the system context and this cloud's id.
		ImageEvent event = new ImageEvent(image, action, CFSContext.SYSTEM_CONTEXT, openStackCloud.getId());

		notifyListeners(event);

		logger.exiting(CLASS_NAME, "sendEventNotification", event);
	}

	private boolean isFiltered(OpenStackEvent event) {
		Set<String> serviceTenantIds = openStackCloud.getServiceTenantIds();
		// True means the event comes from a service tenant and must be skipped.
		return serviceTenantIds.contains(event.getTenantId());
	}

	public void start() {
		logger.fine("Starting the OpenStack image event listener thread...");

		// The executor is created lazily and reused, so calling start twice queues a second
		// EventThread behind the first on the same thread.
		if (null == executor) {
			executor = Executors.newSingleThreadExecutor();
		}

		executor.execute(new EventThread());
	}

	public void shutdown() {
		logger.fine("Shutting down the OpenStack image event listener thread...");

		if (null != executor) {
			try {
				executor.shutdown();

				// Shutdown the WAIT (running in listener thread) by sending
				// a no-op event.
				openStackClient.shutdownWaitForImageEvent();

				// The thread ends only after the no-op event reaches it, so this polls every two
				// seconds. An interrupt here falls back to shutdownNow.
				while (!executor.isTerminated()) {
					Thread.sleep(2000);
				}
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				executor.shutdownNow();
			}
			// Cleared so that a later start builds a fresh executor.
			executor = null;
		}
		listeners.clear();
	}

	private class EventThread implements Runnable {

		@Override
		public void run() {
			logger.fine("Start image event listener thread.");
			OpenStackEvent event = null;

			// Starting at zero makes the first expiry check run as soon as the first wait returns.
			long lastUpdate = 0L;

			while (true) {
				event = null;

				try {
					try {
						// Wait for any image event notification. This call
						// will block (WAIT) until an event arrives or the
						// wait times out.

						event = openStackClient.waitForImageEvent(EVENT_WAIT_TIME_IN_SECONDS);

						logger.fine("Image event recieved: " + event);
					} catch (InterruptedException e) {
						// Something caused the WAIT to break. Most likely an
						// executor shutdown.
						logger.log(Level.FINE,
								"Image event listener thread was interrupted: " + e.getLocalizedMessage(), e);
						break;
					}

					// Check for outstanding image snapshots that have
					// expired.

					long elapsedTime = new Date().getTime() - lastUpdate;
					// The check fires only when more than 60000 ms have passed. For example, with
					// lastUpdate at 100000, a return at 130000 gives 30000 and skips, while a
					// return at 160001 runs the check.
					if (elapsedTime > (EVENT_WAIT_TIME_IN_SECONDS * 1000L)) {
						lastUpdate = new Date().getTime();

						Set<String> imagesFailed = openStackClient.getFailedImagesInProgress();
						if (imagesFailed.size() > 0) {
							logger.fine("Number of in progress images that are already expired: "
									+ imagesFailed.size());

							for (String imageId : imagesFailed) {
								// Failed snapshots are reported from the id and FAILED state only,
								// without fetching the image.
								Image image = new Image();
								image.setCloudId(imageId);
								image.setState(Image.State.FAILED);
								sendEventNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_FAIL);
							}
						}
					}

					// Was an event received?
					if (null == event) {
						// A null result means the wait timed out. Its only use was to let the
						// expiry check above run.
						continue;
					}

					// SHUTDOWN_WAIT_THREAD is the no-op event that shutdown sends, and it ends the
					// loop.
					if (OpenStackEvent.EventType.SHUTDOWN_WAIT_THREAD != event.getEventType()) {
						if (!isFiltered(event)) {
							Image image = new Image();
							image.setCloudId(event.getEventSourceId());
							switch (event.getEventType()) {
							case IMAGE_CREATE:
							case IMAGE_UPLOAD:
								// notify listeners that a new image is
								// available
								sendEventNotification(image, ImageEvent.Action.IMAGE_CREATION);
								break;
							case IMAGE_DELETE:
								// notify listeners that an image has been
								// deleted
								sendEventNotification(image, ImageEvent.Action.IMAGE_DELETION);
								break;
							case IMAGE_UPDATE:
							case IMAGE_PREPARE:
							case IMAGE_ACTIVATE:
								// notify listeners that an image has been
								// updated
								try {
									// The full image is fetched so listeners get its details. A
									// missing image or a fetch error means the event is only
									// logged.
									image = openStackCloud.getImage(event.getEventSourceId());
									if (null != image) {
										sendEventNotification(image, ImageEvent.Action.IMAGE_UPDATE);
									} else {
										logger.fine("Ignoring image update event (" + event
												+ ") because image no longer exists.");
									}
								} catch (Exception e) {
									// Just log if there is any error trying to
									// retrieve the full image.
									logger.fine("Ignoring image update event (" + event
											+ ") due to error: " + e.getLocalizedMessage());
								}

								break;
							case IMAGE_SNAPSHOT_COMPLETE:
								image.setState(Image.State.OK);
								sendEventNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE);
								break;
							case IMAGE_SNAPSHOT_FAIL:
								image.setState(Image.State.FAILED);
								sendEventNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_FAIL);
								break;
							case IMAGE_JMS_RESUME:
								sendEventNotification(image, ImageEvent.Action.IMAGE_JMS_RESUME);
								break;
							default:
								logger.fine("Ignoring image event type: " + event.getEventType());
							}
						} else {
							logger.fine("Ignoring image event (" + event
									+ ") because image belongs to a service tenant.");
						}
					} else {
						logger.fine("Image event listener thread was shutdown.");
						break;
					}
				} catch (Exception e) {
					// Any other failure is logged with the event and the loop continues, so one
					// bad event does not stop the thread.
					logger.log(Level.WARNING, MESSAGES.getString("log.warning.process.event",
							new Object[] { event, e.getLocalizedMessage() }), e);
				}

			}

			logger.fine("End image event listener thread.");
		}

	}
}
