/*
 * Wraps an Image as the source of an Event, tagged with one Action constant and, optionally, a
 * cloud id. Actions report their constant name as their id and render as text looked up under a
 * key of the form Action.NAME. The event's toString combines that text with the image's id.
 */
package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Image;

import java.util.Locale;

public class ImageEvent extends Event<Image> {

	public static enum Action implements SystemAction {
		IMAGE_DELETION,
		IMAGE_CREATION,
		IMAGE_COPIED,
		IMAGE_INITIALIZATION,
		IMAGE_UPDATE,
		IMAGE_UPDATE_PROJECT_CHANGE,
		IMAGE_IMPORT,
		IMAGE_RESET,
		IMAGE_DISCOVERY,
		IMAGE_SNAPSHOT_FAIL,
		IMAGE_SNAPSHOT_COMPLETE, 
		IMAGE_NOT_FOUND,
		IMAGE_UPDATE_CUSTOMIZATION,
		IMAGE_JMS_RESUME,
		IMAGE_BROWSE,
		
		;

		@Override
		public String getActionId() {
			return name();
		}

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {

			// For IMAGE_COPIED the key is Action.IMAGE_COPIED. Only the constant name
			// distinguishes this key from keys of other enums named Action.
			String key = getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private final Action action;
	/**
	 * Set only by the four-argument constructor, so it is null otherwise.
	 */
	private String cloudId;

	/**
	 * Creates a new image event
	 * 
	 * @param image Image the event it is originated.
	 * @param action ImageEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public ImageEvent(final Image image, final Action action, final CFSContext context) {
		super(image, action, context);
		this.action = action;
	}

	public ImageEvent(final Image image, final Action action, final CFSContext context, final String cloudId) {
		super(image, action, context);
		this.action = action;
		this.cloudId = cloudId;
	}

	public String getCloudId() {
		return cloudId;
	}
	
	public Action getAction() {
		return action;
	}

	@Override
	public String toString() {
		// Uses the image-event template, filled with the localized action and the source image's
		// id.
		return Messages.getInstance().getString("tostring.imageevent",getAction(),getEventSource().getId());	
	}

}
