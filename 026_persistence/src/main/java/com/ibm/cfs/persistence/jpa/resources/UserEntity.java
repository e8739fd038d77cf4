/*
 * Stores a user as a JPA entity in the users table, keyed by username. It holds profile data, role
 * flags, session time and lockout counters, plus links to a domain, projects, accounts and a cloud
 * group. Every public method reads and writes persistent fields through the static pcGet/pcSet
 * accessors. When an OpenJPA StateManager is attached, each read is reported to it and each write
 * goes through it; with none attached, the accessors touch the field directly. The
 * PersistenceCapable methods let the runtime create instances, move field values in and out by
 * index, build StringId identities from the username, and answer new, dirty, deleted and detached
 * queries. Each managed field has one fixed index, the same in every switch, accessor and
 * registration array.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.util.IdentifiableFormatter;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.util.Formatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
@Table(name = "users")
public class UserEntity implements Resource, Comparable<UserEntity>, Cloneable, PersistenceCapable {
	/**
	 * Session lifetime in milliseconds: 10 * 60 * 60 * 1000 = 36,000,000, which is ten hours, used
	 * by isSessionValid. The product fits in an int before it is widened to long.
	 */
	public static final long SESSION_EXPIRES = 10 * 60 * 60 * 1000;

	/**
	 * The JPA primary key and the value getId returns. pcNewObjectIdInstance wraps it in a
	 * StringId and pcCopyKeyFieldsFromObjectId restores it from one, and equals and hashCode
	 * depend on it alone.
	 */
	@Id
	@Basic
	private String username;

	@ManyToOne
	private DomainEntity domain;

	@Basic
	private byte[] password;

	@Basic
	private String name;

	@Basic
	private boolean isAdmin;

	/**
	 * setDefaultAdmin(true) also turns on isAdmin, but setAdmin(false) leaves this flag as it is.
	 */
	@Basic
	private boolean isDefaultAdmin;

	@Basic
	private boolean isApprover;

	// Merging a user does not merge its projects: a user's converted projects list that user
	// alone, and would overwrite the stored members and their roles.
	@ManyToMany(mappedBy = "members", cascade = { CascadeType.REFRESH })
	private List<ProjectEntity> projects;

	/**
	 * Merge and refresh both cascade to accounts, whereas projects cascade only refresh.
	 */
	@OneToMany(cascade = { CascadeType.MERGE, CascadeType.REFRESH })
	private List<AccountEntity> accounts;

	@Basic
	private String email;

	@Basic
	private boolean emailNotifications;

	@Basic
	private Date sessionDate;

	/**
	 * The transient markers are never stored, so a loaded user reports false until a setter runs
	 * on that same instance. pcClearFields and pcCopyField do not touch them.
	 */
	@Transient
	private boolean setIsAdmin;

	@Transient
	private boolean setEmailNotifications;

	/**
	 * Has no public accessor; in this class only clone reads and writes it, passing the same array
	 * reference to the copy.
	 */
	@Basic
	private byte[] desKey;

	@Transient
	private boolean setSessionDate;

	@Basic
	private Locale locale;

	@Basic
	private TimeZone timeZone;

	@Basic
	private String cloudId;

	/**
	 * New instances start unlocked, with zero failures and firstAttemptTime at Long.MAX_VALUE.
	 * pcClearFields resets firstAttemptTime to 0 instead, so an instance from pcNewInstance with
	 * clear true does not keep these initial values.
	 */
	@Basic
	private boolean isLocked = false;

	@Basic
	private long firstAttemptTime = Long.MAX_VALUE;

	@Basic
	private int failedTimes = 0;

	/**
	 * Persist cascades to the cloud group, and the group is loaded eagerly together with the user.
	 */
	@OneToOne(cascade = { CascadeType.PERSIST }, fetch = FetchType.EAGER)
	private CloudGroupEntity cloudGroup;

	/**
	 * Starts with empty lists so addProject and addAccount work before persistence, with admin off
	 * and notifications on. The fields are assigned without the setters, so the explicit-set
	 * markers stay false.
	 */
	public UserEntity() {
		accounts = new ArrayList<AccountEntity>();
		projects = new ArrayList<ProjectEntity>();

		isAdmin = false;
		emailNotifications = true;
	}

	/**
	 * Relies on the no-argument constructor for the lists and defaults, then stores username and
	 * name directly, with no validation.
	 */
	public UserEntity(String username, String name) {
		this();

		this.username = username;

		this.name = name;
	}

	/**
	 * Unlike the two-argument form, this passes the address through setEmail. A non-empty address
	 * that Formatter rejects is logged, and the user is still built with a null email.
	 */
	public UserEntity(String username, String name, String emailAddress) {
		this();

		this.username = username;

		this.name = name;

		setEmail(emailAddress);
	}

	public boolean useEmailNotifications() {
		return pcGetemailNotifications(this);
	}

	/**
	 * Raises the marker read by explictlySetEmailNotifications, so a value chosen by a caller can
	 * be told apart from the constructor default of true.
	 */
	public void setEmailNotifications(boolean useEmail) {
		pcSetemailNotifications(this, useEmail);

		setEmailNotifications = true;
	}

	/**
	 * @return true if this.setEmailNotifications(boolean) has been called; false otherwise.
	 */
	public boolean explictlySetEmailNotifications() {
		return setEmailNotifications;
	}

	/**
	 * Null and the empty string are stored as given. Only a non-empty address that fails
	 * Formatter.isValidEmailAddress is refused, and refusal logs a warning, keeps the current
	 * email and returns false. A whitespace-only string is non-empty, so it goes to the validator.
	 */
	public boolean setEmail(String emailAddress) {
		/*
		 * Blank email address is expected.
		 */
		if (emailAddress != null && emailAddress.length() != 0 && !Formatter.isValidEmailAddress(emailAddress)) {

			Log.getInstance().warning(
					"Invalid email address '" + emailAddress + "' for user '" + pcGetusername(this) + "'.");

			return false;
		}

		pcSetemail(this, emailAddress);

		return true;
	}

	public String getEmail() {
		return pcGetemail(this);
	}

	public Locale getLocale() {
		return pcGetlocale(this);
	}

	public void setLocale(Locale locale) {
		pcSetlocale(this, locale);
	}

	public TimeZone getTimeZone() {
		return pcGettimeZone(this);
	}

	public void setTimeZone(TimeZone timeZone) {
		pcSettimeZone(this, timeZone);
	}

	public String getName() {
		return pcGetname(this);
	}

	public void setName(String name) {
		pcSetname(this, name);
	}

	public String getUsername() {
		return pcGetusername(this);
	}

	public void setUsername(String username) {
		pcSetusername(this, username);
	}

	/**
	 * Raises the marker read by explictlySetSessionDate. A null date is accepted and makes
	 * isSessionValid return false.
	 */
	public void setSessionDate(Date sessionDate) {
		pcSetsessionDate(this, sessionDate);

		setSessionDate = true;
	}

	public Date getSessionDate() {
		return pcGetsessionDate(this);
	}

	/**
	 * @return true if this.setSessionDate(Date) has been called; false otherwise.
	 */
	public boolean explictlySetSessionDate() {
		return setSessionDate;
	}

	/*
	 * Project related
	 */
	public List<ProjectEntity> getProjects() {
		// Returns the live list rather than a copy, so editing it directly skips the member
		// bookkeeping done by addProject and removeProject.
		return pcGetprojects(this);
	}

	/**
	 * Uses the project's equals to reject one already in the list and returns false for it.
	 * Otherwise it calls project.addMember(this) only after the list add succeeds.
	 */
	public boolean addProject(ProjectEntity project) {
		/*
		 * Don't allow duplicates.
		 */
		if (pcGetprojects(this).contains(project)) {
			return false;
		}

		if (pcGetprojects(this).add(project)) {
			project.addMember(this);

			return true;
		}

		return false;
	}

	/**
	 * Mirror of addProject: returns false when the project is absent, otherwise removes it and
	 * calls project.removeMember(this).
	 */
	public boolean removeProject(ProjectEntity project) {
		if (!pcGetprojects(this).contains(project)) {
			return false;
		}

		if (pcGetprojects(this).remove(project)) {
			project.removeMember(this);

			return true;
		}

		return false;
	}

	/*
	 * Account related
	 */
	public List<AccountEntity> getAccounts() {
		return pcGetaccounts(this);
	}

	/**
	 * Same duplicate check as addProject, but the account receives getId(), the username, rather
	 * than this entity. The username therefore needs to be set before accounts are added, which
	 * clone does before its account loop.
	 */
	public boolean addAccount(AccountEntity account) {
		/*
		 * Don't allow duplicates.
		 */
		if (pcGetaccounts(this).contains(account)) {
			return false;
		}

		if (pcGetaccounts(this).add(account)) {
			account.addMember(getId());

			return true;
		}

		return false;
	}

	/**
	 * Passes the username current at removal time to account.removeMember. If the username changed
	 * after the account was added, a different id is sent.
	 */
	public boolean removeAccount(AccountEntity account) {
		if (!pcGetaccounts(this).contains(account)) {
			return false;
		}

		if (pcGetaccounts(this).remove(account)) {
			account.removeMember(getId());

			return true;
		}

		return false;
	}

	/*
	 * Permissions
	 */
	public boolean isAdmin() {
		return pcGetisAdmin(this);
	}

	/**
	 * Raises the marker read by explicitlySetAdmin, whether the value is true or false.
	 */
	public void setAdmin(boolean admin) {
		pcSetisAdmin(this, admin);

		setIsAdmin = true;
	}

	/**
	 * @return true if this.setAdmin(boolean) has been called; false otherwise.
	 */
	public boolean explicitlySetAdmin() {
		return setIsAdmin;
	}

	public boolean isDefaultAdmin() {
		return pcGetisDefaultAdmin(this);
	}

	/**
	 * Since default admin must be an admin, if default is set to true,
	 * admin will also be set to true.
	 * @param defaultAdmin
	 */
	public void setDefaultAdmin(boolean defaultAdmin) {
		pcSetisDefaultAdmin(this, defaultAdmin);

		// Only true forces admin on and marks it as explicitly set. False leaves both isAdmin and
		// setIsAdmin as they were.
		if (defaultAdmin) {
			pcSetisAdmin(this, true);
			setIsAdmin = true;
		}
	}

	public boolean isApprover() {
		return pcGetisApprover(this);
	}

	/**
	 * Unlike setAdmin, no explicit-set marker is kept for the approver flag.
	 */
	public void setApprover(boolean isApprover) {
		pcSetisApprover(this, isApprover);
	}

	/*
	 * Methods that are required by Resource interface.
	 */
	public String getId() {
		return getUsername();
	}

	/**
	 * Derived from the username only, matching equals. For username "u1" the result is 31 *
	 * "u1".hashCode() + 17; for a null username h stays 1, giving 31 + 17 = 48.
	 */
	public int hashCode() {
		int result = 17;

		int h = 1;
		if (getUsername() != null) {
			h = getUsername().hashCode();
		}

		result = 31 * h + result;

		return result;
	}

	/**
	 * Two users are equal when their usernames match. A user with a null username equals only
	 * itself, since the check needs this username to be non-null. Subclass instances also pass the
	 * instanceof test.
	 */
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}

		if (!(object instanceof UserEntity)) {
			return false;
		}

		if (getUsername() != null && getUsername().equals(((UserEntity) object).getUsername())) {
			return true;
		}

		return false;
	}

	/**
	 * Reads projects and accounts through their accessors, so on a managed instance both fields
	 * are reported to the state manager just by printing.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		buffer.append("User [" + getUsername() + "]: ");

		buffer.append(getName() + "\n");

		buffer.append(getEmail() + "\n");

		buffer.append("- Projects: " + IdentifiableFormatter.toStringOfIDs(getProjects()));

		buffer.append("- Accounts: " + IdentifiableFormatter.toStringOfIDs(getAccounts()));

		return buffer.toString();
	}

	/**
	 * Orders users by display name, ignoring case, so "alice" sorts before "Bob". Users with
	 * different usernames but the same name compare as 0 even though equals returns false.
	 */
	public int compareTo(UserEntity user) {
		return getName().compareToIgnoreCase(user.getName());
	}

	/**
	 * Builds a fresh, unmanaged UserEntity and copies the fields one at a time rather than calling
	 * Object.clone. Values set through public setters also raise the clone's markers for admin,
	 * notifications and session date; the rest go through pcSet accessors. Byte arrays, domain,
	 * cloud group, locale and time zone are shared references, not duplicates.
	 */
	@Override
	public UserEntity clone() {
		UserEntity user = new UserEntity();

		/**
		 * WARNING!  Remember to update this code when new fields are added to User class.
		 */

		user.setName(pcGetname(this));

		pcSetdesKey(user, pcGetdesKey(this));

		// Uses pcSetpassword instead of setPassword, so a null password is copied as well;
		// setPassword would ignore it.
		pcSetpassword(user, pcGetpassword(this));

		// The username is set before the loops below, because addAccount hands each account the
		// clone's getId().
		user.setUsername(pcGetusername(this));

		user.setAdmin(pcGetisAdmin(this));

		// setEmail validates again. If the stored address fails Formatter, the clone keeps a null
		// email and a warning is logged.
		user.setEmail(pcGetemail(this));

		user.setEmailNotifications(pcGetemailNotifications(this));

		user.setSessionDate(pcGetsessionDate(this));

		user.setIsLocked(pcGetisLocked(this));

		user.setFirstAttemptTime(pcGetfirstAttemptTime(this));

		user.setFailedTimes(pcGetfailedTimes(this));

		pcSetdomain(user, pcGetdomain(this));

		pcSetlocale(user, pcGetlocale(this));

		pcSettimeZone(user, pcGettimeZone(this));

		pcSetcloudId(user, pcGetcloudId(this));

		pcSetcloudGroup(user, pcGetcloudGroup(this));

		pcSetisApprover(user, pcGetisApprover(this));

		// Set through the accessor rather than setDefaultAdmin, so the isAdmin value copied above
		// is not forced to true.
		pcSetisDefaultAdmin(user, pcGetisDefaultAdmin(this));
		/**
		 * END WARNING!
		 */

		/**
		 * Be careful adding objects to these sets, quite easily to falling into a endless loop situation.
		 */
		for (ProjectEntity project : getProjects()) {
			// addProject calls project.addMember with the clone, so each project is handed the
			// clone as well as the source user.
			user.addProject(project);
		}

		// Each account receives the clone's username through addAccount.
		for (AccountEntity account : getAccounts()) {
			user.addAccount(account);
		}

		return user;
	}

	@Override
	public String getResourceType() {
		return ResourceType.USER.toString();
	}

	/**
	 * A session is valid while fewer than SESSION_EXPIRES milliseconds have passed since
	 * sessionDate. A date 9 h 59 min old passes and one exactly 10 h old fails. A null date is
	 * invalid, and a future date gives a negative age, which passes.
	 */
	public boolean isSessionValid() {
		if (pcGetsessionDate(this) != null && new Date().getTime() - pcGetsessionDate(this).getTime() < SESSION_EXPIRES) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the stored array itself, so changing its bytes changes the entity's value. Returns
	 * null when no password is set.
	 */
	public byte[] getPassword() {
		if (pcGetpassword(this) == null) {
			return null;
		}

		return pcGetpassword(this);
	}

	/**
	 * A null argument is ignored, so this setter cannot clear a password; only pcSetpassword can.
	 */
	public void setPassword(byte[] inpassword) {
		if (inpassword == null) {
			return;
		}
		pcSetpassword(this, inpassword);
	}

	public boolean notificationsOn() {
		// True only when notifications are on and the email has non-whitespace text. With
		// notifications on, an email of " " or null still gives false.
		if (pcGetemailNotifications(this) && pcGetemail(this) != null && pcGetemail(this).trim().length() > 0) {
			return true;
		}

		return false;
	}

	public String getCloudId() {
		return pcGetcloudId(this);
	}

	public void setCloudId(String cloudId) {
		pcSetcloudId(this, cloudId);
	}

	public void setCloudGroup(CloudGroupEntity cloudGroup) {
		pcSetcloudGroup(this, cloudGroup);
	}

	public CloudGroupEntity getCloudGroup() {
		return pcGetcloudGroup(this);
	}

	public com.ibm.cfs.persistence.jpa.resources.DomainEntity getDomain() {
		return pcGetdomain(this);
	}

	public void setDomain(com.ibm.cfs.persistence.jpa.resources.DomainEntity inDomain) {
		pcSetdomain(this, inDomain);
	}

	public void setIsLocked(boolean lock) {
		pcSetisLocked(this, lock);
	}

	public boolean getIsLocked() {
		return pcGetisLocked(this);
	}

	public long getFirstAttemptTime() {
		return pcGetfirstAttemptTime(this);
	}

	public void setFirstAttemptTime(long first) {
		pcSetfirstAttemptTime(this, first);
	}

	public int getFailedTimes() {
		return pcGetfailedTimes(this);
	}

	public void setFailedTimes(int fail) {
		pcSetfailedTimes(this, fail);
	}

	/**
	 * Returns a fixed constant that the OpenJPA runtime reads as this class's contract version.
	 */
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so the static initializers that
	 * call this need no checked-exception handling.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());}
	}

	/**
	 * Resets every managed field to its Java default, undoing the constructor's empty lists, the
	 * notifications default and the firstAttemptTime initializer. The transient markers,
	 * pcStateManager and pcDetachedState are left as they were.
	 */
	protected void pcClearFields() {
		accounts = null;
		cloudGroup = null;
		cloudId = null;
		desKey = null;
		domain = null;
		email = null;
		emailNotifications = false;
		failedTimes = 0;
		firstAttemptTime = 0L;
		isAdmin = false;
		isApprover = false;
		isDefaultAdmin = false;
		isLocked = false;
		locale = null;
		name = null;
		password = null;
		projects = null;
		sessionDate = null;
		timeZone = null;
		username = null;
	}

	/**
	 * Creates an instance bound to the given state manager. clear wipes the constructor defaults
	 * first, then the username is taken from obj, which must be a StringId.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object obj, boolean clear) {
		UserEntity result = new UserEntity();
		if (clear) result.pcClearFields();
		result.pcStateManager = stateManager;
		result.pcCopyKeyFieldsFromObjectId(obj);
		return result;
	}

	/**
	 * Same as the other form but without an object id, so username stays null, as both the
	 * constructor and clear leave it.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
		UserEntity result = new UserEntity();
		if (clear) result.pcClearFields();
		result.pcStateManager = stateManager;
		return result;
	}

	/**
	 * Twenty managed fields, indexed 0 to 19 in pcFieldNames order, matching the switch cases and
	 * the registration arrays.
	 */
	protected static int pcGetManagedFieldCount() { return 20; }

	/**
	 * Asks the state manager for a new value of one field and stores it straight into that field,
	 * for example index 19 into username. The index has pcInheritedFieldCount subtracted, which
	 * stays 0 here, and an index below 0 or above 19 throws IllegalArgumentException.
	 */
	public void pcReplaceField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();}

		switch (i) {
		case 0:
			accounts = (java.util.List) pcStateManager.replaceObjectField(this, index);
			break;
		case 1:
			cloudGroup = (com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity) pcStateManager.replaceObjectField(this, index);
			break;
		case 2:
			cloudId = pcStateManager.replaceStringField(this, index);
			break;
		case 3:
			desKey = (byte[]) pcStateManager.replaceObjectField(this, index);
			break;
		case 4:
			domain = (com.ibm.cfs.persistence.jpa.resources.DomainEntity) pcStateManager.replaceObjectField(this, index);
			break;
		case 5:
			email = pcStateManager.replaceStringField(this, index);
			break;
		case 6:
			emailNotifications = pcStateManager.replaceBooleanField(this, index);
			break;
		case 7:
			failedTimes = pcStateManager.replaceIntField(this, index);
			break;
		case 8:
			firstAttemptTime = pcStateManager.replaceLongField(this, index);
			break;
		case 9:
			isAdmin = pcStateManager.replaceBooleanField(this, index);
			break;
		case 10:
			isApprover = pcStateManager.replaceBooleanField(this, index);
			break;
		case 11:
			isDefaultAdmin = pcStateManager.replaceBooleanField(this, index);
			break;
		case 12:
			isLocked = pcStateManager.replaceBooleanField(this, index);
			break;
		case 13:
			locale = (java.util.Locale) pcStateManager.replaceObjectField(this, index);
			break;
		case 14:
			name = pcStateManager.replaceStringField(this, index);
			break;
		case 15:
			password = (byte[]) pcStateManager.replaceObjectField(this, index);
			break;
		case 16:
			projects = (java.util.List) pcStateManager.replaceObjectField(this, index);
			break;
		case 17:
			sessionDate = (java.util.Date) pcStateManager.replaceObjectField(this, index);
			break;
		case 18:
			timeZone = (java.util.TimeZone) pcStateManager.replaceObjectField(this, index);
			break;
		case 19:
			username = pcStateManager.replaceStringField(this, index);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Calls pcReplaceField in array order. An invalid index throws partway through, leaving the
	 * earlier fields already replaced.
	 */
	public void pcReplaceFields(int[] indices) {
		for (int i = 0; i < indices.length; i++)
			pcReplaceField(indices[i]);
	}

	/**
	 * The opposite direction: hands the raw current value of one field to the state manager
	 * without going through the pcGet accessors, so no accessingField call is made.
	 */
	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();}

		switch (i) {
		case 0:
			pcStateManager.providedObjectField(this, index, accounts);
			break;
		case 1:
			pcStateManager.providedObjectField(this, index, cloudGroup);
			break;
		case 2:
			pcStateManager.providedStringField(this, index, cloudId);
			break;
		case 3:
			pcStateManager.providedObjectField(this, index, desKey);
			break;
		case 4:
			pcStateManager.providedObjectField(this, index, domain);
			break;
		case 5:
			pcStateManager.providedStringField(this, index, email);
			break;
		case 6:
			pcStateManager.providedBooleanField(this, index, emailNotifications);
			break;
		case 7:
			pcStateManager.providedIntField(this, index, failedTimes);
			break;
		case 8:
			pcStateManager.providedLongField(this, index, firstAttemptTime);
			break;
		case 9:
			pcStateManager.providedBooleanField(this, index, isAdmin);
			break;
		case 10:
			pcStateManager.providedBooleanField(this, index, isApprover);
			break;
		case 11:
			pcStateManager.providedBooleanField(this, index, isDefaultAdmin);
			break;
		case 12:
			pcStateManager.providedBooleanField(this, index, isLocked);
			break;
		case 13:
			pcStateManager.providedObjectField(this, index, locale);
			break;
		case 14:
			pcStateManager.providedStringField(this, index, name);
			break;
		case 15:
			pcStateManager.providedObjectField(this, index, password);
			break;
		case 16:
			pcStateManager.providedObjectField(this, index, projects);
			break;
		case 17:
			pcStateManager.providedObjectField(this, index, sessionDate);
			break;
		case 18:
			pcStateManager.providedObjectField(this, index, timeZone);
			break;
		case 19:
			pcStateManager.providedStringField(this, index, username);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Provides each listed field in array order; an invalid index throws after the earlier ones
	 * have been provided.
	 */
	public void pcProvideFields(int[] indices) {
		for (int i = 0; i < indices.length; i++)
			pcProvideField(indices[i]);
	}

	/**
	 * Copies one field by reference from another instance, bypassing the state manager, so lists
	 * and byte arrays end up shared between the two.
	 */
	protected void pcCopyField(UserEntity obj, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			throw new IllegalArgumentException();}

		switch (i) {
		case 0:
			accounts = obj.accounts;
			break;
		case 1:
			cloudGroup = obj.cloudGroup;
			break;
		case 2:
			cloudId = obj.cloudId;
			break;
		case 3:
			desKey = obj.desKey;
			break;
		case 4:
			domain = obj.domain;
			break;
		case 5:
			email = obj.email;
			break;
		case 6:
			emailNotifications = obj.emailNotifications;
			break;
		case 7:
			failedTimes = obj.failedTimes;
			break;
		case 8:
			firstAttemptTime = obj.firstAttemptTime;
			break;
		case 9:
			isAdmin = obj.isAdmin;
			break;
		case 10:
			isApprover = obj.isApprover;
			break;
		case 11:
			isDefaultAdmin = obj.isDefaultAdmin;
			break;
		case 12:
			isLocked = obj.isLocked;
			break;
		case 13:
			locale = obj.locale;
			break;
		case 14:
			name = obj.name;
			break;
		case 15:
			password = obj.password;
			break;
		case 16:
			projects = obj.projects;
			break;
		case 17:
			sessionDate = obj.sessionDate;
			break;
		case 18:
			timeZone = obj.timeZone;
			break;
		case 19:
			username = obj.username;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Both instances must share one non-null state manager. A different manager throws
	 * IllegalArgumentException, both null throws IllegalStateException, and a non-UserEntity
	 * argument fails the cast.
	 */
	public void pcCopyFields(Object obj, int[] indices) {
		UserEntity other = (UserEntity) obj;
		if (other.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < indices.length; i++) {
			pcCopyField(other, indices[i]);
		}
	}

	/**
	 * With no state manager attached, the status methods answer as for a plain object: null
	 * context, id and version, and false for deleted, dirty, new, persistent, transactional and
	 * serializing.
	 */
	public Object pcGetGenericContext() {
		if (pcStateManager == null)
			return null;
		return pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null)
			return null;
		return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null)
			return false;
		return pcStateManager.isDeleted();
	}

	/**
	 * Runs RedefinitionHelper.dirtyCheck on the manager before asking isDirty. The manager is read
	 * once into sm, so both calls use the same one.
	 */
	public boolean pcIsDirty() {
		StateManager sm = pcStateManager;
		if (sm == null)
			return false;
		RedefinitionHelper.dirtyCheck(sm);
		return sm.isDirty();
	}

	public boolean pcIsNew() {
		if (pcStateManager == null)
			return false;
		return pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null)
			return false;
		return pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null)
			return false;
		return pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (pcStateManager == null)
			return false;
		return pcStateManager.serializing();
	}

	/**
	 * Marks the named field dirty on the manager; on an unmanaged instance it silently does
	 * nothing.
	 */
	public void pcDirty(String fieldName) {
		if (pcStateManager == null)
			return;
		pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null)
			return null;
		return pcStateManager.getVersion();
	}

	/**
	 * An attached manager picks its successor through replaceStateManager, so the stored value may
	 * differ from sm. Only an unmanaged instance takes sm directly.
	 */
	public void pcReplaceStateManager(StateManager sm) throws SecurityException {
		if (pcStateManager != null)
			pcStateManager = pcStateManager.replaceStateManager(sm);
		else pcStateManager = sm;
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	/**
	 * Sends the StringId's string to the consumer under the username index, 19 plus the inherited
	 * count.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
		StringId o = (StringId) oid;
		consumer.storeStringField(19 + pcInheritedFieldCount, o.getId());
	}

	/**
	 * Writes the id straight into username without notifying the state manager. pcNewInstance
	 * relies on this right after binding its manager.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		StringId o = (StringId) oid;
		username = o.getId();
	}

	/**
	 * Wraps the given string as a StringId for this class, caching the Class in pcClass on first
	 * use.
	 */
	public Object pcNewObjectIdInstance(Object obj) {
		return new StringId(pcClass != null ? pcClass : (pcClass = classForName("com.ibm.cfs.persistence.jpa.resources.UserEntity")), (String) obj);
	}

	/**
	 * Builds the identity from the username field read directly, not through pcGetusername, so the
	 * manager is not told of the access.
	 */
	public Object pcNewObjectIdInstance() {
		return new StringId(pcClass != null ? pcClass : (pcClass = classForName("com.ibm.cfs.persistence.jpa.resources.UserEntity")), username);
	}

	/**
	 * Every pcGet accessor follows this pattern: when managed, it reports the read through
	 * accessingField with the field's index before returning, giving the manager a chance to load
	 * the value; when unmanaged, it returns the field at once.
	 */
	private static final java.util.List pcGetaccounts(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.accounts;
		instance.pcStateManager.accessingField(0 + pcInheritedFieldCount);
		return instance.accounts;
	}

	/**
	 * Every pcSet accessor follows this pattern: an unmanaged instance assigns directly. A managed
	 * one never assigns here; it passes the old and new values to the manager's setting method for
	 * that index, so the field changes only by way of the manager.
	 */
	private static final void pcSetaccounts(UserEntity instance, java.util.List val) {
		if (instance.pcStateManager == null) {
			instance.accounts = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 0 + pcInheritedFieldCount, instance.accounts, val, 0);
	}

	private static final com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity pcGetcloudGroup(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.cloudGroup;
		instance.pcStateManager.accessingField(1 + pcInheritedFieldCount);
		return instance.cloudGroup;
	}

	private static final void pcSetcloudGroup(UserEntity instance, com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity val) {
		if (instance.pcStateManager == null) {
			instance.cloudGroup = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 1 + pcInheritedFieldCount, instance.cloudGroup, val, 0);
	}

	private static final java.lang.String pcGetcloudId(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.cloudId;
		instance.pcStateManager.accessingField(2 + pcInheritedFieldCount);
		return instance.cloudId;
	}

	private static final void pcSetcloudId(UserEntity instance, java.lang.String val) {
		if (instance.pcStateManager == null) {
			instance.cloudId = val;
			return;
		}
		instance.pcStateManager.settingStringField(instance, 2 + pcInheritedFieldCount, instance.cloudId, val, 0);
	}

	private static final byte[] pcGetdesKey(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.desKey;
		instance.pcStateManager.accessingField(3 + pcInheritedFieldCount);
		return instance.desKey;
	}

	private static final void pcSetdesKey(UserEntity instance, byte[] val) {
		if (instance.pcStateManager == null) {
			instance.desKey = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 3 + pcInheritedFieldCount, instance.desKey, val, 0);
	}

	private static final com.ibm.cfs.persistence.jpa.resources.DomainEntity pcGetdomain(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.domain;
		instance.pcStateManager.accessingField(4 + pcInheritedFieldCount);
		return instance.domain;
	}

	private static final void pcSetdomain(UserEntity instance, com.ibm.cfs.persistence.jpa.resources.DomainEntity val) {
		if (instance.pcStateManager == null) {
			instance.domain = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 4 + pcInheritedFieldCount, instance.domain, val, 0);
	}

	private static final java.lang.String pcGetemail(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.email;
		instance.pcStateManager.accessingField(5 + pcInheritedFieldCount);
		return instance.email;
	}

	private static final void pcSetemail(UserEntity instance, java.lang.String val) {
		if (instance.pcStateManager == null) {
			instance.email = val;
			return;
		}
		instance.pcStateManager.settingStringField(instance, 5 + pcInheritedFieldCount, instance.email, val, 0);
	}

	private static final boolean pcGetemailNotifications(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.emailNotifications;
		instance.pcStateManager.accessingField(6 + pcInheritedFieldCount);
		return instance.emailNotifications;
	}

	private static final void pcSetemailNotifications(UserEntity instance, boolean val) {
		if (instance.pcStateManager == null) {
			instance.emailNotifications = val;
			return;
		}
		instance.pcStateManager.settingBooleanField(instance, 6 + pcInheritedFieldCount, instance.emailNotifications, val, 0);
	}

	private static final int pcGetfailedTimes(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.failedTimes;
		instance.pcStateManager.accessingField(7 + pcInheritedFieldCount);
		return instance.failedTimes;
	}

	private static final void pcSetfailedTimes(UserEntity instance, int val) {
		if (instance.pcStateManager == null) {
			instance.failedTimes = val;
			return;
		}
		instance.pcStateManager.settingIntField(instance, 7 + pcInheritedFieldCount, instance.failedTimes, val, 0);
	}

	private static final long pcGetfirstAttemptTime(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.firstAttemptTime;
		instance.pcStateManager.accessingField(8 + pcInheritedFieldCount);
		return instance.firstAttemptTime;
	}

	private static final void pcSetfirstAttemptTime(UserEntity instance, long val) {
		if (instance.pcStateManager == null) {
			instance.firstAttemptTime = val;
			return;
		}
		instance.pcStateManager.settingLongField(instance, 8 + pcInheritedFieldCount, instance.firstAttemptTime, val, 0);
	}

	private static final boolean pcGetisAdmin(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.isAdmin;
		instance.pcStateManager.accessingField(9 + pcInheritedFieldCount);
		return instance.isAdmin;
	}

	private static final void pcSetisAdmin(UserEntity instance, boolean val) {
		if (instance.pcStateManager == null) {
			instance.isAdmin = val;
			return;
		}
		instance.pcStateManager.settingBooleanField(instance, 9 + pcInheritedFieldCount, instance.isAdmin, val, 0);
	}

	private static final boolean pcGetisApprover(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.isApprover;
		instance.pcStateManager.accessingField(10 + pcInheritedFieldCount);
		return instance.isApprover;
	}

	private static final void pcSetisApprover(UserEntity instance, boolean val) {
		if (instance.pcStateManager == null) {
			instance.isApprover = val;
			return;
		}
		instance.pcStateManager.settingBooleanField(instance, 10 + pcInheritedFieldCount, instance.isApprover, val, 0);
	}

	private static final boolean pcGetisDefaultAdmin(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.isDefaultAdmin;
		instance.pcStateManager.accessingField(11 + pcInheritedFieldCount);
		return instance.isDefaultAdmin;
	}

	private static final void pcSetisDefaultAdmin(UserEntity instance, boolean val) {
		if (instance.pcStateManager == null) {
			instance.isDefaultAdmin = val;
			return;
		}
		instance.pcStateManager.settingBooleanField(instance, 11 + pcInheritedFieldCount, instance.isDefaultAdmin, val, 0);
	}

	private static final boolean pcGetisLocked(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.isLocked;
		instance.pcStateManager.accessingField(12 + pcInheritedFieldCount);
		return instance.isLocked;
	}

	private static final void pcSetisLocked(UserEntity instance, boolean val) {
		if (instance.pcStateManager == null) {
			instance.isLocked = val;
			return;
		}
		instance.pcStateManager.settingBooleanField(instance, 12 + pcInheritedFieldCount, instance.isLocked, val, 0);
	}

	private static final java.util.Locale pcGetlocale(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.locale;
		instance.pcStateManager.accessingField(13 + pcInheritedFieldCount);
		return instance.locale;
	}

	private static final void pcSetlocale(UserEntity instance, java.util.Locale val) {
		if (instance.pcStateManager == null) {
			instance.locale = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 13 + pcInheritedFieldCount, instance.locale, val, 0);
	}

	private static final java.lang.String pcGetname(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.name;
		instance.pcStateManager.accessingField(14 + pcInheritedFieldCount);
		return instance.name;
	}

	private static final void pcSetname(UserEntity instance, java.lang.String val) {
		if (instance.pcStateManager == null) {
			instance.name = val;
			return;
		}
		instance.pcStateManager.settingStringField(instance, 14 + pcInheritedFieldCount, instance.name, val, 0);
	}

	private static final byte[] pcGetpassword(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.password;
		instance.pcStateManager.accessingField(15 + pcInheritedFieldCount);
		return instance.password;
	}

	private static final void pcSetpassword(UserEntity instance, byte[] val) {
		if (instance.pcStateManager == null) {
			instance.password = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 15 + pcInheritedFieldCount, instance.password, val, 0);
	}

	/**
	 * Index 16; getProjects, addProject, removeProject and toString all read the list through this
	 * accessor.
	 */
	private static final java.util.List pcGetprojects(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.projects;
		instance.pcStateManager.accessingField(16 + pcInheritedFieldCount);
		return instance.projects;
	}

	private static final void pcSetprojects(UserEntity instance, java.util.List val) {
		if (instance.pcStateManager == null) {
			instance.projects = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 16 + pcInheritedFieldCount, instance.projects, val, 0);
	}

	private static final java.util.Date pcGetsessionDate(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.sessionDate;
		instance.pcStateManager.accessingField(17 + pcInheritedFieldCount);
		return instance.sessionDate;
	}

	private static final void pcSetsessionDate(UserEntity instance, java.util.Date val) {
		if (instance.pcStateManager == null) {
			instance.sessionDate = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 17 + pcInheritedFieldCount, instance.sessionDate, val, 0);
	}

	private static final java.util.TimeZone pcGettimeZone(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.timeZone;
		instance.pcStateManager.accessingField(18 + pcInheritedFieldCount);
		return instance.timeZone;
	}

	private static final void pcSettimeZone(UserEntity instance, java.util.TimeZone val) {
		if (instance.pcStateManager == null) {
			instance.timeZone = val;
			return;
		}
		instance.pcStateManager.settingObjectField(instance, 18 + pcInheritedFieldCount, instance.timeZone, val, 0);
	}

	/**
	 * Index 19, the identity field. setEmail's warning message also reads it through here.
	 */
	private static final java.lang.String pcGetusername(UserEntity instance) {
		if (instance.pcStateManager == null)
			return instance.username;
		instance.pcStateManager.accessingField(19 + pcInheritedFieldCount);
		return instance.username;
	}

	private static final void pcSetusername(UserEntity instance, java.lang.String val) {
		if (instance.pcStateManager == null) {
			instance.username = val;
			return;
		}
		instance.pcStateManager.settingStringField(instance, 19 + pcInheritedFieldCount, instance.username, val, 0);
	}

	/**
	 * Declared type of each managed field in index order, for example byte[] at both 3 and 15.
	 * Reference types are resolved by name once and cached in the static Class fields below;
	 * primitives use the wrapper TYPE constants.
	 */
	private static Class[] pcFieldTypes = new Class[] {
		UserEntity.listClass != null ? UserEntity.listClass : (listClass = classForName("java.util.List")),
		UserEntity.cloudGroupEntityClass != null ? UserEntity.cloudGroupEntityClass : (cloudGroupEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity")),
		UserEntity.stringClass != null ? UserEntity.stringClass : (stringClass = classForName("java.lang.String")),
		UserEntity.byteArrayClass != null ? UserEntity.byteArrayClass : (byteArrayClass = classForName("[B")),
		UserEntity.domainEntityClass != null ? UserEntity.domainEntityClass : (domainEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.DomainEntity")),
		UserEntity.stringClass != null ? UserEntity.stringClass : (stringClass = classForName("java.lang.String")),
		Boolean.TYPE,
		Integer.TYPE,
		Long.TYPE,
		Boolean.TYPE,
		Boolean.TYPE,
		Boolean.TYPE,
		Boolean.TYPE,
		UserEntity.localeClass != null ? UserEntity.localeClass : (localeClass = classForName("java.util.Locale")),
		UserEntity.stringClass != null ? UserEntity.stringClass : (stringClass = classForName("java.lang.String")),
		UserEntity.byteArrayClass != null ? UserEntity.byteArrayClass : (byteArrayClass = classForName("[B")),
		UserEntity.listClass != null ? UserEntity.listClass : (listClass = classForName("java.util.List")),
		UserEntity.dateClass != null ? UserEntity.dateClass : (dateClass = classForName("java.util.Date")),
		UserEntity.timeZoneClass != null ? UserEntity.timeZoneClass : (timeZoneClass = classForName("java.util.TimeZone")),
		UserEntity.stringClass != null ? UserEntity.stringClass : (stringClass = classForName("java.lang.String"))
	};

	/**
	 * One flag byte per managed field in the same index order, passed unchanged to PCRegistry with
	 * the names and types.
	 */
	private static byte[] pcFieldFlags = new byte[] {
		5, 10, 26, 26, 10, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 5, 26, 26, 26
	};

	/**
	 * Offset added to every field index. No persistent superclass is declared and nothing here
	 * assigns it, so it keeps its default of 0.
	 */
	private static int pcInheritedFieldCount;

	private static Class pcPCSuperclass = null;

	/**
	 * Class of this entity, filled on first use by the static initializer or by the id factories.
	 */
	static Class pcClass;

	/**
	 * The names are in alphabetical order, and that order fixes each field's index: accounts is 0
	 * and username is 19. A new field needs a matching entry here, in pcFieldTypes and
	 * pcFieldFlags, and in every switch.
	 */
	private static String[] pcFieldNames = new String[] {
		"accounts", "cloudGroup", "cloudId", "desKey", "domain", "email", "emailNotifications", "failedTimes", "firstAttemptTime", "isAdmin", "isApprover", "isDefaultAdmin", "isLocked", "locale", "name", "password", "projects", "sessionDate", "timeZone", "username"
	};

	/**
	 * Type caches filled while pcFieldTypes is built. They are declared without initializers, so
	 * the values set during that build are not reset afterwards.
	 */
	static Class listClass;

	static Class cloudGroupEntityClass;

	static Class stringClass;

	static Class byteArrayClass;

	static Class domainEntityClass;

	static Class localeClass;

	static Class dateClass;

	static Class timeZoneClass;

	/**
	 * Null while the instance is unmanaged; every accessor and status method branches on it. Being
	 * transient, it is left out of Java serialization.
	 */
	protected transient StateManager pcStateManager;
	static {
		// Registers the names, types, flags and a fresh instance with PCRegistry when the class
		// loads. It follows the array initializers, so the arrays are already filled when it runs.
		PCRegistry.register(pcClass != null ? pcClass : (pcClass = classForName("com.ibm.cfs.persistence.jpa.resources.UserEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "UserEntity", new UserEntity());
	}
	/**
	 * Detached-state value kept on the instance itself; pcIsDetached reads it only while no state
	 * manager is attached.
	 */
	private transient Object pcDetachedState;
	/**
	 * Returns one of three values. With a manager, it is TRUE when the manager reports detached
	 * and FALSE otherwise. Without one, it is TRUE when a detached-state value other than
	 * DESERIALIZED is present, and null, meaning undetermined, in every other case.
	 */
	public Boolean pcIsDetached()
	{
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
		} else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		} else if (pcisDetachedStateDefinitive()) {
			return Boolean.FALSE;
		} else {
			return null;
		}
		return Boolean.FALSE;
	}
	/**
	 * Always false, so an unmanaged instance with no detached state gives null from pcIsDetached,
	 * never FALSE.
	 */
	private boolean pcisDetachedStateDefinitive()
	{
		return false;
	}
	public Object pcGetDetachedState()
	{
		return pcDetachedState;
	}
	public void pcSetDetachedState(Object state)
	{
		pcDetachedState = state;
	}
}
