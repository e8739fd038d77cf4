package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Entity-to-Java (POJO) converter that translates a deployment service entity
 * object into an POJO that can be consumed by non-persistence layer features.
 */
public class EntityToDeploymentConverter extends AbstractEntityConverter<DeploymentEntity, Deployment> {
	/**
	 * Passed on to the project and account converters. It is final, so unlike the two flags below
	 * it is fixed at construction.
	 */
	private final boolean loadAllMembersInProject;
	/**
	 * Both flags start true in every constructor. Their setters only affect conversions that run
	 * afterwards.
	 */
	private boolean loadDefinition;
	private boolean loadVirtualServerRelation;

	/**
	 * Creates a new instance of this converter class without a conversion cache
	 * and with the default load parameters:
	 * <ul>
	 * <li>loadAllMembersInProject = true</li>
	 * </ul>
	 */
	public EntityToDeploymentConverter() {
		this(true);
	}

	/**
	 * Creates a new instance of this converter class with the
	 * 'loadAllMembersInProject' flag set to the specified value. (Default
	 * parameters:)
	 * <ul>
	 * <li>loadDefinition = true</li>
	 * <li>loadVirtualServerRelation = true</li>
	 * </ul>
	 * 
	 * @param loadAllMembersInProject {@link #loadAllMembersInProject}
	 */
	public EntityToDeploymentConverter(boolean loadAllMembersInProject) {
		// A null cache is passed on to the superclass unchanged.
		this(null, loadAllMembersInProject);
	}

	/**
	 * Creates a new instance of this converter class with the
	 * 'conversionCache' set to the specified value. (Default parameters:)
	 * <ul>
	 * <li>loadAllMembersInProject = true</li>
	 * <li>loadDefinition = true</li>
	 * <li>loadVirtualServerRelation = true</li>
	 * </ul>
	 * 
	 * @param conversionCache A cache used to track 1-1 mappings between the
	 *                        specified entity argument and the converted POJO.
	 */
	public EntityToDeploymentConverter(InstanceMap conversionCache) {
		this(conversionCache, true);
	}

	/**
	 * Creates a new instance of this converter class with the:
	 * <ul>
	 * <li>'conversionCache' set to the specified value.</li>
	 * <li>'loadAllMembersInProject' flag set to the specified value.</li>
	 * </ul>
	 * 
	 * @param conversionCache      {@link AbstractEntityConverter#cache}
	 * @param loadAllMembersInProject {@link #loadAllMembersInProject}
	 */
	public EntityToDeploymentConverter(InstanceMap conversionCache, boolean loadAllMembersInProject) {
		super(conversionCache);
		this.loadAllMembersInProject = loadAllMembersInProject;
		this.loadDefinition = true;
		this.loadVirtualServerRelation = true;
	}

	@Override
	public Deployment convert(DeploymentEntity entity) throws EntityConversionException {
		Deployment pojo = new Deployment();
		// A MultiDeploymentEntity must get a MultiDeployment, because convert(entity, pojo) casts
		// the destination to MultiDeployment for such entities. A plain Deployment would fail that
		// cast.
		if (entity instanceof MultiDeploymentEntity) {
			pojo = new MultiDeployment();
		}

		convert(entity, pojo);
		return pojo;
	}

	private void convertRelations(DeploymentEntity entity, Deployment pojo) {
		boolean isMultiDeployment = false;
		if (entity instanceof MultiDeploymentEntity) {
			isMultiDeployment = true;
		}

		// Virtual servers are copied only for single deployments. For a multi-deployment the
		// POJO's server list is left as it was.
		if (!isMultiDeployment) {
			// Virtual Server
			pojo.getVirtualServers().clear();
			// The list is cleared first so that reconverting into a reused POJO does not append
			// duplicates. Each server converter shares this cache and the
			// loadVirtualServerRelation flag.
			for (VirtualServerEntity vs : entity.getVirtualServers()) {
				VirtualServer vsPojo = new VirtualServer();
				new EntityToVirtualServerConverter(this.cache, this.loadVirtualServerRelation).convert(vs, vsPojo);
				pojo.addVirtualServer(vsPojo);
			}
		}

		// Timestamps
		pojo.setTimestamps(new EntityToDeploymentTimestampsConverter().convert(entity.getTimestamps()));

		// Cloud Info
		CloudGroupEntity cloudInfo = entity.getCloudGroup();
		if (cloudInfo != null) {
			pojo.setCloudInfo(new EntityToCloudGroupConverter().convert(cloudInfo));
		}

		// Attributes
		pojo.setName(entity.getName());
		pojo.setCloudName(entity.getCloudName());
		pojo.setDescription(entity.getDescription());
		pojo.setCloudDescription(entity.getCloudDescription());

		// Creator
		UserEntity creator = entity.getCreator();
		// The creator is reused from the cache when present, so one user entity keeps one User
		// instance. A missing creator becomes CFSContext.SYSTEM_USER and is never left null.
		if (creator != null) {
			User creatorPojo = getCached(User.class, creator);
			if (creatorPojo == null) {
				creatorPojo = new User();
				new EntityToUserConverter(cache).convert(creator, creatorPojo);
			}
			pojo.setCreator(creatorPojo);
		} else {
			pojo.setCreator(CFSContext.SYSTEM_USER);
		}

		// Deployment Definition
		if (this.loadDefinition) {
			// This is skipped entirely when loadDefinition is false, which leaves any definition
			// already on the POJO untouched.
			DeploymentDefinitionEntity defn = entity.getDeploymentDefinition();
			if (defn != null) {
				DeploymentDefinition defnPojo = new DeploymentDefinition();
				new EntityToDeploymentDefinitionConverter(cache).convert(defn, defnPojo);
				pojo.setDeploymentDefinition(defnPojo);
			}
		}

		// Project
		ProjectEntity project = entity.getProject();
		// Project and account are never looked up in the cache first, so every deployment
		// conversion builds its own Project and Account instances.
		if (project != null) {
			Project projectPojo = new Project();
			new EntityToProjectConverter(cache, loadAllMembersInProject).convert(project, projectPojo);
			pojo.setProject(projectPojo);
		}

		// Account
		AccountEntity account = entity.getAccount();
		if (account != null) {
			Account accountPojo = new Account();
			new EntityToAccountConverter(cache, loadAllMembersInProject).convert(account, accountPojo);
			pojo.setAccount(accountPojo);
		}
	}

