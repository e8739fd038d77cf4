package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;

import java.io.InputStream;
import java.util.List;

/**
 * Interface for cloud's CRUD operations on access service resources.
 */
public interface CloudAccessService {
    
    /**
     * @return whether the access service is enabled.
     */
    public boolean isEnabled();
    
    /**
     * Retrieves all of the projects associated with this cloud.
     * 
     * @return all of the projects associated with this cloud.
     * Returns an empty list if no matches were found.
     */
    public List<Project> getProjects();
    
    /**
     * Retrieves the project for the specified identifier.
     * 
     * @param id The project identifier.
     * 
     * @return the project corresponding to the specified identifier.
     * Returns a null value if no matches were found.
     */
    public Project getProject(String id);
    
    /**
     * Retrieves all of the projects accessible by the specified userId.
     * 
     * @param id The user identifier.
     * 
     * @return all of the projects accessible by the specified userId.
     * Returns an empty list if no matches were found.
     */
    public List<Project> getProjectsForUser (String id);
    
    /**
     * Creates a project
     * 
     * @param project The project to be created
     * 
     * @return The cloud instance identifier of the newly created project.
     * Returns a null value if the operation wasn't successful.
     */
    public String createProject(final Project project);
    
    /**
     * Updates a project
     * 
     * @param project The project to be updated
     * 
     */
    public void updateProject (Project project);
    
    /**
     * Deletes the specified project.
     * 
     * @param id The project identifier.
     * 
     * @throws CloudException if the delete operation was not successful.
     */
    public void deleteProject(final String id);
    
    /**
     * Adds the specified user/role to the specified project.
     * 
     * @param projectId identifies the project
     * @param userId identifies the user to add to the project. 
     * @param role represents the user's role in this specific project
     * 
     * @return whether the operation was successful or not. Returns true if
     * the operation was successful.
     * @throws CloudException if the add operation was not successful
     */
    public boolean addUserToProject(String projectId, String userId, Role role);
    
    /**
     * Removes the specified user from the specified project.
     * 
     * @param projectId identifies the project
     * @param userId identifies the user to remove from the project. 
     * 
     * @return whether the operation was successful or not. Returns true if
     * the operation was successful.
     * @throws CloudException if the remove operation was not successful
     */
    public boolean removeUserFromProject(final String projectId, final String userId);
    
    /**
     * Adds the specified user/role to the specified domain.
     * 
     * @param domainId identifies the domain
     * @param userId identifies the user to add to the domain. 
     * @param role represents the user's role in this specific domain
     * 
     * @return whether the operation was successful or not. Returns true if
     * the operation was successful.
     * @throws CloudException if the add operation was not successful
     */
    public boolean addUserToDomain(String domainId, String userId, Role role);
    
    /**
     * Removes the specified user from the specified domain.
     * 
     * @param domainId identifies the domain
     * @param userId identifies the user to remove from the domain. 
     * 
     * @return whether the operation was successful or not. Returns true if
     * the operation was successful.
     * @throws CloudException if the remove operation was not successful
     */
    public boolean removeUserFromDomain(String domainId, String userId);
    
    /**
     * Retrieves a {@link List} of all {@link User}.
     *
     * @return all Users. If there are none, an empty list will be returned.
     * @throws CloudException if the operation was not successful
     */
    public List<User> getUsers();
    
    /**
     * Retrieves a {@link User} that matches with the provided userId.
     * 
     * @param userID the user identifier
     * @return User that matches with the provided Id.
     * @throws CloudException if the operation was not successful
     */
    public User getUser(String userID);
    
    /**
     * Creates a user
     * 
     * @param user The user to be created
     * 
     * @return The cloud's globally unique identifier of the newly created user.
     * Returns a null value if the operation wasn't successful.
     * @throws CloudException if the operation was not successful
     */
    public String createUser(final User user);
    
    /**
     * Deletes a specified user
     * 
     * @param userId to be deleted.
     * 
     * @throws CloudException if the operation was not successful
     */
    public void deleteUser(final String userId);
    
    /**
     * Updates a specified user
     * 
     * @param user to be updated.
     * 
     * @throws CloudException if the operation was not successful
     */
    public void updateUser(final User user);
    
    /**
     * Retrieves a specified user's role from a project
     * 
     * @param userId to be checked.
     * @param projectId to be checked.
     * 
     * @return the user's role in the project
     * @throws CloudException if the operation was not successful
     */
    public Role getRoleFromProject(final String userId, final String projectId);
    
    /**
     * Retrieves a specified user's role from a domain
     * 
     * @param userId to be checked.
     * @param domainId to be checked.
     * 
     * @return the user's role in the domain
     * @throws CloudException if the operation was not successful
     */
    public Role getRoleFromDomain(final String userId, final String domainId);
    
    /**
     * Creates a Domain
     * 
     * @param domain The domain to be created
     * 
     * @return The cloud's globally unique identifier of the newly created Domain.
     * Returns a null value if the operation wasn't successful.
     * @throws CloudException if the operation was not successful
     */
    public String createDomain (final Domain domain);
    
    /**
     * Updates a specified Domain
     * 
     * @param domain The domain to be updated
     * 
     * @throws CloudException if the operation was not successful
     */
    public void updateDomain (final Domain domain);
    
    /**
     * Deletes a specified Domain
     * 
     * @param domainId ID of the domain to be deleted
     * 
     * @throws CloudException if the operation was not successful
     */
    public void deleteDomain(final String domainId);
    
    /**
     * Retrieves a specified Domain via cloud ID.
     * 
     * @param uuid The cloud's globally unique identifier of the Domain to be retrieved.
     * @return Domain or null
     * @throws CloudException if the operation was not successful
     */
    public Domain getDomainByCloudId (final String uuid);
    
    /**
     * Retrieves the default Domain.
     * 
     * @return The default Domain.
     * @throws CloudException if the operation was not successful
     */
    public Domain getDefaultDomain ();
    
    /**
     * Retrieves a specified Domain via CFS name.
     * 
     * @param name - cfs name.
     * @return Specified Domain.  Null is returned if the operation failed or if the Domain could not be located.
     * @throws CloudException if the operation was not successful
     */
    public Domain getDomainByName (final String name);
    
    /**
     * @return All of the Domains that are accessible via this cloud connection.
     * @throws CloudException if the operation was not successful
     */
    public List<Domain> getDomains();
    
    /**
     * Reads information from provided stream to use as the input
     * for updating the license key.
     * 
     * @param isLicenseKey - Stream that will be used to obtain the license key.
     * @throws CloudException if the operation was not successful
     */
    public void updateLicenseKey(final InputStream isLicenseKey);
    
    /**
     * Get region list
     * 
     * @throws CloudException if the operation was not successful
     */
    public List<String> getRegionList();

    /**
     * Logs in the specified user.
     *
     * @throws CloudException if the operation was not successful
     */
    public User login(final String domain,final String userName, final String password, final String mfaToken);
}
