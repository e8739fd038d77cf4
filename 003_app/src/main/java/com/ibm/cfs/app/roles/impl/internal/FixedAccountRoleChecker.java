/*
 * Decides billing-account permissions from a fixed table, built once in the constructor, that maps
 * each action id to the roles allowed to perform it. can grants the system user and admins
 * outright, then resolves the subject's role on the account and looks that role up in the table
 * through whoCan.
 */
package com.ibm.cfs.app.roles.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.events.BillingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedAccountRoleChecker implements RoleChecker<Account> 
{
	/**
	 * Keyed by action id; every list starts with ADMIN, and only ACCOUNT_BROWSE is registered,
	 * giving ADMIN, OWNER, USER.
	 */
	private Map<String,List<Role>> permissionRoles = null;
	
	public FixedAccountRoleChecker()
	{
		permissionRoles = new HashMap<String,List<Role>>();
		
		initializePermission(BillingEvent.Action.ACCOUNT_BROWSE, Role.OWNER, Role.USER);

	}
	private void initializePermission(SystemAction action, Role... newRoles)
	{
		List<Role> roles = permissionRoles.get(action.getActionId());
		
		if (roles == null)
		{
			roles = new ArrayList<Role>();
			
			roles.add(Role.ADMIN);
		}
		
		for (Role role : newRoles)
		{
			if (roles.contains(role) == false)
			{
				roles.add(role);
			}
		}
		
		permissionRoles.put(action.getActionId(), roles);
	}
	
	@Override
	public boolean can(User subject, SystemAction action, Account account)
	{
		// Reference comparison: only the shared system user instance passes, not a distinct object
		// that merely equals it.
		if (subject == CFSContext.SYSTEM_USER)
		{
			return true;
		}
		
		if (subject.isAdmin())
		{
			return true;
		}
		
		if (account == null)
		{
			return false;
		}
		
		User member = account.getMember(subject.getUsername());
		
		// An account owner absent from the member list is still checked, using the owner's own
		// role.
		if (member == null)
		{
			if (subject.getUsername().equals(account.getOwner().getUsername()))
			{
				member = account.getOwner();
			}
			else
			{
				return false;
			}
		}
		
		if (member.getRole() == Role.VIEWER)
		{
			return false;
		}
		
		// Unregistered actions are denied here, before whoCan is asked for their list.
		if (this.permissionRoles.get(action.getActionId()) == null)
		{
			return false;
		}
		
		return this.whoCan(action).contains(member.getRole());
	}
	@Override
	public List<Role> whoCan(SystemAction action)
	{
		return Collections.unmodifiableList(this.permissionRoles.get(action.getActionId()));
	}

	
}
