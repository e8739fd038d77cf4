/*
 * Persists and queries projects through JPA, and covers their members, their roles, and the
 * deployments and images attached to them. Most methods acquire an EntityManager, work with it,
 * and hand it back through release in a finally block; writes wrap their changes in a transaction
 * on that same EntityManager. Read paths turn each ProjectEntity into a Project through
 * convertToPojo. After each committed change to a project, invalidate is called on the shared
 * project converter. Paged deployment and image listings build JPQL text with addFilters and
 * buildOrderByClause, bind its parameters with fillParameter, and compute the matching total with
 * getTotalNumResourcesInProject. The helper user and image stores sometimes borrow the current
 * connection through setConnection and unsetConnection.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.ProjectToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.UserToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToDeploymentConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToProjectConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.stores.ProjectStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.openjpa.persistence.PersistenceException;

public class ProjectStoreImpl extends AbstractStoreImpl implements ProjectStore {
    /**
     * Used for user lookups: member validation, role checks, and resolving users before membership
     * changes. getProjectsForUser lends it this store's connection for one lookup.
     */
    private final UserStoreImpl userStore;
    private final ImageStoreImpl imageStore;
	/**
	 * Shared converter used for every full-load conversion; write methods call invalidate on it
	 * after they commit.
	 */
	private EntityToProjectConverter entityToProjectConverter;
	/**
	 * Built once with load definition off and reused for every deployment that
	 * getDeploymentsInProject returns.
	 */
	private EntityToDeploymentConverter entityToDeploymentConverter;

	/**
	 * Uses the superclass's default database, and creates the helper stores with their own
	 * defaults.
	 */
	public ProjectStoreImpl() {
        super();
        userStore = new UserStoreImpl();
        imageStore = new ImageStoreImpl();
		this.entityToProjectConverter = new EntityToProjectConverter();
		this.entityToDeploymentConverter = new EntityToDeploymentConverter(false);
		this.entityToDeploymentConverter.setLoadDefinition(false);
	}
	
	/**
	 * Passes the same path to the superclass and to both helper stores, so all three work against
	 * one database.
	 */
	public ProjectStoreImpl(String databasePath) {
        super(databasePath);
        userStore = new UserStoreImpl(databasePath);
        imageStore = new ImageStoreImpl(databasePath);
		this.entityToProjectConverter = new EntityToProjectConverter();
		this.entityToDeploymentConverter = new EntityToDeploymentConverter(false);
		this.entityToDeploymentConverter.setLoadDefinition(false);
	}

	/**
	 * A full load reuses the shared converter, so its invalidate calls apply. A partial load
	 * builds a new converter with fullLoad false on each call.
	 */
	private Project convertToPojo(ProjectEntity entity, boolean fullLoad) {
		// If full load is needed, then use the default entity to project
		// converter. Otherwise, use this converter.
		if (fullLoad) {
			return this.entityToProjectConverter.convert(entity);
		} else {
			return new EntityToProjectConverter(fullLoad).convert(entity);
		}
	}

	/**
	 * Returns every project in every domain as a partial load, meaning it goes through a new
	 * converter and not the shared one. With no rows the list is empty, never null.
	 */
	@Override
	public List<Project> getProjects() {
		log.finest("Retrieving all projects...");
		List<Project> projects = new ArrayList<Project>();
		EntityManager connection = null;
		try {
			connection = acquire();
			// No WHERE clause, so the result grows with the whole table.
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p");
			List<?> results = query.getResultList();
			for (Object object : results) {
				projects.add(convertToPojo((ProjectEntity) object, false));
			}
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Found ").append(projects.size()).append(" known project").append((projects.size() == 1) ? "." : "s.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return projects;
	}
	/*
	 * Get projects for specific domain
	 * @see com.ibm.cfs.persistence.stores.ProjectStore#getProjects(com.ibm.cfs.core.resources.Domain)
	 */
	@Override
	public List<Project> getProjects(Domain domain) {
		log.finest("Retrieving all projects with a domain...");
		List<Project> projects = new ArrayList<Project>();
		// A null domain means no restriction, so this falls back to the unfiltered listing.
		if(domain==null){
			projects=getProjects();
			return projects;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			// Matches on the id of the project's domain, so only domain.getId() matters and not
			// the other fields of the Domain.
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.domain.id = :domain_id ");
			query.setParameter("domain_id", domain.getId());
			List<?> results = query.getResultList();
			for (Object object : results) {
				projects.add(convertToPojo((ProjectEntity) object, false));
			}
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Found ").append(projects.size()).append(" known project").append((projects.size() == 1) ? "." : "s.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return projects;
	}

	/**
	 * Defaults to a full load through the shared converter.
	 */
	@Override
	public Project getProjectByID(String id) {
		return getProjectByID(id, true);
	}

	/**
	 * Returns null both for a null id and for an id with no matching row; fullLoad picks the
	 * converter in convertToPojo.
	 */
	@Override
	public Project getProjectByID(String id, boolean fullLoad) {
		// Store return data
		Project project;

		log.finest(new StringBuilder("Retrieving project [").append(id).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// Returning here skips acquire, because no connection is needed to answer a null id.
		if (id == null) {
			log.finest(new StringBuilder("Project [").append(id).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			// The primary-key lookup returns null when no row matches, and that null is passed on
			// to the caller rather than thrown.
			ProjectEntity entity = connection.find(ProjectEntity.class, id);
			if (entity == null) {
				log.finest(new StringBuilder("Project [").append(id).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}

			log.finest(new StringBuilder("Found project [").append(id).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$

			project = convertToPojo(entity, fullLoad);
		} finally {
			release(connection);
		}
		return project;
	}

	// Checks if the project exists
	@Override
	public boolean exists(String id) {
		log.finest(new StringBuilder("Checking project existence [").append(id).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (id == null) {
			log.finest(new StringBuilder("Project [").append(id).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			// Same lookup as getProjectByID, but the entity is never converted, so existence is
			// checked without building a Project.
			ProjectEntity entity = connection.find(ProjectEntity.class, id);
			if (entity == null) {
				log.finest(new StringBuilder("Project [").append(id).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			log.finest(new StringBuilder("Found project [").append(id).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			release(connection);
		}
		return true;
	}

	/**
	 * Looks a project up by name within one domain and always returns a full load; a missing match
	 * gives null.
	 */
	@Override
	public Project getProjectByName(String name, String domainId) {
		EntityManager connection = null;
		Project project;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.name = :projectName and p.domain.id = :domainId"); //$NON-NLS-1$
			query.setParameter("projectName", name); //$NON-NLS-1$
			query.setParameter("domainId", domainId); //$NON-NLS-1$
			// getSingleResult throws NoResultException when nothing matches, handled below as
			// null. Any other failure, including more than one match, goes through logError and
			// getException.
			project = (convertToPojo((ProjectEntity) query.getSingleResult(), true));
		} catch (NoResultException e) {
			log.finest(new StringBuilder("Project named [").append(name).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return project;
	}
	/**
	 * Finds the one project linked to a cloud id and returns it fully loaded, or null when no
	 * project has that cloud id.
	 */
	@Override
	public Project getProjectByCloudId(String cloudId) {
		EntityManager connection = null;
		Project project;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.cloudId = :cloudId"); //$NON-NLS-1$
			query.setParameter("cloudId",cloudId); //$NON-NLS-1$
			project = (convertToPojo((ProjectEntity) query.getSingleResult(), true));
		} catch (NoResultException e) {
			log.finest(new StringBuilder("Getting project by cloud id [").append(cloudId).append("] returns no results.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return project;
	}

	/**
	 * Picks which projects a user can see. A username of "*" skips the user check; SCE and domain
	 * admins get every project, optionally limited to one domain; other users get only projects
	 * they are members of, optionally narrowed by domain and by role. An unknown user gives null,
	 * while a known user with no matches gets an empty list.
	 */
	@Override
	public List<Project> getProjectsForUser(String username, String domainId, String userRole) {
		log.finest(new StringBuilder("Retrieving projects for user [").append(username).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		List<Project> projects = new ArrayList<Project>();
		EntityManager connection = null;
		// Stays true for "*" and for admins; set to false only on the member-join path, which
		// decides whether a username parameter is bound and whether the role filter runs.
		boolean isReturnAllProject = true;
		String sql= "SELECT p FROM ProjectEntity p"; //$NON-NLS-1$
		try {
			connection = acquire();
			// "*" bypasses the user lookup, so the base select over all projects is used as it
			// stands.
			if( !username.equals("*")) {
				// The user store borrows this connection for a single lookup and is detached again
				// straight afterwards.
				userStore.setConnection(connection);
				User user = userStore.getUser(username);
				userStore.unsetConnection();
				// Find the user, if user does not exist, return null.
				if(user==null) return null;
				// SCE Admin and domain admin have access to all projects.
				if(user.isSCEAdmin() || user.isDomainAdmin()) {
					log.finest(new StringBuilder("User [").append(username).append("] is an admin and has access to all projects.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
					// For admins a null, empty or "*" domainId leaves the query unrestricted.
					if(domainId!=null && !domainId.isEmpty() && !domainId.equals("*")) {
						sql+="  WHERE  p.domain.id = :domain_id  ";
					}
				}
				else {
					isReturnAllProject = false;
					//get exclusive projects
					sql+=" JOIN p.members u WHERE u.username = :username";
					if(domainId!=null) {
						sql+="  AND  p.domain.id = :domain_id  ";
					}
				}
			}
			Query query = connection.createQuery(sql);
			if(!isReturnAllProject){
				query.setParameter("username", username); //$NON-NLS-1$
			}
			// Binds domain_id under the same null-and-"*" test that the clauses above used when
			// they added it.
			if(domainId!=null && !domainId.equals("*")) {
				query.setParameter("domain_id", domainId);
			}
			List<?> results = query.getResultList();
			// No rows means an empty list, not null, and the count log below is skipped.
			if (results.isEmpty()) {
				log.finest(new StringBuilder("User [").append(username).append("] does not belong to any exclusive projects.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				return projects;
			}
			for (Object object : results) {
				ProjectEntity entity	= (ProjectEntity) object;
				// Applies only on the member path when a real role is asked for. The user's role
				// in this project is read from the entity's role map by username, and
				// Role.compareRole decides whether the project is kept.
				if(!isReturnAllProject && userRole!=null && !userRole.equals("*") && ! Role.compareRole(entity.getRoles().get(username), userRole))
					continue;
				projects.add(convertToPojo((ProjectEntity) object, false));
			}
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Found ").append(projects.size()).append(" project").append((projects.size() == 1) ? "" : "s").append(" for user [").append(username).append("]") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.toString());
		return projects;
	}

	@Override
	public void createProject(Project project) {
		createProject(project, null);
	}

	/**
	 * Every listed member must already exist as a user, or nothing is written. The project is
	 * persisted in its own transaction, and the owner, if given, is added afterwards in a second
	 * one.
	 */
	@Override
	public void createProject(Project project, User projectOwner) {
		log.finest("Creating project..."); //$NON-NLS-1$

		List<User> members = project.getMembers();
		List<String> nonExisting = new ArrayList<String>();
		// Collects every missing username, so a single exception can report all of them together.
		for (User user : members) {
			if (userStore.getUser(user.getUsername()) == null) {
				nonExisting.add(user.getUsername());
			}
		}

		if (!nonExisting.isEmpty())
			throw new DatabaseException(Messages.getInstance(), "exception.database.new.project.member.not.exist", new Object[] { nonExisting });

		EntityManager connection = null;
		try {
			connection = acquire();
			// The entity is built from the Project inside the transaction and persisted in one
			// commit.
			connection.getTransaction().begin();
			ProjectEntity entity = new ProjectToEntityConverter().convert(project);
			connection.persist(entity);
			connection.getTransaction().commit();
			// Writes the persisted entity's state back into the caller's Project, so the getId
			// call below reads the stored id.
			new EntityToProjectConverter().convert(entity, project);

		} catch (Exception e) {
			logError(e);
			// Maps the cause of the failure to a message. A duplicate entity reports the project
			// name, a general persistence failure reports a rollback, and anything else goes
			// through getException.
			if (e.getCause() instanceof EntityExistsException) {
				throw new DatabaseException(Messages.getInstance(), "exception.database.project.exist", new Object[] { project.getName() });
			}
			if (e.getCause() instanceof PersistenceException) {
				throw new DatabaseException(Messages.getInstance(), "exception.database.rollback");
			}

			throw getException(e);
		} finally {
			release(connection);
		}
		// Runs after the connection is released; addUserToProject opens its own connection and
		// transaction to add the owner role.
		if (projectOwner != null) {
			addUserToProject(projectOwner.getUsername(), project.getId(), Role.OWNER);
		}
		log.finest(new StringBuilder("Created new project: ").append(project).toString()); //$NON-NLS-1$
	}

	/**
	 * Returns false when no project has this id. Otherwise it copies selected fields from the
	 * Project onto the managed entity and commits them.
	 */
	@Override
	public boolean updateProject(Project project) {
		log.finest(new StringBuilder("Updating project [").append(project.getId()).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		EntityManager connection = null;
		try {
			connection = acquire();

			// Get the Project Entity.
			ProjectEntity managedProject = connection.find(ProjectEntity.class, project.getId());
			if (managedProject == null) {
				log.finest(new StringBuilder("Project [").append(project.getId()).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			// The transaction starts only after the lookup, so the not-found path returns without
			// opening one.
			connection.getTransaction().begin();

			// Set non-null fields.
			if (project.getName() != null)
				managedProject.setName(project.getName());

			// Unlike name and description, cloudId is always copied, so a null cloud id on the
			// Project clears the stored one.
			managedProject.setCloudId(project.getCloudId());

			if (project.getDescription() != null)
				managedProject.setDescription(project.getDescription());
			
			// Both policy flags are primitives and are always copied from the Project.
			managedProject.setUseCloudApprovalPolicy(project.isUseCloudApprovalPolicy());
			managedProject.setUseCloudExpirationPolicy(project.isUseCloudExpirationPolicy());
			
			connection.getTransaction().commit();
			
			// Called after commit, so only a change that actually committed leads to the
			// invalidate call.
			this.entityToProjectConverter.invalidate(managedProject);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Project[").append(project.getId()).append("] updated.").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		return true;
	}

	/**
	 * Adds an existing user to an existing project under the given role, which is stored by its
	 * enum name. Returns false if the user, the role or the project is missing, or if the user is
	 * already a member.
	 */
	@Override
	public boolean addUserToProject(String username, String projectId, Role role) {
		log.finest(new StringBuilder("Adding user [").append(username).append("] to project [").append(projectId).append("]...") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.toString());

		// Check to see if the user exists.
		User user = userStore.getUser(username);
		// These checks use the user store and run before any connection is acquired here.
		if (user == null) {
			log.finest(new StringBuilder("Could not add user [").append(username).append("] to project [").append(projectId).append("]. User does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		if (role == null) {
			log.finest(new StringBuilder("Could not add user [").append(username).append("] to project [").append(projectId).append("]. Role is not specified.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			// Get the Project Entity
			ProjectEntity project = connection.find(ProjectEntity.class, projectId);
			if (project == null) {
				log.finest(new StringBuilder("Could not add user [").append(username).append("] to project [").append(projectId).append("]. Project does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return false;
			}

			connection.getTransaction().begin();

			// Add the user to the project entity.
			if (!project.addMember(new UserToEntityConverter().convert(user), role.name())) {
				log.finest(new StringBuilder("Did not add [").append(username).append("] to project [").append(projectId).append("]. User is already a member of this project.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Commits the transaction begun above before returning false, so it is not left
				// open on this path.
				connection.getTransaction().commit();
				return false;
			}

			connection.getTransaction().commit();
			// Reached only when a member was actually added, so a duplicate add leads to no
			// invalidate call.
			this.entityToProjectConverter.invalidate(project);

		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Added user [").append(username).append("] to project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return true;
	}

	@Override
	public String getUserProjectRole( String username, String projectId) {
		EntityManager connection = null;
		String returnString = null;
		try {
			connection = acquire();
			// Get the Project Entity
			ProjectEntity project = connection.find(ProjectEntity.class, projectId);
    	  	// The role map is keyed by username. The result is null when the user has no role in
    	  	// this project, or when there is no such project.
    	  	returnString = (project == null) ? null : project.getRoles().get(username); 
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return  returnString;
	}

	/**
	 * Mirrors addUserToProject. Returns false when the user or project is missing or the user was
	 * not a member, and true once the membership has been removed and committed.
	 */
	@Override
	public boolean removeUserFromProject(String username, String projectId) {
		log.finest(new StringBuilder("Removing user [").append(username).append("] from project [").append(projectId).append("]...") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.toString());

		// Check to see if the user exists.
		User user = userStore.getUser(username);
		if (user == null) {
			log.finest(new StringBuilder("Could not remove user [").append(username).append("] from project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}

		EntityManager connection = null;
		try {
			connection = acquire();
			// Get the Project Entity
			ProjectEntity project = connection.find(ProjectEntity.class, projectId);
			if (project == null) {
				log.finest(new StringBuilder("Could not remove user [").append(username).append("] from project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return false;
			}

			connection.getTransaction().begin();
			// Removed the user from the project entity.
			if (!project.removeMember(new UserToEntityConverter().convert(user))) {
				log.finest(new StringBuilder("User [").append(username).append("] was not a memeber of project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Commits the transaction before this false return, as the add path does for a
				// duplicate.
				connection.getTransaction().commit();
				return false;
			}

			connection.getTransaction().commit();
			this.entityToProjectConverter.invalidate(project);

		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Removed user [").append(username).append("] from project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return true;
	}

	/** Delete a project and all expiration policies related to this project
	 * The project is also removed from each of its members
	 * @param id of the project to delete
	 */
	@Override
	public void deleteProject(String id) {
		log.finest(new StringBuilder("Deleting project [").append(id).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		EntityManager connection = null;
		try {
			connection = acquire();
			ProjectEntity project = connection.find(ProjectEntity.class, id);
			// A missing project is a silent no-op: no exception and no transaction.
			if (project == null) {
				return;
			}

			connection.getTransaction().begin();

			// Iterates a copy of the member list, so the loop is unaffected if removeProject
			// changes the project's own list.
			List<UserEntity> members = new ArrayList<UserEntity>(project.getMembers());
			for (UserEntity user : members) {
				user.removeProject(project);
			}
			
			// A bulk JPQL delete of expiration policies owned by this project, keyed by its id and
			// the owner type "project". It runs in the same transaction as the project removal.
			Query deletepolicy = connection.createQuery("Delete FROM ExpirationPolicyEntity a WHERE a.ownerId = :ownerId and a.ownerType = :ownerType"); //$NON-NLS-1$
			deletepolicy.setParameter("ownerId", project.getId()); //$NON-NLS-1$
			deletepolicy.setParameter("ownerType",
					"project"); //$NON-NLS-1$
			int policyDeleted =  deletepolicy.executeUpdate();
			log.finest(new StringBuilder("Deleting ").append(policyDeleted).append(" expiration policy").toString());  //$NON-NLS-1$ //$NON-NLS-2$
			// Removal comes after the member unlinking and the policy delete, so all three commit
			// or fail together.
			connection.remove(project);

			connection.getTransaction().commit();
			this.entityToProjectConverter.invalidate(project);

		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Deleted project [").append(id).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Links a deployment to a project by setting the project on the deployment. Returns quietly
	 * when either side is missing, and invalidates only after a commit.
	 */
	@Override
	public void attachDeploymentToProject(String deploymentId, String projectId) {
		log.finest(new StringBuilder("Attaching deployment [").append(deploymentId).append("] to project [").append(projectId).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		EntityManager connection = null;
		try {
			connection = acquire();

			// Start transaction
			connection.getTransaction().begin();

			// Get the Deployment Entity
			DeploymentEntity deployment = connection.find(DeploymentEntity.class, deploymentId);
			if (deployment == null) {
				log.finest(new StringBuilder("Could not attach deployment [").append(deploymentId).append("] to project [").append(projectId).append("] because deployment does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return;
			}

			// Get the Project Entity
			ProjectEntity project = connection.find(ProjectEntity.class, projectId);
			if (project == null) {
				log.finest(new StringBuilder("Could not attach deployment [").append(deploymentId).append("] to project [").append(projectId).append("] because project does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return;
			}

			// Attach the deployment to the project
			deployment.setProject(project);

			// Commit transaction
			connection.getTransaction().commit();
			// Only the deployment side is written; no collection on the project entity is touched
			// here.
			this.entityToProjectConverter.invalidate(project);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Attached deployment [").append(deploymentId).append("] to project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Builds the select query for the resources of a project with the
	 * pagination filters applied.
	 * @return the query, or null if a cloud group filter matches no cloud groups
	 */
	protected String addFilters(Pagination pagination, String entityname) {
		// Every query begins joined to the project and restricted by the projectid parameter; each
		// filter then appends one AND clause.
		String filterSql = new StringBuilder("SELECT a FROM ") //$NON-NLS-1$
				.append(entityname).append(" a JOIN a.project pro WHERE pro.id = :projectid").toString(); //$NON-NLS-1$
		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
		for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
			// "*" adds a clause only for the two cloud group id attributes, inlining every known
			// cloud group id as an IN list. A "*" on any other attribute adds nothing.
			if (filter.getValue().equals("*")) { //$NON-NLS-1$
				if (filter.getKey().equals(Deployment.Attribute.CLOUDGROUPID)
						|| filter.getKey().equals(Image.Attribute.CLOUDGROUPID)) {
					String idStr = getAllCloudId();
					if(idStr==null) {
						// Null here means no cloud groups exist, and callers take it to mean the
						// result is empty.
						return null;
					}
					filterSql += " AND a." + filter.getKey().toString() + " IN ( " + idStr + " ) "; //$NON-NLS-1$
				}
			} else if (filter.getValue().equals(""))//$NON-NLS-1$
			{
				if ("".equals(filterSql)) {
					filterSql = " a." + filter.getKey().toString() + " IS NULL "; //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					filterSql += " AND a." + filter.getKey().toString() + " IS NULL "; //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				// Strip the periods from the key to get the parameter name.
				String str = filter.getKey().toString();
				// The JPQL parameter name is the attribute text with periods removed, so "x.y"
				// binds as ":xy". fillParameter derives the same name when binding.
				str = str.replace(".", ""); //$NON-NLS-1$ //$NON-NLS-2$
				
				
				// If the first value of the filter is an exclamation mark,then do not match on this filter.
				if (filter.getValue().startsWith("!")) {//$NON-NLS-1$
					// A leading "!" turns the test into inequality; fillParameter binds the value
					// with the "!" removed.
					filterSql += " AND a." + filter.getKey().toString() + " <> :" + str + " ";//$NON-NLS-1$ //$NON-NLS-2$
				} else {
					filterSql += " AND a." + filter.getKey().toString() + " = :" + str + " ";//$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return filterSql;
    }
	
	/**
	 * Appends an ORDER BY on the sort attribute in the pagination's order. Nothing is appended
	 * when there is no sort key or when the resource is neither "Deployment" nor "Image".
	 */
	protected String buildOrderByClause(Pagination pagination, String resource, String sql) {
		if (pagination.getSortBy() == null)
			return sql;
		StringBuilder orderBySql = new StringBuilder();
		orderBySql.append(sql);
        // The resource name chooses which Attribute enum the sort key is cast to, so the key must
        // belong to that resource's enum.
        if("Deployment".equalsIgnoreCase(resource))
        {
    	  Deployment.Attribute sortColumn = (Deployment.Attribute)pagination.getSortBy();
    	  // The attribute text and the order value are concatenated into the JPQL, not bound as
    	  // parameters.
    	  orderBySql.append(" ORDER BY a."+sortColumn.toString()+" "+pagination.getOrder());
        }
        if("Image".equalsIgnoreCase(resource))
        {
    	  Image.Attribute sortColumn = (Image.Attribute)pagination.getSortBy();
    	  orderBySql.append(" ORDER BY a."+sortColumn.toString() + " "+pagination.getOrder());
        }
        return orderBySql.toString();
    }

	/**
	 * Returns a page of a project's deployments, and null if the project does not exist. Unless
	 * the cloud group filter returns early or the project is missing, it also sets the pagination
	 * total.
	 */
	@Override
	public List<Deployment> getDeploymentsInProject(String id, Pagination pagination) {
		List<Deployment> deployments = new ArrayList<Deployment>();
        String sql=null;
        // A null pagination is replaced with a new one, so the total can still be set on it at the
        // end.
        if(pagination==null){
        	pagination = new Pagination();
        	sql = "SELECT a FROM DeploymentEntity a JOIN a.project pro WHERE pro.id = :projectid"; //$NON-NLS-1$	
        }else {
	         sql = addFilters( pagination, "DeploymentEntity");
	         // A null from addFilters means no cloud groups exist, so the empty list is returned
	         // before any connection is acquired.
	         if(sql==null) {
					return deployments;
	         }
	         sql = buildOrderByClause( pagination, "Deployment", sql);
        }
        log.finest(new StringBuilder("Retrieving deployments for sort specify [").append(sql).append("]...").toString());//$NON-NLS-1$ //$NON-NLS-2$
		EntityManager connection = null;
		try {
			connection = acquire();
			// Find the project, if the project does not exist, return null.
			ProjectEntity project = connection.find(ProjectEntity.class, id);
			if (project == null)
				return null;

			Query query = connection.createQuery(sql);
			query.setParameter("projectid", id); //$NON-NLS-1$

			// pagination was replaced if null, so this test always passes and filter binding and
			// range limits always run.
			if(pagination!=null){
				// Specify the list of attributes we want to filter
			    // Filters processing
				fillParameter(pagination,query);
				setRange(query, pagination);
			}
			List<?> results = query.getResultList();
			// Loop through results and convert them into Deployment objects
			for (Object object : results) {
				// The query can also return multi-deployment rows, which are skipped here. To
				// match, the total is the deployment count minus the multi-deployment count: with
				// 10 deployment rows of which 3 are multi, the total is 7. That total is computed
				// after the connection is released.
				if (object instanceof MultiDeploymentEntity) {
					continue;
				}
				DeploymentEntity entity = (DeploymentEntity) object;
				deployments.add(this.entityToDeploymentConverter.convert(entity));
			}
			log.finest(new StringBuilder("Found ").append(deployments.size()).append(" known deployments with specify sort.").toString());
	    } finally {
			release(connection);
		}
        // Set the query Expected Total Result Count
        pagination.setTotal(
				getTotalNumResourcesInProject(id, pagination, "DeploymentEntity")
						- getTotalNumResourcesInProject(id, pagination, "MultiDeploymentEntity"));
		return deployments;
	}

	/**
	 * Counts a resource's rows in a project with the same cloud group, "!" and equality clauses
	 * that addFilters builds. It returns 0 when a cloud group "*" filter finds no groups, and it
	 * excludes image backups.
	 */
	public int getTotalNumResourcesInProject(String projectId, Pagination pagination, String resource) {
		EntityManager connection = null;
		try {
			connection = acquire();
			
			String sql = new StringBuilder("SELECT count(a) FROM ").append(resource)  //$NON-NLS-1$
					.append(" a JOIN a.project pro WHERE pro.id = :projectid ").toString(); //$NON-NLS-1$
			if(pagination!=null) {
				// Filters processing
						Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
						for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()){
							if(filter.getValue().equals("*")) { //$NON-NLS-1$
								if(filter.getKey().equals(Deployment.Attribute.CLOUDGROUPID) ||filter.getKey().equals(Image.Attribute.CLOUDGROUPID)) {
									String idStr = getAllCloudId();
									if(idStr==null) {
										// With no cloud groups an IN list cannot be built, so zero
										// is the count a matching listing would also give.
										return 0;
									}
								sql += " and a." + filter.getKey().toString() + " in ( " + idStr + " ) "; //$NON-NLS-1$ //$NON-NLS-2$
								}
							}else {
								// Strip the periods from the key to get the parameter name.
								String str = filter.getKey().toString();
								str = str.replace(".", ""); //$NON-NLS-1$ //$NON-NLS-2$
								
								
								// If the first value of the filter is an exclamation mark,then do not match on this filter.
								if (filter.getValue().startsWith("!")) {//$NON-NLS-1$
									sql += " AND a." + filter.getKey().toString() + " <> :" + str + " ";//$NON-NLS-1$ //$NON-NLS-2$
								} else {
									sql += " AND a." + filter.getKey().toString() + " = :" + str + " ";//$NON-NLS-1$ //$NON-NLS-2$
								}
							}
						}
			}
			// Filter out backups
			if("ImageEntity".equals(resource)) {
				// Matches the backup exclusion in getImagesInProject, so the image total agrees
				// with the images listed.
				sql += " AND a.isBackup is null ";
			}
			
			Query query = connection.createQuery(sql);
			query.setParameter("projectid", projectId);
			if(pagination!=null){
				fillParameter(pagination, query);
			}
			// Execute query and process
			Long total = (Long) query.getSingleResult();
			// The JPQL count is a Long, converted to int by going through its string form.
			return Integer.parseInt(total.toString());
		} finally {
			release(connection);
		}
	}

	/**
	 * Applies only when paging is enabled: start is the first row, and a count of zero or less
	 * leaves the number of rows unlimited.
	 */
	private void setRange(Query query, Pagination page) {
		if(page.isEnabled()){
		query.setFirstResult(page.getStart());
		if(page.getCount()>0) query.setMaxResults(page.getCount());
		}
	}

	/**
	 * Returns false when the image or project is missing or the image is already in the project.
	 * Otherwise it links both sides in one transaction and returns true.
	 */
	@Override
	public boolean attachImageToProject(String imageId, String projectId) {
		log.finest(new StringBuilder("Attaching image [").append(imageId).append("] to project [").append(projectId).append("]...").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		EntityManager connection = null;
		try {
			connection = acquire();

			// Get the Image Entity.
			ImageEntity image = connection.find(ImageEntity.class, imageId);
			if (image == null) {
				log.finest(new StringBuilder("Could not attach image [").append(imageId).append("] to project [").append(projectId).append("] because image does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return false;
			}

			// Get the Project Entity
			ProjectEntity project = connection.find(ProjectEntity.class, projectId);
			if (project == null) {
				log.finest(new StringBuilder("Could not attach image [").append(imageId).append("] to project [").append(projectId).append("] because project does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return false;
			}

			connection.getTransaction().begin();

			// Add the image to the project entity.
			if (!project.addImage(image)) {
				log.finest(new StringBuilder("Image [").append(imageId).append("] was already attached to project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Commits the transaction begun above before this early false return.
				connection.getTransaction().commit();
				return false;
			}

			// Update image to let it know what project it belongs to.
			image.setProject(project);

			// Both the project's image collection and the image's project reference were set, so
			// both sides of the link commit together.
			connection.getTransaction().commit();
			this.entityToProjectConverter.invalidate(project);

		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Attached image [").append(imageId).append("] to project [").append(projectId).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return true;
	}
	
	/**
	 * Lists a project's non-backup images, each read through the image store. A missing project
	 * gives null; an empty result returns before the pagination total is set.
	 */
	@Override
	public List<Image> getImagesInProject(String id, Pagination pagination) {
		List<Image> images = new ArrayList<Image>();
		String sql= null;
        if(pagination==null){
        	pagination = new Pagination();
        	// The default query already excludes backups; the filtered path appends the same
        	// clause below.
        	sql = "SELECT a FROM ImageEntity a JOIN a.project pro WHERE pro.id = :projectid AND a.isBackup is null "; //$NON-NLS-1$	
        }else {
	         sql = addFilters( pagination, "ImageEntity");
	         if(sql==null) {
					return images;
	         }
	         // Filter out backups
				sql += " AND a.isBackup is null ";
	         // The backup clause goes in before ordering, so ORDER BY stays at the end of the
	         // statement.
	         sql = buildOrderByClause( pagination, "Image", sql);
        }
		log.finest(new StringBuilder("Retrieving images for sort specify [").append(sql).append("]...").toString());//$NON-NLS-1$ //$NON-NLS-2$
		EntityManager connection = null;
		try {
			connection = acquire();
			// Find the project, if the project does not exist, return null.
			ProjectEntity project = connection.find(ProjectEntity.class, id);
			// A missing project gives null, not an empty list.
			if (project == null)
				return null;
			// Execute query and process
			Query query = connection.createQuery(sql);
			query.setParameter("projectid", id); //$NON-NLS-1$
			
			if(pagination!=null){
			// Specify the list of attributes we want to filter
		    // Filters processing

			fillParameter(pagination,query);
			setRange(query, pagination);
			}
			List<?> results = query.getResultList();
			
			if (results.isEmpty()) {
				log.finest(new StringBuilder("Project [").append(id).append("] does not have any images.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				return images;
			}
			
			// The image store shares this connection while each image is loaded by id, then it is
			// detached.
			imageStore.setConnection(connection);
			for (Object object : results) {
				ImageEntity image = (ImageEntity) object;
				images.add(imageStore.getImageByID(image.getId()));
			}
			imageStore.unsetConnection();
		} catch (Exception e) {
			logError(e);
			// Unlike the other methods, every failure here is wrapped in a DatabaseException
			// carrying the images error key.
			throw new DatabaseException(e, Messages.getInstance(), "error.retrieving.images.in.project"); //$NON-NLS-1$
		} finally {
			release(connection);
		}
		log.finest(new StringBuilder("Found ").append(images.size()).append(" image").append((images.size() == 1)?"":"s").append(" for project [").append(id).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Reached only when images were found; the count query opens its own connection after this
		// one was released.
		pagination.setTotal(getTotalNumResourcesInProject(id, pagination, "ImageEntity"));
		return images;
	}

	/**
	 * Prefers the domain's staging project and falls back to its public project; both may be null.
	 * When a staging project exists, getStagingProject is queried twice.
	 */
	@Override
	public Project getDefaultProject(String domainId) {

		// Check if staging project exists. Return if so.
		// Check if user public project exists. Return if so.
		return (getStagingProject(domainId) == null) ? getPublicProject(domainId) : getStagingProject(domainId);
	}

	/**
	 * A localized label followed by the database description.
	 */
	@Override
	public String toString() {
		return Messages.getInstance().getString("project.store.on") + Database.getDescription(); //$NON-NLS-1$
	}

	/**
	 * Sets a member's role by its enum name. Returns false when the user or project does not
	 * exist, and true once the change is committed.
	 */
	@Override
	public boolean updateProjectUserRole(String projectId, String username, Role role) {
		  User user = userStore.getUser(username);
	      if(user==null)
	    	  return false;
	      EntityManager connection = null;
		try {
			connection = acquire();
			// Get the Project Entity
			ProjectEntity project = connection.find(ProjectEntity.class, projectId);
			if(project==null) {
				return false;
			}
			connection.getTransaction().begin();

	    	  // The role is stored by its enum name, the same form addUserToProject uses.
	    	  project.updateProjectUserRole(username, role.name());

			connection.getTransaction().commit();
			this.entityToProjectConverter.invalidate(project);

		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return true;
	}

	/**
	 * Finds the domain's project flagged as staging, partially loaded, or null if the domain has
	 * none.
	 */
	@Override
	public Project getStagingProject(String domainId) {
		log.finest("Retrieving staging project"); //$NON-NLS-1$

		EntityManager connection = null;
		Project project;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.stagingProject = true and p.domain.id = :domainId"); //$NON-NLS-1$
			query.setParameter("domainId", domainId); //$NON-NLS-1$
			log.finest("Found staging project"); //$NON-NLS-1$
			// More than one staging project in a domain makes getSingleResult fail, and that
			// failure goes through getException.
			project = convertToPojo((ProjectEntity) query.getSingleResult(), false);
		} catch (NoResultException e) {
			log.finest("Staging project doesn't exit."); //$NON-NLS-1$
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return project;
	}

	/**
	 * Finds the domain's project flagged as public, partially loaded, or null if the domain has
	 * none.
	 */
	@Override
	public Project getPublicProject(String domainId) {
		log.finest("Retrieving Public project"); //$NON-NLS-1$

		EntityManager connection = null;
		Project project;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.publicProject = true and p.domain.id = :domainId"); //$NON-NLS-1$
			query.setParameter("domainId", domainId); //$NON-NLS-1$
			log.finest("Found Public project"); //$NON-NLS-1$
			project = convertToPojo((ProjectEntity) query.getSingleResult(), false);
		} catch (NoResultException e) {
			e.printStackTrace();
			log.finest("Public project doesn't exit."); //$NON-NLS-1$
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return project;
	}

	
	/**
	 * Binds the parameters that addFilters and the count query name, using the same
	 * period-stripped attribute text. The "hidden" and ISMASTER attributes are bound as booleans
	 * and everything else as strings.
	 */
	private void fillParameter(Pagination pagination, Query query) {
		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
		for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
			// A "*" filter is either inlined as an IN list or adds no clause, so it has nothing to
			// bind.
			if (filter.getValue().equals("*"))continue; //$NON-NLS-1$
			
			// An empty value becomes an IS NULL clause in addFilters, which takes no parameter.
			if (!filter.getValue().equals("")){//$NON-NLS-1$
			
		    	   String str = filter.getKey().toString();
	            	str = str.replace(".", "");  //$NON-NLS-1$ //$NON-NLS-2$
	            	if (filter.getValue().startsWith("!")) {//$NON-NLS-1$
	            		// For "hidden" with "!", only "!0" gives false; any other suffix gives
	            		// true, which is then compared with <>.
	            		if(filter.getKey().toString().equalsIgnoreCase("hidden")){
	            			query.setParameter(str, !(filter.getValue().substring(1).equals("0"))? true : false);
	            		}else {
	            			query.setParameter(str,  filter.getValue().substring(1));
	            		}
	            	}else {
	            		// "0" binds false; any other value binds true.
	            		if(filter.getKey().toString().equalsIgnoreCase("hidden")){
	            			query.setParameter(str, !(filter.getValue().equals("0"))? true : false);
	            		}else if(Image.Attribute.ISMASTER.toString().equals(str)) {
	            			query.setParameter(str, "true".equalsIgnoreCase(filter.getValue()) ? true:false);
	            		}
	            		else {
	            			query.setParameter(str, filter.getValue());
	            		}
	            	}
		    	}
		 	}
   }

	/**
	 * Returns every cloud group id, each in single quotes and joined by commas, for inlining into
	 * an IN clause. Returns null when there are no cloud groups.
	 */
	private String getAllCloudId() {
		StringBuffer sb = new StringBuffer();
		String idStr = null;
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT cg.id FROM CloudGroupEntity cg"); //$NON-NLS-1$
			List<?> results = query.getResultList();
			// Null, not an empty string, tells callers to skip the query entirely.
			if(results==null || results.size()==0) {
				return idStr;
			}
			for (Object object : results) {
				sb.append("'" + (String) object + "',");
			}
 
			idStr = sb.toString();
			// Removes the trailing comma: ids g1 and g2 build "'g1','g2',", which becomes
			// "'g1','g2'".
			idStr = idStr.substring(0, idStr.lastIndexOf(","));
		} finally {
			release(connection);
		}
		return idStr;
	}

	/**
	 * Looks a project up by name across all domains, and fullLoad picks the converter.
	 */
	@Override
	public Project getProjectByName(String name, boolean fullLoad) {
		EntityManager connection = null;
		Project project;
		try {
			connection = acquire();
			// With no domain condition, the same name in two domains makes getSingleResult fail,
			// and that failure goes through getException.
			Query query = connection.createQuery("SELECT p FROM ProjectEntity p WHERE p.name = :projectName"); //$NON-NLS-1$
			query.setParameter("projectName", name); //$NON-NLS-1$
			project = (convertToPojo((ProjectEntity) query.getSingleResult(), fullLoad));
		} catch (NoResultException e) {
			log.finest(new StringBuilder("Project named [").append(name).append("] does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return project;
	}
}
