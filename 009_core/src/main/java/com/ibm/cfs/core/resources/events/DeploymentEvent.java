/*
 * Wraps a Deployment as the source of an Event, tagged with one Action constant and, optionally, a
 * cloud id. Each Action reports its constant name as its id and renders itself as text looked up
 * under a key built from the enum's simple name and that constant name. The event's own toString
 * puts the action's text and the deployment's id into a message template.
 */
package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;

import java.util.Locale;

public class DeploymentEvent extends Event<Deployment> {

	/**
	 * Ids come from name(), so renaming a constant changes both the id it reports and the message
	 * key its text is looked up under.
	 */
	public static enum Action implements SystemAction {

		DEPLOYMENT_CREATION,
		DEPLOYMENT_PRE_EXECUTION,
		DEPLOYMENT_EXECUTION,
		DEPLOYMENT_EXECUTION_CANCELLATION,
		DEPLOYMENT_EXECUTION_SUCCESSFUL,
		
		DEPLOYMENT_START_UP,
		DEPLOYMENT_START_UP_REQUEST,
		DEPLOYMENT_RESUME,
		DEPLOYMENT_RESUME_REQUEST,
		DEPLOYMENT_SUSPEND,
		DEPLOYMENT_SUSPEND_REQUEST,
		DEPLOYMENT_PAUSED,
		DEPLOYMENT_PAUSE_REQUEST,
		DEPLOYMENT_UNPAUSED,
		DEPLOYMENT_UNPAUSE_REQUEST,
		DEPLOYMENT_CHECK_DELINQUENCE_REQUEST,
		DEPLOYMENT_STOP,
		DEPLOYMENT_STOP_REQUEST,
		DEPLOYMENT_MOVE_PROJECT,
		DEPLOYMENT_FAIL,
		DEPLOYMENT_IN_ERROR,		
		DEPLOYMENT_ATTEMPT,

		DEPLOYMENT_RESIZE,
		DEPLOYMENT_PAUSE,
		DEPLOYMENT_UNPAUSE,
		
		DEPLOYMENT_DELETION,
		DEPLOYMENT_DELETION_REQUEST,
		DEPLOYMENT_DELETION_FAILED,
		DEPLOYMENT_SAVE,
		DEPLOYMENT_DUPLICATION,
		DEPLOYMENT_BAN,
		DEPLOYMENT_SHOW,
		DEPLOYMENT_HIDE,
		DEPLOYMENT_SNAPSHOT,
		DEPLOYMENT_DISCOVERY,
		DEPLOYMENT_NOT_FOUND,
		DEPLOYMENT_CONNECTED,
		DEPLOYMENT_DISCONNECTED,
		DEPLOYMENT_UPDATE_PROPERTY_CHANGE,
		DEPLOYMENT_DELINQUENCE_CHECK_FAILED,
		DEPLOYMENT_RESIILIENT_CHANGE,
		DEPLOYMENT_STATUS_RESET,
		
		VIRTUAL_SERVER_CREDENTIALS_UPDATE,
		DEPLOYMENT_UPDATE_PROJECT_CHANGE,
			
		VIRTUAL_SERVER_CREATE_BACKUP,
		VIRTUAL_SERVER_RESTORE_BACKUP,
		VIRTUAL_SERVER_DELETE_ORIGINAL_EXECUTING,
		VIRTUAL_SERVER_DELETE_ORIGINAL_SUCCESS,
		VIRTUAL_SERVER_RESTORE_BACKUP_FAIL,
		VIRTUAL_SERVER_DELETE_BACKUP,
		
		VIRTUAL_SERVER_START_UP,
		VIRTUAL_SERVER_CREATION,
		VIRTUAL_SERVER_STOP,
		VIRTUAL_SERVER_ERROR,
		VIRTUAL_SERVER_STARTING,
		VIRTUAL_SERVER_STOPPING,
		VIRTUAL_SERVER_DELETION,
		VIRTUAL_SERVER_PROPERTIES_UPDATE,
		VIRTUAL_SERVER_PINNED,
		VIRTUAL_SERVER_UNPINNED,
		VIRTUAL_SERVER_CONNECTED,
		VIRTUAL_SERVER_DISCONNECTED,
		
		STORAGE_ATTACH,
		STORAGE_ATTACH_FAIL,
		STORAGE_ATTACH_REQUEST,
		STORAGE_DETACH,
		STORAGE_DETACH_REQUEST,
		STORAGE_UPDATE,
		STORAGE_DELETE,		
		VOLUME_ATTACH_REQUEST,
		VOLUME_DETACH_REQUEST,
		
		VIRTUAL_SERVER_CREATE_SNAPSHOT,
		VIRTUAL_SERVER_SNAPSHOT_ADDED,
		VIRTUAL_SERVER_CREATE_SNAPSHOT_FAIL,
		VIRTUAL_SERVER_REVERT_TO_SNAPSHOT,
		VIRTUAL_SERVER_REVERT_TO_SNAPSHOT_FAIL,
		VIRTUAL_SERVER_DELETE_SNAPSHOT,
		VIRTUAL_SERVER_DELETE_SNAPSHOT_FAIL,
		VIRTUAL_SERVER_SNAPSHOT_REMOVED,
		VIRTUAL_SERVER_SNAPSHOT_UPDATED,
		
		
		DEPLOYMENT_JMS_RESUME,
		DEPLOYMENT_EXPIRED,
		DEPLOYMENT_EXPIRATION_EXTEND,
		DEPLOYMENT_BEFORE_EXPIRATION,
		DEPLOYMENT_RENAME,
		
		VIRTUAL_SERVER_REHOSTNAME,
		VIRTUAL_SERVER_MIGRATE_REQUEST,
		
		DEPLOYMENT_BROWSE,
		
		VIRTUAL_SERVER_MIGRATION_STARTED,
		VIRTUAL_SERVER_MIGRATION_COMPLETE,
		VIRTUAL_SERVER_MIGRATION_FAILED,
		
		
		;

		@Override
		public String getActionId() {
			return name();
		}

		@Override
		public String toString() {
			// Passes a null locale, leaving the choice of locale to Messages. String concatenation
			// or logging of an Action therefore gives the looked-up message rather than the
			// constant name.
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {

			// On a constant without a body, getClass() is the enum itself, so the simple name is
			// Action; DEPLOYMENT_STOP, for example, yields the key Action.DEPLOYMENT_STOP. The
			// outer class is not part of the key, so this key shape is shared with the other event
			// enums named Action.
			String key = getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	/**
	 * Kept alongside the value handed to the superclass so getAction can return the typed enum
	 * without a cast.
	 */
	private final Action action;
	/**
	 * Stays null when the three-argument constructor is used; only the four-argument constructor
	 * sets it.
	 */
	private String cloudId;

	/**
	 * Creates a new deployment event
	 * 
	 * @param deployment Deployment the event it is originated.
	 * @param action DeploymentEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public DeploymentEvent(final Deployment deployment, final Action action, final CFSContext context) {
		super(deployment, action, context);
		this.action = action;
	}
	
	public DeploymentEvent(final Deployment deployment, final Action action, final CFSContext context, final String cloudId) {
		super(deployment, action, context);
		this.action = action;
		this.cloudId = cloudId;
	}

	public Action getAction() {
		return action;
	}
	
	public String getCloudId() {
		return cloudId;
	}

	@Override
	public String toString() {
		// The action argument is formatted through its own localized toString, and the id comes
		// from the deployment passed as the event source.
		return Messages.getInstance().getString("tostring.deploymentevent",getAction(),getEventSource().getId());	
	}
	

}
