package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;

import java.util.List;

/**
 * Store for projects.
 * 
 */
public interface ProjectStore extends Store {

	/**
	 * Get a list of all projects.
	 * 
	 * @return list of projects
	 */
	public List<Project> getProjects();
	
	/**
	 * Get a list of all projects by giving domain, if domain is null then return all projects.
	 * 
	 * @param domain
	 * @return list of projects
	 */
	public List<Project> getProjects(Domain domain);

	/**
	 * Get a project by ID.
	 * 
	 * @param id ID of the project to fetch
	 * @return the project
	 */
	public Project getProjectByID(String id);
	
	/**
	 * Get a project by ID, optionally including quota. Used when a page does not need quota information.
	 * 
	 * @param id ID of the project to fetch
	 * @param includeQuota specifies whether or not to include quota in the retrieved project
	 * @return the project
	 */
	public Project getProjectByID(String id, boolean includeQuota);

	/**
	 * Get a project by name, optionally including quota. Used when a page does not need quota information.
	 * 
	 * @param name Name of the project to fetch
	 * @param includeQuota specifies whether or not to include quota in the retrieved project
	 * @return the project
	 */
	public Project getProjectByName(String name, boolean includeQuota);
	
	/**
	 * Checks if the project, identified by the given id, exists in the datastore.
	 * 
	 * @param id ID of the project to check existence for.
	 * @return true if the project exists, false otherwise
	 */
	public boolean exists(String id);
	
	/**
	 * Get Project by Name and domain id.
	 * 
	 * @param name
	 * @param domainId
	 * @return
	 */
	public Project getProjectByName(String name, String domainId);
	
	
	/**
	 * Get project by cloudId
	 * 
	 * @param cloudId
	 * @return
	 */
	public Project getProjectByCloudId(String cloudId);
	
	/**
	 * Get a list of projects by user ID, in particular domain and role
	 * 
	 * @param userId User id
	 * @param domainId Domain id
	 * @param roleId Role id
	 * @return
	 */
	public List<Project> getProjectsForUser(String userId, String domainId, String roleId);

	/**
	 * Create a project
	 * 
	 * @param project
	 */
	public void createProject(Project project);

	/**
	 * Create a project. If the user is a defined user (not a LDAP user) and is
	 * added as composer then add a project user. That is to say if the user is 
	 * removed from the project, then a removeProjectUser will be issued.LDAP
	 * user will not be cleaned up since we can not handle the new created ldap 
	 * user the same as local db one.
	 * 
	 * @param project
	 * @param defaultComposerUser
	 */
	public void createProject(Project project, User defaultComposerUser);
	
	/**
	 * Update any attribute of a project, except its name
	 * 
	 * @param updatedProject
	 * @return Verify result
	 */
	public boolean updateProject(Project updatedProject);

	/**
	 *  delete project.
	 *  
	 * @param projectId
	 */
	public void deleteProject(String projectId);
	
	
	/**
	 * If user has already been added to the project, then update role of the user
	 * 
	 * @param username User name
	 * @param projectId Project id
	 * @param role User role
	 * @return true if user is added to the project
	 */
	public boolean addUserToProject(String username, String projectId, Role role);
		
	/**
	 * remove specified user from project
	 * 
	 * @param username
	 * @param projectId
	 * @return Verify result
	 */
	public boolean removeUserFromProject(String username, String projectId);

	
	/**
	 * Link a project and a specific deployment
	 * 
	 * @param deploymentId ID of the deployment to attach to the project
	 * @param projectId ID of the project to attach the deployment to
	 */
	public void attachDeploymentToProject(String deploymentId, String projectId);
	
	/**
	 * Get all deployments associated with a specific project. The deployments will be returned
	 * in a list and can be paginated.
	 * 
	 * @param projectId ID of the projects for which to get deployments
	 * @param pagination object for pagination purposes. Requires to include the type parameter first.
	 * @return a list of deployments
	 */
	public List<Deployment> getDeploymentsInProject(String projectId, Pagination pagination);

	/**
	 * Link a project and a specific image
	 * @param imageId
	 * @param projectId
	 */
	public boolean attachImageToProject(String imageId, String projectId);

	/**
	 * get images in project with specified paging option.
	 * @param projectId
	 * @param pageOption
	 * @return
	 */
	public List<Image> getImagesInProject(String projectId, Pagination pageOption);

	/**
	 * Get user role from project
	 * 
	 * @param username User name
	 * @param projectId Project id
	 * @return the role of specified user in specified project
	 */
	public String getUserProjectRole(String username, String projectId);
	
	/**
	 * update a user role in a project
	 * 
	 * @param projectId Project id
	 * @param userId UserId
	 * @param role 
	 */
	public boolean updateProjectUserRole(String projectId, String userId, Role role);

	
	/**
	 * Get the staging project
	 * @return Project
	 */
	public Project getStagingProject(String domainId);
	
	/**
	 * Get the public project
	 * @return Project
	 */
	public Project getPublicProject(String domainId);
	
	/**
	 * Get the default project
	 * @return Project
	 */
	public Project getDefaultProject(String domainId);

	
}
