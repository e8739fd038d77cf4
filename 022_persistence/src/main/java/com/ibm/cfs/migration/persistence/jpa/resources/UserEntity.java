/*
 * Maps one user row of the users table as a JPA entity keyed by username, holding profile data,
 * role flags, a session timestamp and links to projects, accounts, a domain and a cloud group.
 * Accessors of persistent fields go through static pcGet/pcSet helpers. These read or write the
 * field directly when no OpenJPA StateManager is attached, and otherwise report the access to the
 * state manager, so one object serves both detached and managed use. The PersistenceCapable
 * methods near the end let the state manager pull, push and copy fields by their position in
 * pcFieldNames, and rebuild the username key from a StringId. Project and account lists are kept
 * in step with the other side by calling its member methods after each list change.
 */
package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.util.IdentifiableFormatter;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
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
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * A user is represented by an instance of this class. A user has a 
 * username, password, email, name, and access to a set of projects.
 */
@Entity
@Table(name="users")
public class UserEntity implements Resource, Comparable<UserEntity>, Cloneable, PersistenceCapable {
	/**
	 * 10000 * 60 * 60 = 36,000,000 milliseconds, which is ten hours. isSessionValid compares the
	 * milliseconds elapsed since sessionDate against this value. Because the last factor is a long
	 * literal, the product is computed as a long.
	 */
	public static final long SESSION_EXPIRES = 10000 * 60 * 60l;
	
	/**
	 * Primary key, which is why equals, hashCode and getId all rely on it. pcNewObjectIdInstance
	 * wraps it in a StringId, and pcCopyKeyFieldsFromObjectId writes it back from one.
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
	
	@Basic
	private boolean isDefaultAdmin;
	
	@Basic
	private boolean isApprover;
	
	/**
	 * Inverse side of the relation, because mappedBy names ProjectEntity's members field as the
	 * owner. Merge and refresh on a user cascade to its projects.
	 */
	@ManyToMany(mappedBy="members",cascade={CascadeType.MERGE,CascadeType.REFRESH})
	private List<ProjectEntity> projects;
	
	/**
	 * The initializer gives a fresh empty list, so addAccount works on a new instance without a
	 * null check; pcClearFields can later set it back to null.
	 */
	@OneToMany(cascade={CascadeType.MERGE, CascadeType.REFRESH})
	private List<AccountEntity> accounts = new ArrayList<AccountEntity>();
	
	@Basic
	private String email;
	
	@Basic
	private boolean emailNotifications;
	
	@Basic
	private Date sessionDate;
	
	/**
	 * Transient flags are not listed in pcFieldNames, so the state manager never reads, writes or
	 * clears them. Each stays false until its setter is called on this particular instance.
	 */
	@Transient
	private boolean setIsAdmin;
	
	@Transient
	private boolean setEmailNotifications;
	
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
	 * Persisting a user also persists its cloud group, and the group is loaded together with the
	 * user.
	 */
	@OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	private CloudGroupEntity cloudGroup;
	
	/**
	 * Defaults set here: an empty project list, admin off and email notifications on.
	 * pcNewInstance also builds objects through this constructor before optionally clearing the
	 * fields.
	 */
	public UserEntity()
	{
		super();
		projects = new ArrayList<ProjectEntity>();
		isAdmin = false;
		emailNotifications = true;
	}
	
	public UserEntity(String username, String name)
	{
		this();
		this.username = username;
		this.name = name;
	}
	
	/**
	 * The address goes through setEmail, so a malformed non-empty address is logged and the email
	 * stays null instead of the constructor failing.
	 */
	public UserEntity(String username, String name, String emailAddress)
	{
		this();
		this.username = username;
		this.name = name;
		setEmail(emailAddress);
	}
	
	public boolean useEmailNotifications()
	{
		return pcGetemailNotifications(this);
	}
	
