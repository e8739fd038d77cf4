// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationUserData (only the members this project calls).
package com.vmware.vim25;

public class CustomizationUserData extends DynamicData {
	protected String fullName;
	protected String orgName;
	protected CustomizationName computerName;
	protected String productId;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String value) {
		fullName = value;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String value) {
		orgName = value;
	}

	public CustomizationName getComputerName() {
		return computerName;
	}

	public void setComputerName(CustomizationName value) {
		computerName = value;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String value) {
		productId = value;
	}
}
