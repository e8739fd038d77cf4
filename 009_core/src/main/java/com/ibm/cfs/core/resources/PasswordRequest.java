package com.ibm.cfs.core.resources;

public class PasswordRequest implements Resource, Comparable<PasswordRequest>, Cloneable {

	/**
	 * 60 * 60 * 10 * 1000 = 36,000,000 ms, which is ten hours.
	 */
	public static final long SESSION_EXPIRES = 60 * 60 * 10 * 1000l;

	private String password;
	private String key;
	private String errorCode;

	/**
	 * Default constructor.
	 */
	public PasswordRequest() {
		// Default constructor.
	}

	/**
	 * Constructor.
	 * 
	 * @param password
	 *            the password
	 */
	public PasswordRequest(String password) {
		this.password = password;

	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String code) {
		this.errorCode = code;
	}

	/**
	 * Returns the hash code for this object.
	 * 
	 * @return the hash code
	 */
	public int hashCode() {
		// Requires a non-null key. Hash and equality depend only on the key, so the password and
		// error code do not affect set or map membership.
		return (31 * getKey().hashCode() + 17);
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
		if (object instanceof PasswordRequest) {
			PasswordRequest u = (PasswordRequest) object;
			return (getKey().equals(u.getKey()));
		}
		return false;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public PasswordRequest clone() {
		// Copies the field references into a new request.
		PasswordRequest copy = new PasswordRequest();
		copy.setPassword(password);
		copy.setKey(key);
		copy.setErrorCode(errorCode);
		return copy;
	}

	/**
	 * Comparable method.
	 * 
	 * @param o
	 *            the object to compare with
	 * @return the result of the comparison
	 */
	public int compareTo(PasswordRequest o) {
		// The name is the key, compared case-insensitively. Keys that differ only in case compare
		// as 0 but are not equal.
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
		return getKey();
	}

	/**
	 * @see Resource#getName()
	 */
	@Override
	public String getName() {
		return getKey();
	}

}
