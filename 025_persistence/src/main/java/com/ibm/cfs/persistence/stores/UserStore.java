package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;

import java.util.Collection;
import java.util.List;

/**
 * Store for users. getUser is overloaded: by its unique id, or by name within a domain.
 * getUserByDomainId also looks a user up by name and domain. listAdmins can cover all domains or a
 * single one. The write methods return a boolean result, except addUser.
 */
public interface UserStore extends Store {
	/**
	 * Gets all users.
	 * 
	 * @return list of the users
	 */
	public List<User> getUsers();

	/**
	 * Get users by domain id
	 * 
	 * @return list of the users
	 */
	public List<User> getUsers(String domainId, boolean isAdmin);
	
	/**
	 * Gets a user by his unique ID.
	 * 
	 * @return the user with the given ID
	 */
	public User getUser(String id) throws DatabaseException;

	
	/**
	 * Gets a user by given name
	 * 
	 * @param domainName
	 * @param username
	 * @return
	 */
	public User getUser(String domainName, String username) throws DatabaseException;
	
	
	/**
	 * Gets a user by cloud ID.
	 * 
	 * @param cloudId Cloud ID
	 * @return the user with the given cloud ID
	 */
	public User getUserByCloudId(String cloudId) throws DatabaseException;
	
	/**
	 * Create a user.
	 * 
	 * @param user
	 */
	public void addUser(User user) throws DatabaseException;;
	
	/**
	 * Delete user by the given id
	 * 
	 * @param userId user id
	 */
	public boolean deleteUser(String userId) throws DatabaseException;;
	
	/**
	 * Update user attributes 
	 * 
	 * @param user updated user data or information 
	 * @return Verify result
	 */
	public boolean updateUser(User user) throws DatabaseException;
	
	/**
	 * List all administrators
	 * @return a list of users
	 */
	public Collection<User> listAdmins();
	
	/**
	 * List all administrator of domain
	 * @return a list of users
	 */
	public Collection<User> listAdmins(String domainId);
	
	/**
	 * List all non-administrators
	 * @return
	 */
	public Collection<User> listNonAdmins();
	
	/**
	 * Get the default Admin user
	 * @return
	 */
	public User getDefaultAdmin();
	
	/**
	 * Get user by domain
	 * @param domainId
	 * @param username
	 * @return
	 */
	public User getUserByDomainId(String domainId, String username);

}
