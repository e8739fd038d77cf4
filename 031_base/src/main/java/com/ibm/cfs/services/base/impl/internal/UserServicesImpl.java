/*
 * Manages user accounts: creation, lookup, listing, update, deletion, self-service access
 * requests, password resets and creation of the default administrator. Store fields are filled by
 * the factory setters, and init must run after them because installAdmin reads the user, domain
 * and project stores. Reads refresh login-lock state before returning: the default admin's lock
 * comes from UserLoginUtils, and other users get expired failure counters reset in the store.
 * Mutating methods check the caller in context through the role checker, write through the stores,
 * then pass a UserEvent to each registered listener. The admin-created flag, the lock and the
 * default admin username are static, so all instances share them.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.NotificationServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.ApprovalRequiredException;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.PasswordRequest;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.events.UserEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.factories.AccountStoreFactory;
import com.ibm.cfs.persistence.factories.DeploymentStoreFactory;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.factories.PasswordResetStoreFactory;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.PasswordResetStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.base.delegates.CloudSynchronizationDelegate;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.UserLoginUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

/**
 * Implements UserServices and acts as the EventSource for UserEvent, so the listeners registered
 * here receive creation, update, deletion and access-request events.
 */
public class UserServicesImpl extends AbstractServices implements UserServices, EventSource<UserEvent> {

	/**
	 * Not final: installAdmin overwrites it with the stored default admin's username or the
	 * configured admin.username. After init it can differ from its initializer, and every instance
	 * sees the new value.
	 */
	public static String CSK_ADMIN_USERNAME = "admin";
	/**
	 * Fallback display name for a newly created default admin when admin.name is absent from the
	 * authentication config.
	 */
	public static final String CSK_ADMIN_NAME = PRODUCT_INFO.getShortname() + " Administrator";
	/**
	 * Fallback used by installAdmin only when admin.password is absent from the authentication
	 * config. getDecryptedPassword then encrypts that value and writes it to the config file.
	 */
	public static final String CSK_ADMIN_PASSWORD = "passw0rd";

	private static final String ADMIN_USERNAME_CFG_PROP = "admin.username";
	private static final String ADMIN_NAME_CFG_PROP = "admin.name";
	private static final String ADMIN_PASSWORD_CFG_PROP = "admin.password";
	/**
	 * Alias passed with ADMIN_PASSWORD_CFG_PROP whenever CryptoUtils saves or retrieves the admin
	 * password key. Saving and retrieving must use the same pair, or the stored cipher text cannot
	 * be read back.
	 */
	private static final String ADMIN_PASSWORD_KEY_ALIAS_PWD = "authPass";

	/**
	 * Listeners are notified in registration order by notifyListeners. Adding the same listener
	 * twice makes it receive each event twice.
	 */
	private final List<EventListener<UserEvent>> listeners = new ArrayList<EventListener<UserEvent>>();

	/**
	 * Assigned by setUserManagerFactory. It is a combined store only if an enabled cloud access
	 * service was already set at that moment.
	 */
	private UserStore userManager;
	private AccountStore accountManager;
	private DomainStore domainMangager;
	private PasswordResetStore passwordResetManager;
	private CloudAccessService cloudAccessService;
	private CloudSynchronizationDelegate userSynchronizeDelegate;

	/**
	 * Static, so the admin-creation block in installAdmin runs in at most one thread at a time
	 * across all instances.
	 */
	private static final Object lock = new Object();
	/**
	 * Becomes true only after installAdmin has added a new default admin. Once it is true, later
	 * installAdmin calls return early unless init(true) clears it.
	 */
	private static AtomicBoolean adminCreated = new AtomicBoolean(false);

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Set only by the one-argument constructor. With the no-argument constructor it stays null,
	 * and any method that calls getRoleChecker().can needs it present.
	 */
	private RoleChecker<Domain> roleChecker;
	private DeploymentStore deploymentManager;
	private ImageStore imageManager;
	/**
	 * Used for approval-policy checks, creating approval requests, and listing and deleting a
	 * user's requests.
	 */
	private RequestLifecycleServices requestServices;

	public UserServicesImpl() {
		super();
	}

	public UserServicesImpl(RoleChecker<Domain> roleChecker) {
		this();
		this.roleChecker = roleChecker;
	}

	/**
	 * Runs the default admin check once per process unless adminCreated is cleared. The user,
	 * domain and project stores must be set before this call.
	 */
	public void init() {
		installAdmin();
	}

	/**
	 * 
	 * @param forceAdminCheck
	 *            if true forces the default admin check to run again
	 */
	public void init(boolean forceAdminCheck) {
		// Clearing the shared flag makes installAdmin consult the store again, even if an earlier
		// call in any instance created the admin.
		if (forceAdminCheck) {
			adminCreated.set(false);
		}
		installAdmin();
	}


	/**
	 * Asks the request lifecycle service whether the action needs approval. A
	 * RequestLifecycleException is wrapped in a UserException carrying the given cloud and project
	 * ids. The callers in this class pass null for both ids.
	 */
	private boolean checkApprovalRequired(String cloudId, String projectId, UserEvent.Action systemAction) throws UserException {

		boolean requireApproval = false;

		try {
			requireApproval = requestServices.requiresApproval(cloudId, projectId, systemAction);
		} catch (RequestLifecycleException e) {
			throw new UserException(e, MESSAGES, "exception.deployment.error.checking.approval.policy", cloudId, projectId);
		}

		return requireApproval;
	}

	public void setUserManagerFactory(UserStoreFactory userManagerFactory) {

		// setCloud must be called before this setter for the combined store to be chosen.
		// Otherwise the plain user store is kept, even if a cloud is set later.
		if (cloudAccessService != null && cloudAccessService.isEnabled()) {
			userManager = userManagerFactory.newCombinedUserStore(cloudAccessService);
		} else {
			userManager = userManagerFactory.newUserStore();
		}

	}

	public void setAccountStoreFactory(AccountStoreFactory accountStoreFactory) {
		accountManager = accountStoreFactory.newAccountStore();
	}

	public void setDeploymentStoreFactory(DeploymentStoreFactory deploymentStoreFactory) {
		deploymentManager = deploymentStoreFactory.newDeploymentStore();
	}

