/*
 * Decides domain permissions from three fixed action sets instead of roles. Super-admins and the
 * system user pass everything. Otherwise a domain admin may run the domain-admin actions, and any
 * user the normal-user actions, but only inside their own domain, matched by id.
 */
package com.ibm.cfs.app.roles.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DomainEvent;
import com.ibm.cfs.core.resources.events.EventMessageEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.ProjectEvent;
import com.ibm.cfs.core.resources.events.UserEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FixedDomainRoleChecker implements RoleChecker<Domain> {

	private Set<SystemAction> actionsForDomainAdmin = new HashSet<>();
	/**
	 * Actions that may be checked with a null domain; neither other set holds them, so only
	 * super-admins and the system user end up allowed.
	 */
	private Set<SystemAction> actionsWithoutDomain = new HashSet<>();
	private Set<SystemAction> actionsForNormalUser = new HashSet<>();
	public FixedDomainRoleChecker()
	{
		actionsWithoutDomain.add(DomainEvent.Action.DOMAIN_GET_ALL);
		actionsWithoutDomain.add(DomainEvent.Action.DOMAIN_GET_ENABLED);

		actionsForDomainAdmin.add(DomainEvent.Action.DOMAIN_GET_BY_ID);
		actionsForDomainAdmin.add(DomainEvent.Action.DOMAIN_GET_BY_NAME);
		
		actionsForDomainAdmin.add(UserEvent.Action.USER_CREATION);
		actionsForDomainAdmin.add(UserEvent.Action.USER_UPDATE);
		actionsForDomainAdmin.add(UserEvent.Action.USER_DELETION);

		actionsForDomainAdmin.add(ProjectEvent.Action.PROJECT_CREATION);
		actionsForDomainAdmin.add(ProjectEvent.Action.PROJECT_UPDATE);
		actionsForDomainAdmin.add(ProjectEvent.Action.PROJECT_DELETION);
		
		actionsForDomainAdmin.add(ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE);
		actionsForDomainAdmin.add(EventMessageEvent.Action.EVENT_MESSAGE_GET_BY_DOMAIN_ID);
		

		
		actionsForNormalUser.add(DomainEvent.Action.DOMAIN_GET_BY_ID);
		actionsForNormalUser.add(ProjectEvent.Action.PROJECT_UPDATE);

	}
	@Override
	public List<Role> whoCan(SystemAction action) {
		return null;
	}

	@Override
	public boolean can(User subject, SystemAction action, Domain domain) {
		if(null==subject||null==action)
		{
			return false;
		}
		if(subject.isSCEAdmin()||subject.isSystemUser())
		{
			return true;
		}
		// Every action in the two later sets needs a domain, so after this check domain is
		// non-null wherever its id is read below.
		if(!actionsWithoutDomain.contains(action)&&null==domain)
		{
			return false;
		}
		// Example: a domain admin of domain 5 asking for USER_CREATION on domain 5 passes here; on
		// domain 7 the ids differ, and since that action is not in the normal-user set, the result
		// is false.
		if(subject.isDomainAdmin()&&actionsForDomainAdmin.contains(action)&&subject.getDomain().getId().equals(domain.getId()))
		{
			return true;
		}
		if(actionsForNormalUser.contains(action)&&subject.getDomain().getId().equals(domain.getId()))
		{
			
			return true;
		}
		return false;
	}
	

}
