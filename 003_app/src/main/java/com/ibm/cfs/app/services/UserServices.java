package com.ibm.cfs.app.services;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.PasswordRequest;
import com.ibm.cfs.core.resources.User;

import java.util.Collection;

/**
 * Services related to the management of CFS console users
 */
public interface UserServices  {
	
	/**
	 * Property name to query for admin users
	 */
	public static final String LDAP_ADMIN_USERS_CFG_PROP = "ldap.admin.users"; //$NON-NLS-1$


	/**
	 * Lists all users in the CFS
	 * 
	 * @return A list of users. For badly formed filters, returns an empty list
	 * @throws UserException if an error occurs
	 */
	public Collection<User> listUsers() throws UserException ;	
	
	/**
	 * Lists all users in the CFS
	 * 
     * @param domain Domain to filter the users from. If <code>null</code>, users from all domains will be returned.
	 * @param noDomainFilter If set to true, the <code>domain</code> parameter is ignored and no filter is applied
	 * @return A list of users. For badly formed filters, returns an empty list
	 * @throws UserException if an error occurs
	 */
	public Collection<User> listUsers(String domain, boolean noDomainFilter)
	        throws UserException;

	/**
	 * Lists all users in the for approving requests
	 * 
	 * @return A list of users. For badly formed filters, returns an empty list
	 * @throws UserException if an error occurs
	 */
	public Collection<User> listApprovers() throws UserException;
	
	/**
	 * Retrieves the details of the user specified trusting the primary key
	 * 
     * @param userid ID of the user to retrieve
	 * @return User representation with that ID or null if not found
	 */
	public User getUser(final String userid);

	/** Retrieves a user based on its username and domain name. This method does not verify the provided domain name exists in the CFS database.  
	 * @param domainName Name of the domain to limit the search to
	 * @param userName Username of the user to retrieve
	 * @return User object with corresponding username and domain name as provided
	 */
    public User getUser( String domainName, String userName );


	/**Returns the user within a specific domain using the internal domain ID
	 * @param domainId The ID of the user domain to pre-filter the query results
	 * @param userName The username of the user to retrieve
	 * @return The user that matches the criteria or null if it doesn't exist
	 */
	public User getUserByDomainId(final String domainId, final String userName); 
	
	
	/**Adds a new user to Local Account Management
	 * @param userInfo User information to store
	 * @return True if the user was saved
	 * @throws UserException if an error occurs
	 */
	public boolean addUser(final User userInfo) throws UserException;

    /**
     * Determines if a user name exists.
     *
     * @param userName The name of the user to verify
     * @return True if this name is found
     */
	public boolean userExists( final String userName );

    /**
     * Determines if a user name exists.
     * This method does not verify that the domain exists.
     *
     * @param userName The name of the user to verify
     * @param domain A {@link com.ibm.cfs.core.resources.Domain} to filter the search
     * @return True if this name is found
     */
    public boolean userExists(final String userName, String domain);

    /**Deletes a user with the specified ID from the CFS
	 * @param userid ID of the user to delete
	 * @return True if the user has been deleted
	 * @throws com.ibm.cfs.app.services.exceptions.UserException If any error happens
	 */
	public boolean deleteUser(String userid) throws UserException ;

	/**Updates a user with the specified ID from the CFS
	 * @param userInfo usr information to use to for the update
	 * @return True if the user has been modified
	 * @throws com.ibm.cfs.app.services.exceptions.UserException If any error happens
	 */
	public boolean updateUser(User userInfo) throws UserException;

	/**
	 * Retrieves the list of administrative users
	 * 
	 * @return List of admin users
	 */
	public Collection<User> getAdminUsers() throws UserException;
	

	/**
	 * Obtains a collection of non-admin users
	 * 
	 * @return A collection of users that are not admins 
	 */
	public Collection<User> getNonAdminUsers();

	/**
	 * Returns a single User, unlike getAdminUsers, which returns a collection. It declares no
	 * UserException.
	 */
	public User getDefaultAdminUser();

	/** Create a request to grant access to the sender of this request for the target account
	 * @param targetAccount Name of the target account in a multi-account security policy
	 * @throws NotificationException
	 * @throws UserException
	 * @throws DomainException thrown if domain name passed in doesn't exist in the database
	 */
	public void sendUserAccessRequest(final User targetAccount)
			throws NotificationException, UserException, DomainException;

	/** Change a user password represented by this token
	 * @param user The user object representing the user requesting the password reset 
	 * @param uriScheme The URI scheme of the password reset link
	 * @param baseURL The host of the password reset link
	 * @throws NotificationException
	 * @throws UserException
	 */
	public void resetPassword(final User user, final String uriScheme, final String baseURL) throws NotificationException, UserException , AuthenticationException;

	/**Retrieves a password reset token with the specified id
	 * @param userName User for which to retrieve a reset request
	 * @param resetID Target reset ID of the password reset request
	 * @return The password reset request representation or null if not found
	 */
	public PasswordRequest getPasswordRequest(final String userName, final String resetID) throws UserException;

	/**Closes any open request for the user if token is provided it will also be invalidated
	 * @param resetRequest The request to be closed
	 * @throws UserException
	 */
	public void closeRequest(final PasswordRequest resetRequest) throws UserException, AuthenticationException;

	/**Lists all user in the domain provide. If no domain is provided all user will be
	 * @param includeDisabledUsers By default only active users are used. If include disabled user is set to true, will retrieve all users. 
	 * @param domain User domain limit the free form search to. If null, only users from the local domain will be returned.
	 * @return User list or all user that match the domain
	 * @throws UserException If any error occurs
	 * @throws DomainException If the domain name provided is not valid
	 */
	public Collection<User> getUsers(boolean includeDisabledUsers, String domain) throws UserException, DomainException;

	/**
	 * Same connect, disconnect and reset trio as in ProjectServices, here for the user services.
	 */
	public void connectToCloud();

	/**
	 * Counterpart of connectToCloud.
	 */
	public void disconnectFromCloud();

	/**
	 * Resets the cloud ID held by the user services.
	 */
	public void resetCloudId();

	/**
	 * @return The CFS role checker for the default domain
	 */
	public RoleChecker<Domain> getRoleChecker();
}
