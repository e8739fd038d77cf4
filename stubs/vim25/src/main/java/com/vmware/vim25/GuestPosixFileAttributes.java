// Stand-in for the vSphere SDK type com.vmware.vim25.GuestPosixFileAttributes (only the members this project calls).
package com.vmware.vim25;

public class GuestPosixFileAttributes extends GuestFileAttributes {
	protected Long permissions;

	public Long getPermissions() {
		return permissions;
	}

	public void setPermissions(Long value) {
		permissions = value;
	}
}
