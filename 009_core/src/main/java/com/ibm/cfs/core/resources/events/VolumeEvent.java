/*
 * Pairs a Volume, as the event source, with one of the volume actions, and optionally with a cloud
 * id. Each action renders as text through the message catalog, and the event's own toString fills
 * a "tostring.volumeevent" message with the action and the source's id.
 */
package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Volume;

import java.util.Locale;

public class VolumeEvent extends Event<Volume> {
	/** The action that is taking place */
	private final Action action;
	/**
	 * Only the four-argument constructor sets this, so it stays null for events built with the
	 * three-argument one.
	 */
	private String cloudId;

	public enum Action implements SystemAction {
		VOLUME_CREATION, VOLUME_DELETION, VOLUME_UPDATE, VOLUME_BROWSE, VOLUME_ATTACH, VOLUME_DETACH,
		VOLUME_SNAPSHOT_CREATION, VOLUME_SNAPSHOT_DELETION, VOLUME_ERROR, VOLUME_CREATION_ERROR, VOLUME_DELETION_ERROR,
		VOLUME_ATTACH_ERROR, VOLUME_DETACH_ERROR, VOLUME_UPDATE_ERROR, VOLUME_SNAPSHOT_CREATION_ERROR,
		VOLUME_SNAPSHOT_DELETION_ERROR;

		@Override
		public String getActionId() {
			return this.name();
		}

		@Override
		public String toString() {
			return this.toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// The constants have no bodies, so the simple class name is "Action" and VOLUME_DETACH
			// gives the key "Action.VOLUME_DETACH". VolumeSnapshotEvent.Action builds keys the
			// same way, so constants with the same name in both enums look up the same key.
			String key = this.getClass().getSimpleName() + "." + this.name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param source         - The {@link Volume} acting in the event
	 * @param action         - The action taking place
	 * @param context        - The CFSContext
	 **/
	public VolumeEvent(Volume source, Action action, CFSContext context) {
		super(source, action, context);
		this.action = action;
	}

	public VolumeEvent(Volume source, Action action, CFSContext context, String cloudId) {
		super(source, action, context);
		this.action = action;
		this.cloudId = cloudId;
	}

	@Override
	public Action getAction() {
		return this.action;
	}

	public String getCloudId() {
		return cloudId;
	}

	@Override
	public String toString() {
		// The action argument shows up as its localized text, because its toString goes through
		// toLocalizedString.
		return Messages.getInstance().getString("tostring.volumeevent",
				new Object[] { this.getAction(), this.getEventSource().getId() });
	}

}
