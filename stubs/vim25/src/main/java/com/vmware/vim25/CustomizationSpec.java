// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class CustomizationSpec extends DynamicData {
	protected CustomizationOptions options;
	protected CustomizationIdentitySettings identity;
	protected CustomizationGlobalIPSettings globalIPSettings;
	protected List<CustomizationAdapterMapping> nicSettingMap;

	public CustomizationOptions getOptions() {
		return options;
	}

	public void setOptions(CustomizationOptions value) {
		options = value;
	}

	public CustomizationIdentitySettings getIdentity() {
		return identity;
	}

	public void setIdentity(CustomizationIdentitySettings value) {
		identity = value;
	}

	public CustomizationGlobalIPSettings getGlobalIPSettings() {
		return globalIPSettings;
	}

	public void setGlobalIPSettings(CustomizationGlobalIPSettings value) {
		globalIPSettings = value;
	}

	public List<CustomizationAdapterMapping> getNicSettingMap() {
		if (nicSettingMap == null) {
			nicSettingMap = new ArrayList<CustomizationAdapterMapping>();
		}
		return nicSettingMap;
	}
}
