/*
 * Contract for deciding whether a user may perform an action on a T, and which roles may do so.
 */
package com.ibm.cfs.app.roles;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;

import java.util.List;

public interface RoleChecker<T>
{	
	boolean can(User subject, SystemAction action, T object);
	List<Role> whoCan(SystemAction action);
}
