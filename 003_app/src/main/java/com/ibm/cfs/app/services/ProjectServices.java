package com.ibm.cfs.app.services;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;

import java.util.List;

/**
 * Services for the management of projects
 */
public interface ProjectServices {
	/**
	 * The name of the public projects
	 */

	public static final String PUBLIC_PROJECT_NAME = Messages.getInstance().getString("projectservices.public.project.name");

	/**
	 * This is not a compile-time constant. It is read from the message bundle once, when the
	 * interface is initialized, so later locale changes are not seen. Any access to these
	 * looked-up fields runs all of these initializers, including the config read below.
	 * ENABLE_PROJECT_CREATION is a literal constant and is inlined, so reading it does not trigger
	 * that initialization.
	 */
	public static final String PUBLIC_PROJECT_DESCRIPTION = Messages.getInstance().getString("projectservices.public.project.description");

	/**
	 * Staging project
	 */

    public static final String STAGING_PROJECT_NAME =  ConfigFileManager.getInstance().deploymentConfig().getProperty("com.ibm.cfs.staging.project");

    /**
     * Fixed at interface initialization, like the staging name read from deployment config above.
     * Later configuration or message changes are not seen until the class is loaded again.
     */
    public static final String STAGING_PROJECT_DESCRIPTION =  Messages.getInstance().getString("projectservices.staging.project.description");

    /**
	 * Configuration flag to enable users to create projects
	 */
	public  static final String ENABLE_PROJECT_CREATION = "com.ibm.cfs.project.creation.by.user"; //$NON-NLS-1$

	/**
	 * Obtains the list of all projects in the CFS
	 * 
	 * @return A list of projects. For badly formed filters, returns an empty list
	 */
	public List<Project> getProjects();

	/**
	 * Retrieves a basic representation of the project with provide ID
	 * 
	 * @param id The ID of the project to retrieve
	 * @return The @link {@link Project} with the matching key. Will return null if not found
	 */
	public Project getProjectByID(final String id);

	/**
	 * Lookup keyed by cloud ID instead of project ID. No not-found rule is stated here, unlike
	 * getProjectByID, which returns null.
	 */
	public Project getProjectByCloudId(String cloudId);

	/**
	 * Retrieves a detailed representation of the project with provide ID
	 * 
	 * @param id The ID of the project to retrieve
	 * @return The @link {@link Project} with the matching key and detailed information. Will return null if not found
	 */
	public Project getProjectDetailById(String id);

    /**
     * Returns a representation of the project with the provided name
     *
     * @param name The name of the Project being searched
     * @param domainId The ID of the Domain to limit the search to
     * @return A representation of the Project with the provided name on the provided domain
     */
	public Project getProjectByName(final String name, final String domainId);

    /**
     * Retrieves the list of projects for the user specified.
	 *
     * @param userId The user ID for which to retrieve the projects. It must be a valid user ID.
     * @param cloudId For clouds with multiple projects per user, this parameter determines the cloud ID to retrieve the projects from. If not provided, the default cloud
	 * will be used.
	 * @param role Role name of the role the user should have in the projects to retrieve.
	 * @return The list of projects representations with the user-related information.
	 * @throws ProjectException If any error is detected.
     */
	public List<Project> getProjectsForUser( String userId, String cloudId,
			String role ) throws ProjectException;
	
	/**
	 * Creates a new project
	 * 
	 * @param projectInfo The information of the project to create
	 * @throws ProjectException If any error is detected.
	 */
	public void createProject(final Project projectInfo)
			throws ProjectException;

	/**
	 * Updates a project
	 * 
	 * @param projectInfo The information of the project to update
	 * @throws ProjectException If any error is detected.
	 */
	public void updateProject(final Project projectInfo)
			throws ProjectException;

	/**
	 * Deletes an existing project
	 * 
	 * @param projectID The ID of the project to delete
	 * @throws ProjectException If any error is detected.
	 */
	public void deleteProject(final String projectID) throws ProjectException;

