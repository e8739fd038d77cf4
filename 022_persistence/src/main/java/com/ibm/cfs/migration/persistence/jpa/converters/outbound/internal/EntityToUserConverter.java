/*
 * Turns a user entity into a User resource with its cloud group, domain, projects and billing
 * accounts. The one-argument convert returns a cached User when one exists. Otherwise scalar
 * fields are copied, a role is derived from the admin flag, and relations are converted by
 * converters that share the cache. Projects are converted with member loading off, which stops a
 * project from converting its members back into users.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToUserConverter extends AbstractEntityConverter<UserEntity, User> {

	public EntityToUserConverter()  {
		super();
	}

	public EntityToUserConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public User convert(UserEntity sourceObject) throws EntityConversionException {
		// Only this entry point checks the cache; the two-argument convert always fills in the
		// object it is given.
		User cached = getCached(User.class, sourceObject);
		if (cached!=null) {
			return cached;
		}

		User pojo = new User();
		convert(sourceObject, pojo);
		return pojo;
	}

	private void convertRelations(UserEntity sourceObject, User pojo) {
		// Cloud Info
		CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
		if (cloudInfo!=null) {
			pojo.setCloudInfo((new EntityToCloudGroupConverter()).convert(cloudInfo));
		}

		// Domain
		DomainEntity domainEntity = sourceObject.getDomain();
		if (domainEntity!=null) {
			pojo.setDomain(new EntityToDomainConverter(cache, false).convert(domainEntity));
		}

		// Projects
		pojo.getProjects().clear();
		for (ProjectEntity projectEntity : sourceObject.getProjects()) {
			Project project = getCached(Project.class, projectEntity);
			if(project == null)	{
				project = new Project();
				// With loadUsersInProject false, the project converter returns before members,
				// deployments and images. Only the project's fields, cloud info and domain are
				// filled in.
				new EntityToProjectConverter(cache, false).convert(projectEntity, project);
			}
			pojo.addProject(project);
		}

		// Accounts
		pojo.getAccounts().clear();
		for (AccountEntity accountEntity : sourceObject.getAccounts()) {
			Account account = getCached(Account.class, accountEntity);
			if (account==null) {
				account = new Account();
				new EntityToAccountConverter(cache, false).convert(accountEntity, account);
			}
			pojo.addAccount(account);
		}
	}

	@Override
	public void convert(UserEntity sourceObject, User destObject) throws EntityConversionException {
		assertNotNull(sourceObject,destObject);

		destObject.setAdmin(sourceObject.isAdmin());
		destObject.setDefaultAdmin(sourceObject.isDefaultAdmin());
		destObject.setIsApprover(sourceObject.isApprover());
		destObject.setEmailNotifications(sourceObject.useEmailNotifications());
		destObject.setEmail(sourceObject.getEmail());
		destObject.setName(sourceObject.getName());
		destObject.setPassword(sourceObject.getPassword());
		destObject.setSessionDate(sourceObject.getSessionDate());
		destObject.setUsername(sourceObject.getUsername());
		destObject.setCloudId(sourceObject.getCloudId());
		// Locale and time zone are overwritten only when the entity has them. A null keeps
		// whatever the destination already holds.
		if (sourceObject.getLocale() != null) {
			destObject.setLocale(sourceObject.getLocale());				
		}
		if (sourceObject.getTimeZone() != null) {
			destObject.setTimeZone(sourceObject.getTimeZone());	
		}
		// The role here comes only from the admin flag: ADMIN for admins, USER for everyone else.
		// The project converter then replaces it with OWNER or the project-specific role.
		if(destObject.isAdmin())
			destObject.setRole(Role.ADMIN);
		else
			destObject.setRole(Role.USER);
	

		convertRelations(sourceObject, destObject);
	}
}
