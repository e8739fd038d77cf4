/*
 * Keeps users and their project memberships matched between the local user store and the cloud
 * service. connect imports cloud users by username, creating missing ones together with their
 * domain and project roles. It then pushes local users with passwords to the cloud and adds each
 * user's local project memberships there. disconnect clears the cloud ID and cloud info on local
 * users only. Both return at once when the cloud service is null or disabled.
 */
package com.ibm.cfs.services.base.delegates;

import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;
import java.util.Properties;

import javax.crypto.SecretKey;

public class UserSynchronizeDelegate implements CloudSynchronizationDelegate {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private ProjectStore projectManager = null;
	private DomainStore domainManager = null;
	private CloudAccessService cloudAccessService = null;
	private UserStore userManager = null;

	public UserSynchronizeDelegate(CloudAccessService cloudAccessService,
			ProjectStore projectManager, DomainStore domainManager, UserStore userManager) {
		this.projectManager = projectManager;
		this.domainManager = domainManager;
		this.cloudAccessService = cloudAccessService;
		this.userManager = userManager;
	}

	@Override
	public void connect() {
		if (cloudAccessService == null || !cloudAccessService.isEnabled()) {
			return;
		}

		// synchronize users from SCE to Cloud and vice versa
		// if there is no users found, create a new user in SCE database or in the Cloud.
		// finally ensure that every SCE user has the cloud_id
		synchronizeExternal();

		synchronizeInternal();
	}

	/**
	 * New users are built from the cloud record. Existing users only gain a cloud ID when they
	 * have none; their other fields are left unchanged.
	 */
	private void synchronizeExternal() {
		List<User> cloudUsers = cloudAccessService.getUsers();
		for (User cloudUser : cloudUsers) {
			String username = cloudUser.getUsername();
			User sceUser = userManager.getUser(username);
			if (sceUser == null) {
				User u = new User();
				u.setCloudId(cloudUser.getCloudId());
				u.setUsername(cloudUser.getUsername());
				// A cloud user without a display name takes the username as its name.
				if(cloudUser.getName()==null){
					u.setName(cloudUser.getUsername());
				}else{
					u.setName(cloudUser.getName());
				}
				
				u.setAdmin(cloudUser.isAdmin());
				u.setEmail(cloudUser.getEmail());

				Domain domain = null;
				// Resolves the domain the same way as for projects: the cloud domain ID gives the
				// cloud domain, whose name gives the local domain; otherwise the default domain is
				// used. An unresolvable domain skips the user before it is added.
				if(cloudUser.getDomain()!=null && cloudUser.getDomain().getCloudID() != null) {
					domain = cloudAccessService.getDomainByCloudId(cloudUser.getDomain().getCloudID());
					if(domain==null) {
						Log.getInstance().severe(new StringBuilder("The domain of this user: [ ").append(cloudUser).append(" ] can not be found in the Cloud. Ignore synchronizing it to SCE").toString() );
						continue;
					}
					domain = domainManager.getDomainByName(domain.getName());
				}
				else {
					domain = domainManager.getDefaultDomain(); 
				}
				u.setDomain(domain);

				// create the user in SCE database
				userManager.addUser(u);

				// Memberships are copied only for new users. For each cloud project, the user's
				// cloud role is read; a null role skips the project. A project with no local
				// counterpart by cloud ID is skipped as well.
				List<Project> ucProjects = cloudAccessService.getProjectsForUser(cloudUser.getCloudId());
				for (Project ucProject : ucProjects) {

					Role role = cloudAccessService.getRoleFromProject(cloudUser.getCloudId(), ucProject.getCloudId());
					if (role == null) {
						continue; // this user doesn't belong to this project at Cloud.
					}

					Project sceProject = projectManager.getProjectByCloudId(ucProject.getCloudId());
					try {

						if(sceProject != null) {
							projectManager.addUserToProject(username, sceProject.getId(), role);
						}
					} catch (DatabaseException e) {
						Log.getInstance().warning(MESSAGES.getString("log.warning.adding.tenant.user", new Object[]{e.getMessage(), u.getId(), sceProject.getId()})); 
					}
				}

			} else {
				if (sceUser.getCloudId() == null) {
					sceUser.setCloudId(cloudUser.getCloudId());
					userManager.updateUser(sceUser);
				}
			}
		}
	}

