// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationIPSettings (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class CustomizationIPSettings extends DynamicData {
	protected CustomizationIpGenerator ip;
	protected String subnetMask;
	protected List<String> gateway;
	protected CustomizationIPSettingsIpV6AddressSpec ipV6Spec;
	protected List<String> dnsServerList;
	protected String primaryWINS;
	protected String secondaryWINS;

	public CustomizationIpGenerator getIp() {
		return ip;
	}

	public void setIp(CustomizationIpGenerator value) {
		ip = value;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String value) {
		subnetMask = value;
	}

	public List<String> getGateway() {
		if (gateway == null) {
			gateway = new ArrayList<String>();
		}
		return gateway;
	}

	public CustomizationIPSettingsIpV6AddressSpec getIpV6Spec() {
		return ipV6Spec;
	}

	public void setIpV6Spec(CustomizationIPSettingsIpV6AddressSpec value) {
		ipV6Spec = value;
	}

	public List<String> getDnsServerList() {
		if (dnsServerList == null) {
			dnsServerList = new ArrayList<String>();
		}
		return dnsServerList;
	}

	public String getPrimaryWINS() {
		return primaryWINS;
	}

	public void setPrimaryWINS(String value) {
		primaryWINS = value;
	}

	public String getSecondaryWINS() {
		return secondaryWINS;
	}

	public void setSecondaryWINS(String value) {
		secondaryWINS = value;
	}
}
