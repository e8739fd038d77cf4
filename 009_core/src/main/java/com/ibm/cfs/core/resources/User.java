/*
 * Models a user account: username as identity, profile data, admin, approver and lock flags,
 * project and account membership, session time, password bytes and login-attempt counters. Setters
 * for admin, email notifications, session date and lock also raise a matching flag that the
 * explicit-set query methods report, so a caller can tell a set value from a default. Project and
 * account links are kept on both sides by calling the other object's member methods. Equality and
 * hashing use the exact username, while compareTo ignores case.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.util.IdentifiableFormatter;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.Formatter;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class User implements Resource, Comparable<User>, Cloneable,
		CloudResource {
	/**
	 * Ten hours in milliseconds: 10 × 60 × 60 × 1000 = 36,000,000, the limit isSessionValid
	 * applies.
	 */
	public static final long SESSION_EXPIRES = 10 * 60 * 60 * 1000;

	private String username;
	/**
	 * Byte form of the password; setPlainTextPassword fills it with the cfsHash of the trimmed
	 * text.
	 */
	private byte[] password;

	private String plainTextPassword;
	private String name;
	private boolean isAdmin;
	/**
	 * Boxed, so isApprover returns null until setIsApprover has run.
	 */
	private Boolean isApprover;
	private List<Project> projects = new ArrayList<Project>();
	private List<Account> accounts = new ArrayList<Account>();
	private String email;
	private boolean emailNotifications;
	private Date sessionDate;
	/**
	 * These set-flags start false and turn true on the first setter call, even when the value set
	 * equals the default.
	 */
	private boolean setIsAdmin;
	private Domain domain;
	private boolean setEmailNotifications;
	private boolean setSessionDate;
	private Locale locale;
	private TimeZone timeZone;
	private Role role;
	private boolean isDefaultAdmin;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private String oldPassword;
	private boolean isLocked;
	private boolean setIsLocked;
	private String lockDate;
	private String cloudId;
	private CloudGroup cloudInfo;
	private Long firstAttemptTime;
	private Integer failedTimes;
	

	/**
	 * Defaults: not admin, not default admin, notifications on, and the JVM default locale and
	 * time zone; everything else is null or false.
	 */
	public User() {
		this.isAdmin = false;
		this.isDefaultAdmin = false;
		this.emailNotifications = true;
		this.locale = Locale.getDefault();
		this.timeZone = TimeZone.getDefault();
	}

	public User( String username ) {
		this(username, null);
	}

	public User( String username, String name, Domain domian ) {
		this();
		this.username = username;
		this.name = name;
		this.domain = domian;
	}
	
	public User(String username, String name) {
		this();
		this.username = username;
		this.name = name;
	}

	/**
	 * setEmail runs after the defaults are in place, so an invalid address makes construction
	 * throw IllegalArgumentException.
	 */
	public User(String username, String name, String emailAddress) {
		this(username, name);
		this.setEmail(emailAddress);

	}

	public boolean useEmailNotifications() {
		return this.emailNotifications;
	}

	public void setEmailNotifications(boolean useEmail) {
		this.emailNotifications = useEmail;
		this.setEmailNotifications = true;
	}

	public boolean explictlySetEmailNotifications() {
		return this.setEmailNotifications;
	}

	/**
	 * Null and empty addresses are accepted and stored as given; only a non-empty address is
	 * checked by Formatter.isValidEmailAddress. The method either returns true or throws.
	 */
	public boolean setEmail(String emailAddress)
			throws IllegalArgumentException {
		if (emailAddress != null && emailAddress.length() != 0
				&& !Formatter.isValidEmailAddress(emailAddress))
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.user.invalid.email", new Object[] { emailAddress }));
		this.email = emailAddress;
		return true;
	}

	public String getEmail() {
		return this.email;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public TimeZone getTimeZone() {
		return this.timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSessionDate(Date sessionDate) {
		this.sessionDate = sessionDate;
		this.setSessionDate = true;
	}

	public Date getSessionDate() {
		return sessionDate;
	}

	public boolean explictlySetSessionDate() {
		return setSessionDate;
	}
	
	public List<Project> getProjects() {
		return projects;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	/**
	 * The contains check, which uses Project.equals, rejects a project already linked, so a
	 * repeated call returns false without calling addMember again; on success the project also
	 * records this user as a member.
	 */
	public boolean addProject(Project project) {
		if (projects.contains(project)) {
			return false;
		}
		if (projects.add(project)) {
			project.addMember(this);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of addProject: unlinks on both sides only when the project is present.
	 */
	public boolean removeProject(Project project) {
		if (!projects.contains(project)) {
			return false;
		}

		if (projects.remove(project)) {
			project.removeMember(this);
			return true;
		} else {
			return false;
		}
	}

	public boolean addAccount(Account account) {
		if (accounts.contains(account)) {
			return false;
		}
		if (accounts.add(account)) {
			account.addMember(this);
			return true;
		} else {
			return false;
		}
	}

	public boolean removeAccount(Account account) {
		if (!accounts.contains(account)) {
			return false;
		}

		if (accounts.remove(account)) {
			account.removeMember(this);
			return true;
		} else {
			return false;
		}
	}

	public boolean isAdmin() {
		return this.isAdmin;
	}

	public void setAdmin(boolean admin) {
		this.isAdmin = admin;
		this.setIsAdmin = true;
	}

	public boolean isDefaultAdmin() {
		return isDefaultAdmin;
	}

	/**
	 * Setting true also forces admin on and marks it explicitly set; setting false leaves isAdmin
	 * as it was.
	 */
	public void setDefaultAdmin(boolean defaultAdmin) {
		this.isDefaultAdmin = defaultAdmin;

		// if explicity setting the default admin, remember that the user must
		// also be an admin
		if (defaultAdmin) {
			this.isAdmin = true;
			this.setIsAdmin = true;
		}
	}

	public Boolean isApprover() {
		return this.isApprover;
	}

	public void setIsApprover(boolean isApprover) {
		this.isApprover = isApprover;

	}

	public boolean explicitlySetAdmin() {
		return this.setIsAdmin;
	}

	@Override
	public String getId() {
		return getUsername();
	}

	/**
	 * Depends only on the username, matching equals: 31 × username.hashCode() + 17. A null
	 * username throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 17;
		result = PRIME * this.getUsername().hashCode() + result;
		return result;
	}

	/**
	 * Case-sensitive match, so users "Bob" and "bob" are unequal here even though compareTo
	 * returns 0 for them.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;

		if (object instanceof User) {
			User u = (User) object;
			return this.getUsername().equals(u.getUsername());
		}

		return false;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append("User [" + this.getUsername() + "]: ");
		buffer.append(this.getName() + "\n");
		buffer.append(this.getEmail() + "\n");
		buffer.append("- Projects: "
				+ IdentifiableFormatter.toStringOfIDs(this.getProjects()));

		return buffer.toString();
	}

	/**
	 * Goes through setters, so the copy's explicit-set flags for admin, email notifications,
	 * session date and lock are all true whatever the original held. The password array reference
	 * is shared, not duplicated; the plain-text and old passwords and the account list are not
	 * carried over. Each project is re-added through addProject, which also registers the copy as
	 * a member of that project.
	 */
	@Override
	public User clone() {
		User copy = new User();
		copy.setName(name);
		copy.password = password;
		copy.setUsername(username);
		copy.setAdmin(isAdmin);
		copy.setDefaultAdmin(isDefaultAdmin);
		// Assigned directly so that a null approver flag stays null.
		copy.isApprover = isApprover;
		copy.setEmail(email);
		copy.setEmailNotifications(emailNotifications);
		copy.setSessionDate(sessionDate);
		copy.setLocale(locale);
		copy.setTimeZone(timeZone);

		for (Project p : projects)
			copy.addProject(p);

		copy.setRole(role);
		copy.setLocked(isLocked);
		copy.setLockDate(lockDate);
		copy.setCloudId(cloudId);
		copy.setCloudInfo(cloudInfo);
		copy.setDomain( this.domain );
		copy.setFailedTimes(failedTimes);
		copy.setFirstAttemptTime(firstAttemptTime);
		return copy;
	}

	@Override
	public int compareTo(User o) {
		return this.getUsername().compareToIgnoreCase(o.getUsername());
	}

	@Override
	public String getResourceType() {
		return ResourceType.USER.toString();
	}

	/**
	 * True only when a session date exists and less than 10 hours have passed: a date set 9 hours
	 * ago is valid, one set exactly 10 hours ago is not.
	 */
	public boolean isSessionValid() {
		if (this.sessionDate != null
				&& (new Date().getTime() - this.sessionDate.getTime() < User.SESSION_EXPIRES)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the cached text if setPlainTextPassword stored one; otherwise decodes the byte array
	 * with the platform default charset, which gives readable text only if the bytes were set
	 * directly from text.
	 */
	public String getPlainTextPassword() {
		if (plainTextPassword != null)
			return plainTextPassword;
		byte[] pass = this.getPassword();
		if (pass == null)
			return null;
		return new String(pass);
	}

	public byte[] getPassword() {
		if (password == null)
			return null;
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	/**
	 * Null or blank input leaves both password fields unchanged. The text is trimmed before it is
	 * stored and hashed, so "  pw  " and "pw" give the same hash.
	 */
	public void setPlainTextPassword(String password) {
		if (password == null || password.trim().length() == 0)
			return;
		password = password.trim();
		this.plainTextPassword = password;
		this.password = CryptoUtils.cfsHash(password);
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	/**
	 * Needs both the notifications flag and a non-blank email address.
	 */
	public boolean notificationsOn() {
		if (emailNotifications) {
			if (email != null && email.trim().length() > 0)
				return true;
		}
		return false;

	}

	/**
	 * Null input gives a new empty list; otherwise the IDs, which are usernames, follow the
	 * iteration order of users.
	 */
	public static Collection<String> getUserIds(Collection<User> users) {
		if (users == null)
			return new ArrayList<String>();

		Collection<String> ids = new ArrayList<String>();
		for (User user : users) {
			ids.add(user.getId());
		}

		return ids;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Role getRole() {
		return this.role;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
		this.setIsLocked = true;
	}

	public boolean explictlySetLocked() {
		return setIsLocked;
	}

	public String getLockDate() {
		return lockDate;
	}

	public void setLockDate(String lockDate) {
		this.lockDate = lockDate;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	/**
	 * The admin test runs first, so a non-admin returns false without touching the domain; an
	 * admin with no domain throws NullPointerException.
	 */
	public boolean isSCEAdmin(){
		if(this.isAdmin() && this.getDomain().isDefaultDomain())
			return true;
		return false;
	}
	
	/**
	 * Both checks are exact and case-sensitive: name "System" and username "system".
	 */
	public boolean isSystemUser(){
		if("System".equals(this.name) &&"system".equals(this.username)){
			return true;
		}
		return false;
	}

	/**
	 * Returns the same flag as isAdmin, with no domain check.
	 */
	public boolean isDomainAdmin(){
		return this.isAdmin;
	}
	

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public Long getFirstAttemptTime() {
		return firstAttemptTime;
	}

	public void setFirstAttemptTime(Long first) {
		this.firstAttemptTime = first;
	}

	public Integer getFailedTimes() {
		return failedTimes;
	}

	public void setFailedTimes(Integer fail) {
		this.failedTimes = fail;
	}
	
}
