/*
 * Converts a domain entity into a Domain. It copies the scalar fields, puts the result in the
 * conversion cache, and then converts the relations. Cloud group info is converted whenever it is
 * present. Users and projects are converted only when loadUsersAndProjectInDomain is set, each
 * with a new converter that shares this converter's cache.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToDomainConverter extends AbstractEntityConverter<DomainEntity, Domain> {

	/**
	 * True for the two constructors that don't take it. False makes convertRelations return right
	 * after the cloud info.
	 */
	private final boolean loadUsersAndProjectInDomain;

	public EntityToDomainConverter() {
		this.loadUsersAndProjectInDomain = true;
	}

	public EntityToDomainConverter(InstanceMap conversionCache) {
		super(conversionCache);
		this.loadUsersAndProjectInDomain = true;
	}

	public EntityToDomainConverter(InstanceMap conversionCache, boolean loadUsersAndProjectInDomain) {
		super(conversionCache);
		this.loadUsersAndProjectInDomain = loadUsersAndProjectInDomain;
	}

	public EntityToDomainConverter(boolean loadUsersAndProjectInDomain) {
		this.loadUsersAndProjectInDomain = loadUsersAndProjectInDomain;
	}

	private void convertRelations(DomainEntity sourceObject, Domain pojo){
		
		CloudGroupEntity cloudInfo = sourceObject.getCloudInfo();
		if ( cloudInfo != null ){
			pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
		}
		
		if( !loadUsersAndProjectInDomain ){
			return;
		}
		
		// Clearing first means that converting into a Domain that already holds users replaces
		// them instead of appending duplicates. Projects are cleared the same way below.
		pojo.getUsers().clear();
		for(UserEntity user : sourceObject.getUsers()){
			
			User userPojo = new User();
			new EntityToUserConverter(this.cache).convert(user, userPojo);
			pojo.addUser(userPojo);
		}
		
		pojo.getProjects().clear();
		for(ProjectEntity project : sourceObject.getProjects()){
			
			Project projectPojo = new Project();
			// Each project converter gets the shared cache and false as its second argument.
			EntityToProjectConverter entityToProjectConverter = new EntityToProjectConverter(this.cache, false);
			entityToProjectConverter.convert(project, projectPojo);
			pojo.addProject(projectPojo);
		}
		
	}
	
	@Override
	public void convert(DomainEntity sourceObject, Domain destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setCloudID(sourceObject.getCloudId());
		destObject.setDefaultDomain(sourceObject.isDefaultDomain());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setEnabled(sourceObject.isEnabled());
		destObject.setName(sourceObject.getName());
		destObject.setDefaultDomain(sourceObject.isDefaultDomain());
		// Cached under the entity before relations are converted, so the entry exists before any
		// nested converter sharing this cache runs.
		cache(Domain.class, sourceObject, destObject);
		this.convertRelations(sourceObject, destObject);
	}
	
	
	/**
	 * Removes the cached Project entry keyed by the given project entity.
	 */
	public void invalidate(ProjectEntity managedProject) {
		invalidate(Project.class, managedProject);
	}	

	@Override
	public Domain convert(DomainEntity sourceObject)
			throws EntityConversionException {
		Domain pojo = new Domain();
		convert(sourceObject,pojo);
		return pojo;
	}

}
