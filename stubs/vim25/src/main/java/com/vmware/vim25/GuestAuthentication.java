// Stand-in for the vSphere SDK type com.vmware.vim25.GuestAuthentication (only the members this project calls).
package com.vmware.vim25;

public class GuestAuthentication extends DynamicData {
	protected boolean interactiveSession;

	public boolean isInteractiveSession() {
		return interactiveSession;
	}

	public void setInteractiveSession(boolean value) {
		interactiveSession = value;
	}
}