	public void setImageStoreFactory(ImageStoreFactory imageStoreFactory) {
		imageManager = imageStoreFactory.newImageStore();
	}

	public void setPasswordResetManagerFactory(PasswordResetStoreFactory passwordResetManagerFactory) {
		passwordResetManager = passwordResetManagerFactory.newPasswordResetStore();
	}

	public void setProjectManagerFactory(ProjectStoreFactory projectManagerFactory) {
		this.projectManager = projectManagerFactory.newProjectStore();
	}

	public void setDomainManagerFactory(DomainStoreFactory domainManagerFactory) {
		this.domainMangager = domainManagerFactory.newDomainStore();
	}

	public void setCloud(Cloud cloud) {
		// A null cloud leaves any previously set access service unchanged.
		if (cloud == null) {
			return;
		}
		this.cloudAccessService = cloud.getAccessService();
	}

	public boolean isCloudAccessControlEnabled() {
		// Reports true whenever an access service has been set, without checking isEnabled.
		// setUserManagerFactory does check isEnabled.
		if (cloudAccessService != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false without throwing when the username already exists. Otherwise it validates,
	 * resolves the domain, stores the user, adds admins to the staging project and fires
	 * USER_CREATION.
	 */
	public boolean addUser(User user) throws UserException {

		if (userExists(user.getUsername())) {
			return false;
		}

		if (user.isDefaultAdmin()) {
			// Don't allow setting as the default admin
			throw new UserException(MESSAGES, "user.exception.cannot.add.default.admin");
		}

		if (user.isApprover() == null) {
			user.setIsApprover(false);
		}

		// An identity comparison with the shared system user. For that caller the new user always
		// goes into the default domain and no role check is made.
		if (this.context.getUser() == CFSContext.SYSTEM_USER) {
			user.setDomain(domainMangager.getDefaultDomain());
		} else {
			// A missing domain or domain id defaults to the caller's domain. The domain is then
			// reloaded by id, so the role check sees the stored domain, not the caller-supplied
			// object.
			if (user.getDomain() == null || user.getDomain().getId() == null) {
				user.setDomain(context.getUser().getDomain());
			}
			Domain domain = domainMangager.getDomain(user.getDomain().getId());
			user.setDomain(domain);

			if (!getRoleChecker().can(context.getUser(), UserEvent.Action.USER_CREATION, user.getDomain())) {
				throw new UserException(MESSAGES, "user.exception.only.authorized.domain.admin.can.crud.users");
			}

		}
		
        try{
          userManager.addUser(user);

          // Check if user has to be added to the staging project
          if (user.isAdmin()) {
            // Each domain may have a staging project. When the store returns none, the new admin
            // is simply not added to one.
            Project stagingProject = projectManager.getStagingProject(user.getDomain().getId());
            if (stagingProject != null) {
              // Add new admin to the Staging project
              projectManager.addUserToProject(user.getUsername(), stagingProject.getId(), Role.ADMIN);
            }
          }
        }catch(DatabaseException e){
          // Failures from both the user insert and the staging-project membership end up here. If
          // only the membership step fails, the user stays stored but no creation event is sent.
          throw new UserException(e, MESSAGES, "user.exception.database.problem", user.getName());
        }

		// The event is built only after the store calls succeed, so listeners never hear of a user
		// that was not added.
		UserEvent e = new UserEvent(user, UserEvent.Action.USER_CREATION, context);
        notifyListeners(e);
		return true;
	}

	public User getUser(String userName) {

		// If the user is absent, null is returned before any lock handling.
		User u = userManager.getUser(userName);
		if (u == null) {
			return null;
		}
		// The default admin's lock flag comes from UserLoginUtils. Other users have their
		// persisted failure counters checked, and if lockExpirationCheck wrote an update the
		// record is read again so the returned value reflects it.
		if (u.isDefaultAdmin()) {
			setDefaultAdminLockStatus(u);
		} else if (lockExpirationCheck(u)) {
			u = userManager.getUser(userName);
		}
		return u.clone();
	}

	/**
	 * Same lookup and lock refresh as getUser(String), but scoped to a domain name.
	 */
	public User getUser(String domainName, String userName) {
		User u = userManager.getUser(domainName, userName);
		if (u == null) {
			return null;
		}
		if (u.isDefaultAdmin()) {
			setDefaultAdminLockStatus(u);
		} else if (lockExpirationCheck(u)) {
			u = userManager.getUser(domainName, userName);
		}
		return u.clone();
	}

	/**
	 * Same as the domain-name variant, but the domain is given by id. resetPassword uses this when
	 * the domain id is known.
	 */
	public User getUserByDomainId(String domainId, String userName) {
		User u = userManager.getUserByDomainId(domainId, userName);
		if (u == null) {
			return null;
		}
		if (u.isDefaultAdmin()) {
			setDefaultAdminLockStatus(u);
		} else if (lockExpirationCheck(u)) {
			u = userManager.getUserByDomainId(domainId, userName);
		}
		return u.clone();
	}

	/**
	 * Only admins or the system user may list. Domain admins see only their own domain. Other
	 * admins and the system user pass a null domain id with the admin-only flag false.
	 */
	public Collection<User> listUsers() throws UserException {

		boolean isUpdated = false;

		User loginUser = context.getUser();
		if (!(loginUser.isAdmin() || loginUser == CFSContext.SYSTEM_USER)) {
			throw new UserException(MESSAGES, "user.exception.only.authorized.user.can.retrieve.users");
		}

		String domainId = loginUser.isDomainAdmin() ? loginUser.getDomain().getId() : null;

		List<User> users = userManager.getUsers(domainId, false);
		for (User u : users) {
			if (u.isDefaultAdmin()) {
				setDefaultAdminLockStatus(u);
			} else {
				// With ||, once one user has been updated, the remaining users skip
				// lockExpirationCheck in this pass. The full list is then read again below.
				isUpdated = isUpdated || lockExpirationCheck(u);
			}
		}
		if (isUpdated) {
			users = userManager.getUsers(domainId, false);
		}

		// sort users in name order
		Collections.sort(users);

		// The caller gets a read-only view of the sorted list.
		return Collections.unmodifiableCollection(users);
	}

	/**
	 * Permission is the role checker's USER_CREATION right on the target domain. A null domainId
	 * looks up no domain and hands null to the checker.
	 */
	public Collection<User> listUsers(String domainId, boolean isAdmin) throws UserException {

		User loginUser = context.getUser();
		boolean isUpdated = false;

		Domain targetDomain = domainId != null ? domainMangager.getDomain(domainId) : null;
		// The same domain-admin check and message guard create, update and delete. Listing here
		// also requires that right.
		if (!(getRoleChecker().can(loginUser, UserEvent.Action.USER_CREATION, targetDomain))) {
			throw new UserException(MESSAGES, "user.exception.only.authorized.domain.admin.can.crud.users");
		}

		List<User> users = userManager.getUsers(domainId, isAdmin);
		for (User u : users) {
			if (u.isDefaultAdmin()) {
				setDefaultAdminLockStatus(u);
			} else {
				isUpdated = isUpdated || lockExpirationCheck(u);
			}
		}
		if (isUpdated) {
			users = userManager.getUsers(domainId, isAdmin);
		}

		// sort users in name order
		Collections.sort(users);

		return Collections.unmodifiableCollection(users);
	}

	@Override
	public Collection<User> listApprovers() throws UserException {
		// Approvers are taken to be exactly the admin users visible to the caller, with the same
		// permission rule as getAdminUsers.
		return getAdminUsers();
	}

	/**
	 * A DatabaseException during lookup is logged and reported as not existing. A store failure
	 * therefore looks the same as an absent user to callers such as addUser.
	 */
	public boolean userExists(String username) {
		try {
			return getUser(username) != null;
		} catch (DatabaseException e) {
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage("log.warning.userservicesimpl.error.get.username",
							username, e.getLocalizedMessage(locale)));
			return false;
		}
	}

	public boolean userExists(String domainName, String username) {
		try {
			return getUser(domainName, username) != null;
		} catch (DatabaseException e) {
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage("log.warning.userservicesimpl.error.get.domain.username",
							domainName, username, e.getLocalizedMessage(locale)));
			return false;
		}
	}