	public void setEmailNotifications(boolean useEmail)
	{
		pcSetemailNotifications(this, useEmail);
		// Records that the value came from a caller rather than from the constructor default;
		// explictlySetEmailNotifications reports this flag.
		setEmailNotifications = true;
	}
	
	public boolean explictlySetEmailNotifications()
	{
		return setEmailNotifications;
	}
	
	public boolean setEmail(String emailAddress)
	{
		// Null and empty strings skip validation and are stored as given, which clears the
		// address. A non-empty address that Formatter rejects is logged with the username, returns
		// false and leaves the previous email unchanged.
		if (emailAddress != null && emailAddress.length() != 0 && !Formatter.isValidEmailAddress(emailAddress))
		{
			Log.getInstance().warning("Invalid email address '" + emailAddress + "' for user '" + pcGetusername(this) + "'.");
			return false;
		}
		
		pcSetemail(this, emailAddress);
		
		return true;
	}
	
	public String getEmail()
	{
		return pcGetemail(this);
	}
	
	public Locale getLocale()
	{
		return pcGetlocale(this);
	}
	
	public void setLocale(Locale locale)
	{
		pcSetlocale(this, locale);
	}
	
	public TimeZone getTimeZone()
	{
		return pcGettimeZone(this);
	}
	
	public void setTimeZone(TimeZone timezone)
	{
		pcSettimeZone(this, timezone);
	}
	
	@Override
	public String getName()
	{
		return pcGetname(this);
	}
	
	public void setName(String name)
	{
		pcSetname(this, name);
	}
	
	public String getUsername()
	{
		return pcGetusername(this);
	}
	
	public void setUsername(String username)
	{
		pcSetusername(this, username);
	}
	
	public void setSessionDate(Date date)
	{
		pcSetsessionDate(this, date);
		// Marks the date as caller-supplied. clone calls this setter, so a copy reports the flag
		// as true even when the copied date is null.
		this.setSessionDate = true;
	}
	
	public Date getSessionDate()
	{
		return pcGetsessionDate(this);
	}
	
	public boolean explictlySetSessionDate()
	{
		return setSessionDate;
	}
	
	public List<ProjectEntity> getProjects()
	{
		return pcGetprojects(this);
	}
	
	/**
	 * A duplicate returns false without touching either side. Otherwise the project is appended
	 * here and then told about this user through addMember, so both ends of the many-to-many list
	 * stay in step.
	 */
	public boolean addProject(ProjectEntity project)
	{
		if (pcGetprojects(this).contains(project))
			return false;
		
		if (pcGetprojects(this).add(project))
		{
			project.addMember(this);
			return true;
		}
		
		return false;
	}
	
	public boolean removeProject(ProjectEntity project)
	{
		// A project not in the list returns false at once, so removeMember is called only on a
		// project that was actually linked.
		if (!pcGetprojects(this).contains(project))
			return false;
		
		if (pcGetprojects(this).remove(project))
		{
			project.removeMember(this);
			return true;
		}
		
		return false;
	}
	
	public List<AccountEntity> getAccounts()
	{
		return pcGetaccounts(this);
	}
	
	public boolean addAccount(AccountEntity account)
	{
		if (pcGetaccounts(this).contains(account))
			return false;
		
		if (pcGetaccounts(this).add(account))
		{
			// The account is given the username string from getId, not this entity, so the account
			// side tracks members by id.
			account.addMember(getId());
			return true;
		}
		
		return false;
	}
	
	public boolean removeAccount(AccountEntity account)
	{
		if (!pcGetaccounts(this).contains(account))
			return false;
		
		if (pcGetaccounts(this).remove(account))
		{
			// Mirrors addAccount: the username is removed from the account's members only after
			// the list removal succeeded.
			account.removeMember(getId());
			return true;
		}
		
		return false;
	}
	
	public boolean isAdmin()
	{
		return pcGetisAdmin(this);
	}
	
