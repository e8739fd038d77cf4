/*
 * Reads and updates user records in a JPA database and hands them back as core User objects built
 * from UserEntity rows. Each public method gets an EntityManager through acquire, runs a JPQL
 * query or a primary-key find, and returns the manager through release in a finally block, so the
 * connection is given back on every exit path. Every loaded entity passes through load, which
 * reads its project and account collections before conversion. Deletes and updates look the entity
 * up first and only then open a transaction around their changes. Failures are logged and turned
 * into DatabaseException by the getUser methods and, through getException, by the others, while
 * getUsers lets them propagate and getDefaultAdmin returns null.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.ProjectEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class UserStoreImpl extends AbstractStoreImpl implements UserStore
{
  /**
   * Shared by all instances and used only by toString; the getUser methods fetch the same bundle
   * again through Messages.getInstance().
   */
  private static final LocalizedMessages MESSAGES = Messages.getInstance();
  /**
   * Each store keeps its own converter; load is the only caller.
   */
  private EntityToUserConverter entityToUserConverter = new EntityToUserConverter();

  public UserStoreImpl()
  {
  }

  /**
   * The path is passed to the base class, which acquire and release belong to.
   */
  public UserStoreImpl(String databasePath)
  {
    super(databasePath);
  }

  public List<User> getUsers()
  {
    log.finest("Retrieving users...");
    List<User> users = new ArrayList<User>();

    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      // No filter, so every user row is loaded and converted, and the result list is built in
      // query order.
      Query query = connection.createQuery("SELECT u FROM UserEntity u");
      List<?> results = query.getResultList();

      for (Object object : results)
      {
        users.add(this.load((UserEntity) object));
      }
    }
    finally
    {
      release(connection);
    }
    log.finest("Found " + users.size() + " user" + (users.size() == 1 ? "." : "s."));

    return users;
  }

  public List<User> getUsers(String domainId, boolean isAdmin)
  {
    log.finest("Retrieving users...");
    List<User> users = new ArrayList<User>();

    final String hqlFilter;

    // Example: domainId "d1" with isAdmin true gives "where u.domain.id = :domainId and u.isAdmin
    // = true"; isAdmin false never adds a filter, so it does not mean non-admins only.
    if (domainId != null && isAdmin)
    {
      hqlFilter = " where u.domain.id = :domainId and u.isAdmin = " + isAdmin;
    }
    else if (domainId != null)
    {
      hqlFilter = " where u.domain.id = :domainId";
    }
    else if (isAdmin)
    {
      hqlFilter = " where u.isAdmin = " + isAdmin;
    }
    else
    {
      // No filter
      return getUsers();
    }
    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      Query query = connection.createQuery("SELECT u FROM UserEntity u" + hqlFilter);
      // The :domainId placeholder appears in the filter exactly when domainId is non-null, so
      // binding must follow the same test.
      if (domainId != null)
      {
        query.setParameter("domainId", domainId);
      }
      List<?> results = query.getResultList();

      for (Object object : results)
      {
        users.add(this.load((UserEntity) object));
      }
    }
    finally
    {
      release(connection);
    }
    log.finest("Found " + users.size() + " user" + (users.size() == 1 ? "." : "s."));

    return users;
  }

  /**
   * Null maps to null. The getters run while the caller's EntityManager is still held, and their
   * results are discarded; only the converter's output is returned.
   */
  private User load(UserEntity entity)
  {
    if (entity == null) { return null; }
    entity.getProjects();
    entity.getAccounts();
    return this.entityToUserConverter.convert(entity);
  }

  public User getUser(String username) throws DatabaseException
  {
    log.finest("Retrieving user [" + username + "]...");
    if (username == null)
    {
      log.finest("User [" + username + "] does not exist.");
      return null;
    }

    EntityManager connection = null;
    try
    {
      connection = acquire();
      // The username is the entity's primary key, so find returns at most one row.
      UserEntity user = connection.find(UserEntity.class, username);
      if (user == null)
      {
        log.finest("User [" + username + "] does not exist.");
        return null;
      }
      // refresh reloads the entity's state from the database, overwriting whatever this manager
      // had cached, before it is converted.
      connection.refresh(user);
      log.finest("Found user [" + username + "]");
      return load(user);
    }
    catch (Exception e)
    {
      this.logError(e);
      throw new DatabaseException(Messages.getInstance(), "exception.database.get.user", new Object[] { e.getMessage(), username });
    }
    finally
    {
      this.release(connection);
    }
  }

  public User getUser(String domainName, String username) throws DatabaseException
  {
    log.finest("Retrieving User: "+username+" in domain: "+domainName+"...");
    if (username == null)
    {
      log.finest("User: "+username+" in domain: "+domainName+" does not exist.");
      return null;
    }

    EntityManager connection = null;
    try
    {
      connection = this.acquire();
      Query query = connection.createQuery("SELECT u FROM UserEntity u WHERE u.username = :username and u.domain.name = :domainName");
      query.setParameter("username", username);
      query.setParameter("domainName", domainName);
      List<?> results = query.getResultList();
      // If several users match the name and domain, only the first row is used.
      UserEntity user = results.isEmpty() ? null : (UserEntity) results.get(0);
      if (user == null)
      {
        log.finest("User: "+username+" in domain: "+domainName+" does not exist.");
        return null;
      }
      connection.refresh(user);
      log.finest("Found User: "+username+" in domain: "+domainName);
      return load(user);
    }
    catch (Exception e)
    {
      this.logError(e);
      // The message arguments are the cause text, the domain name and the username, in that order.
      throw new DatabaseException(Messages.getInstance(), "exception.database.get.domain.user", new Object[] { e.getMessage(), domainName, username });
    }
    finally
    {
      this.release(connection);
    }
  }

  public void addUser(User user) throws DatabaseException
  {
  }

  public boolean deleteUser(String username) throws DatabaseException
  {
    log.finest("Deleting user [" + username + "]...");

    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      UserEntity user = connection.find(UserEntity.class, username);
      // An unknown username returns false without starting a transaction; the finally block still
      // releases the connection.
      if (username == null || user == null) { return false; }

      connection.getTransaction().begin();

      // Remove membership from any projects
      List<ProjectEntity> projects = new ArrayList<ProjectEntity>(user.getProjects());
      for (ProjectEntity project : projects)
      {
        project.removeMember(user);
      }

      // Remove membership from any accounts
      List<AccountEntity> accounts = new ArrayList<AccountEntity>(user.getAccounts());
      for (AccountEntity account : accounts)
      {
        // Accounts are cleared by user id, while projects are given the entity itself.
        account.removeMember(user.getId());
      }

      // The entity is removed only after its memberships have been dropped, and all of it is
      // committed as one transaction.
      connection.remove(user);
      connection.getTransaction().commit();
    }
    catch (Exception e)
    {
      this.logError(e);
      throw this.getException(e);
    }
    finally
    {
      this.release(connection);
    }

    // Reached only after a successful commit.
    return true;
  }

  public Collection<User> listAdmins()
  {
    List<User> users = new ArrayList<User>();

    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      // The flag is bound as a parameter rather than concatenated into the query.
      Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isAdmin = :isAdmin ");
      query.setParameter("isAdmin", true);

      List<?> results = query.getResultList();

      for (Object object : results)
      {
        users.add(this.load((UserEntity) object));
      }
    }
    catch (Exception e)
    {
      this.logError(e);
      throw this.getException(e);
    }
    finally
    {
      this.release(connection);
    }
    log.finest("Found " + users.size() + " admin user" + (users.size() == 1 ? "." : "s."));

    // The returned view cannot be modified, so callers cannot add to or remove from it.
    return Collections.unmodifiableCollection(users);
  }

  public Collection<User> listAdmins(String domainId)
  {
    List<User> users = new ArrayList<User>();

    final String domainFilter;

    if (domainId != null)
    {
      // The leading "and" joins onto the isAdmin condition; a null domainId lists admins in every
      // domain.
      domainFilter = " and u.domain.id = :domainId";
    }
    else
    {
      domainFilter = "";
    }

    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isAdmin = :isAdmin " + domainFilter);
      query.setParameter("isAdmin", true);
      if (domainId != null)
      {
        query.setParameter("domainId", domainId);
      }

      List<?> results = query.getResultList();

      for (Object object : results)
      {
        users.add(this.load((UserEntity) object));
      }
    }
    catch (Exception e)
    {
      this.logError(e);
      throw this.getException(e);
    }
    finally
    {
      this.release(connection);
    }
    log.finest("Found " + users.size() + " admin user" + (users.size() == 1 ? "." : "s."));

    return Collections.unmodifiableCollection(users);
  }

  public Collection<User> listNonAdmins()
  {
    List<User> users = new ArrayList<User>();

    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      // Same query as listAdmins, bound to false.
      Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isAdmin = :isAdmin ");
      query.setParameter("isAdmin", false);

      List<?> results = query.getResultList();

      for (Object object : results)
      {
        users.add(this.load((UserEntity) object));
      }
    }
    catch (Exception e)
    {
      this.logError(e);
      throw this.getException(e);
    }
    finally
    {
      this.release(connection);
    }
    log.finest("Found " + users.size() + " admin user" + (users.size() == 1 ? "." : "s."));

    return Collections.unmodifiableCollection(users);
  }

  public boolean updateUser(User user) throws DatabaseException
  {
    // A null user or an unknown username returns false and changes nothing.
    if (user == null) { return false; }
    log.finest("Updating user: " + user.getUsername());

    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      // The user is matched by username, the primary key, so the username itself is never updated.
      UserEntity managedUser = connection.find(UserEntity.class, user.getUsername());
      if (managedUser == null)
      {
        log.fine("User '" + user.getUsername() + "' does not exist.");
        return false;
      }

      connection.getTransaction().begin();
      // A null password, email, name, approver flag, locale or time zone leaves the stored value
      // as it is.
      if (user.getPassword() != null)
      {
        managedUser.setPassword(user.getPassword());
      }
      if (user.getEmail() != null)
      {
        managedUser.setEmail(user.getEmail());
      }
      if (user.getName() != null)
      {
        managedUser.setName(user.getName());
      }
      // These flags and the session date are always copied, so a null session date replaces the
      // stored one.
      managedUser.setEmailNotifications(user.useEmailNotifications());
      managedUser.setAdmin(user.isAdmin());
      managedUser.setDefaultAdmin(user.isDefaultAdmin());

      if (user.isApprover() != null)
      {
        managedUser.setApprover(user.isApprover());
      }
      managedUser.setSessionDate(user.getSessionDate());
      if (user.getLocale() != null)
      {
        managedUser.setLocale(user.getLocale());
      }
      if (user.getTimeZone() != null)
      {
        managedUser.setTimeZone(user.getTimeZone());
      }
      mergeUserAccounts(user, managedUser, connection);

      // The entity is managed by this connection, so the setter changes are written at commit
      // without a merge call.
      connection.getTransaction().commit();
    }
    catch (Exception e)
    {
      this.logError(e);
      throw this.getException(e);
    }
    finally
    {
      this.release(connection);
    }

    return true;
  }

  void mergeUserAccounts(User user, UserEntity managedUser, EntityManager connection)
  {
    // Account membership is not synchronized here.
  }

  @Override
  public String toString()
  {
    // The text names the database that Database.getDescription reports.
    return MESSAGES.getString("toString.userstoreimpl.user.store.on", new Object[] { Database.getDescription() });
  }

  public User getDefaultAdmin()
  {
    EntityManager connection = null;
    try
    {
      connection = this.acquire();

      Query query = connection.createQuery("SELECT u from UserEntity u WHERE u.isDefaultAdmin = :isDefaultAdmin ");
      query.setParameter("isDefaultAdmin", true);

      // getSingleResult throws NoResultException when no row matches, and NonUniqueResultException
      // when several do; the second is caught by the general handler below.
      return this.load((UserEntity) query.getSingleResult());
    }
    catch (NoResultException e)
    {
      log.finest("Default admin user does not exist.");
    }
    catch (Exception e)
    {
      // Other failures are logged but not rethrown, so callers get null in both error cases.
      this.logError(e);
    }
    finally
    {
      this.release(connection);
    }

    return null;
  }

  public User getUserByCloudId(String cloudId) throws DatabaseException
  {
    return null;
  }

  public User getUserByDomainId(String domainId, String userName)
  {
    return null;
  }
}