	/**
	 * Order of checks: existence, default-admin protection, permission (users may always delete
	 * themselves), then ownership of deployments, images and accounts. Approval is handled only
	 * for self-deletion. Deletion, request cleanup, event and login-lock release run only when the
	 * store reports success.
	 */
	public boolean deleteUser(String username) throws DatabaseException, UserException {
		// Check that the user exists
		User user = getUser(username);
		if (user == null) {
			throw new ResourceDoesNotExistException(username, locale);
		}
		if (user.isDefaultAdmin()) {
			// Can't delete default admin user
			throw new UserException(MESSAGES, "user.exception.userservicesimpl.cannot.delete.default.admin", user.getUsername());
		}

		boolean isDeletingSelf = username.equals(context.getUser().getUsername());

		// Check that only a domain admin can delete a user or the user can delete himself
		if (!isDeletingSelf && !getRoleChecker().can(context.getUser(), UserEvent.Action.USER_DELETION, user.getDomain())) {
			throw new UserException(MESSAGES, "user.exception.only.authorized.domain.admin.can.crud.users");
		}
		// Check if the user owns deployments
		List<Deployment> deploymentsByOwnerID = deploymentManager.getDeploymentsByOwnerID(user.getId());
		if (!deploymentsByOwnerID.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Deployment d : deploymentsByOwnerID) {
				sb.append(d.getName() + ", ");
			}
			// Drops the trailing separator. With names a and b the builder holds "a, b, " (6
			// chars), and substring(0, 4) gives "a, b".
			String deploymentListStr = sb.substring(0, sb.length() - ", ".length());

			throw new UserException(MESSAGES, "user.exception.deployment.owned.by.deleted.user", user.getUsername(), deploymentListStr);
		}
		// Check if the user owns images
		List<Image> imagesByOwnerID = imageManager.getImagesByOwnerID(user.getId());
		if (!imagesByOwnerID.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Image d : imagesByOwnerID) {
				sb.append(d.getName() + ", ");
			}
			String imageListStr = sb.substring(0, sb.length() - ", ".length());

