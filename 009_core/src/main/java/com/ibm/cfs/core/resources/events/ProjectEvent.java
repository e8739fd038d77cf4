package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;

import java.util.Locale;

/**
 * Any event relating to project resources/usage.
 */
public class ProjectEvent extends Event<Project> {
	/** The action that is taking place */
	private final Action action;

	/**
	 * Enum which specifies actions that can take place
	 */
	public enum Action implements SystemAction {
		/** A project has been created that is open to the public */
		PUBLIC_PROJECT_CREATION,

		/** A user has been added to a project */
		PROJECT_USER_ADD_SUCCESSFUL,

		/** Adding new user to CFS project failed */
		PROJECT_USER_ADD_FAIL,

		/** A project has been updated */
		PROJECT_UPDATE,

		/** A user has been removed from a project */
		PROJECT_USER_REMOVAL,

		/** A project has been created */
		PROJECT_CREATION,

		/** A project has been deleted */
		PROJECT_DELETION,

		/** A project has been requested */
		PROJECT_ACCESS_REQUEST,

		/** A project member has changed roles */
		PROJECT_USER_CHANGE_ROLE,

		/** A project was created to be staged prior to an import */
		STAGING_PROJECT_CREATION;

		@Override
		public String getActionId() {
			// The id is the constant's name, so it is the same in every locale and
			// SystemActionLookup can turn it back into this constant with valueOf.
			return this.name();
		}

		@Override
		public String toString() {
			return this.toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// The simple name of this nested enum is "Action", so PROJECT_CREATION is looked up
			// under the key "Action.PROJECT_CREATION".
			String key = this.getClass().getSimpleName() + "." + this.name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param source
	 *            - The {@link Project} acting in the event
	 * @param action
	 *            - The action taking place
	 * @param context
	 *            - The CFSContext
	 */
	public ProjectEvent(Project source, Action action, CFSContext context) {
		super(source, action, context);
		// Kept here as well so that getAction can return the narrower Action type.
		this.action = action;
	}

	@Override
	public Action getAction() {
		return this.action;
	}

	@Override
	public String toString() {
		return Messages.getInstance().getString("tostring.projectevent",
				new Object[] { this.getAction(), this.getEventSource().getId() });
	}

}
