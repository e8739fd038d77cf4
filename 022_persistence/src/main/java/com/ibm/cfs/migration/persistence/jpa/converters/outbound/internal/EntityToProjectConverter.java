/*
 * Turns a project entity into a Project resource. Scalar fields are copied first, then the result
 * is registered in the conversion cache. After that the cloud group, domain, members, deployments
 * and images are converted by nested converters that share the same cache. The three flags set by
 * each constructor limit how far into the object graph the conversion goes, so a caller coming
 * from a related resource can stop the recursion early. invalidate removes a project from the
 * cache.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToProjectConverter extends AbstractEntityConverter<ProjectEntity, Project> {

	/**
	 * When false, convertRelations returns right after the domain, so members, deployments and
	 * images are all left untouched.
	 */
	private final boolean loadUsersInProject;
	/**
	 * When false, members are still loaded but deployments and images are skipped.
	 */
	private final boolean loadDeploymentsAndImages;
	/**
	 * Passed on as the second argument of the domain converter.
	 */
	private final boolean loadDomainProjectsAndUsers;
	
	/**
	 * Loads every relation and the domain's projects and users.
	 */
	public EntityToProjectConverter() {
		super();
		this.loadUsersInProject = true;
		this.loadDeploymentsAndImages = true;
		this.loadDomainProjectsAndUsers = true;
	}

	public EntityToProjectConverter(InstanceMap conversionCache) {
		super(conversionCache);
		this.loadUsersInProject = true;
		this.loadDeploymentsAndImages = true;
		this.loadDomainProjectsAndUsers = true;
	}

	/**
	 * The user converter calls this with false to cut the user-project-user cycle. The domain's
	 * projects and users are also turned off here.
	 */
	public EntityToProjectConverter(InstanceMap conversionCache, boolean loadUsersInProject) {
		super(conversionCache);
		this.loadUsersInProject = loadUsersInProject;
		this.loadDeploymentsAndImages = true;
		this.loadDomainProjectsAndUsers = false;
	}
	
	/**
	 * Uses the base no-argument constructor instead of a shared cache, and turns the domain flag
	 * off.
	 */
	public EntityToProjectConverter(boolean loadDeploymentsAndImages) {
		super();
		this.loadUsersInProject = true;
		this.loadDeploymentsAndImages = loadDeploymentsAndImages;
		this.loadDomainProjectsAndUsers = false;
	}

	@Override
	public Project convert(ProjectEntity sourceObject) throws EntityConversionException {
		Project pojo = new Project();
		convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Because of the two early returns, deployments and images are reached only when members are
	 * also loaded. Each collection is cleared before it is filled, so a reused destination keeps
	 * no stale entries.
	 */
	private void convertRelations(ProjectEntity sourceObject, Project pojo) {
		// Cloud Information
		CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
		if (cloudInfo!=null) {
			pojo.setCloudInfo((new EntityToCloudGroupConverter()).convert(cloudInfo));
		}

		// Domain
		DomainEntity domain = sourceObject.getDomain();
		if (domain!=null) {
			pojo.setDomain(new EntityToDomainConverter(cache, loadDomainProjectsAndUsers).convert(domain));
		}

		if (!loadUsersInProject) return;
		pojo.getMembers().clear();
		for (UserEntity user : sourceObject.getMembers()) {
			User userPojo = new User();
			new EntityToUserConverter(cache).convert(user, userPojo);
			// Admins always get OWNER. Any other member needs an entry for their username in the
			// project's roles map that names a Role constant exactly, since valueOf fails
			// otherwise. For example, roles {"alice" -> "USER"} makes alice Role.USER.
			if (user.isAdmin())
				userPojo.setRole(Role.OWNER);
			else
				userPojo.setRole(Role.valueOf(sourceObject.getRoles().get(user.getUsername())));
			pojo.addMember(userPojo);
		}

		if (!loadDeploymentsAndImages) return;
		pojo.getDeployments().clear();
		for (DeploymentEntity deployment : sourceObject.getDeployments()) {
			// A new converter is created for each deployment, with definitions turned off, so each
			// deployment stays shallow while still sharing the cache.
			EntityToDeploymentConverter entityToDeploymentConverter = new EntityToDeploymentConverter(cache, false);
			entityToDeploymentConverter.setLoadDefinition(false);
			Deployment deploymentPojo = entityToDeploymentConverter.convert(deployment);
			pojo.addDeployment(deploymentPojo);
		}

		pojo.getImages().clear();
		for (ImageEntity image : sourceObject.getImages()) {
			Image imagePojo = new Image();
			EntityToImageConverter entityToImageConverter = new EntityToImageConverter(cache, false);
			entityToImageConverter.setLoadDefinition(false);
			entityToImageConverter.convert(image, imagePojo);
			pojo.addImage(imagePojo);
		}
	}

	@Override
	public void convert(ProjectEntity sourceObject, Project destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);

		destObject.setPublicProject(sourceObject.isPublicProject());
		destObject.setStagingProject(sourceObject.isStagingProject());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setUseCloudApprovalPolicy(sourceObject.isUseCloudApprovalPolicy());
		destObject.setUseCloudExpirationPolicy(sourceObject.isUseCloudExpirationPolicy());
		destObject.setCloudId(sourceObject.getCloudId());
		
		// The project is cached after the scalar copy and before its relations. Nested converters
		// on the same cache that look it up with getCached then get this instance instead of
		// converting the project again.
		cache(Project.class, sourceObject, destObject);
		
		convertRelations(sourceObject, destObject);
	}

	/**
	 * Invalidates only the Project entry for this entity. Cache entries for its members,
	 * deployments and images are not touched here.
	 */
	public void invalidate(ProjectEntity managedProject) {
		invalidate(Project.class, managedProject);
	}

}
