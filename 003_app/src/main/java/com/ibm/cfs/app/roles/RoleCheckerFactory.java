/*
 * Hands out role checkers for projects, billing accounts and domains, building a new one on every
 * call; each checker fills its fixed permission tables in its constructor, so nothing is cached
 * here.
 */
package com.ibm.cfs.app.roles;

import com.ibm.cfs.app.roles.impl.internal.FixedAccountRoleChecker;
import com.ibm.cfs.app.roles.impl.internal.FixedDomainRoleChecker;
import com.ibm.cfs.app.roles.impl.internal.FixedProjectRoleChecker;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.billing.Account;

public class RoleCheckerFactory 
{
	public RoleChecker<Project> getProjectRoleChecker()
	{
		return new FixedProjectRoleChecker();
	}
	public RoleChecker<Account> getAccountRoleChecker()
	{
		return new FixedAccountRoleChecker();
	}
	public RoleChecker<Domain> getDomainRoleChecker()
	{
		return new FixedDomainRoleChecker();
	}

}