	public void setAdmin(boolean admin)
	{
		pcSetisAdmin(this, admin);
		setIsAdmin = true;
	}
	
	public boolean explicitlySetAdmin()
	{
		return setIsAdmin;
	}
	
	public boolean isDefaultAdmin()
	{
		return pcGetisDefaultAdmin(this);
	}
	
	public void setDefaultAdmin(boolean defaultAdmin)
	{
		pcSetisDefaultAdmin(this, defaultAdmin);
		// Turning default admin on also forces isAdmin to true and marks it as explicitly set.
		// Turning it off leaves isAdmin and its flag unchanged.
		if (defaultAdmin)
		{
			pcSetisAdmin(this, true);
			setIsAdmin = true;
		}
	}
	
	public boolean isApprover()
	{
		return pcGetisApprover(this);
	}
	
	public void setApprover(boolean isApprover)
	{
		pcSetisApprover(this, isApprover);
	}
	
	@Override
	public String getId()
	{
		return getUsername();
	}
	
	@Override
	public int hashCode()
	{
		// A null username gives 31 * 1 + 17 = 48. Otherwise the result is 31 * username.hashCode()
		// + 17, with int overflow wrapping. This matches equals, which also depends only on the
		// username.
		int prime = 31;
		int result = 1;
		
		if (getUsername() != null)
			result = getUsername().hashCode();
		
		result = prime * result + 17;
		
		return result;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if (object == this)
			return true;
		
		if (!(object instanceof UserEntity))
			return false;
		
		// Two users are equal only when they share a non-null username. A user with a null
		// username equals nothing but itself, because of the identity check above.
		if (getUsername() != null && getUsername().equals(((UserEntity) object).getUsername()))
			return true;
		
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		
		// String concatenation prints a missing username, name or email as the text null. Projects
		// and accounts are listed by their ids.
		buffer.append("User [" + getUsername() + "]: ");
		buffer.append(getName() + "\n");
		buffer.append(getEmail() + "\n");
		buffer.append("- Projects: " + IdentifiableFormatter.toStringOfIDs(getProjects()));
		buffer.append("- Accounts: " + IdentifiableFormatter.toStringOfIDs(getAccounts()));
		
		return buffer.toString();
	}
	
	@Override
	public UserEntity clone()
	{
		// The copy starts without a state manager, so the setters below write its fields directly.
		// Calling setAdmin, setEmailNotifications and setSessionDate leaves all three
		// explicitly-set flags true on the copy.
		UserEntity copy = new UserEntity();
		copy.setName(pcGetname(this));
		// The key and password arrays are assigned by reference, so the copy and the original
		// share the same byte arrays.
		copy.desKey = pcGetdesKey(this);
		copy.password = pcGetpassword(this);
		copy.setUsername(pcGetusername(this));
		copy.setAdmin(pcGetisAdmin(this));
		// Goes through validation, so an address that setEmail rejects is logged again and the
		// copy's email stays null.
		copy.setEmail(pcGetemail(this));
		copy.setEmailNotifications(pcGetemailNotifications(this));
		copy.setSessionDate(pcGetsessionDate(this));
		copy.domain = pcGetdomain(this);
		copy.locale = pcGetlocale(this);
		copy.timeZone = pcGettimeZone(this);
		copy.cloudId = pcGetcloudId(this);
		copy.cloudGroup = pcGetcloudGroup(this);
		copy.isApprover = pcGetisApprover(this);
		copy.isDefaultAdmin = pcGetisDefaultAdmin(this);
		
		// Each link goes through addProject and addAccount, which also call addMember on every
		// project and account with the copy or its username.
		for (ProjectEntity p : pcGetprojects(this))
			copy.addProject(p);
		
		for (AccountEntity a : pcGetaccounts(this))
			copy.addAccount(a);
		
		return copy;
	}
	
