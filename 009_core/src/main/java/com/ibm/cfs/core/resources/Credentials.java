package com.ibm.cfs.core.resources;

/**
 * The user name and password used to log in to a virtual server.
 */
public class Credentials {
	private String username;
	private String password;

	public Credentials() {
	}

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The password is never printed.
	 */
	@Override
	public String toString() {
		return "Credentials [" + username + "]";
	}
}
