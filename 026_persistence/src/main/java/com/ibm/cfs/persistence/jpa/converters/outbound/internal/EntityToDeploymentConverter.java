/*
 * Builds a core Deployment, or a MultiDeployment for multi-deployment entities, from a stored
 * deployment entity. It copies scalar fields first and then related objects, delegating each
 * relation to its own converter and sharing this converter's cache. Three flags control how deep
 * the copy goes: loadAllMembersInProject is fixed at construction, while loadDefinition and
 * loadVirtualServerRelation both start true and can be changed by setters. Change them before
 * calling convert. invalidate clears the cached deployment, its definition and each of its virtual
 * servers.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToDeploymentConverter extends AbstractEntityConverter<DeploymentEntity, Deployment> {
	/**
	 * Passed on to the project and account converters. The no-cache constructors default it to
	 * true.
	 */
	private final boolean loadAllMembersInProject;
	private boolean loadDefinition;
	private boolean loadVirtualServerRelation;

	public EntityToDeploymentConverter() {
		this(true);
	}

	public EntityToDeploymentConverter(final boolean loadAllMembersInProject) {
		this(null, loadAllMembersInProject);
	}

	public EntityToDeploymentConverter(final InstanceMap conversionCache) {
		this(conversionCache, true);
	}

	/**
	 * Every constructor ends here. Both optional loads start enabled, so a plain converter copies
	 * the definition and the virtual server relations.
	 */
	public EntityToDeploymentConverter(final InstanceMap conversionCache, final boolean loadAllMembersInProject) {
		super(conversionCache);
		this.loadAllMembersInProject = loadAllMembersInProject;
		this.loadDefinition = true;
		this.loadVirtualServerRelation = true;
	}

	/**
	 * The destination type is chosen from the entity's runtime class so that the MultiDeployment
	 * cast in the two-argument convert succeeds.
	 */
	@Override
	public Deployment convert(final DeploymentEntity sourceObject) throws EntityConversionException {
		Deployment deployment = new Deployment();
		if (sourceObject instanceof MultiDeploymentEntity) {
			deployment = new MultiDeployment();
		}
		this.convert(sourceObject, deployment);
		return deployment;
	}

	/**
	 * Fills the related objects and descriptive fields. The two-argument convert calls it for both
	 * kinds of deployment, but the order differs between them.
	 */
	private void convertRelations(final DeploymentEntity sourceObject, final Deployment pojo) {
		boolean isMultiDeployment = false;
		if (sourceObject instanceof MultiDeploymentEntity) {
			isMultiDeployment = true;
		}
		if (!isMultiDeployment) {
			// Clearing first means that refilling an existing Deployment replaces its virtual
			// servers instead of appending duplicates.
			pojo.getVirtualServers().clear();
			for (final VirtualServerEntity vs : sourceObject.getVirtualServers()) {
				final VirtualServer vsPojo = new VirtualServer();
				new EntityToVirtualServerConverter(this.cache, this.loadVirtualServerRelation).convert(vs, vsPojo);
				pojo.addVirtualServer(vsPojo);
			}
		}
		// Timestamps and the cloud group below use fresh converters that are not given this
		// converter's cache.
		pojo.setTimestamps(new EntityToDeploymentTimestampsConverter().convert(sourceObject.getTimestamps()));
		final CloudGroupEntity cloudInfo = sourceObject.getCloudGroup();
		if (cloudInfo != null) {
			pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
		}
		pojo.setName(sourceObject.getName());
		pojo.setCloudName(sourceObject.getCloudName());
		pojo.setDescription(sourceObject.getDescription());
		pojo.setCloudDescription(sourceObject.getCloudDescription());
		final UserEntity creator = sourceObject.getCreator();
		if (creator != null) {
			// Reuses an already converted creator from the shared cache, so deployments by the
			// same user can share one User object.
			User creatorPojo = this.getCached(User.class, creator);
			if (creatorPojo == null) {
				creatorPojo = new User();
				new EntityToUserConverter(this.cache).convert(creator, creatorPojo);;
			}
			pojo.setCreator(creatorPojo);
		} else {
			// A deployment with no stored creator is reported as created by the system user, never
			// with a null creator.
			pojo.setCreator(CFSContext.SYSTEM_USER);
		}
		if (this.loadDefinition) {
			final DeploymentDefinitionEntity defn = sourceObject.getDeploymentDefinition();
			if (defn != null) {
				final DeploymentDefinition defnPojo = new DeploymentDefinition();
				new EntityToDeploymentDefinitionConverter(this.cache).convert(defn, defnPojo);
				pojo.setDeploymentDefinition(defnPojo);
			}
		}
		final ProjectEntity project = sourceObject.getProject();
		if (project != null) {
			final Project projectPojo = new Project();
			// The project and account converters get the same cache and member-loading flag, so
			// their depth matches this deployment's.
			new EntityToProjectConverter(this.cache, this.loadAllMembersInProject).convert(project, projectPojo);
			pojo.setProject(projectPojo);
		}
		final AccountEntity account = sourceObject.getAccount();
		if (account != null) {
			final Account accountPojo = new Account();
			new EntityToAccountConverter(this.cache, this.loadAllMembersInProject).convert(account, accountPojo);
			pojo.setAccount(accountPojo);
		}
	}

	@Override
	public void convert(final DeploymentEntity sourceObject, final Deployment destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setOriginalCloudId(sourceObject.getOriginalCloudId());
		// When definitions are not loaded, dry is forced to false instead of being read from the
		// entity.
		if (this.loadDefinition) {
			destObject.setDry(sourceObject.isDry());
		} else {
			destObject.setDry(false);
		}
		destObject.setExecutionDate(sourceObject.getExecutionDate());
		destObject.setVisible(sourceObject.getVisible());
		// valueOf requires the stored state text to match a Deployment.State constant name
		// exactly.
		destObject.setState(Deployment.State.valueOf(sourceObject.getState()));
		destObject.setHypervisor(sourceObject.getHypervisor());
		destObject.setArchitecture(sourceObject.getArchitecture());
		destObject.setHidden(sourceObject.getHidden());
		destObject.setExpiredAfter(sourceObject.getExpirationDate());
		destObject.setJobUri(sourceObject.getJobUri());
		// Only a non-empty value is parsed. Boolean.parseBoolean on the trimmed text gives true
		// for " TRUE " and false for "yes". With null or empty text, the destination keeps its
		// current suspend setting.
		if ((sourceObject.getSuspendReumeCapable() != null) && !"".equals(sourceObject.getSuspendReumeCapable())) {
			destObject.setSuspendCapable(Boolean.parseBoolean(sourceObject.getSuspendReumeCapable().trim()));
		}
		// A multi-deployment is filled by its own converter before the shared relations, and it
		// receives no deployment logs. A single deployment gets its relations first and then its
		// logs.
		if (sourceObject instanceof MultiDeploymentEntity) {
			new EntityToMultiDeploymentConverter(this.cache).convert((MultiDeploymentEntity)sourceObject, (MultiDeployment)destObject);
			this.convertRelations(sourceObject, destObject);
		} else {
			this.convertRelations(sourceObject, destObject);
			destObject.setDeploymentLogs(sourceObject.getDeploymentLogs());
		}
	}

	public void setLoadDefinition(final boolean loadDefinition) {
		this.loadDefinition = loadDefinition;
	}

	/**
	 * Virtual server entries are cleared through their converter's invalidate. A null virtual
	 * server collection is skipped.
	 */
	public void invalidate(final DeploymentEntity deployment) {
		final EntityToVirtualServerConverter converter = new EntityToVirtualServerConverter(this.cache);
		this.invalidate(Deployment.class, deployment);
		this.invalidate(DeploymentDefinition.class, deployment);
		if (deployment.getVirtualServers() != null) {
			for (final VirtualServerEntity vs: deployment.getVirtualServers()) {
				converter.invalidate(vs);
			}
		}
	}

	public void setLoadVirtualServerRelation(boolean loadVirtualServerRelation) {
		this.loadVirtualServerRelation = loadVirtualServerRelation;
	}
}
