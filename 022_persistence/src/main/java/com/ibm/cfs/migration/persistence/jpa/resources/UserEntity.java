package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.util.IdentifiableFormatter;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.resources.billing.AccountEntity;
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

/**
 * A user is represented by an instance of this class. A user has a 
 * username, password, email, name, and access to a set of projects.
 */
@Entity
@Table(name="users")
public class UserEntity implements Resource, Comparable<UserEntity>, Cloneable
{
	/**
	 * 10000 * 60 * 60 ms is 36,000,000 ms, i.e. ten hours. The long suffix makes the product a
	 * long, but the int part, 600,000, does not overflow either way.
	 */
	public static final long SESSION_EXPIRES = 10000 * 60 * 60l;
	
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
	
	@ManyToMany(mappedBy="members",cascade={CascadeType.MERGE,CascadeType.REFRESH})
	private List<ProjectEntity> projects;
	
	@OneToMany(cascade={CascadeType.MERGE, CascadeType.REFRESH})
	private List<AccountEntity> accounts = new ArrayList<AccountEntity>();
	
	@Basic
	private String email;
	
	@Basic
	private boolean emailNotifications;
	
	@Basic
	private Date sessionDate;
	
	/**
	 * The explicit-set flags are transient, so an entity loaded from the database reports false
	 * until a setter is called again.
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
	
	@OneToOne(cascade = CascadeType.PERSIST, fetch = FetchType.EAGER)
	private CloudGroupEntity cloudGroup;
	
	public UserEntity()
	{
		super();
		projects = new ArrayList<ProjectEntity>();
		isAdmin = false;
		// Notifications default to on, but the explicit flag stays false until
		// setEmailNotifications is called.
		emailNotifications = true;
	}
	
	public UserEntity(String username, String name)
	{
		this();
		this.username = username;
		this.name = name;
	}
	
	public UserEntity(String username, String name, String emailAddress)
	{
		this();
		this.username = username;
		this.name = name;
		setEmail(emailAddress);
	}
	
	public boolean useEmailNotifications()
	{
		return emailNotifications;
	}
	
	public void setEmailNotifications(boolean useEmail)
	{
		this.emailNotifications = useEmail;
		setEmailNotifications = true;
	}
	
	public boolean explictlySetEmailNotifications()
	{
		return setEmailNotifications;
	}
	
	public boolean setEmail(String emailAddress)
	{
		// Null or empty input is accepted and clears the address. Any other invalid address is
		// logged, the old value is kept, and false is returned.
		if (emailAddress != null && emailAddress.length() != 0 && !Formatter.isValidEmailAddress(emailAddress))
		{
			Log.getInstance().warning("Invalid email address '" + emailAddress + "' for user '" + username + "'.");
			return false;
		}
		
		email = emailAddress;
		
		return true;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public Locale getLocale()
	{
		return locale;
	}
	
	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}
	
	public TimeZone getTimeZone()
	{
		return timeZone;
	}
	
	public void setTimeZone(TimeZone timezone)
	{
		this.timeZone = timezone;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public void setSessionDate(Date date)
	{
		this.sessionDate = date;
		this.setSessionDate = true;
	}
	
	public Date getSessionDate()
	{
		return sessionDate;
	}
	
	public boolean explictlySetSessionDate()
	{
		return setSessionDate;
	}
	
	public List<ProjectEntity> getProjects()
	{
		return projects;
	}
	
	public boolean addProject(ProjectEntity project)
	{
		// An existing project returns false, so it is neither added twice nor notified twice
		// through addMember.
		if (projects.contains(project))
			return false;
		
		if (projects.add(project))
		{
			project.addMember(this);
			return true;
		}
		
		return false;
	}
	
	public boolean removeProject(ProjectEntity project)
	{
		if (!projects.contains(project))
			return false;
		
		if (projects.remove(project))
		{
			project.removeMember(this);
			return true;
		}
		
		return false;
	}
	
	public List<AccountEntity> getAccounts()
	{
		return accounts;
	}
	
	public boolean addAccount(AccountEntity account)
	{
		if (accounts.contains(account))
			return false;
		
		if (accounts.add(account))
		{
			// The account records the member by username, so the username must be set before
			// accounts are added.
			account.addMember(getId());
			return true;
		}
		
		return false;
	}
	
	public boolean removeAccount(AccountEntity account)
	{
		if (!accounts.contains(account))
			return false;
		
		if (accounts.remove(account))
		{
			account.removeMember(getId());
			return true;
		}
		
		return false;
	}
	
	public boolean isAdmin()
	{
		return isAdmin;
	}
	
	public void setAdmin(boolean admin)
	{
		this.isAdmin = admin;
		setIsAdmin = true;
	}
	
	public boolean explicitlySetAdmin()
	{
		return setIsAdmin;
	}
	
	public boolean isDefaultAdmin()
	{
		return isDefaultAdmin;
	}
	
	public void setDefaultAdmin(boolean defaultAdmin)
	{
		this.isDefaultAdmin = defaultAdmin;
		// Making a user default admin also makes them admin and marks admin as explicitly set.
		// Clearing the flag leaves isAdmin unchanged.
		if (defaultAdmin)
		{
			this.isAdmin = true;
			setIsAdmin = true;
		}
	}
	
	public boolean isApprover()
	{
		return isApprover;
	}
	
	public void setApprover(boolean isApprover)
	{
		this.isApprover = isApprover;
	}
	
	@Override
	public String getId()
	{
		return getUsername();
	}
	
	@Override
	public int hashCode()
	{
		// The hash depends only on the username. A null username gives 31 * 1 + 17 = 48. Changing
		// the username while the entity is in a hash collection breaks lookup.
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
		
		if (getUsername().equals(((UserEntity) object).getUsername()))
			return true;
		
		return false;
	}
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		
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
		UserEntity copy = new UserEntity();
		copy.setName(name);
		// The copy shares the same password and key arrays rather than copies of them. Fields not
		// set here keep the constructor defaults.
		copy.desKey = desKey;
		copy.password = password;
		// The username is set before the account loop because addAccount passes getId() to each
		// account.
		copy.setUsername(username);
		copy.setAdmin(isAdmin);
		copy.setEmail(email);
		copy.setEmailNotifications(emailNotifications);
		copy.setSessionDate(sessionDate);
		
		// Adding through addProject also registers the copy as a member of each project.
		for (ProjectEntity p : projects)
			copy.addProject(p);
		
		for (AccountEntity a : accounts)
			copy.addAccount(a);
		
		return copy;
	}
	
	@Override
	public int compareTo(UserEntity o)
	{
		// Users are ordered by display name ignoring case, not by username, so distinct users can
		// compare as equal.
		return getName().compareToIgnoreCase(o.getName());
	}
	
	@Override
	public String getResourceType()
	{
		return ResourceType.USER.toString();
	}
	public boolean isSessionValid()
	{
		// A missing session date counts as expired. Elapsed time must be strictly below
		// SESSION_EXPIRES, so a session exactly ten hours old is invalid.
		if (sessionDate != null && new Date().getTime() - sessionDate.getTime() < SESSION_EXPIRES)
		{
			return true;
		}else{
			return false;
		}
	}
	
	public byte[] getPassword()
	{
		if (password==null){
			return null;
		}else{
			return this.password;
		}
	}
	
	public void setPassword(byte[] password)
	{
		// A null password is ignored, so a stored password cannot be cleared this way.
		if (password==null){
			return;
		}else{
			this.password = password;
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
			
			// An address made only of whitespace counts as no address.
			if (emailNotifications && (email != null) && (email.trim().length() > 0) )
			{
				return true;
			}
			return false;
	}

	public String getCloudId()
    {
        return cloudId;
    }

    public void setCloudId(String cloudId)
    {
        this.cloudId = cloudId;
    }
    
    public void setCloudGroup(CloudGroupEntity cloudGroup)
    {
        this.cloudGroup = cloudGroup;
    }
    
    public CloudGroupEntity getCloudGroup()
    {
        return cloudGroup;
    }

	public DomainEntity getDomain()
	{
		return domain;
	}

	public void setDomain(DomainEntity domain)
	{
		this.domain = domain;
	}

}
