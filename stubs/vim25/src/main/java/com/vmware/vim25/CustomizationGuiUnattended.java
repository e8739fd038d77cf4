// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationGuiUnattended (only the members this project calls).
package com.vmware.vim25;

public class CustomizationGuiUnattended extends DynamicData {
	protected CustomizationPassword password;
	protected int timeZone;
	protected boolean autoLogon;
	protected int autoLogonCount;

	public CustomizationPassword getPassword() {
		return password;
	}

	public void setPassword(CustomizationPassword value) {
		password = value;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(int value) {
		timeZone = value;
	}

	public boolean isAutoLogon() {
		return autoLogon;
	}

	public void setAutoLogon(boolean value) {
		autoLogon = value;
	}

	public int getAutoLogonCount() {
		return autoLogonCount;
	}

	public void setAutoLogonCount(int value) {
		autoLogonCount = value;
	}
}
