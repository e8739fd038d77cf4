/*
 * Authenticates a user name and password against a cloud identity service and mirrors the result
 * into the local user store. authenticate first checks the local record's lock, then asks the
 * cloud service to log in. When failed-login checking is on, it updates the local failure count
 * and lock before saving. After a successful login, syncUser either creates the local user along
 * with its cloud projects and roles, or fills in a missing cloud id. setCloudAccessService must be
 * called before authenticate, because the login call goes through the field it sets.
 */
package com.ibm.cfs.services.auth.impl.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.util.UIDUtil;

import java.util.List;

public class KeystoneAuthenticatorImpl implements PrincipalPasswordAuthenticator {

	/**
	 * Set only by setCloudAccessService, together with cloudId; both stay null until then.
	 */
	private CloudAccessService cloudAccessService;
	private final DomainServices domainStore;
	private final ProjectStore projectStore;
	private final UserStore userStore;

	private String cloudId;

	public KeystoneAuthenticatorImpl(DomainServices domainStore, ProjectStore projectStore, UserStore userStore) {
		this.domainStore = domainStore;
		this.projectStore = projectStore;
		this.userStore = userStore;
	}

	@Override
	public Authenticator.AuthenticationScheme getAuthenticationScheme() {
		return Authenticator.AuthenticationScheme.KEYSTONE;
	}

	@Override
	public boolean isUserNameCaseSensitive() {
		return false;
	}

	@Override
	public boolean authenticate(String username, String pass) {
		boolean failedCheck = ApplicationAuthentication.isFailedLoginCheckEnabled();

		User sceUser = userStore.getUser(username);
		if (sceUser != null && sceUser.isLocked()) {
			// A first attempt time of Long.MAX_VALUE marks that no failure is recorded, and it
			// makes this difference negative. Example: a user locked after 3 failures, with the
			// first one 90,000,000 ms ago, is unlocked and may try again; if the first failure was
			// 1,000 ms ago, the call returns false without contacting the cloud.
			long expiredTime = System.currentTimeMillis() - sceUser.getFirstAttemptTime();
			if (expiredTime > 86400000L
					&& sceUser.getFailedTimes().intValue() >= 3) {
				sceUser.setLocked(false);
				sceUser.setFailedTimes(0);
				sceUser.setFirstAttemptTime(Long.MAX_VALUE);

			} else {
				return false;
			}
		}

		User cloudUser = cloudAccessService.login(username, pass, null, null);
		if (failedCheck && sceUser != null) {
			if (cloudUser != null) {
				sceUser.setFailedTimes(0);
				sceUser.setFirstAttemptTime(Long.MAX_VALUE);

			} else {
				// The first failure stamps the time the 86400000 ms window is measured from; the
				// third failure sets the lock (counts 1 and 2 only count, 3 locks).
				sceUser.setFailedTimes(sceUser.getFailedTimes().intValue() + 1);
				if (sceUser.getFirstAttemptTime().longValue() == Long.MAX_VALUE) {
					sceUser.setFirstAttemptTime(System.currentTimeMillis());
				}
				if (sceUser.getFailedTimes().intValue() >= 3) {
					sceUser.setLocked(true);
				}
			}
			userStore.updateUser(sceUser);
		}

		if (cloudUser == null) {
			return false;
		}

		// Syncing runs only after a successful cloud login.
		syncUser(cloudUser);
		return true;
	}

	private void syncUser(User cloudUser) {
		User sceUser = userStore.getUser(cloudUser.getUsername());
		if (sceUser == null) {
			User u = new User();
			// A user missing locally is built from the cloud's full record, fetched by cloud id,
			// rather than from the login result.
			cloudUser = cloudAccessService.getUser(cloudUser.getCloudId());
			// The stored cloud id combines this service's cloudId with the cloud user's id through
			// UIDUtil.
			u.setCloudId(UIDUtil.createUid(this.cloudId, cloudUser.getCloudId()));
			u.setUsername(cloudUser.getUsername());
			if (cloudUser.getName() == null) {
				u.setName(cloudUser.getUsername());
			} else {
				u.setName(cloudUser.getName());
			}
			u.setAdmin(cloudUser.isAdmin());
			u.setEmail(cloudUser.getEmail());

			Domain domain = null;
			try {
				// If the default domain lookup throws, the user is still added, with a null
				// domain.
				domain = domainStore.getDefaultDomain();
			} catch (DomainException e) {
				e.printStackTrace();
			}

			u.setDomain(domain);
			userStore.addUser(u);

			// sync user projects
			List<Project> ucProjects = cloudAccessService.getProjectsForUser(cloudUser.getCloudId());
			// Projects where the user has no role, or that have no local project with the same
			// cloud id, are skipped. A DatabaseException on one project is printed and the loop
			// continues.
			for (Project ucProject : ucProjects) {
				Role role = cloudAccessService.getRoleFromProject(cloudUser.getCloudId(), ucProject.getCloudId());

				if (role == null) {
					continue;
				}

				Project sceProject = projectStore.getProjectByCloudId(ucProject.getCloudId());
				try {
					if (sceProject != null) {
						projectStore.addUserToProject(u.getUsername(), sceProject.getId(), role);
					}
				} catch (DatabaseException e) {
					e.printStackTrace();
				}
			}
		} else if (sceUser.getCloudId() == null) {
			// An existing local user is changed only when it lacks a cloud id.
			sceUser.setCloudId(UIDUtil.createUid(this.cloudId, cloudUser.getCloudId()));
			userStore.updateUser(sceUser);
		}
	}

	public void setCloudAccessService(CloudAccessService cloudAccessService, String cloudId) {
		this.cloudAccessService = cloudAccessService;
		this.cloudId = cloudId;
	}

}
