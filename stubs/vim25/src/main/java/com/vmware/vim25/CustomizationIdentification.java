// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationIdentification (only the members this project calls).
package com.vmware.vim25;

public class CustomizationIdentification extends DynamicData {
	protected String joinWorkgroup;
	protected String joinDomain;
	protected String domainAdmin;
	protected CustomizationPassword domainAdminPassword;

	public String getJoinWorkgroup() {
		return joinWorkgroup;
	}

	public void setJoinWorkgroup(String value) {
		joinWorkgroup = value;
	}

	public String getJoinDomain() {
		return joinDomain;
	}

	public void setJoinDomain(String value) {
		joinDomain = value;
	}

	public String getDomainAdmin() {
		return domainAdmin;
	}

	public void setDomainAdmin(String value) {
		domainAdmin = value;
	}

	public CustomizationPassword getDomainAdminPassword() {
		return domainAdminPassword;
	}

	public void setDomainAdminPassword(CustomizationPassword value) {
		domainAdminPassword = value;
	}
}
