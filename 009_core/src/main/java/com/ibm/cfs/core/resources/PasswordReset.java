package com.ibm.cfs.core.resources;

import java.util.Date;

public class PasswordReset implements Resource, Comparable<PasswordReset>, Cloneable {

	/**
	 * 60 * 60 * 10 * 1000 = 36,000,000 ms, which is ten hours.
	 */
	public static final long SESSION_EXPIRES = 60 * 60 * 10 * 1000l;
	private String username;
	private String key;
	private Date limitDate;

	/**
	 * Default constructor.
	 */
	public PasswordReset() {
		// Default constructor.
	}

	/**
	 * Constructor.
	 * 
	 * @param username
	 *            the user name
	 */
	public PasswordReset(String username) {
		this.username = username;

	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getLimitDate() {
		return limitDate;
	}

	public void setLimitDate(Date expireDate) {
		this.limitDate = expireDate;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns the hash code for this object.
	 * 
	 * @return the hash code
	 */
	public int hashCode() {
		// Requires a non-null username. Hash and equality depend only on the username, so two
		// resets for the same user with different keys are equal.
		return (31 * getUsername().hashCode() + 17);
	}

	/**
	 * Compares this object with the given object.
	 * 
	 * @param object
	 *            the object to compare with
	 * @return true if the two objects are equal
	 */
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (object instanceof PasswordReset) {
			PasswordReset u = (PasswordReset) object;
			return (getUsername().equals(u.getUsername()));
		}
		return false;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public PasswordReset clone() {
		// The copy shares the same Date object for limitDate, not a duplicate.
		PasswordReset copy = new PasswordReset();
		copy.setUsername(username);
		copy.setKey(key);
		copy.setLimitDate(limitDate);
		return copy;
	}

	/**
	 * Comparable method.
	 * 
	 * @param o
	 *            the object to compare with
	 * @return the result of the comparison
	 */
	public int compareTo(PasswordReset o) {
		// The name is the username, compared case-insensitively. Names that differ only in case
		// compare as 0 but are not equal.
		return (this.getName().compareToIgnoreCase(o.getName()));
	}

	/**
	 * @see Resource#getResourceType()
	 */
	@Override
	public String getResourceType() {
		return ResourceType.PASSWORDRESET.toString();
	}

	/**
	 * @see Resource#getId()
	 */
	@Override
	public String getId() {
		// Id and name are both the username, so each user has at most one reset in any set keyed
		// on equality.
		return getUsername();
	}

	/**
	 * @see Resource#getName()
	 */
	@Override
	public String getName() {
		return getUsername();
	}

}
