/*
 * Copies a DomainEntity's own fields into a Domain, registers the pair in the conversion cache,
 * and then fills in its relations. The cloud group is converted whenever it is present. Users and
 * projects are converted only when loadUsersAndProjectInDomain is true. Each user and project gets
 * a new per-item converter that shares this converter's cache, so related entities already
 * converted in the same pass can be found there. The one-argument convert builds a fresh Domain
 * and delegates to the two-argument form.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToDomainConverter extends AbstractEntityConverter<DomainEntity, Domain>
{
	/**
	 * Decides whether convertRelations fills the user and project lists; the cloud group is
	 * converted either way. It is fixed at construction and has no setter.
	 */
	private final boolean loadUsersAndProjectInDomain;
	
	/**
	 * Leaves the cache to the base class default and turns user and project loading on.
	 */
	public EntityToDomainConverter()
	{
		this.loadUsersAndProjectInDomain = true;
	}
	
	public EntityToDomainConverter(final InstanceMap conversionCache)
	{
		this(conversionCache, true);
	}
	
	public EntityToDomainConverter(final InstanceMap conversionCache, boolean loadUsersAndProjectInDomain)
	{
		super(conversionCache);
		this.loadUsersAndProjectInDomain = loadUsersAndProjectInDomain;
	}

	/**
	 * Like the no-argument constructor, but the caller chooses whether users and projects are
	 * loaded.
	 */
	public EntityToDomainConverter(boolean loadUsersAndProjectInDomain)
	{
		this.loadUsersAndProjectInDomain = loadUsersAndProjectInDomain;
	}
	
	private void convertRelations(final DomainEntity sourceObject, final Domain pojo)
	{
		final CloudGroupEntity cloudInfo = sourceObject.getCloudInfo();
		if (cloudInfo != null)
		{
			// This converter is built without this.cache, so the cloud group conversion does not
			// share this converter's cache.
			pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
		}
		
		if (!loadUsersAndProjectInDomain) return; // If we are told to *not* load these relationships, exit.
		
		// Users
		pojo.getUsers().clear();
		// The lists are cleared just before each loop, so filling the same Domain twice leaves
		// only the entity's current users and projects, not duplicates.
		for (final UserEntity user : sourceObject.getUsers())
		{
			final User userPojo = new User();
			new EntityToUserConverter(this.cache).convert(user, userPojo);
			pojo.addUser(userPojo);
		}
		
		// Projects
		pojo.getProjects().clear();
		for (final ProjectEntity project : sourceObject.getProjects())
		{
			final Project projectPojo = new Project();
			// Each project gets a new converter that shares the cache, with its second argument
			// false; EntityToImageConverter passes its loadAllMembersInProject flag in that
			// position.
			final EntityToProjectConverter entityToProjectConverter = new EntityToProjectConverter(this.cache, false);
			entityToProjectConverter.convert(project, projectPojo);
			pojo.addProject(projectPojo);
		}
	}	
	
	@Override
	public void convert(final DomainEntity sourceObject, final Domain destObject)
			throws EntityConversionException {
		// Runs before any field is copied, so a null argument that fails the base class check
		// leaves the destination untouched.
		super.assertNotNull(sourceObject, destObject);
		
		destObject.setId(sourceObject.getId());
		destObject.setCloudID(sourceObject.getCloudId());
		destObject.setDefaultDomain(sourceObject.isDefaultDomain());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setEnabled(sourceObject.isEnabled());
		destObject.setName(sourceObject.getName());
		destObject.setDefaultDomain(sourceObject.isDefaultDomain());

		// Register the result in the cache before converting the relations
		this.cache(Domain.class, sourceObject, destObject);

		// Runs last, after the Domain is registered under Domain.class and its fields are set.
		this.convertRelations(sourceObject, destObject);
	}
	
	/**
	 * Passes Project.class and the entity to the base class invalidate, the same type-and-entity
	 * pair that cache and getCached are keyed by.
	 */
	public void invalidate(final ProjectEntity managedProject) {
		this.invalidate(Project.class, managedProject);
	}
	
	/**
	 * No cache lookup is made here, so two calls with the same entity return two distinct Domain
	 * objects.
	 */
	@Override
	public Domain convert(DomainEntity sourceObject) throws EntityConversionException 
	{
		final Domain pojo = new Domain();
		this.convert(sourceObject, pojo);
		return pojo;
	}
}