	@Override
	public int compareTo(UserEntity o)
	{
		// Orders users by display name, ignoring case. Both names must be non-null, or a
		// NullPointerException is thrown.
		return getName().compareToIgnoreCase(o.getName());
	}
	
	@Override
	public String getResourceType()
	{
		return ResourceType.USER.toString();
	}
	public boolean isSessionValid()
	{
		// With a ten-hour limit, a session set 2 hours ago has 7,200,000 ms elapsed and is valid,
		// while one set 11 hours ago has 39,600,000 ms and is not. A null date is never valid, and
		// a future date gives a negative elapsed time, which counts as valid.
		if (pcGetsessionDate(this) != null && new Date().getTime() - pcGetsessionDate(this).getTime() < SESSION_EXPIRES)
		{
			return true;
		}else{
			return false;
		}
	}
	
	public byte[] getPassword()
	{
		// Both branches return the stored array itself, or null when none is set.
		if (pcGetpassword(this)==null){
			return null;
		}else{
			return pcGetpassword(this);
		}
	}
	
	public void setPassword(byte[] password)
	{
		// A null argument is ignored and keeps the current password, so this setter cannot clear
		// it.
		if (password==null){
			return;
		}else{
			pcSetpassword(this, password);
		}
	}
	
	/**
	 * Method to determine if notifications is on for a user
	 * Returns true if emailNotifications is true 
	 * 	and a email address is defined
	 * @return whether the user receives email notifications
	 */
	public boolean notificationsOn()
	{
			
			// Needs the flag on and an email with visible characters. For example, an email of "
			// " trims to length 0 and returns false even when notifications are enabled.
			if (pcGetemailNotifications(this) && (pcGetemail(this) != null) && (pcGetemail(this).trim().length() > 0) )
			{
				return true;
			}
			return false;
	}

	public String getCloudId()
    {
        return pcGetcloudId(this);
    }

    public void setCloudId(String cloudId)
    {
        pcSetcloudId(this, cloudId);
    }
    
    public void setCloudGroup(CloudGroupEntity cloudGroup)
    {
        pcSetcloudGroup(this, cloudGroup);
    }
    
    public CloudGroupEntity getCloudGroup()
    {
        return pcGetcloudGroup(this);
    }

	public DomainEntity getDomain()
	{
		return pcGetdomain(this);
	}

	public void setDomain(DomainEntity domain)
	{
		pcSetdomain(this, domain);
	}

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name is the field index used by every switch and pc helper below.
     * pcFieldTypes and pcFieldFlags are matched to it by position, so adding or renaming a
     * persistent field means updating all three arrays, the switch cases, the helper indexes and
     * pcGetManagedFieldCount together.
     */
    private static String[] pcFieldNames = { "accounts", "cloudGroup", "cloudId", "desKey", "domain", "email", "emailNotifications", "isAdmin", "isApprover", "isDefaultAdmin", "locale", "name", "password", "projects", "sessionDate", "timeZone", "username" };
    private static Class[] pcFieldTypes = { List.class, CloudGroupEntity.class, String.class, byte[].class, DomainEntity.class, String.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Locale.class, String.class, byte[].class, List.class, Date.class, TimeZone.class, String.class };
    private static byte[] pcFieldFlags = { 5, 10, 26, 26, 10, 26, 26, 26, 26, 26, 26, 26, 26, 5, 26, 26, 26 };
    /**
     * There is no persistent superclass, so pcInheritedFieldCount stays 0 and the relative indexes
     * below equal the absolute ones.
     */
    private static Class pcPCSuperclass = null;
    /**
     * Null while the object is new or unmanaged. Each pc accessor checks this field to choose
     * between plain field access and state-manager callbacks.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // Registers the metadata arrays and a template instance with OpenJPA when the class loads.
        // pcNewInstance is then called on that template to create managed copies.
        PCRegistry.register(UserEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "UserEntity", new UserEntity());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Resets every persistent field to null or false, including the two relation lists and the
     * notification default that the constructor set to true. The transient flags are left alone.
     */
    protected void pcClearFields() {
        this.accounts = null;
        this.cloudGroup = null;
        this.cloudId = null;
        this.desKey = null;
        this.domain = null;
        this.email = null;
        this.emailNotifications = false;
        this.isAdmin = false;
        this.isApprover = false;
        this.isDefaultAdmin = false;
        this.locale = null;
        this.name = null;
        this.password = null;
        this.projects = null;
        this.sessionDate = null;
        this.timeZone = null;
        this.username = null;
    }

