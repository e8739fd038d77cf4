/*
 * Fills a UserEntity from a User: scalar settings first, then its cloud group, domain, projects
 * and accounts. Projects and accounts go through the shared conversion cache. An entity already
 * built for the same object is reused; otherwise a converter given the same cache converts it. The
 * cloud group and domain are converted each time by converters created with no cache argument. The
 * user entity is cached before relations are converted, so nested conversions that lead back to
 * this user can find it.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.List;

/**
 * Converter from a User object to a UserEntity
 */
public class UserToEntityConverter extends AbstractEntityConverter<User, UserEntity> {

	/**
	 * Constructor
	 */
	public UserToEntityConverter() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param conversionCache
	 *            the conversion cache to use
	 */
	public UserToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object)
	 */
	@Override
	public UserEntity convert(User sourceObject) throws EntityConversionException {
		UserEntity entity = new UserEntity();
		convert(sourceObject, entity);
		return entity;
	}

	private void convertRelations(User sourceObject, UserEntity entity) {
		CloudGroup cloudInfo = sourceObject.getCloudInfo();
		if (cloudInfo != null) {
			// The cloud group and domain are set only when present on the source. A null leaves
			// the entity's existing value in place.
			entity.setCloudGroup(new CloudGroupToEntityConverter().convert(cloudInfo));
		}
		Domain domain = sourceObject.getDomain();
		if (domain != null) {
			entity.setDomain(new DomainToEntityConverter().convert(domain));
		}

		List<Project> projects = sourceObject.getProjects();
		// A null project or account list is skipped. Elements are added in list order, so an empty
		// list adds nothing.
		if (projects != null) {
			for (Project project : projects) {
				// A project already converted against this cache is added as the same instance, so
				// shared projects are not duplicated across users converted with one cache.
				ProjectEntity projectEntity = getCached(ProjectEntity.class, project);
				if (projectEntity == null) {
					projectEntity = new ProjectEntity();
					new ProjectToEntityConverter(cache).convert(project, projectEntity);
				}
				entity.addProject(projectEntity);
			}
		}

		List<Account> accounts = sourceObject.getAccounts();
		if (accounts != null) {
			for (Account account : accounts) {
				AccountEntity accountEntity = getCached(AccountEntity.class, account);
				if (accountEntity == null) {
					accountEntity = new AccountEntity();
					new AccountToEntityConverter(cache).convert(account, accountEntity);
				}
				entity.addAccount(accountEntity);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void convert(User sourceObject, UserEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);

		destObject.setAdmin(sourceObject.isAdmin());
		destObject.setDefaultAdmin(sourceObject.isDefaultAdmin());
		// Approver, failed times, first attempt time, locale and time zone are written only when
		// non-null. A null on the source therefore leaves whatever the destination already holds
		// instead of overwriting it.
		Boolean approver = sourceObject.isApprover();
		if (approver != null) {
			destObject.setApprover(approver);
		}
		destObject.setEmailNotifications(sourceObject.useEmailNotifications());
		destObject.setEmail(sourceObject.getEmail());
		destObject.setName(sourceObject.getName());
		destObject.setPassword(sourceObject.getPassword());
		destObject.setSessionDate(sourceObject.getSessionDate());
		destObject.setUsername(sourceObject.getUsername());
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setIsLocked(sourceObject.isLocked());
		if(sourceObject.getFailedTimes() != null){
			destObject.setFailedTimes(sourceObject.getFailedTimes());
		}
		if(sourceObject.getFirstAttemptTime() != null){
			destObject.setFirstAttemptTime(sourceObject.getFirstAttemptTime());
		}
		if (sourceObject.getLocale() != null) {
			destObject.setLocale(sourceObject.getLocale());
		}
		if (sourceObject.getTimeZone() != null) {
			destObject.setTimeZone(sourceObject.getTimeZone());
		}

		// This is cached ahead of convertRelations. A project or account converter working against
		// the same cache can then be handed this entity if its conversion leads back to this user.
		cache(UserEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}

}