			throw new UserException(MESSAGES, "user.exception.image.owned.by.deleted.user", user.getUsername(), imageListStr);
		}
		// Check if the user owns accounts
		List<Account> accListUserOwned = accountManager.getAccountListByOwnerID(user.getId());
		if (!accListUserOwned.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Account acc : accListUserOwned) {
				sb.append(acc.getName() + ", ");
			}
			String accListStr = sb.substring(0, sb.length() - ", ".length());

			throw new UserException(MESSAGES, "user.exception.account.owned.by.deleted.user", user.getUsername(), accListStr);
		}
		UserEvent.Action systemAction = UserEvent.Action.USER_DELETION;

		// The policy check runs for every deletion, but a pending request is raised only when
		// users delete themselves. An authorized admin deleting someone else proceeds without
		// approval.
		boolean requireApproval = checkApprovalRequired(null, null, systemAction);
		// If approval required and the user wants to delete its own account
		if (requireApproval && isDeletingSelf) {
			// Request approval.
			String requestId = null;

			// false keeps the user's password out of the request parameters for a deletion
			// request.
			RequestParameters parameters = parseUserAsRequestParam(user, false);

			try {
				requestId = requestServices.request(null, null, systemAction, parameters);
			} catch (RequestLifecycleException e) {
				throw new UserException(e, MESSAGES, "exception.delete.user.error.approval.request", user.getUsername());
			}
			// Approval is required, throw exception to the front end.
			throw new ApprovalRequiredException(locale, requestId);

		}

		// Requests made by the user
		List<Request> userRequests = requestServices.getRequestsByUser(username);

		// It's now safe to delete the user
		boolean result = userManager.deleteUser(username);
		if (result) {

			if (!isDeletingSelf) {
				// Delete the requests made by a user deleted by another user.
				try {
					for (Request userRequest : userRequests) {
						requestServices.deleteRequest(userRequest.getId());
					}
				} catch (RequestLifecycleException e) {
					throw new UserException(e, MESSAGES, "exception.delete.user.request", user.getUsername());
				}
			} else {
				// After self-deletion the context continues as the default admin, because the
				// deleted user no longer exists. That user's requests are kept in this case.
				context.setUser(getDefaultAdminUser());
			}

			UserEvent e = new UserEvent(user, systemAction, context);
			notifyListeners(e);
			// Clear any login lock kept for the deleted user
			UserLoginUtils.unlock(user.getUsername());
		}
		return result;
	}

	/**
	 * Merge-style update: fields not explicitly set on the incoming user are copied from the
	 * stored record. Callers may send partial users. Returns false for a null user or a blank
	 * username.
	 */
	public boolean updateUser(User user) throws DatabaseException, UserException {

		if (user == null) {
			return false;
		}

		// A missing domain defaults to the caller's domain. It is then replaced by the stored
		// domain object, which later checks compare by id.
		if (user.getDomain() == null || user.getDomain().getId() == null) {
			user.setDomain(context.getUser().getDomain());
		}

		Domain domain = domainMangager.getDomain(user.getDomain().getId());
		user.setDomain(domain);

		// Passes if the caller has USER_UPDATE rights on the user's domain, or if the caller
		// equals the user being updated. Equality is decided by User.equals.
		if (!getRoleChecker().can(context.getUser(), UserEvent.Action.USER_UPDATE, user.getDomain()) && !context.getUser().equals(user)) {
			throw new UserException(MESSAGES, "user.exception.only.authorized.domain.admin.can.crud.users");
		}
		String username = user.getUsername();

		if (username == null || username.trim().length() == 0) {
			// Can't update without a username
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.userservicesimpl.cannot.update.user"));
			return false;
		}

		User existingUser = getUser(username);

		if (existingUser == null) {
			throw new ResourceDoesNotExistException(username, locale);
		}

		// Blocks a non-admin caller, other than the system user, from sending admin true for a
		// user who is not already an admin.
		if (!existingUser.isAdmin() && !context.getUser().isAdmin() && (!(context.getUser() == CFSContext.SYSTEM_USER)) && user.isAdmin()) {
			// Check if user is trying to change isAdmin flag
			throw new UserException(MESSAGES, "user.exception.only.authorized.user.can.update.users");
		}

		if (!(context.getUser().equals(user))
				&& !(getRoleChecker().can(context.getUser(), UserEvent.Action.USER_UPDATE, user.getDomain()))) {
			// Only the user himself or an authorized domain admin can update the user
			throw new UserException(MESSAGES, "user.exception.only.authorized.domain.admin.can.crud.users");
		}

		// Only an explicit admin=false on the default admin is refused. Omitting the flag keeps
		// the stored value through the branch below.
		if (user.explicitlySetAdmin() && existingUser.isDefaultAdmin() && !user.isAdmin()) {
			// Don't allow changes to the admin flag of the default admin
			throw new UserException(Messages.getInstance(), "exception.cannot.change.admin", user.getUsername());
		}
		// The domain id is fixed after creation, so the resolved domain must match the stored one.
		if (!existingUser.getDomain().getId().equals(user.getDomain().getId())) {
			// Don't allow changes to the domain of the user
			throw new UserException(Messages.getInstance(), "exception.cannot.change.domain.for.user", user.getUsername());
		}
		// The default-admin marker is always taken from storage, so an update can neither grant
		// nor remove it.
		user.setDefaultAdmin(existingUser.isDefaultAdmin());
		if (!user.explicitlySetAdmin()) {
			// If admin flag was not set in the update, just keep the old value.
			user.setAdmin(existingUser.isAdmin());
		}

		if (!user.explictlySetEmailNotifications()) {
			// If email notification setting was not set in the
			// update, keep this old value
			user.setEmailNotifications(existingUser.useEmailNotifications());
		}

		if (!user.explictlySetSessionDate()) {
			// If session date was not set in the update, keep the value
			user.setSessionDate(existingUser.getSessionDate());

		}
		// Unset lock state is kept. For the default admin an explicit value is applied through
		// UserLoginUtils. For others the failure count is cleared and the first-attempt time is
		// set to Long.MAX_VALUE, which makes lockExpirationCheck's elapsed time negative.
		if (!user.explictlySetLocked()) {
			// If locked setting was not set in the update, keep this old value
			user.setLocked(existingUser.isLocked());
		} else {
			if (user.isDefaultAdmin()) {
				if (user.isLocked() == false) {
					UserLoginUtils.unlock(username);
				} else {
					UserLoginUtils.lock(username);
				}
			} else {
				user.setFailedTimes(0);
				user.setFirstAttemptTime(Long.MAX_VALUE);
			}
		}

		// Remove the user from the LDAP admin users list if the admin flag was removed
		Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
		// When the property is present, it is written back to memory and to the config file on
		// every update, changed or not. A listed user who is no longer admin is removed. Example:
		// "alice, bob, carol" splits into "alice", " bob" and " carol". Removing bob rebuilds
		// "alice, carol" with the other entries untrimmed.
		String adminUsersProp = authProps.getProperty("ldap.admin.users");
		if (adminUsersProp != null) {
			String[] adminUsers = adminUsersProp.split(",");
			int indexOfUser = -1;
			for (int i = 0; i < adminUsers.length; i++) {
				if (user.getUsername().equals(adminUsers[i].trim())) {
					indexOfUser = i;
					break;
				}
			}
			if (indexOfUser >= 0 && !user.isAdmin()) {
				adminUsersProp = "";
				for (int i = 0; i < adminUsers.length; i++) {
					if (i != indexOfUser) {
						if (adminUsersProp.length() > 0) {
							adminUsersProp += ",";
						}
						adminUsersProp += adminUsers[i];
					}
				}
			}
			// Store the updated admin users property
			authProps.setProperty("ldap.admin.users", adminUsersProp);
			FileUtils.updateConfigurationProperty(ConfigFileManager.Config.AUTHENTICATION.getFileName(), "ldap.admin.users",
					adminUsersProp);
		}

		// The cloud id cannot be changed here. It is always copied from the stored record.
		user.setCloudId(existingUser.getCloudId());
		boolean result = userManager.updateUser(user);

		// Events are derived by comparing with the record read before the update. They are sent
		// whether or not the store reported success.
		Collection<UserEvent> events = determineUserEvent(user, existingUser);
		if (events.size() > 0) {
			for (UserEvent e : events) {
				notifyListeners(e);
			}

		}

		// TODO we need to check if the user is already member of the project !!!!
		if (result && user.isAdmin()) {
			// Check if the user has to be added to the staging project
			Project stagingProject = projectManager.getStagingProject(user.getDomain().getId());
			if (stagingProject != null) {
				// Add new admin to the Staging project
				projectManager.addUserToProject(user.getUsername(), stagingProject.getId(), Role.ADMIN);
			}
		}
		// If the admin user's password was updated, also update the authentication configuration file to match it
		if (result && user.isDefaultAdmin()) {
			updateAdminPasswordProperty(user.getPlainTextPassword());
		}
		return result;
	}

	/**
	 * Builds zero to two events. A USER_UPDATE in the system context is added when the system user
	 * made the change. A grant or revoke event is added only when the admin flag was explicitly
	 * set and actually changed value.
	 */
	private Collection<UserEvent> determineUserEvent(User update, User existing) {

		List<UserEvent> rtn = new ArrayList<UserEvent>();

		// if user update is on behalf of the system add an event to be recorded.
		if (this.context.getUser() == CFSContext.SYSTEM_USER) {
			rtn.add(new UserEvent(update, UserEvent.Action.USER_UPDATE, CFSContext.SYSTEM_CONTEXT));
		}

		if (update.explicitlySetAdmin()) {

			if (!existing.isAdmin() && update.isAdmin()) {
				rtn.add(new UserEvent(update, UserEvent.Action.ADMIN_AUTH_GRANTED, context));
			} else if (existing.isAdmin() && !update.isAdmin()) {
				rtn.add(new UserEvent(update, UserEvent.Action.ADMIN_AUTH_REVOKED, context));
			}

		}
		return rtn;
	}

	/**
	 * Same permission and domain scoping as listUsers(). The store's admin list is returned as
	 * given.
	 */
	@Override
	public Collection<User> getAdminUsers() throws UserException {

		User loginUser = context.getUser();
		if (!(loginUser.isAdmin() || loginUser == CFSContext.SYSTEM_USER)) {
			throw new UserException(MESSAGES, "user.exception.only.authorized.user.can.retrieve.users");
		}
		String domainId = loginUser.isDomainAdmin() ? loginUser.getDomain().getId() : null;
		return userManager.listAdmins(domainId);
	}

	/**
	 * No caller permission check is made here. The store's result is copied into a new list and
	 * wrapped read-only.
	 */
	public Collection<User> getNonAdminUsers() {

		List<User> users = new ArrayList<User>(userManager.listNonAdmins());

		return Collections.unmodifiableCollection(users);
	}

	/**
	 * Checks to see if the admin user exists; create if not, and then store its name
	 * 
	 **/
	private void installAdmin() throws DatabaseException {

		User defaultAdmin = getDefaultAdminUser();

		if (adminCreated.get()) {
			return;
		}
		if (defaultAdmin != null) {
			// Store the name of the default admin
			CSK_ADMIN_USERNAME = defaultAdmin.getUsername();
			return;
		}
		Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
		// Each missing config value falls back to the matching constant. For the username that is
		// the current static value, possibly updated by an earlier call.
		String adminUsername = authProps.getProperty(ADMIN_USERNAME_CFG_PROP, CSK_ADMIN_USERNAME);
		String adminName = authProps.getProperty(ADMIN_NAME_CFG_PROP, CSK_ADMIN_NAME);
		String adminPassword = authProps.getProperty(ADMIN_PASSWORD_CFG_PROP, CSK_ADMIN_PASSWORD);
		// The configured username becomes the shared default admin name before creation. Later
		// comparisons and defaults use it.
		if (!CSK_ADMIN_USERNAME.equals(adminUsername)) {
			// this is the default admin
			CSK_ADMIN_USERNAME = adminUsername;
		}

		synchronized (lock) {
			// Double-check after synchronizing (another thread could have created it while we waited on lock)
			if (!userExists(adminUsername)) {

				// check if password is encrypted
				adminPassword = getDecryptedPassword(adminPassword);

				Log.getInstance().fine("Creating administrator user account...");
				User admin = new User();

				admin.setUsername(adminUsername);
				admin.setName(adminName);
				admin.setPlainTextPassword(adminPassword);
				admin.setAdmin(true);
				admin.setDefaultAdmin(true);
				admin.setIsApprover(true);
				admin.setDomain(domainMangager.getDefaultDomain());

				userManager.addUser(admin);
				// Set only on this path, after the insert succeeds. A failed insert throws before
				// the flag changes, so the next init tries again.
				adminCreated.set(true);

				// Add default admin to the Staging project
				Project stagingProject = projectManager.getStagingProject(domainMangager.getDefaultDomain().getId());
				if (stagingProject != null) {
					// Add new admin to the Staging project
					projectManager.addUserToProject(admin.getUsername(), stagingProject.getId(), Role.ADMIN);

				}
			}
		}

	}

	/**
	 * Self-registration. The user is checked by domain name and is either created at once or
	 * turned into an approval request. With approval on, domain admins are notified and
	 * ApprovalRequiredException is thrown carrying the request id.
	 */
	public void sendUserAccessRequest(User requestedUser) throws NotificationException, UserException, DomainException {
		if (requestedUser == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(locale, "illegal.argument.user.null"));
		}

		// A missing domain or domain name falls back to the default domain. All later lookups here
		// use the domain name.
		if (requestedUser.getDomain() == null || requestedUser.getDomain().getName() == null ) {
			requestedUser.setDomain(domainMangager.getDefaultDomain());
		}

		String requesterDomainName = requestedUser.getDomain().getName();
		if (userExists(requesterDomainName, requestedUser.getUsername())) {
			throw new UserException(Messages.getInstance(), "exception.domain.user.exist", requestedUser.getUsername(), requesterDomainName);
		}

		if (requestedUser.isDefaultAdmin()) {
			// Don't allow setting as the default admin
			throw new UserException(MESSAGES, "user.exception.cannot.add.default.admin");
		}

		if (requestedUser.isApprover() == null) {
			requestedUser.setIsApprover(false);
		}

		// The domain is looked up by name. An unknown name raises DomainException before any
		// approval or insert.
		Domain domain = domainMangager.getDomainByName(requestedUser.getDomain().getName());
		if (domain == null) {
			throw new DomainException(Messages.getInstance(), "exception.domain.by.name.not.exist", requesterDomainName);
		}

		UserEvent.Action systemAction = UserEvent.Action.USER_ACCESS_REQUEST;

		boolean requireApproval = checkApprovalRequired(null, null, systemAction);

		if (requireApproval) {
			// Set true once any admin of the target domain with notifications on has been
			// notified. Each such admin gets a separate event naming them as participant.
			boolean isSendNotificationToDomainAdmin = false;
			// Send notification to a Domain Administrator.
			Collection<User> domainAdminUsers = userManager.getUsers(domain.getId(), true);
			if (domainAdminUsers != null) {
				for (User user : domainAdminUsers) {
					if (user.notificationsOn()) {
						UserEvent e = new UserEvent(requestedUser, systemAction, this.context);
						e.addEventParticipants(new Resource[] { user });
						notifyListeners(e);
						isSendNotificationToDomainAdmin = true;
					}
				}
			}
			// Notify at least one Default Domain admin if a domain admin has not been notified
			if (!isSendNotificationToDomainAdmin) {
				// Fallback: of the default domain's admins, only the first with notifications on
				// is notified, because of the break below.
				Collection<User> defaultDomainAdminUserList = userManager.getUsers(domainMangager.getDefaultDomain().getId(), true);
				for (User user : defaultDomainAdminUserList) {
					if (user.isAdmin() && user.notificationsOn()) {
						UserEvent e = new UserEvent(requestedUser, systemAction, this.context);
						e.addEventParticipants(new Resource[] { user });
						notifyListeners(e);
						break;
					}
				}
			}

			RequestParameters parameters = parseUserAsRequestParam(requestedUser, true);

			String requestId = null;
			try {
				// The approval request is filed as the default admin. setContext replaces the
				// request service's context, and it stays so after this method returns.
				CFSContext context = new CFSContext(getDefaultAdminUser());
				requestServices.setContext(context);
				requestId = requestServices.request(null, null, systemAction, parameters);
			} catch (RequestLifecycleException e) {
				throw new UserException(e, MESSAGES, "exception.register.user.error.approval.request", requestedUser.getUsername());
			}
			// Approval is required, throw exception to the front end.
			throw new ApprovalRequiredException(locale, requestId);
		}
    
    // Without approval the user is stored directly. A requested admin flag is honoured, and
    // staging-project membership follows, as in addUser.
    try{    
      userManager.addUser(requestedUser);

      // Check if user has to be added to the staging project
      if (requestedUser.isAdmin()) {
        Project stagingProject = projectManager.getStagingProject(requestedUser.getDomain().getId());
        if (stagingProject != null) {
          // Add new admin to the Staging project
          projectManager.addUserToProject(requestedUser.getUsername(), stagingProject.getId(), Role.ADMIN);
        }
      }
    
    }catch(DatabaseException e){
      throw new UserException(e, MESSAGES, "user.exception.database.problem", requestedUser.getName());
    }
    
    UserEvent e = new UserEvent(requestedUser, UserEvent.Action.USER_CREATION, this.context);
    notifyListeners(e);
	}

	/**
	 * Refused under LDAP login. The target is looked up by domain id, or else by domain name, and
	 * the supplied email must match the stored one case-insensitively. On a match, a reset record
	 * with a random key is stored and the notification service is asked to send the link.
	 */
	public void resetPassword(User user, String uriScheme, String baseURL) throws NotificationException, UserException, AuthenticationException {

		if (ApplicationAuthentication.getLoginScheme() == Authenticator.AuthenticationScheme.LDAP) {
			throw new AuthenticationException(Messages.getInstance(), "exception.ldap.password.reset");
		}
		if (user == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(locale, "illegal.argument.user.null"));
		}

		User oldUser = null;
		// The user passed in must carry a non-null domain. If both its id and name are null,
		// oldUser stays null and the email error is raised.
		if (user.getDomain().getId() != null) {
			oldUser = getUserByDomainId(user.getDomain().getId(), user.getUsername());
		} else if (user.getDomain().getName() != null) {
			oldUser = getUser(user.getDomain().getName(), user.getUsername());
		}

		if (oldUser == null) {
			// An unknown user and a wrong email raise the same message, so the caller cannot tell
			// which check failed.
			throw new UserException(Messages.getInstance(), "exception.user.email.uncorrect");
		}

		if (oldUser.getEmail() != null && oldUser.getEmail().equalsIgnoreCase(user.getEmail())) {

			PasswordReset passwordReset = new PasswordReset(user.getUsername());

			// generate a random key
			String uuidKey = UUID.randomUUID().toString();
			passwordReset.setKey(uuidKey);

			// how much time the link must be available
			Date limitDate = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(limitDate);
			// The reset stays valid for two calendar days from creation. A request made on day D
			// at 10:00 expires on day D+2 at 10:00.
			calendar.add(Calendar.DATE, 2);
			passwordReset.setLimitDate(calendar.getTime());

			// save the request to password change in the database
			try {
				passwordResetManager.addPasswordReset(passwordReset);
			} catch (DatabaseException e) {
				throw new UserException(Messages.getInstance(), "exception.passwordReset.add", passwordReset.getUsername());
			}

			// request send mail with the link to the new site
			NotificationServices notificationServices = new NotificationServicesImpl();
			// A new NotificationServicesImpl is created on each call. The stored record and the
			// user read from the store are passed to it, not the caller's object.
			notificationServices.notifyAboutResetPassword(oldUser, passwordReset, uriScheme, baseURL);

		} else {
			throw new UserException(Messages.getInstance(), "exception.user.email.uncorrect");
		}
	}

	public void addEventListener(EventListener<UserEvent> listener) {
		// No duplicate or null check is made. The same listener can be registered more than once.
		listeners.add(listener);
	}

	@Override
	public void notifyListeners(UserEvent event) {
		// Listeners run on the caller's thread, in order. An exception from one listener stops the
		// rest and propagates to the mutating method after its store write.
		for (EventListener<UserEvent> listener : listeners) {
			listener.notify(event);
		}
	}

	public void removeEventListener(EventListener<UserEvent> listener) {
		listeners.remove(listener);
	}

	/**
	 * Encrypts with the key saved under the admin password alias and writes the cipher text to the
	 * authentication config. Nothing is written if the password is null or encryption returns
	 * null.
	 */
	private void updateAdminPasswordProperty(String plainTextPassword) {
		if (plainTextPassword != null) {
			// Encrypt with the stored key
			SecretKey key = CryptoUtils.retrieveKey(ADMIN_PASSWORD_CFG_PROP, ADMIN_PASSWORD_KEY_ALIAS_PWD);
			byte[] encryptedPassword = CryptoUtils.cfsEncrypt(plainTextPassword, key);

			if (encryptedPassword != null) FileUtils
					.updateConfigurationProperty(ConfigFileManager.Config.AUTHENTICATION.getFileName(), ADMIN_PASSWORD_CFG_PROP, new String(
							encryptedPassword));
		}
	}

	/**
	 * Returns the plain password in both branches. A recognised cipher value is decrypted with the
	 * stored key. A plain value causes a new DES key to be generated and saved, then the encrypted
	 * form replaces it in the config file, so later startups take the decrypt branch.
	 */
	private String getDecryptedPassword(String adminPassword) {

		if (CryptoUtils.isCFSCypher(adminPassword)) {
			SecretKey key = CryptoUtils.retrieveKey(ADMIN_PASSWORD_CFG_PROP, ADMIN_PASSWORD_KEY_ALIAS_PWD);
			// decrypt the stored password
			byte[] decryptedPassword = CryptoUtils.cfsDecrypt(adminPassword, key);
			adminPassword = new String(decryptedPassword);
		} else {
			SecretKey key = CryptoUtils.generateDESKey();
			// Store DES key
			CryptoUtils.saveKey(ADMIN_PASSWORD_CFG_PROP, key, ADMIN_PASSWORD_KEY_ALIAS_PWD);
			// Encrypt and store password with DES key
			byte[] encryptedPassword = CryptoUtils.cfsEncrypt(adminPassword, key);
			FileUtils
					.updateConfigurationProperty(ConfigFileManager.Config.AUTHENTICATION.getFileName(), ADMIN_PASSWORD_CFG_PROP, new String(
							encryptedPassword));
		}
		return adminPassword;
	}

	/**
	 * May return null before installAdmin has created the default admin. installAdmin relies on
	 * that null to decide whether to create one.
	 */
	public User getDefaultAdminUser() {
		return this.userManager.getDefaultAdmin();
	}

	/**
	 * Validates a reset link. It throws for a null or unknown username and returns null for an
	 * unknown key. Otherwise the error code is "1" when the key belongs to another user, "2" when
	 * the limit date has passed, and "0" when the link is usable.
	 */
	public PasswordRequest getPasswordRequest(String username, String uuid) throws UserException {

		if (username == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(locale, "illegal.argument.user.null"));
		}

		if (!userExists(username)) {
			throw new UserException(Messages.getInstance(), "exception.user.exist.respons");
		}

		Date limitDate = new Date();
		PasswordRequest passwordRequest = new PasswordRequest();

		try {
			PasswordReset passwordReset = passwordResetManager.getPasswordReset(uuid);
			if (passwordReset == null) {
				// does not exist the PasswordReset request
				return null;
			}

			if (!username.equals(passwordReset.getUsername())) {
				passwordRequest.setErrorCode("1");
				return passwordRequest;
			}

			// Strictly after: a check made at exactly the limit millisecond still counts as valid.
			if (limitDate.getTime() > passwordReset.getLimitDate().getTime()) {
				passwordRequest.setErrorCode("2");
				return passwordRequest;
			}
			passwordRequest.setErrorCode("0");
		} catch (DatabaseException e) {
			throw new UserException(Messages.getInstance(), "exception.passwordReset.add", username);
		}

		return passwordRequest;
	}

	/**
	 * Completes a reset. The key must exist and be unexpired, and its stored name must still be a
	 * user. The new password is then written straight to the store, bypassing updateUser's checks
	 * and events, and the reset record is deleted.
	 */
	public void closeRequest(PasswordRequest paswordRequest) throws UserException, AuthenticationException {
	
		if (ApplicationAuthentication.getLoginScheme() == Authenticator.AuthenticationScheme.LDAP) {
			throw new AuthenticationException(Messages.getInstance(), "exception.ldap.password.reset"); 
		}
	
		if (paswordRequest == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(locale, "illegal.argument.paswordRequest.null"));
		}
	
		PasswordReset passwordReset = passwordResetManager.getPasswordReset(paswordRequest.getKey());
		if (passwordReset == null || passwordReset.getLimitDate() == null
				|| new Date().getTime() > passwordReset.getLimitDate().getTime()) {
			throw new UserException(Messages.getInstance(), "exception.user.exist.respons");
		}
		if (!this.userExists(passwordReset.getName())) {
			throw new UserException(Messages.getInstance(), "exception.user.exist.respons");
		}
	
		User oldUser = getUser(passwordReset.getName());
	
		String newpass = paswordRequest.getPassword();
		oldUser.setPlainTextPassword(newpass);
		// If the password update fails, the reset record is not deleted, so the same key stays
		// usable until it expires.
		if (!userManager.updateUser(oldUser)) {
			throw new UserException(Messages.getInstance(), "exception.user.update", oldUser.getUsername());
		}
	
		if (!passwordResetManager.deletePasswordReset(paswordRequest.getKey())) {
			throw new UserException(Messages.getInstance(), "exception.user.email.uncorrect", oldUser.getUsername());
		}
	}

	/**
	 * A user for whom isSCEAdmin is true may list any domain, including all domains with a null
	 * id. Other users may list only their own domain, and a null id means their own. The sorted
	 * list is returned as is, without the read-only wrapper used by listUsers.
	 */
	@Override
	public Collection<User> getUsers(boolean isAdmin, String domainId) throws UserException, DomainException {

		User user = context.getUser();

		boolean isUpdated = false;

		// An explicitly given domain id must exist, or DomainException is thrown before any
		// permission decision.
		if (domainId != null) {
			if (domainMangager.getDomain(domainId) == null) {
				throw new DomainException(Messages.getInstance(), "exception.domain.by.id.not.exist", domainId);
			}
		}

		List<User> users = null;

		if (user.isSCEAdmin()) {
			users = userManager.getUsers(domainId, isAdmin);
			for (User iterateUser : users) {
				if (iterateUser.isDefaultAdmin()) {
					setDefaultAdminLockStatus(iterateUser);
				} else {
					isUpdated = isUpdated || lockExpirationCheck(iterateUser);
				}
			}
			if (isUpdated) {
				users = userManager.getUsers(domainId, isAdmin);
			}
			Collections.sort(users);
			return users;
		}

		if (domainId == null) {
			domainId = user.getDomain().getId();
		}

		// A non-SCE-admin asking for another domain falls through to the exception below.
		if (domainId != null && user.getDomain().getId().equals(domainId)) {
			users = userManager.getUsers(domainId, isAdmin);
			for (User iterateUser : users) {
				if (iterateUser.isDefaultAdmin()) {
					setDefaultAdminLockStatus(iterateUser);
				} else {
					isUpdated = isUpdated || lockExpirationCheck(iterateUser);
				}
			}
			if (isUpdated) {
				users = userManager.getUsers(domainId, isAdmin);
			}
			// sort users in name order
			Collections.sort(users);

			return users;
		}

		// Exception cannot get user
		throw new UserException(MESSAGES, "user.exception.only.authorized.user.can.retrieve.users");
	}

	/**
	 * connectToCloud and disconnectFromCloud call the delegate directly, so this setter must run
	 * before either is used.
	 */
	public void setUserSynchronizeDelegate(CloudSynchronizationDelegate userSynchronizeDelegate) {
		this.userSynchronizeDelegate = userSynchronizeDelegate;
	}

	@Override
	public void connectToCloud() {
		userSynchronizeDelegate.connect();
	}

	@Override
	public void disconnectFromCloud() {
		userSynchronizeDelegate.disconnect();
	}

	public RoleChecker<Domain> getRoleChecker() {
		return roleChecker;
	}

	public void setRequestLifecycleServices(RequestLifecycleServices requestLifecycleServices) {
		this.requestServices = requestLifecycleServices;
	}

	/**
	 * Builds approval-request parameters from the request service's defaults for the user, adding
	 * only non-null fields. The password is included only when containsPassword is true. The
	 * locale is written as language, or language-COUNTRY, e.g. "en" or "en-US".
	 */
	private RequestParameters parseUserAsRequestParam(User requestedUser, boolean containsPassword) {
		RequestParameters parameters = requestServices.getDefaultParameters(requestedUser);
		if (requestedUser.getUsername() != null) {
			parameters.addParameter(RequestParameters.USER_NAME, requestedUser.getUsername());
		}
		if (requestedUser.getName() != null) {
			parameters.addParameter(RequestParameters.NAME, requestedUser.getName());
		}
		if (containsPassword && requestedUser.getPlainTextPassword() != null) {
			parameters.addParameter(RequestParameters.PASSWORD, requestedUser.getPlainTextPassword());
		}
		if (requestedUser.getEmail() != null) {
			parameters.addParameter(RequestParameters.EMAIL, requestedUser.getEmail());
		}
		// The email-notification and admin flags are always present, as "true" or "false", even
		// when the user did not set them.
		parameters.addParameter(RequestParameters.EMAIL_NOTIFICATIONS, Boolean.toString(requestedUser.useEmailNotifications()));
		parameters.addParameter(RequestParameters.IS_ADMIN, Boolean.toString(requestedUser.isAdmin()));
		if (requestedUser.getTimeZone() != null && requestedUser.getTimeZone().getID() != null) {
			parameters.addParameter(RequestParameters.TIME_ZONE, requestedUser.getTimeZone().getID());
		}
		if (requestedUser.getLocale() != null && requestedUser.getLocale().getLanguage() != null) {
			String language = requestedUser.getLocale().getLanguage();
			if (requestedUser.getLocale().getCountry() != null && !(requestedUser.getLocale().getCountry().isEmpty())) {
				language += "-" + requestedUser.getLocale().getCountry();
			}

			parameters.addParameter(RequestParameters.LOCALE, language);
		}

		return parameters;
	}

	// Copies the login lock state of the default admin onto the user
	private void setDefaultAdminLockStatus(User user) {

		if (UserLoginUtils.isLocked(user.getUsername())) {
			user.setLocked(true);
		} else {
			user.setLocked(false);
		}

	}

	/**
	 * Resets failure tracking when the first failed attempt is more than a day old. Example: a
	 * first attempt 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000, so counters reset
	 * and the user is saved. A first-attempt time of Long.MAX_VALUE gives a negative elapsed time,
	 * so nothing changes.
	 */
	private boolean lockExpirationCheck(User user) {
		boolean isUpdated = false;
		long expiredTime = System.currentTimeMillis() - user.getFirstAttemptTime();

		// If expired time exceeds one day
		if (expiredTime > 86400000L) {

			user.setFirstAttemptTime(Long.MAX_VALUE);
			// Unlock locked account if failed times reached 3
			if (user.getFailedTimes() >= 3 && user.isLocked()) {
				user.setLocked(false);
			}

			// The count is cleared and saved even for users who were never locked, so every
			// expired window produces one store update.
			user.setFailedTimes(0);

			userManager.updateUser(user);
			isUpdated = true;
		}
		return isUpdated;

	}

	/**
	 * Detaches every user from the cloud by clearing the cloud id and cloud info and saving each
	 * change. Users without a cloud id are skipped, and an empty or null user list only logs and
	 * returns.
	 */
	public void resetCloudId() {
		List<User> allUsers = userManager.getUsers();
		if (allUsers == null || allUsers.size() == 0) {
			Log.getInstance().fine("There is no user in SCE Database. Exit the user disconnecting.");
			return;
		}
		for (User user : allUsers) {
			if (user.getCloudId() == null)
				continue;
			user.setCloudId(null);
			user.setCloudInfo(null);
			userManager.updateUser(user);
		}

	}

}