    /**
     * The username comes from the object id after the optional clear, so the key is restored even
     * when all other fields were wiped.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        UserEntity result = new UserEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        UserEntity result = new UserEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames, which is 17 entries from accounts to username.
     */
    protected static int pcGetManagedFieldCount() {
        return 17;
    }

    /**
     * The state manager pushes a value into one field by index, calling the replace method that
     * matches the field's type. A negative relative index or one past 16 throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.accounts = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 1:
            this.cloudGroup = (CloudGroupEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.cloudId = this.pcStateManager.replaceStringField(this, index);
            return;
        case 3:
            this.desKey = (byte[]) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 4:
            this.domain = (DomainEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 5:
            this.email = this.pcStateManager.replaceStringField(this, index);
            return;
        case 6:
            this.emailNotifications = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 7:
            this.isAdmin = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 8:
            this.isApprover = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 9:
            this.isDefaultAdmin = this.pcStateManager.replaceBooleanField(this, index);
            return;
        case 10:
            this.locale = (Locale) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 11:
            this.name = this.pcStateManager.replaceStringField(this, index);
            return;
        case 12:
            this.password = (byte[]) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 13:
            this.projects = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 14:
            this.sessionDate = (Date) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 15:
            this.timeZone = (TimeZone) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 16:
            this.username = this.pcStateManager.replaceStringField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Applies pcReplaceField in array order; an invalid index partway through stops the loop after
     * the earlier fields were already replaced.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * The reverse of pcReplaceField: the current raw value of the indexed field is handed to the
     * state manager without going through the pcGet helpers.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedObjectField(this, index, this.accounts);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.cloudGroup);
            return;
        case 2:
            this.pcStateManager.providedStringField(this, index, this.cloudId);
            return;
        case 3:
            this.pcStateManager.providedObjectField(this, index, this.desKey);
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index, this.domain);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.email);
            return;
        case 6:
            this.pcStateManager.providedBooleanField(this, index, this.emailNotifications);
            return;
        case 7:
            this.pcStateManager.providedBooleanField(this, index, this.isAdmin);
            return;
        case 8:
            this.pcStateManager.providedBooleanField(this, index, this.isApprover);
            return;
        case 9:
            this.pcStateManager.providedBooleanField(this, index, this.isDefaultAdmin);
            return;
        case 10:
            this.pcStateManager.providedObjectField(this, index, this.locale);
            return;
        case 11:
            this.pcStateManager.providedStringField(this, index, this.name);
            return;
        case 12:
            this.pcStateManager.providedObjectField(this, index, this.password);
            return;
        case 13:
            this.pcStateManager.providedObjectField(this, index, this.projects);
            return;
        case 14:
            this.pcStateManager.providedObjectField(this, index, this.sessionDate);
            return;
        case 15:
            this.pcStateManager.providedObjectField(this, index, this.timeZone);
            return;
        case 16:
            this.pcStateManager.providedStringField(this, index, this.username);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    /**
     * Copies raw field values from another instance by index. Lists and arrays are shared by
     * reference, not duplicated.
     */
    protected void pcCopyField(UserEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.accounts = source.accounts;
            return;
        case 1:
            this.cloudGroup = source.cloudGroup;
            return;
        case 2:
            this.cloudId = source.cloudId;
            return;
        case 3:
            this.desKey = source.desKey;
            return;
        case 4:
            this.domain = source.domain;
            return;
        case 5:
            this.email = source.email;
            return;
        case 6:
            this.emailNotifications = source.emailNotifications;
            return;
        case 7:
            this.isAdmin = source.isAdmin;
            return;
        case 8:
            this.isApprover = source.isApprover;
            return;
        case 9:
            this.isDefaultAdmin = source.isDefaultAdmin;
            return;
        case 10:
            this.locale = source.locale;
            return;
        case 11:
            this.name = source.name;
            return;
        case 12:
            this.password = source.password;
            return;
        case 13:
            this.projects = source.projects;
            return;
        case 14:
            this.sessionDate = source.sessionDate;
            return;
        case 15:
            this.timeZone = source.timeZone;
            return;
        case 16:
            this.username = source.username;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object other, int[] indices) {
        UserEntity source = (UserEntity) other;
        // Both instances must share the same non-null state manager, or the copy is refused with
        // an exception before any field changes.
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * The state queries from here on answer null or false for an unmanaged object and otherwise
     * forward to the state manager.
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

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        // The RedefinitionHelper check runs before the state manager is asked whether the object
        // is dirty.
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An existing manager decides what replaces it, through its own replaceStateManager; only
        // an unmanaged object takes the new one directly.
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    public Boolean pcIsDetached() {
        // Returns a three-way answer. The state manager decides when one is attached. Otherwise
        // stored detached state other than the DESERIALIZED marker means detached, and null means
        // the state cannot be told.
        if (pcStateManager != null)
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        if (pcDetachedState != null && pcDetachedState != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        return null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Identity is built from the username by pcNewObjectIdInstance, so both copy-to-object-id
     * variants throw InternalException instead.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        // Index 16 is username, so the consumer receives the key under the same index
        // pcReplaceField uses. An id that is not a StringId fails the cast.
        consumer.storeStringField(pcInheritedFieldCount + 16, ((StringId) oid).getId());
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        // Used by pcNewInstance to restore the key without going through a consumer.
        this.username = ((StringId) oid).getId();
    }

    /**
     * The key must be a String; wrapping it with UserEntity.class gives the id type that the
     * key-copy methods above cast to.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(UserEntity.class, (String) key);
    }

    public Object pcNewObjectIdInstance() {
        return new StringId(UserEntity.class, this.username);
    }

    /**
     * Every pcGet helper follows this pattern: read the field directly when unmanaged, otherwise
     * report the field index first so the state manager can act before the value is returned.
     */
    private static final List<AccountEntity> pcGetaccounts(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.accounts;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.accounts;
    }

    /**
     * Every pcSet helper follows this pattern: assign directly when unmanaged. Otherwise hand the
     * old and new values to the state manager, and this method does not assign the field itself.
     */
    private static final void pcSetaccounts(UserEntity instance, List<AccountEntity> value) {
        if (instance.pcStateManager == null) {
            instance.accounts = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 0, instance.accounts, value, 0);
    }

    private static final CloudGroupEntity pcGetcloudGroup(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.cloudGroup;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.cloudGroup;
    }

    private static final void pcSetcloudGroup(UserEntity instance, CloudGroupEntity value) {
        if (instance.pcStateManager == null) {
            instance.cloudGroup = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.cloudGroup, value, 0);
    }

    private static final String pcGetcloudId(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.cloudId;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.cloudId;
    }

    private static final void pcSetcloudId(UserEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.cloudId = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 2, instance.cloudId, value, 0);
    }

    private static final byte[] pcGetdesKey(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.desKey;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.desKey;
    }

    private static final void pcSetdesKey(UserEntity instance, byte[] value) {
        if (instance.pcStateManager == null) {
            instance.desKey = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 3, instance.desKey, value, 0);
    }

    private static final DomainEntity pcGetdomain(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.domain;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.domain;
    }

    private static final void pcSetdomain(UserEntity instance, DomainEntity value) {
        if (instance.pcStateManager == null) {
            instance.domain = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 4, instance.domain, value, 0);
    }

    private static final String pcGetemail(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.email;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.email;
    }

    private static final void pcSetemail(UserEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.email = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 5, instance.email, value, 0);
    }