	@Override
	public void convert(DeploymentEntity entity, Deployment pojo) throws EntityConversionException {
		assertNotNull(entity, pojo);
		pojo.setId(entity.getId());
		pojo.setName(entity.getName());
		pojo.setCloudId(entity.getCloudId());
		pojo.setOriginalCloudId(entity.getOriginalCloudId());
		// Without a loaded definition, dry is forced to false whatever the entity says.
		if (this.loadDefinition) {
			pojo.setDry(entity.isDry());
		} else {
			// Default value if the definition is not loaded.
			pojo.setDry(false);
		}
		pojo.setExecutionDate(entity.getExecutionDate());
		pojo.setVisible(entity.getVisible());
		// valueOf throws if the stored state string matches no Deployment.State constant, or if it
		// is null.
		pojo.setState(Deployment.State.valueOf(entity.getState()));
		pojo.setHypervisor(entity.getHypervisor());
		pojo.setArchitecture(entity.getArchitecture());
		pojo.setHidden(entity.getHidden());
		pojo.setExpiredAfter(entity.getExpirationDate());
		pojo.setJobUri(entity.getJobUri());
		// A null or empty value leaves the POJO's current flag unchanged. Otherwise the trimmed
		// text is parsed, so " TRUE " gives true and "yes" gives false.
		if ((entity.getSuspendReumeCapable() != null) && !"".equals(entity.getSuspendReumeCapable())) {
			pojo.setSuspendCapable(Boolean.parseBoolean(entity.getSuspendReumeCapable().trim()));
		}
		// The order differs by type. Multi-deployments get their multi-specific fields before the
		// relations and no deployment logs. Single deployments get relations first and then logs.
		if (entity instanceof MultiDeploymentEntity) {
			MultiDeploymentEntity mdEntity = (MultiDeploymentEntity) entity;
			MultiDeployment destObject = (MultiDeployment) pojo;
			new EntityToMultiDeploymentConverter(cache).convert(mdEntity, destObject);
			convertRelations(entity, pojo);
		} else {
			convertRelations(entity, pojo);
			pojo.setDeploymentLogs(entity.getDeploymentLogs());
		}
	}

	/**
	 * Controls whether the deployment definition (and the 'dry run' flag) of this
	 * entity should be loaded. This method must be called prior to conversion to
	 * be effective.
	 * 
	 * @param loadDefinition Sets whether the deployment definition should be
	 *                       loaded.
	 */
	public void setLoadDefinition(boolean loadDefinition) {
		this.loadDefinition = loadDefinition;
	}

	/**
	 * Invalidate the deployment and any virtual servers that were converted as part
	 * of this deployment conversion.
	 * 
	 * @param deployment The deployment to invalidate.
	 */
	public void invalidate(DeploymentEntity deployment) {
		// Removes the Deployment and DeploymentDefinition entries keyed by this entity, then each
		// virtual server's entries. A null server list is skipped.
		EntityToVirtualServerConverter converter = new EntityToVirtualServerConverter(cache);
		invalidate(Deployment.class, deployment);
		invalidate(DeploymentDefinition.class, deployment);
		if (deployment.getVirtualServers() != null) {
			for (VirtualServerEntity vs : deployment.getVirtualServers()) {
				converter.invalidate(vs);
			}
		}
	}

	/**
	 * Control whether data for relationships child nodes (i.e. virtual servers)
	 * should be included in the final POJO.
	 * 
	 * @param loadVirtualServerRelation Sets whether the virtual server relations
	 *                                  should be loaded.
	 */
	public void setLoadVirtualServerRelation(boolean loadVirtualServerRelation) {
		this.loadVirtualServerRelation = loadVirtualServerRelation;
	}
}
