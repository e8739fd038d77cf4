/*
 * Converts a UserEntity into a User pojo: account flags, credentials, lockout counters, locale and
 * time zone, followed by a role derived from the admin flag. The related cloud group, domain,
 * projects and billing accounts are converted afterwards. Projects and accounts are looked up in
 * the shared conversion cache first. On a miss they are built by converters given the same cache
 * and a false flag. For projects, that flag stops member loading, so a user's projects do not
 * convert their users again.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToUserConverter extends AbstractEntityConverter<UserEntity, User> {

    public EntityToUserConverter() {
        super();
    }

    public EntityToUserConverter(final InstanceMap conversionCache) {
        super(conversionCache);
    }        

    @Override
    public User convert(final UserEntity sourceObject) throws EntityConversionException {
        // Returns the registered pojo when there is one. In that case nothing is copied again from
        // the entity.
        User user = this.getCached(User.class, sourceObject);
        if (user != null) return user;
        user = new User();
        convert(sourceObject, user);
        return user;
    }
    
    private void convertRelations(final UserEntity sourceObject, final User pojo) {
         
        final CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
        if (cloudInfo != null) {
            // Built with a cache-less converter, so each call produces a separate cloud group
            // pojo.
            pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
        }
        final DomainEntity domainEntity = sourceObject.getDomain();
        if(domainEntity != null){
            // The false flag is passed with the shared cache, as EntityToProjectConverter also
            // does when following a domain.
            pojo.setDomain(new EntityToDomainConverter(this.cache,false).convert(domainEntity));
        }
        
        // Both lists are emptied before refilling, so converting into a reused User does not
        // duplicate projects or accounts.
        pojo.getProjects().clear();
        for (ProjectEntity projectEntity : sourceObject.getProjects()) {
            Project project = this.getCached(Project.class, projectEntity);
            if (project == null) {
                project = new Project();
                (new EntityToProjectConverter(this.cache,false)).convert(projectEntity, project);
            }
            pojo.addProject(project);
        }
        
        pojo.getAccounts().clear();
        for (AccountEntity accountEntity : sourceObject.getAccounts()) {
            Account account = this.getCached(Account.class, accountEntity);
            if (account == null) {
                account = new Account();
                (new EntityToAccountConverter(this.cache,false)).convert(accountEntity, account);
            }
            pojo.addAccount(account);
        }
    }

    @Override
    public void convert(final UserEntity sourceObject, final User destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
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
        destObject.setLocked(sourceObject.getIsLocked());
        destObject.setFailedTimes(sourceObject.getFailedTimes());
        destObject.setFirstAttemptTime(sourceObject.getFirstAttemptTime());
        // Locale and time zone are overwritten only when the entity has a value, so a null leaves
        // whatever the pojo already held.
        if (sourceObject.getLocale()!=null)
        	destObject.setLocale(sourceObject.getLocale());
        if (sourceObject.getTimeZone()!=null)
        	destObject.setTimeZone(sourceObject.getTimeZone());

        // The role is read back from the admin flag just set: ADMIN for administrators and USER
        // otherwise. EntityToProjectConverter later replaces it with the project-specific role for
        // members.
        if (destObject.isAdmin()) {
            destObject.setRole(Role.ADMIN);
        } else {
            destObject.setRole(Role.USER);
        }
        
        // Relations are converted last, after every scalar field and the role are in place.
        convertRelations(sourceObject, destObject);
    }
}
