// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationPassword (only the members this project calls).
package com.vmware.vim25;

public class CustomizationPassword extends DynamicData {
	protected String value;
	protected boolean plainText;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		value = value;
	}

	public boolean isPlainText() {
		return plainText;
	}

	public void setPlainText(boolean value) {
		plainText = value;
	}
}
