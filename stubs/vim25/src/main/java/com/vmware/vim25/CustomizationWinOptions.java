// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationWinOptions (only the members this project calls).
package com.vmware.vim25;

public class CustomizationWinOptions extends CustomizationOptions {
	protected boolean changeSID;
	protected boolean deleteAccounts;

	public boolean isChangeSID() {
		return changeSID;
	}

	public void setChangeSID(boolean value) {
		changeSID = value;
	}

	public boolean isDeleteAccounts() {
		return deleteAccounts;
	}

	public void setDeleteAccounts(boolean value) {
		deleteAccounts = value;
	}
}
