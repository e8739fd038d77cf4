package com.ibm.cfs.license.key;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 
 * This class controls access to the license key.
 * Only SCE Admin has the right to manipulate license key.
 * 
 *
 */
public class FixedLicenseKeyRoleChecker implements RoleChecker<LicenseKey> {
	public static enum Action implements
	SystemAction {
		LICENSE_KEY_GET,LICENSE_KEY_UPDATE;

		public String toLocalizedString(Locale locale) {
			// This shouldn't be called
			return null;
		}

		public String getActionId() {
			return name();
		}

	}

	private Set<SystemAction> actionsForSceAdmin;

	public FixedLicenseKeyRoleChecker(){
		this.actionsForSceAdmin = new HashSet<SystemAction>();
		this.actionsForSceAdmin.add(Action.LICENSE_KEY_GET);
		this.actionsForSceAdmin.add(Action.LICENSE_KEY_UPDATE);
	}

	/**
	 * Returns true if user is allowed to perform the specified action.
	 */
	@Override
	public boolean can(User subject, SystemAction action, LicenseKey object) {
		// A missing user or action is refused rather than raising an error.
		if (subject == null || action == null) {
			return false;
		}

		// Neither the action nor the license key affects the result: an SCE admin may do anything,
		// and everyone else nothing.
		if (subject.isSCEAdmin()) return true;
		return false;
	}

	/**
	 * Returns a list of roles that can perform the given action.
	 * Indicates which roles are granted permission to perform a given action.
	 * You should not call this, this is only in here so that we implement the
	 * interface
	 */
	public List<Role> whoCan(SystemAction action) {
		// Returns null, not an empty list, so any caller must check for null.
		return null;
	}

}
