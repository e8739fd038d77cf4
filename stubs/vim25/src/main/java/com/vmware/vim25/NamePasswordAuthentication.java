// Stand-in for the vSphere SDK type com.vmware.vim25.NamePasswordAuthentication (only the members this project calls).
package com.vmware.vim25;

public class NamePasswordAuthentication extends GuestAuthentication {
	protected String username;
	protected String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) {
		username = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = value;
	}
}
