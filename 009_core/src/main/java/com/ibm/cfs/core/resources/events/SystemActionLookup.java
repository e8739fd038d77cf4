package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;

/**
 * Utility class used to look up a SystemAction from an actionId
 */

public class SystemActionLookup {

	/**
	 * Converts an actionId String to a SystemAction
	 * 
	 * @param actionId
	 *            the action id to look up; must not be null
	 * @return the matching SystemAction, or null if no action has that id
	 */
	public static SystemAction forId(String actionId) {
		if (actionId == null) {
			throw new IllegalArgumentException(
					Messages.getInstance().getString("illegal.argument.exception.action.id.null"));
		}
		// Stays null when no enum has a constant with exactly this name; the match is
		// case-sensitive.
		SystemAction action = null;

		// Every attempt runs, and each match overwrites any earlier one, so an id found in several
		// enums resolves to the last enum tried.
		try {
			action = BillingEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {
		}
		try {
			action = DeploymentEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		try {
			action = ImageEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		try {
			action = ProjectEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		try {
			action = BillingEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		try {
			action = RequestEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		try {
			action = UserEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		try {
			action = OpenstackEvent.Action.valueOf(actionId);
		} catch (IllegalArgumentException e) {

		}
		return action;

	}

}