	/**
	 * Associates a user with a project
	 * 
	 * @param username The username of the user to associate with the project
	 * @param projectId The ID of the project to associate the user with
	 * @param role The role of the user for the project
	 * @return true if update has really changed the project
	 * @throws ProjectException
	 */
	public boolean addUserToProject(final String username,
			final String projectId, final Role role) throws ProjectException;

	/**
	 * Removes a user from a project association
	 * 
	 * @param username The username of the user to disassociate
	 * @param projectId The ID of the project to disassociate from the user
	 * @return true if update has really changed the project
	 * @throws ProjectException
	 */
	public boolean removeUserFromProject(final String username,
			final String projectId) throws ProjectException;

	/**
	 * Get the list of deployments associated with a project
	 * 
	 * @param projectID ID of the project to retrieve deployments from
	 * @param pagination The object with the filter and pagination information
	 * @return A list of deployments that are within the project provided or an empty list if the project does not exist of not found
	 */
	public List<Deployment> getDeploymentsInProject(final String projectID,
			final Pagination pagination);

	/**
	 * Get the list of images associated with a project
	 * 
	 * @param projectID ID of the project to retrieve images from
	 * @param pagination The object with the filter and pagination information
	 * @return A list of images that are within the project provided or an empty list if the project does not exist or not found
	 */
	public List<Image> getImagesInProject(final String projectID,
			final Pagination pagination);

	/**
	 * Requests access to a given project
	 * 
	 * @param username The username of the user to be added to the project
	 * @param projectId The ID of the project for which to grant access to the provided user
	 * @throws com.ibm.cfs.app.services.exceptions.NotificationException
	 * @throws ProjectException 
	 */
	public void requestProjectAccess(String username, String projectId)
			throws NotificationException, ProjectException;

	/**
	 * Updates a project and the projects user list
	 * 
	 * @param projectInfo The information of the project to update including the users to be assigned
	 * @throws ProjectException If any error is detected.
	 */
	public void updateProjectAndMembers(final Project projectInfo)
			throws ProjectException;

	/**
	 * Gets the role checker being used by the project services
	 * @return The role checker being used by the project services
	 */
	public RoleChecker<Project> getProjectRoleChecker();

	/**
	 * Sets the role checker for this projects services
	 * 
	 * @param roleChecker The roleChecker to be used
	 */
	public void setProjectRoleChecker(RoleChecker<Project> roleChecker);

	/**
	 * Gets the role checker being used by the project services
	 * @return The role checker being used by the project services
	 */
	public RoleChecker<Domain> getDomainRoleChecker();

	/**
	 * Sets the role checker for this projects services
	 * 
	 * @param roleChecker The roleChecker to be used
	 */
	public void setDomainRoleChecker(RoleChecker<Domain> roleChecker);


	/**
	 * Declares ResourceDoesNotExistException apart from ProjectException, so callers can handle a
	 * missing target separately from other failures.
	 */
	public void updateProjectUserRole( String projectId, String userId, Role role )
			throws ProjectException, ResourceDoesNotExistException;

    /**
     * <p>Returns <code>true</code> if a certain non-default cloud instance of CFS is
	 * configured to use the project approval policy (i.e. deployment requests for
     * a given cloud will need to be approved by a project admistrator).
     *
     * @param cloudId The ID of the cloud to query
     * @return <code>true</code> if the specific cloud is configured to use approval policy
     */
    public abstract boolean isUseCloudApprovalPolicy(final String cloudId);

    /**
	 * Sets up a public project scoped to a domain
	 * 
	 * @param domain Domain for which to install public project
	 */
	public void installPublicProjectByDomain(Domain domain);

	/**
	 * Sets up a staging project scoped to a domain
	 * 
	 * @param domain Domain for which to install staging project
	 */
    public void installStagingProject(final Domain domain);

    /**
	 * Connects the project services to the cloud
	 */
	public void connectToCloud();

	/**
	 * Counterpart of connectToCloud.
	 */
	public void disconnectFromCloud();

	/**
	 * Boolean check on whether a project can be removed. It takes the same ID form as
	 * deleteProject and throws no checked exception.
	 */
	public boolean isProjectRemovableByID(final String projectID);

	/**
	 * Resets the cloud ID held by the project services. UserServices declares the same method.
	 */
	public void resetCloudId();

}
