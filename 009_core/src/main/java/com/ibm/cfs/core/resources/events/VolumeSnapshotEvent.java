package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.VolumeSnapshot;

import java.util.Locale;

/**
 * Any event relating to volume snapshot resources.
 */
public class VolumeSnapshotEvent extends Event<VolumeSnapshot> {

	/** The action that is taking place */
	private final Action action;
	/**
	 * Set only by the four-argument constructor; otherwise it is null.
	 */
	private String cloudId;

	/**
	 * Enum which specifies actions that can take place
	 */
	public enum Action implements SystemAction {
		/**
		 * These names also appear in VolumeEvent.Action, but they are separate constants of a
		 * different enum and never compare equal to those.
		 */
		VOLUME_SNAPSHOT_CREATION, VOLUME_SNAPSHOT_DELETION, VOLUME_SNAPSHOT_ERROR, VOLUME_SNAPSHOT_CREATION_ERROR,
		VOLUME_SNAPSHOT_DELETION_ERROR;

		@Override
		public String getActionId() {
			return this.name();
		}

		@Override
		public String toString() {
			// Passes a null locale, so the text depends on how Messages handles a null locale.
			return this.toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			String key = this.getClass().getSimpleName() + "." + this.name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param source         - The {@link VolumeSnapshot} acting in the event
	 * @param action         - The action taking place
	 * @param context        - The CFSContext
	 */
	public VolumeSnapshotEvent(VolumeSnapshot source, Action action, CFSContext context) {
		super(source, action, context);
		this.action = action;
	}

	public VolumeSnapshotEvent(VolumeSnapshot source, Action action, CFSContext context, String cloudId) {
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
		return Messages.getInstance().getString("tostring.volumesnapshotevent",
				new Object[] { this.getAction(), this.getEventSource().getId() });
	}

}