	/**
	 * Users with no password are neither created nor updated in the cloud, but they still reach
	 * the membership step below.
	 */
	private void synchronizeInternal() {
		List<User> users = userManager.getUsers();
		for (User user : users) {
			if (user.getCloudId() == null && user.getPassword() != null) {
				// create a new user at Cloud
				Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
				String adminUsername = authProps.getProperty("admin.username");
				String adminPassword = authProps.getProperty("admin.password");
				// The admin password from the authentication configuration may be encrypted; decrypt it before use
				if(user.getUsername().equals(adminUsername)) {
					if (CryptoUtils.isCFSCypher(adminPassword)) {
						SecretKey key = CryptoUtils.retrieveKey("admin.password", "authPass");
						byte[] decryptedPassword = CryptoUtils.cfsDecrypt(adminPassword, key);
						adminPassword = new String(decryptedPassword);
					}						
					user.setPassword(adminPassword.getBytes());
					user.setPlainTextPassword(adminPassword);
				}
				String userCloudId = null;
				try {
					userCloudId = cloudAccessService.createUser(user);
				} catch (CloudException e) {
					e.printStackTrace();
					Log.getInstance().warning(MESSAGES.getString("log.warning.syncuser.failed.user.create", new Object[]{user.getId(), e.getMessage()}));
					// Skipping here also skips the membership step, because the user still has no
					// cloud ID.
					continue;
				}

				user.setCloudId(userCloudId);
				userManager.updateUser(user);

			} else if (user.getPassword() != null) {
				// Update the user
				try {
					// A user already linked to the cloud is updated there only when it is the
					// configured admin, with the same password handling; other users are not
					// updated.
					Properties authProps = ConfigFileManager.getInstance().authenticationConfig();
					String adminUsername = authProps.getProperty("admin.username");
					String adminPassword = authProps.getProperty("admin.password");
					// The admin password from the authentication configuration may be encrypted; decrypt it before use
					if(user.getUsername().equals(adminUsername)) {
						if (CryptoUtils.isCFSCypher(adminPassword)) {
							SecretKey key = CryptoUtils.retrieveKey("admin.password", "authPass");
							byte[] decryptedPassword = CryptoUtils.cfsDecrypt(adminPassword, key);
							adminPassword = new String(decryptedPassword);
						}						
						user.setPassword(adminPassword.getBytes());
						user.setPlainTextPassword(adminPassword);
						cloudAccessService.updateUser(user);
					}

				} catch (CloudException e) {
					e.printStackTrace();
					Log.getInstance().warning(MESSAGES.getString("log.warning.syncuser.failed.user.update", new Object[]{user.getId(), e.getMessage()}));
				}
			}

			// For each of the user's projects, the role is read from the project store as a string
			// and mapped with Role.valueOf. The user is then added to the project in the cloud by
			// the user's and the project's cloud IDs. A failure is logged and the next project is
			// tried.
			List<Project> projects = user.getProjects();
			if (projects != null) {
				for (Project project : projects) {
					String roleString = projectManager.getUserProjectRole(user.getUsername(), project.getId());
					try {
						cloudAccessService.addUserToProject(user.getCloudId(), project.getCloudId(), Role.valueOf(roleString));
					} catch (CloudException e) {
						Log.getInstance().warning(MESSAGES.getString("log.warning.syncuser.failed.project.add", new Object[]{user.getId(), e.getMessage()}));
					}
				}
			}
		}
	}

	/**
	 * Replaces the project store used by later connect calls.
	 */
	public void setProjectManager(ProjectStore projectManager) {
		this.projectManager = projectManager;
	}

	/**
	 * Replaces the user store used by later connect and disconnect calls.
	 */
	public void setUserManager(UserStore userManager) {
		this.userManager = userManager;
	}

	@Override
	public void disconnect() {
		if(cloudAccessService == null || !cloudAccessService.isEnabled()) {
			return;
		}
		
		
		List<User> allUsers = userManager.getUsers();
		if( allUsers==null || allUsers.size() == 0) {
			Log.getInstance().fine("There is no user in SCE Database. Exit the user disconnecting.");
			return;
		}
		
		// Only local records change; users already without a cloud ID are skipped.
		for(User user:allUsers) {
			if( user.getCloudId() == null ) continue;
			
			user.setCloudId(null);
			user.setCloudInfo(null);
			userManager.updateUser(user);
		}
		
		Log.getInstance().finer("Disconnected users from Cloud");
		
	}

}
