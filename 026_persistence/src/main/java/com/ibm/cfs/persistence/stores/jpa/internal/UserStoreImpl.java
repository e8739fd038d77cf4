package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.AccountToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.UserToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * A Java Persistence API (JPA) implementation of the <code>UserStore</code> interface. 
 * @see UserStore
 */
public class UserStoreImpl extends AbstractStoreImpl implements UserStore {

	/* Our localized messages. */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/* Converts a UserEntity to a User. */
	private EntityToUserConverter entityToUserConverter = new EntityToUserConverter();

	/**
	 * Create a new instance of the JPA User store using the default database.
	 */
	public UserStoreImpl() {
		super();
	}

	/**
	 * Create a new instance of the JPA User store based on the given database path.
	 * 
	 * @param databasePath The full path of the database to use for this JPA User store.
	 */
	public UserStoreImpl(String databasePath) {
		super(databasePath);
	}

	/* 
	 * @see com.ibm.cfs.persistence.stores.UserStore#getUsers()
	 */
	@Override
	public List<User> getUsers() {
		log.finest("Retrieving users...");
		List<User> users = new ArrayList<User>();
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT u FROM UserEntity u");
			List<?> results = query.getResultList();
			for (Object object : results) {
				users.add(load((UserEntity) object));
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + users.size() + " user" + (users.size() == 1 ? "." : "s.") );
		return users;
	}

