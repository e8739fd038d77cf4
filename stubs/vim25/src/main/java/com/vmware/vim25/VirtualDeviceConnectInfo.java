// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDeviceConnectInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualDeviceConnectInfo extends DynamicData {
	protected boolean startConnected;
	protected boolean allowGuestControl;
	protected boolean connected;

	public boolean isStartConnected() {
		return startConnected;
	}

	public void setStartConnected(boolean value) {
		startConnected = value;
	}

	public boolean isAllowGuestControl() {
		return allowGuestControl;
	}

	public void setAllowGuestControl(boolean value) {
		allowGuestControl = value;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean value) {
		connected = value;
	}
}
