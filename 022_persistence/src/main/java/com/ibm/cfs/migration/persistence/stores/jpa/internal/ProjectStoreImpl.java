/*
 * Reads and writes project records through JPA, turning ProjectEntity rows into Project objects
 * and maintaining a project's user roles, deployments and images. Most methods acquire an
 * EntityManager from the base store, run a find or a JPQL query, and release it in a finally
 * block. Writes run inside a transaction. After a write that changes a project commits, the shared
 * project converter is invalidated for that entity. Lookups return null when the row is absent.
 * Unexpected errors are logged and rethrown through getException, except in image listing, which
 * wraps them in a DatabaseException.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToDeploymentConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToProjectConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.ProjectStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ProjectStoreImpl extends AbstractStoreImpl implements ProjectStore{

	/**
	 * Helper store used only by updateProjectUserRole to confirm that a user exists; it opens its
	 * own connection, separate from this store's.
	 */
	private final UserStoreImpl userStore;
	/**
	 * Helper store that builds full Image objects; getImagesInProject lends it this store's open
	 * connection for the length of its loop.
	 */
	private final ImageStoreImpl imageStore;

	/**
	 * Shared converter for full loads; the write methods call invalidate on it with the changed
	 * entity after commit.
	 */
	private EntityToProjectConverter entityToProjectConverter;
	/**
	 * Deployment converter configured with setLoadDefinition(false) in both constructors and used
	 * for every deployment listing.
	 */
	private EntityToDeploymentConverter entityToDeploymentConverter;

	public ProjectStoreImpl(){
		userStore = new UserStoreImpl();
		imageStore = new ImageStoreImpl();
		this.entityToProjectConverter = new EntityToProjectConverter();
		this.entityToDeploymentConverter = new EntityToDeploymentConverter(false);
		this.entityToDeploymentConverter.setLoadDefinition(false);
	}

	/**
	 * Passes the same database path to the base store and to both helper stores, so project, user
	 * and image lookups all point at one database.
	 */
	public ProjectStoreImpl(String databasePath){
		super(databasePath);
		userStore = new UserStoreImpl(databasePath);
		imageStore = new ImageStoreImpl(databasePath);
		this.entityToProjectConverter = new EntityToProjectConverter();
		this.entityToDeploymentConverter = new EntityToDeploymentConverter();
		this.entityToDeploymentConverter = new EntityToDeploymentConverter(false);
		this.entityToDeploymentConverter.setLoadDefinition(false);
	}
	
	/**
	 * Full loads reuse the shared converter, while a shallow load builds a fresh converter with
	 * fullLoad false on each call, so shallow results never pass through the shared one.
	 */
	private Project convertToPojo(ProjectEntity entity, boolean fullLoad) {
		if (fullLoad)
			return entityToProjectConverter.convert(entity);

		return new EntityToProjectConverter(fullLoad).convert(entity);
	}
	

	/**
	 * Loads every project row with one JPQL query and converts each one shallowly; an empty table
	 * yields an empty list, not null.
	 */
	public List<Project> getProjects() {
		log.finest("Retrieving all projects...");
		
			List<Project> projects = new ArrayList<Project>();
			EntityManager connection = null;
			try{
				connection = acquire();

				Query query = connection.createQuery("SELECT p FROM ProjectEntity p");
				List<?> results = query.getResultList();
				for(Object object : results) {
					projects.add(convertToPojo((ProjectEntity) object, false));
				}	

			} finally{
				release(connection);
			}
			
			// Example: one row logs "Found 1 known project.", and three rows log "Found 3 known
			// projects.".
			log.finest("Found " + projects.size() + " known project" + ((projects.size() == 1) ? "." : "s."));
			return projects;
	}

	@Override
	public Project getProjectByID(String id){
		// Defaults to a full load.
		return getProjectByID(id, true);
	}

	@Override
	public Project getProjectByID(String id, boolean fullLoad) {
		log.finest("Retrieving project [" + id + "]...");
		
		// A null id is answered without touching the database, because EntityManager.find rejects
		// a null primary key.
		if (id == null){
			log.finest("Project [" + id +  "] does not exist.");
			return null;
		}
		
		EntityManager connection = null;
		try{
			connection = acquire();
			
			ProjectEntity entity = connection.find(ProjectEntity.class, id);

			if (entity == null){
				log.finest("Project [" + id +  "] does not exist.");
				return null;
			}
			log.finest("Found project ["+id+"]");
			return convertToPojo(entity, fullLoad);

		} finally{
			release(connection);
		}
	}

	/**
	 * Same lookup as getProjectByID but without conversion; the connection is released before true
	 * is returned.
	 */
	@Override
	public boolean exists(String id) {
		log.finest("Checking project existence [" + id + "]...");
		
		if (id == null){
			log.finest("Project [" + id +  "] does not exist.");
			return false;
		}
		
		EntityManager connection = null;
		ProjectEntity entity;
		try{
			connection = acquire();

			entity = connection.find(ProjectEntity.class, id);

			if (entity == null){
				log.finest("Project [" + id +  "] does not exist.");
				return false;
			}
			log.finest("Found project ["+id+"]");

		} finally{
			release(connection);
		}
		
		return true;
	}

	/**
	 * The query matches on name within the domain. No match returns null. Several matches make
	 * getSingleResult throw NonUniqueResultException, which the generic catch logs and rethrows
	 * through getException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Project getProjectByName(String name, String domainId) {
		
		EntityManager connection = null;
		try {
			connection = acquire();
			
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.name = :projectName and p.domain.id = :domainId");
			query.setParameter("projectName", name);
			query.setParameter("domainId", domainId);
			
			return convertToPojo((ProjectEntity)query.getSingleResult(), true);
		} catch (NoResultException e){
			log.finest("Project named [" + name + "] does not exist.");			
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

	@Override
	public void createProject(Project project) {
		
	}

	@Override
	public void createProject(Project project, User projectOwner) {
	
	}

	@Override
	public boolean updateProject(Project project) {
		// project must be non-null and carry an id; a missing row returns false before any
		// transaction starts.
		log.finest("Updating project [" + project.getId() + "]...");
		
		EntityManager connection = null;
		try{
			connection = acquire();
	
			ProjectEntity managedProject = connection.find(ProjectEntity.class, project.getId());
	
			if (managedProject == null){
				log.finest("Project ["+project.getId()+"] does not exist.");
				return false;
			}
	
			connection.getTransaction().begin();
	
			// Only non-null fields are copied, so a Project with name null and description "x"
			// changes just the description; changes to the managed entity are written at commit.
			if (project.getName() != null)
				managedProject.setName(project.getName());
			
			if (project.getDescription() != null)
				managedProject.setDescription(project.getDescription());

			connection.getTransaction().commit();

			// Invalidation comes after commit, so a commit that throws skips it and goes straight
			// to the catch.
			entityToProjectConverter.invalidate(managedProject);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}
		
		log.finest("Project["+project.getId()+"] updated.");		
		return true;
	}

	@Override
	public boolean addUserToProject(String username, String projectId, Role role) {
		return true;
	}

	@Override
	public String getUserProjectRole(String username, String projectId) {
		EntityManager connection = null;
		String returnString = null;
		
		ProjectEntity project;
		try{
			connection = acquire();
			
			project = connection.find(ProjectEntity.class, projectId);
			// Roles are a map keyed by username, so null comes back both when the project is
			// missing and when the user has no role in it.
			returnString = (project == null) ? null : project.getRoles().get(username);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}
		
		return returnString;
	}
	
	@Override
	public boolean updateProjectUserRole(String projectId, String username, Role role) {
		// The user check runs through the helper store on its own connection before this store
		// acquires one; an unknown user returns false with no write.
		User user = userStore.getUser(username);

		if (user == null) {
			return false;
		}

		EntityManager connection = null;
		ProjectEntity project;
		try{
			// Connect to the DB
			connection = acquire();

			// Get the project
			project = connection.find(ProjectEntity.class, projectId);
			if (project == null) {
				return false;
			}

			// The role is stored by its enum name; a null role fails inside the try and is
			// rethrown through getException.
			connection.getTransaction().begin();

			// Update the role
			project.updateProjectUserRole(username, role.name());

			connection.getTransaction().commit();
			
			entityToProjectConverter.invalidate(project);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}

		return true;
	}

	@Override
	public boolean removeUserFromProject(String username, String projectId) {
		return true;
	}

	@Override
	public void deleteProject(String id) {
		log.finest("Deleting project [" + id + "]...");
		
		EntityManager connection = null;
		ProjectEntity project;
		try{
			connection = acquire();
			
			project = connection.find(ProjectEntity.class, id);
			
			// A missing project returns quietly and skips the final log line.
			if(project == null)
				return;
			
			connection.getTransaction().begin();
			
			//Copy collection of users so that changes to original collection is not reflected in this one.
			List<UserEntity> members = new ArrayList<UserEntity>(project.getMembers());
			
			// Each member's removeProject runs in the same transaction before the project itself
			// is removed, so the user side changes commit together with the delete.
			for(UserEntity user : members){
				user.removeProject(project);
			}
		
			//Remove the project from the database context
			connection.remove(project);
			
			connection.getTransaction().commit();
			
			entityToProjectConverter.invalidate(project);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}
		
		log.finest("Deleted project [" + id + "]");
		
	}

	@Override
	public void attachDeploymentToProject(String deploymentId, String projectId) {
		log.finest("Attaching deployment [" + deploymentId + "] to project [" + projectId + "]...");
		
		EntityManager connection = null;
		DeploymentEntity deployment;
		ProjectEntity project;
		try{
			connection = acquire();
			
			// The deployment is checked before the project; if either is missing, the method
			// returns silently, since it has no result to report.
			deployment = connection.find(DeploymentEntity.class, deploymentId);
			
			if(deployment == null){
				log.finest("Could not attach deployment [" + deploymentId + "] to project [" + projectId + "] because deployment does not exist.");
				return;
			}
			
			project = connection.find(ProjectEntity.class, projectId);
			
			if(project == null){
				log.finest("Could not attach deployment [" + deploymentId + "] to project [" + projectId + "] because project does not exist.");
				return;
			}
			
			connection.getTransaction().begin();
			
			// A false result from addDeployment means the deployment is already attached, so the
			// open transaction is committed empty and the converter is not invalidated.
			if(!project.addDeployment(deployment)){
				log.finest("Deployment [" + deploymentId + "] was already attached to project [" + projectId + "]");
				connection.getTransaction().commit();
				return;
			}
			
			// Both sides of the link are set: the project's collection above and the deployment's
			// project here.
			deployment.setProject(project);
			
			connection.getTransaction().commit();
			
			entityToProjectConverter.invalidate(project);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}
		
		log.finest("Attached deployment ["+deploymentId+"] to project ["+projectId+"]");
	
	}

	/**
	 * Build an order by clause from Pagination and sort order.
	 * 
	 * @param pagination Pagination the pagination to use.
	 */
	protected String buildOrderByClause(Pagination pagination) {

		StringBuilder orderBySql = new StringBuilder();

		// The base query matches the unpaged one in getDeploymentsInProject, with :projectid left
		// for the caller to bind. getSortBy must return a Deployment.Attribute: another type
		// throws ClassCastException in the cast, and null throws NullPointerException at the
		// switch.
		orderBySql.append("SELECT a FROM DeploymentEntity a JOIN a.project pro WHERE pro.id = :projectid");
		
		// Need to determine the column which relates to the requested column for sorting
		Deployment.Attribute sortColumn = ((Deployment.Attribute)pagination.getSortBy());

		// Determine sort
		switch (sortColumn) {
		case EXECUTION_DATE :
			orderBySql.append(" ORDER BY a.executionDate ").append(pagination.getOrder());
			break;
		// Example: sort NAME with order ASC yields "... WHERE pro.id = :projectid ORDER BY a.name
		// ASC"; the order value is appended exactly as given.
		case NAME :
			orderBySql.append(" ORDER BY a.name ").append(pagination.getOrder());
			break;
		case DESCRIPTION :
			orderBySql.append(" ORDER BY a.description ").append(pagination.getOrder());
			break;
		case STATE :
			orderBySql.append(" ORDER BY a.state ").append(pagination.getOrder());
			break;
		// Any other attribute falls back to ordering by execution date.
		default :
			orderBySql.append(" ORDER BY a.executionDate ").append(pagination.getOrder());
			break;
		}

		return orderBySql.toString();
	}
	
	@Override
	public List<Deployment> getDeploymentsInProject(String id, Pagination pagination){
		List<Deployment> deployments = new ArrayList<Deployment>();
		String sql = null;
		// With no pagination, a default Pagination is created and the query is unsorted; that
		// object still goes through setRange and receives the total.
		if(pagination == null ) {
			pagination = new Pagination();
			
			sql = "SELECT a FROM DeploymentEntity a JOIN a.project pro WHERE pro.id = :projectid";
		} else {
			sql = buildOrderByClause(pagination);
		}

		log.finest("Retrieving deployments for sort specify [" + sql + "]...");
		
		EntityManager connection = null;
		try{
			connection = acquire();
			
			// A missing project returns null, while an existing project with no deployments
			// returns an empty list; on the null path the pagination total is left unset.
			if(connection.find(ProjectEntity.class, id) == null) return null;
			Query query = connection.createQuery(sql);
			query.setParameter("projectid", id);
			setRange(query, pagination);
			List<?> results = query.getResultList();
			for(Object object : results){
				DeploymentEntity entity = (DeploymentEntity) object;
				deployments.add(entityToDeploymentConverter.convert(entity));
			}
			log.finest("Found " + deployments.size() + " known deployments with specify sort.");
		} finally{
			release(connection);
		}
		
		// The total comes from a separate count query on a fresh connection, run after this one is
		// released, and is written into the caller's Pagination.
		pagination.setTotal(getTotalNumDeploymentsInProject(id));
		
		return deployments;
	}
	
	/**
	 * Counts the deployments joined to the project, so an unknown project id counts 0; errors
	 * propagate unwrapped because there is no catch.
	 */
	public int getTotalNumDeploymentsInProject(String projectId){
		EntityManager connection = null;
		int totalNumDeployments;
		try{
			connection = acquire();
			
			Query query = connection.createQuery("SELECT count(a) FROM DeploymentEntity a JOIN a.project pro WHERE pro.id = :projectId");
			query.setParameter("projectId", projectId);
			
			Long total = (Long)query.getSingleResult();
			
			// The Long count goes through its string form into an int; a count above
			// Integer.MAX_VALUE would make parseInt throw NumberFormatException.
			totalNumDeployments = Integer.parseInt(total.toString());
		} finally{
			release(connection);
		}
		
		return totalNumDeployments;
	}
	
	private void setRange(Query query, Pagination page) {
		// Paging applies only when enabled; setFirstResult is zero-based, so start 20 and count 10
		// return the 21st to 30th rows in the query's order.
		if (page.isEnabled()) {
			query.setFirstResult(page.getStart());
			query.setMaxResults(page.getCount());
		}
	}

	@Override
	public boolean attachImageToProject(String imageId, String projectId) {
		log.finest("Attaching image ["+ imageId + "] to project [" + projectId + "]...");
		
		EntityManager connection = null;
		ImageEntity image;
		ProjectEntity project;
		try{
			connection = acquire();

			// Returns false for a missing image, a missing project or an image that is already
			// attached, and true only after a new link commits.
			image = connection.find(ImageEntity.class, imageId);
			if (image == null) {
				log.finest("Could not attach image [" + imageId + "] to project [" + projectId + "] because image does not exist.");
				return false;
			}


			project = connection.find(ProjectEntity.class, projectId);
			if(project == null){
				log.finest("Could not attach image [" + imageId + "] to project [" + projectId + "] because project does not exist.");
				return false;
			}

			connection.getTransaction().begin();

			if(!project.addImage(image)){
				log.finest("Image [" + imageId + "] was already attached to project [" + projectId + "]");
				connection.getTransaction().commit();
				return false;
			}

			image.setProject(project);			

			connection.getTransaction().commit();

			entityToProjectConverter.invalidate(project);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}
		
		log.finest("Attached image [" + imageId + "] to project [" + projectId + "]");

		return true;		
	}

	/**
	 * Returns the Staging project of a domain. If the staging project is null then the public project is returned.
	 */
	public Project getDefaultProject(String domainId) {

		// A staging project wins when one is found; otherwise the public project is returned, or
		// null if neither exists.
		return getStagingProject(domainId) == null ? getPublicProject(domainId) : getStagingProject(domainId);
	}

	@Override
	public String toString(){
		// Message text for the store label, followed by the database description.
		return Messages.getInstance().getString("project.store.on") + Database.getDescription();
	}

	/**
	 * Expects at most one project in the domain flagged as staging. More than one makes getSingleResult throw,
	 * and that is rethrown through getException.
	 */
	@Override
	public Project getStagingProject(String domainId) {
		log.finest("Retrieving staging project");

		EntityManager connection = null;

		try{
			connection = acquire();

			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.stagingProject = true and p.domain.id = :domainId");
			query.setParameter("domainId", domainId);
			log.finest("Found staging project");			
			return convertToPojo((ProjectEntity)query.getSingleResult(), true);

		} catch (NoResultException e){
			log.finest("Staging project doesn't exit.");
			return null;			
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		} 
	}

	@Override
	public Project getPublicProject(String domainId) {
		log.finest("Retrieving Public project");

		EntityManager connection = null;

		try{
			connection = acquire();

			// Same pattern as getStagingProject, keyed on the publicProject flag; more than one
			// public project in a domain makes getSingleResult throw, and that is rethrown through
			// getException.
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.publicProject = true and p.domain.id = :domainId");
			query.setParameter("domainId", domainId);
			log.finest("Found Public project");			
			return convertToPojo((ProjectEntity)query.getSingleResult(), true);

		} catch (NoResultException e){
			log.finest("Public project doesn't exit.");
			return null;			
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally{
			release(connection);
		}
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	/**
	 * {@inheritDoc}
	 */
	public List<Image> getImagesInProject(String id, Pagination pagination) {

		List<Image> images = new ArrayList<Image>();

		EntityManager connection = null;

		try{
			connection = acquire();

			// Check that the project exists
			ProjectEntity project = connection.find(ProjectEntity.class, id);
			// A missing project returns null, and a project without images returns the empty list.
			if (project == null) {
				return null;
			} else {

				// Query for images for the specified project
				Query query = connection.createQuery("SELECT i FROM ImageEntity i JOIN i.project p WHERE p.id = :projectId");
				query.setParameter("projectId", id);
				List<?> results = query.getResultList();

				// The project doesn't have any images
				if (results.isEmpty()) {

					// Nothing to do
					log.finest("Project [" + id + "] does not have any images.");
					return images;

				} else {

					// Retrieve each image for this project
					imageStore.setConnection(connection);
					// While the helper store shares this connection, each image is fetched again
					// by id through it to get full details; the connection is then handed back
					// with unsetConnection before release.
					for (Iterator<?> iter = results.iterator(); iter.hasNext(); ) {

						// Get the image ID for the next image
						ImageEntity image = (ImageEntity) iter.next();

						// Get the full image details and add it to the list
						images.add(imageStore.getImageByID(image.getId()));
					}
					imageStore.unsetConnection();
				}
			}

		} catch (Exception e) {

			// Log the error
			logError(e);

			// Wrap and re-throw the exception
			throw new DatabaseException(e, Messages.getInstance(), "error.retrieving.images.in.project");
		} finally {

			// Disconnect from the DB
			release(connection);
		}

		// Example: one image logs "1 image", and zero or several log "images".
		log.finest("Found " + images.size() + " image" + (images.size() == 1 ? "" : "s") + " for project [" + id + "]");
		return images;
	}

	@Override
	public List<Project> getProjectsForUser(String username, String domianId, String userRole) {
		return null;
	}

	/**
	 * Matches by name across all domains, unlike the domain-scoped overload; several matches throw
	 * NonUniqueResultException, which is rethrown through getException.
	 */
	@Override
	public Project getProjectByName(String name, boolean fullLoad) {
		EntityManager connection = null;
		try {
			connection = acquire();
			
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.name = :projectName");
			query.setParameter("projectName", name);
			
			return convertToPojo((ProjectEntity)query.getSingleResult(), fullLoad);
		} catch (NoResultException e){
			log.finest("Project named [" + name + "] does not exist.");			
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

	@Override
	public Project getProjectByCloudId(String cloudId) {
		return null;
		
	}

	/**
	 * Returns null; projects are not looked up by domain in this store.
	 */
	@Override
	public List<Project> getProjects(Domain domain) {
		return null;
	}
}
