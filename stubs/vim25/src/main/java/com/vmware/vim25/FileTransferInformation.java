// Stand-in for the vSphere SDK type com.vmware.vim25.FileTransferInformation (only the members this project calls).
package com.vmware.vim25;

public class FileTransferInformation extends DynamicData {
	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		url = value;
	}
}
