// Stand-in for the vSphere SDK type com.vmware.vim25.AboutInfo (only the members this project calls).
package com.vmware.vim25;

public class AboutInfo extends DynamicData {
	protected String apiVersion;

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String value) {
		apiVersion = value;
	}
}