	/**
	 * Public method to read all users details associated to a specific domain and/or their role. 
	 * <p>
	 * "domainId" can be null.<br>
	 * If "domainId" parameter gets a null value, only the value of the "isAdmin" parameter will be used.<br>
	 * If "isAdmin" parameter is false, only the value of the "domainId" parameter will be used.<br>
	 * If "domainId" is null and "isAdmin" is false, this method will call <code>getUsers()</code> method which<br> 
         * will read all existing users.<br>
	 *   
	 * @param domainId The domain Id to filter the list of users associated with this domain Id.
	 * @param isAdmin  When true, only admin users are read.
	 *
	 */
	@Override
	public List<User> getUsers(String domainId, boolean isAdmin) {
		log.finest("Retrieving users...");

		List<User> users = new ArrayList<User>();

		// The filter depends on the arguments. With a domain and isAdmin true, both conditions
		// apply. With only a domain, only the domain condition applies. With only isAdmin true,
		// only the admin condition applies. With neither, every user is returned. A false isAdmin
		// never filters on non-admins.
		String hqlFilter = "";
                if(domainId!=null && isAdmin==true){
			// Only true can reach this concatenation, so the query text always ends in "u.isAdmin
			// = true".
			hqlFilter = " where u.domain.id = :domainId and u.isAdmin = "+isAdmin;
		}
		else if(domainId!=null){
			hqlFilter = " where u.domain.id = :domainId";
		}
		else if(isAdmin==true){
			hqlFilter = " where u.isAdmin = "+isAdmin;
		}
		else{
			return getUsers();
		}
		// Construct HQL query
		
		EntityManager connection = null;

		try {
			connection = acquire();

			Query query = connection.createQuery("SELECT u FROM UserEntity u"+hqlFilter);
			// The domainId parameter is bound exactly when domainId is non-null, and every filter
			// that contains :domainId is built only in that case.
			if (domainId != null) {
				query.setParameter("domainId", domainId);
			}
			List<?> results = query.getResultList();
			for (Object object : results) {
				users.add(load((UserEntity) object));
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + users.size() + " user" + (users.size() == 1 ? "." : "s.") );
		return users;
	}

	/**
	 * Convert the UserEntity back into a User object.
	 */
	private User load(UserEntity entity) {
		// A null entity gives a null User, so callers can pass a lookup result straight through.
		if (entity == null) {
			return null;
		}
		return entityToUserConverter.convert(entity);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.UserStore#getUser(java.lang.String)
	 */
	@Override
	public User getUser(String username) throws DatabaseException {
		log.finest("Retrieving user [" +username+"]...");
		// A null username returns null without acquiring a connection.
		if (username == null) {
			log.finest("User [" + username + "] does not exist.");
			return null;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			// The username is used as the entity's primary key.
			UserEntity user = connection.find(UserEntity.class, username);
			if (user == null) {
				log.finest("User [" + username + "] does not exist.");
				return null;
			} else {
				log.finest("Found user [" + username + "]");
				return load(user);
			}
		} catch (Exception e) {
			logError(e);
			throw new DatabaseException(Messages.getInstance(),
				"exception.database.get.user", 
				new Object[] { 
					e.getMessage(), 
					username 
				});
		} finally {
			release(connection);
		}
	}

	/*
	 * @see com.ibm.cfs.persistence.stores.UserStore#getUser(java.lang.String, java.lang.String)
	 */
	@Override
	public User getUser(String domainName, String username) throws DatabaseException {
		log.finest("Retrieving User: " + username + " in domain: " + domainName + "...");
		// If either name is null, the method returns null without querying.
		if (domainName == null || username == null) {
			log.finest("User: " + username + " in domain: " + domainName + " does not exist.");
			return null;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			// Construct the query based on the query string. 
			Query query = connection.createQuery("SELECT u FROM UserEntity u WHERE u.username = :username and u.domain.name = :domainName");
			query.setParameter("username", username);
			query.setParameter("domainName", domainName);
			List<?> resultsList = query.getResultList();
			if (resultsList.isEmpty()) {
				log.finest("User: " + username + " in domain: " + domainName + " does not exist.");
				return null;
			} else {
				// The second call runs the query again. If more than one user matches,
				// getSingleResult throws, and that becomes a DatabaseException.
				User user = load((UserEntity) query.getSingleResult());
				log.finest("Found User: " + username + " in domain: " + domainName);
				return user;
			}
		} catch (Exception e) {
			logError(e);
			throw new DatabaseException(Messages.getInstance(),
				"exception.database.get.domain.user", 
				new Object[] { 
					e.getMessage(), 
					domainName,
					username 
				});
		} finally {
			release(connection);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.stores.UserStore#getUserByCloudId(java.lang.String)
	 */
	@Override
	public User getUserByCloudId(String cloudId) {
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection
					.createQuery("SELECT u FROM UserEntity u WHERE u.cloudId = :cloudId");
			query.setParameter("cloudId", cloudId);
			// No match gives null. More than one match makes getSingleResult throw, and that is
			// reported as a DatabaseException.
			return load((UserEntity) query.getSingleResult());
		} catch (NoResultException e) {
			log.finest("Getting user by cloud id [" + cloudId + "] returns no results.");
			return null;
		} catch (Exception e) {
			logError(e);
			throw new DatabaseException(Messages.getInstance(),
				"exception.database.get.user", 
				new Object[] { 
					e.getMessage(), 
					cloudId
				});		
		} finally {
			release(connection);
		}
	}

	/* 
	 * @see com.ibm.cfs.persistence.stores.UserStore#addUser(com.ibm.cfs.core.resources.User)
	 */
	@Override
	public void addUser(User user) throws DatabaseException {
		log.finest("Creating new user...");
		UserEntity userEntity = new UserToEntityConverter().convert(user);
		EntityManager connection = null;
		try {
			connection = acquire();
			connection.getTransaction().begin();
			connection.persist(userEntity);
			connection.getTransaction().commit();
			// Values set while persisting are copied back into the caller's User, so the caller
			// sees the stored state.
			new EntityToUserConverter().convert(userEntity, user);
		} catch (Exception e) {
			logError(e);
			throw new DatabaseException(Messages.getInstance(),
				"exception.database.add.user", 
				new Object[] { 
					e.getMessage(), 
					user.getUsername()
				});
		} finally {
			release(connection);
		}
		log.finest("Created new user: " + user);
	}

	/* 
	 * @see com.ibm.cfs.persistence.stores.UserStore#deleteUser(java.lang.String) 
	 */
	@Override
	public boolean deleteUser(String username) throws DatabaseException {
		log.finest("Deleting user [" + username + "]...");

		EntityManager connection = null;
		try {
			connection = acquire();

			UserEntity user = connection.find(UserEntity.class, username);
			if (username == null || user == null) {
				return false;
			} 
			
			connection.getTransaction().begin();
			// The loop runs over a copy because removeMember may change the user's own project
			// collection while the loop is running.
			List<ProjectEntity> projects = new ArrayList<ProjectEntity>(user.getProjects());
			for (ProjectEntity project : projects) {
                project.removeMember(user);
            }
			// The account loop also runs over a copy, for the same reason.
			List<AccountEntity> accounts = new ArrayList<AccountEntity>(user.getAccounts());
			for (AccountEntity account : accounts) {
				account.removeMember(user.getId());
			}
			/*
			 * See if user is the creator for any deployments.
			 */
			Query query = connection.createQuery("SELECT a FROM DeploymentEntity a WHERE a.creator.username = :username");
			query.setParameter("username", username);
			List<?> deploymentList = query.getResultList();
			for(Object deployment : deploymentList){	
				DeploymentEntity deploymentEntity = (DeploymentEntity)deployment;
				deploymentEntity.setCreator(null);
				connection.merge(deploymentEntity);
			}
			connection.remove(user);
			connection.getTransaction().commit();
			return true;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

	/* 
	 * @see com.ibm.cfs.persistence.stores.UserStore#listAdmins()
	 */
	@Override
	public Collection<User> listAdmins() {
		List<User> users = new ArrayList<User>();
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isAdmin = :isAdmin ");
			query.setParameter("isAdmin", Boolean.valueOf(true));
			List<?> results = query.getResultList();
			for (Object object : results) {
				users.add(load((UserEntity) object));
			}
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {			
			release(connection);
		}
		log.finest("Found " + users.size() + " admin user" + (users.size() == 1 ? "." : "s.") );
		// The returned collection is read-only.
		return Collections.unmodifiableCollection(users);
	}

	/* 
	 * @see com.ibm.cfs.persistence.stores.UserStore#listAdmins(String)
	 *
	 */
	@Override
        public Collection<User> listAdmins(String domainId) {
		List<User> users = new ArrayList<User>();
		// A null domain falls back to listing admins from every domain.
		if(domainId==null){
			return listAdmins();
		}

		String domainFilter = "";
		
		domainFilter = " and u.domain.id = :domainId";
			
		// Construct HQL query

		EntityManager connection = null;
		try {
			connection = acquire();

			Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isAdmin = :isAdmin "+domainFilter);
			query.setParameter("isAdmin", Boolean.valueOf(true));
			query.setParameter("domainId", domainId);
			List<?> results = query.getResultList();
			for (Object object : results) {
				users.add(load((UserEntity) object));
			}
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {			
			release(connection);
		}
		log.finest("Found " + users.size() + " admin user" + (users.size() == 1 ? "." : "s.") );
		return Collections.unmodifiableCollection(users);
	}      


	/*
	 * @see com.ibm.cfs.persistence.stores.UserStore#listNonAdmins()
	 */
	@Override
	public Collection<User> listNonAdmins() {
		List<User> users = new ArrayList<User>();
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isAdmin = :isAdmin ");
			query.setParameter("isAdmin", Boolean.valueOf(false));
			List<?> results = query.getResultList();
			for (Object object : results) {
				users.add(load((UserEntity) object));
			}
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {			
			release(connection);
		}
		log.finest("Found " + users.size() + " admin user" + (users.size() == 1 ? "." : "s.") );
		return Collections.unmodifiableCollection(users);
	}

	/* 
	 * @see com.ibm.cfs.persistence.stores.UserStore#updateUser(com.ibm.cfs.core.resources.User)
	 */
	@Override
	public boolean updateUser(User user) throws DatabaseException {
		if (user == null) {
			return false;
		}
		log.finest("Updating user: " + user.getUsername());
		EntityManager connection = null;
		try {
			connection = acquire();
			UserEntity managedUser = connection.find(UserEntity.class, user.getUsername());
			if (managedUser == null) {
				log.fine("User '" + user.getUsername() + "' does not exist.");
				return false;
			}
			// The transaction starts only after the existence check, so returning false above
			// leaves no transaction open.
			connection.getTransaction().begin();
			// Cloud id, session date and the boolean flags are always copied, so a null or false
			// here overwrites the stored value. The fields guarded by null checks keep their
			// stored value when the incoming one is null.
			managedUser.setCloudId(user.getCloudId());
			if (user.getPassword() != null) {
				managedUser.setPassword(user.getPassword());
			}
			if (user.getEmail() != null) {
				managedUser.setEmail(user.getEmail());
			}
			if (user.getName() != null) {
				managedUser.setName(user.getName());
			}
			managedUser.setEmailNotifications(user.useEmailNotifications());
			managedUser.setAdmin(user.isAdmin());
			managedUser.setDefaultAdmin(user.isDefaultAdmin());
			if (user.isApprover() != null) {
				managedUser.setApprover(user.isApprover());
			}
			managedUser.setSessionDate(user.getSessionDate());
			if (user.getLocale() != null) {
				managedUser.setLocale(user.getLocale());
			}
			if (user.getTimeZone() != null) {
				managedUser.setTimeZone(user.getTimeZone());
			}			
			if (user.getFailedTimes() != null) {
				managedUser.setFailedTimes(user.getFailedTimes());
			}
			if (user.getFirstAttemptTime() != null) {
				managedUser.setFirstAttemptTime(user.getFirstAttemptTime());
			}
			/* Update existing isLocked with newly added isLocked */ 
			if (user.isLocked() != managedUser.getIsLocked()) {
				managedUser.setIsLocked(user.isLocked());
			}
			// Account changes are made in the same transaction as the field updates. Either all of
			// them commit or none do.
			mergeUserAccounts(user, managedUser, connection);
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		return true;
	}

	/**
	 * Merges all changes from the specified <b>user</b> to the JPA POJO, <b>managedUser</b>,
         * which is already managed by the specified entity manager, <b>connection</b>.  Offers
	 * no guarantees if <b>managedUser</b> isn't being managed by <b>connection</b>.
	 * 
	 * @param user The user in this Collaborative Factories system.
	 * @param managedUser The  user persistence stored in a JPA data store.
	 * @param connection The connection to use to change the managedUser.
	 * @throws IllegalArgumentException If <b>connection</b> is closed or inactive or
	 *  if either <b>user</b> or <b>managedUser</b> is null.
	 * @throws DatabaseException If an account of <b>user</b> has not been created yet
	 */
	void mergeUserAccounts(User user, UserEntity managedUser, EntityManager connection) {

		// All three arguments are checked before any account is touched, so a failed check leaves
		// managedUser unchanged.
		if (user == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.userstoreimpl.cannot.merge.null.pojo.user")); //$NON-NLS-1$
		} else if (managedUser == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.userstoreimpl.cannot.merge.null.user")); //$NON-NLS-1$
		} else if (connection == null || !connection.isOpen()) {
			throw new IllegalArgumentException(MESSAGES.getString(
				"em.connection.null.or.inactive",   //$NON-NLS-1$
				new Object[] { ProductInfo.getInstance().getShortname() }));
		} else {

			// Holds the converted, unmerged accounts from the incoming user. The removal pass
			// below keeps only stored accounts equal to one of these, so it depends on
			// AccountEntity equality matching the managed instances.
			List<AccountEntity> incomingEntities = new ArrayList<AccountEntity>();

			// Add or update.
			for (Account account : user.getAccounts()) {
				// Accounts must already be persisted. A single unsaved account aborts the merge by
				// throwing, which fails the whole update in updateUser.
				if (account.getId() == null) {
					throw new DatabaseException(MESSAGES,
						"exception.database.userstoreimpl.accout.must.created.prior.update.user",  //$NON-NLS-1$
						new Object[] { account.getName() });
				} else {
					// Convert FROM POJO TO JPA 
                    			AccountEntity convertedAccount = new AccountToEntityConverter().convert(account);
					// Remove JPA POJO...  updated to the latest when we add it back
                    			managedUser.getAccounts().remove(convertedAccount);
					// Add JPA POJO
                    			managedUser.addAccount(connection.merge(convertedAccount)); 
					// Add POJO for reference
					incomingEntities.add(convertedAccount);
				}
			}
			// Remove any entities that exist in JPA, but not POJO
			for (int i = managedUser.getAccounts().size() - 1; i >= 0; i--) {
				AccountEntity accountEntity = managedUser.getAccounts().get(i);
				if (!incomingEntities.contains(accountEntity)) {
					managedUser.removeAccount(accountEntity);
				}
			}
		}
	}

	/**
	 * Get the String representation of this User Store.
	 */
	@Override
	public String toString() {
		return MESSAGES.getString("toString.userstoreimpl.user.store.on",  //$NON-NLS-1$
				new Object[] { Database.getDescription() });
	}

	/**
	 * Return the default admin user
	 * 
	 * @return The default admin user.
	 */
	@Override
	public User getDefaultAdmin() {
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection
					.createQuery("SELECT u from UserEntity u WHERE u.isDefaultAdmin = :isDefaultAdmin ");
			query.setParameter("isDefaultAdmin", Boolean.valueOf(true));
			// Any failure except no result is logged and returned as null, including more than one
			// default admin. Callers cannot tell an error from an absent admin.
			return load((UserEntity) query.getSingleResult());
		} catch (NoResultException e) {
			log.finest("Default admin user does not exist.");
			return null;
		} catch (Exception e) {
			logError(e);
			return null;
		} finally {
			release(connection);
		}
	}

	/*
	 * @see com.ibm.cfs.persistence.stores.UserStore#getUserByDomainId(java.lang.String,java.lang.String)
	 */
        @Override
        public User getUserByDomainId(String domainId, String username) {
                log.finest("Retrieving User: " + username + " in domain: " + domainId + "...");
                // Matches on the domain id, where getUser(String, String) matches on the domain
                // name. A null argument returns null without a query.
                if (domainId == null || username == null) {
                        log.finest("User: " + username + " in domain: " + domainId + " does not exist.");
                        return null;
                }
                EntityManager connection = null;
                try {
                        connection = acquire();
                        // Construct the query based on the query string.
                        Query query = connection.createQuery("SELECT u FROM UserEntity u WHERE u.username = :username and u.domain.id = :domainId");
                        query.setParameter("username", username);
			query.setParameter("domainId", domainId);
                        List<?> resultsList = query.getResultList();
                        if (resultsList.isEmpty()) {
                                log.finest("User: " + username + " in domain: " + domainId + " does not exist.");
                                return null;
                        } else {
                                // The query runs again here. If there are duplicate matches,
                                // getSingleResult throws, and the catch below turns that into a
                                // DatabaseException.
                                User user = load((UserEntity) query.getSingleResult());
                        	log.finest("Found User: " + username + " in domain: " + domainId);
                                return user;
                        }
                } catch (Exception e) {
                        logError(e);
                        throw new DatabaseException(Messages.getInstance(),
                                "exception.database.get.domain.user",
                                new Object[] {
                                e.getMessage(),
                                domainId,
                                username
                        });
                } finally {
                        release(connection);
                }
        }
}
