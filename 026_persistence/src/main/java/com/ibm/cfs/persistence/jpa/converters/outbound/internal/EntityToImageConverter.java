/*
 * Converts an image entity into an Image in three steps: scalar fields and state, then a cache
 * entry for the image, then its relations. The relations are cloud group, creator, deployment
 * definition and project. The creator, definition and project are first looked up in the shared
 * conversion cache and otherwise converted with converters that share that cache. The
 * loadDefinition flag, true by default and changed through setLoadDefinition before convert,
 * decides whether the definition is loaded. loadAllMembersInProject is passed through to the
 * project converter.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToImageConverter extends AbstractEntityConverter<ImageEntity, Image> {

	/**
	 * True when the no-argument constructor is used.
	 */
	private boolean loadAllMembersInProject;
	private boolean loadDefinition;
	
	public EntityToImageConverter() {
		this(true);
	}
	
	public EntityToImageConverter(boolean loadAllMembersInProject) {
		this.loadAllMembersInProject = loadAllMembersInProject;
		this.loadDefinition = true;
	}	
	
	public EntityToImageConverter(InstanceMap conversionCache, boolean loadAllMembersInProject) {
		super(conversionCache);
		this.loadAllMembersInProject = loadAllMembersInProject;
		this.loadDefinition = true;
	}

	@Override
	public Image convert(ImageEntity entity) throws EntityConversionException {
		Image pojo = new Image();
		convert(entity, pojo);
		return pojo;
	}
	
	private void convertRelations(ImageEntity sourceObject, Image pojo){

		CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
		if ( cloudInfo != null ){
			pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
		}
		
		UserEntity user = sourceObject.getCreator();
		if( user != null ){
			// A cached creator is reused. Otherwise it is converted and cached under its user
			// entity, so later images with the same creator get the same User.
			User userPojo = getCached(User.class, user);
			if (userPojo == null) {
				userPojo = new User();
				new EntityToUserConverter(cache).convert(user, userPojo);
				
				cache(User.class, user,userPojo);
			}
			pojo.setCreator(userPojo);
		}
		
		if( this.loadDefinition ) {
			DeploymentDefinitionEntity defn = sourceObject.getDeploymentDefinition();
			if( defn != null ){
				// The definition is cached under the image entity, not the definition entity. That
				// is why invalidate clears the DeploymentDefinition entry using the image entity
				// as its key.
				DeploymentDefinition defnPojo = getCached(DeploymentDefinition.class, sourceObject);
				if( defnPojo == null ){
					defnPojo = new DeploymentDefinition();
					new EntityToDeploymentDefinitionConverter(
									cache)
									.convert(defn, defnPojo);
					cache(DeploymentDefinition.class, sourceObject, defnPojo);
				}
				pojo.setDeploymentDefinition(defnPojo);
			}
		}
		
		// Cloud name and cloud description are set only here. Name and description repeat the
		// values already set in convert.
		pojo.setName(sourceObject.getName());
		pojo.setCloudName(sourceObject.getCloudName());
		pojo.setDescription(sourceObject.getDescription());
		pojo.setCloudDescription(sourceObject.getCloudDescription());

		ProjectEntity project = sourceObject.getProject();
		if( project != null ){
			// On a cache miss the project is converted here, and this method adds no cache entry
			// for it.
			Project projectPojo = getCached(Project.class, project);
			if (projectPojo == null) {
				projectPojo = new Project();
				new EntityToProjectConverter(this.cache, this.loadAllMembersInProject).convert(project, projectPojo);
			}
			pojo.setProject(projectPojo);
		}		
	}

	@Override
	public void convert(ImageEntity sourceObject, Image destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setChangedDate((sourceObject.getChangedDate()));
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setCreationLogs(sourceObject.getCreationLogs());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setRevision(sourceObject.getRevision());
		destObject.setRevisionComments(sourceObject.getRevisionComments());
		destObject.setSpecificationVersion(sourceObject.getSpecificationVersion());
		destObject.setIsBackup(sourceObject.getIsBackup());
		// A null state leaves the image state unset. Otherwise the string must match an
		// Image.State constant name.
		if( sourceObject.getState() != null ){
			destObject.setState(Image.State.valueOf(sourceObject.getState()));
		}
		destObject.setHypervisor(sourceObject.getHypervisor());
		destObject.setArchitecture(sourceObject.getArchitecture());
		destObject.setIsMaster(sourceObject.getIsMaster());
		destObject.setIsPublic(sourceObject.getIsPublic());
		destObject.setIsOldDefinition(sourceObject.getIsOldDefinition());
		

		// The image is cached before its relations are converted, so its entry exists before any
		// nested converter sharing the cache runs.
		cache(Image.class, sourceObject, destObject);

		
		this.convertRelations(sourceObject, destObject);
	}
	
	/**
	 * Removes both entries this converter keys on the image entity: the Image and its
	 * DeploymentDefinition.
	 */
	public void invalidate(ImageEntity managedImage) {
		invalidate(Image.class, managedImage);
		invalidate( DeploymentDefinition.class, managedImage );
	}	
	
	
	public void setLoadDefinition(boolean loadDefinition) {
		this.loadDefinition = loadDefinition;

	}
}
