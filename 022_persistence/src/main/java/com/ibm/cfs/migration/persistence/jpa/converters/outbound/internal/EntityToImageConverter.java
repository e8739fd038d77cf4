/*
 * Converts an ImageEntity into an Image. It copies the scalar fields and the state, registers the
 * Image in the cache, then converts relations: cloud group, creator, the deployment definition
 * when loadDefinition is set, the cloud name and description, and the project. Creator, definition
 * and project are first looked up in the shared cache and converted only on a miss, so an entity
 * already converted in the same pass keeps a single Image-side object. loadAllMembersInProject is
 * passed on to the project converter, and setLoadDefinition must be called before convert to skip
 * the definition.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToImageConverter extends AbstractEntityConverter<ImageEntity, Image> {
	/**
	 * Passed as the second argument to EntityToProjectConverter for the image's project; the
	 * no-argument constructor sets it to true.
	 */
	private boolean loadAllMembersInProject;
	/**
	 * True after every constructor; only setLoadDefinition turns it off.
	 */
	private boolean loadDefinition;

	public EntityToImageConverter() {
		this(true);
	}

	/**
	 * Uses the base class default cache rather than a shared one.
	 */
	public EntityToImageConverter(final boolean loadAllMembersInProject) {
		this.loadAllMembersInProject = loadAllMembersInProject;
		this.loadDefinition = true;
	}

	public EntityToImageConverter(final InstanceMap conversionCache, final boolean loadAllMembersInProject) {
		super(conversionCache);
		this.loadAllMembersInProject = loadAllMembersInProject;
		this.loadDefinition = true;
	}

	@Override
	public Image convert(ImageEntity sourceObject) throws EntityConversionException {
		Image pojo = new Image();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	private void convertRelations(final ImageEntity sourceObject, final Image pojo)
	{
		final CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
		if (cloudInfo != null)
		{
			// Built without this.cache, so cloud group conversions do not share this converter's
			// cache.
			pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
		}
		
		final UserEntity user = sourceObject.getCreator();
		if (user != null)
		{
			// On a cache miss the creator is converted with a converter that shares the cache and
			// is then registered under User.class, so later images by the same creator reuse this
			// User.
			User userPojo = getCached(User.class, user);
			if(userPojo == null)
			{
				userPojo =  new User();
				new EntityToUserConverter(this.cache).convert(user, userPojo);
				cache(User.class, user, userPojo);
			}
			pojo.setCreator(userPojo);
		}
		
		if (loadDefinition) {
			final DeploymentDefinitionEntity defn = sourceObject.getDeploymentDefinition();
			if (defn != null) {
				// The definition is cached and looked up with the image entity as the key, not the
				// definition entity; invalidate(ImageEntity) removes it under that same key.
				com.ibm.cfs.core.resources.DeploymentDefinition defnPojo = getCached(com.ibm.cfs.core.resources.DeploymentDefinition.class, sourceObject);
				if (defnPojo == null) {
					defnPojo =  new com.ibm.cfs.core.resources.DeploymentDefinition();
					new EntityToDeploymentDefinitionConverter(cache).convert(defn, defnPojo);
					cache(com.ibm.cfs.core.resources.DeploymentDefinition.class, sourceObject, defnPojo);
				}
				pojo.setDeploymentDefinition(defnPojo);
			}
		}
		// Cloud name and cloud description are copied only here, so they depend on
		// convertRelations, which convert always calls last.
		pojo.setName(sourceObject.getName());
		pojo.setCloudName(sourceObject.getCloudName());
		pojo.setDescription(sourceObject.getDescription());
		pojo.setCloudDescription(sourceObject.getCloudDescription());
		
		final ProjectEntity project = sourceObject.getProject();
		if (project != null) {
			// On a miss the project is converted with the shared cache and
			// loadAllMembersInProject. This method does not register the project itself.
			Project projectPojo = getCached(Project.class, project);
			if (projectPojo == null) {
				 projectPojo = new Project();
				 new EntityToProjectConverter(this.cache, loadAllMembersInProject).convert(project, projectPojo);
			}
			pojo.setProject(projectPojo);
		}
	}

	@Override
	public void convert(ImageEntity sourceObject, Image destObject) throws EntityConversionException {
		super.assertNotNull(sourceObject, destObject);

		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setChangedDate(sourceObject.getChangedDate());
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setCreationLogs(sourceObject.getCreationLogs());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setRevision(sourceObject.getRevision());
		destObject.setRevisionComments(sourceObject.getRevisionComments());
		destObject.setSpecificationVersion(sourceObject.getSpecificationVersion());
		destObject.setIsBackup(sourceObject.getIsBackup());

		// A null state leaves the destination's state unchanged. A string that matches no
		// Image.State constant makes valueOf throw IllegalArgumentException.
		if (sourceObject.getState() != null) {
			destObject.setState(Image.State.valueOf(sourceObject.getState()));
		}

		destObject.setHypervisor(sourceObject.getHypervisor());
		destObject.setArchitecture(sourceObject.getArchitecture());
		destObject.setIsMaster(sourceObject.getIsMaster());
		destObject.setIsPublic(sourceObject.getIsPublic());
		destObject.setIsOldDefinition(sourceObject.getIsOldDefinition());

		// Register the result in the cache before converting the relations
		this.cache(Image.class, sourceObject, destObject);
		
		// Runs after the Image is cached, so a nested converter that checks the cache for this
		// entity finds this object.
		this.convertRelations(sourceObject, destObject);
	}

	/**
	 * Removes both entries keyed by the image entity, the Image and the DeploymentDefinition,
	 * matching the keys used in convert and convertRelations.
	 */
	public void invalidate(final ImageEntity managedImage) {
		this.invalidate(Image.class, managedImage);
		this.invalidate(DeploymentDefinition.class, managedImage);
	}
	
	/**
	 * Must be called before convert to take effect. Set to false to leave the deployment
	 * definition unconverted.
	 */
	public void setLoadDefinition(boolean loadDefinition)
	{
		this.loadDefinition = loadDefinition;
	}
}
