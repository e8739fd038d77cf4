// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationIPSettingsIpV6AddressSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class CustomizationIPSettingsIpV6AddressSpec extends DynamicData {
	protected List<CustomizationIpV6Generator> ip;
	protected List<String> gateway;

	public List<CustomizationIpV6Generator> getIp() {
		if (ip == null) {
			ip = new ArrayList<CustomizationIpV6Generator>();
		}
		return ip;
	}

	public List<String> getGateway() {
		if (gateway == null) {
			gateway = new ArrayList<String>();
		}
		return gateway;
	}
}