    private static final boolean pcGetemailNotifications(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.emailNotifications;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return instance.emailNotifications;
    }

    private static final void pcSetemailNotifications(UserEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.emailNotifications = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 6, instance.emailNotifications, value, 0);
    }

    private static final boolean pcGetisAdmin(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.isAdmin;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return instance.isAdmin;
    }

    private static final void pcSetisAdmin(UserEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.isAdmin = value;
            return;
        }
        // The same helper is used by setAdmin and by setDefaultAdmin, so both changes reach the
        // state manager under index 7.
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 7, instance.isAdmin, value, 0);
    }

    private static final boolean pcGetisApprover(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.isApprover;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return instance.isApprover;
    }

    private static final void pcSetisApprover(UserEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.isApprover = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 8, instance.isApprover, value, 0);
    }

    private static final boolean pcGetisDefaultAdmin(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.isDefaultAdmin;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return instance.isDefaultAdmin;
    }

    private static final void pcSetisDefaultAdmin(UserEntity instance, boolean value) {
        if (instance.pcStateManager == null) {
            instance.isDefaultAdmin = value;
            return;
        }
        instance.pcStateManager.settingBooleanField(instance, pcInheritedFieldCount + 9, instance.isDefaultAdmin, value, 0);
    }

    private static final Locale pcGetlocale(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.locale;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return instance.locale;
    }

    private static final void pcSetlocale(UserEntity instance, Locale value) {
        if (instance.pcStateManager == null) {
            instance.locale = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 10, instance.locale, value, 0);
    }

    private static final String pcGetname(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.name;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        return instance.name;
    }

    private static final void pcSetname(UserEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.name = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 11, instance.name, value, 0);
    }

    private static final byte[] pcGetpassword(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.password;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 12);
        return instance.password;
    }

    /**
     * Only setPassword calls this, after it has already filtered out null values.
     */
    private static final void pcSetpassword(UserEntity instance, byte[] value) {
        if (instance.pcStateManager == null) {
            instance.password = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 12, instance.password, value, 0);
    }

    /**
     * addProject, removeProject and clone each call this, so the state manager hears of each list
     * access separately.
     */
    private static final List<ProjectEntity> pcGetprojects(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.projects;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 13);
        return instance.projects;
    }

    private static final void pcSetprojects(UserEntity instance, List<ProjectEntity> value) {
        if (instance.pcStateManager == null) {
            instance.projects = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 13, instance.projects, value, 0);
    }

    private static final Date pcGetsessionDate(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.sessionDate;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 14);
        return instance.sessionDate;
    }

    private static final void pcSetsessionDate(UserEntity instance, Date value) {
        if (instance.pcStateManager == null) {
            instance.sessionDate = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 14, instance.sessionDate, value, 0);
    }

    private static final TimeZone pcGettimeZone(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.timeZone;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 15);
        return instance.timeZone;
    }

    private static final void pcSettimeZone(UserEntity instance, TimeZone value) {
        if (instance.pcStateManager == null) {
            instance.timeZone = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 15, instance.timeZone, value, 0);
    }

    private static final String pcGetusername(UserEntity instance) {
        if (instance.pcStateManager == null)
            return instance.username;
        // Called by equals, hashCode, getId and log messages, so on a managed object each of those
        // reports an access to index 16.
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 16);
        return instance.username;
    }

    private static final void pcSetusername(UserEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.username = value;
            return;
        }
        // Changing the username of a managed object goes through the state manager like any other
        // field, even though it is the primary key that identity is built from.
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 16, instance.username, value, 0);
    }
}
