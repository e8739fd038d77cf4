// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationGlobalIPSettings (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class CustomizationGlobalIPSettings extends DynamicData {
	protected List<String> dnsSuffixList;
	protected List<String> dnsServerList;

	public List<String> getDnsSuffixList() {
		if (dnsSuffixList == null) {
			dnsSuffixList = new ArrayList<String>();
		}
		return dnsSuffixList;
	}

	public List<String> getDnsServerList() {
		if (dnsServerList == null) {
			dnsServerList = new ArrayList<String>();
		}
		return dnsServerList;
	}
}
