// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineCloneSpec (only the members this project calls).
package com.vmware.vim25;

public class VirtualMachineCloneSpec extends DynamicData {
	protected VirtualMachineRelocateSpec location;
	protected boolean template;
	protected VirtualMachineConfigSpec config;
	protected CustomizationSpec customization;
	protected boolean powerOn;
	protected ManagedObjectReference snapshot;

	public VirtualMachineRelocateSpec getLocation() {
		return location;
	}

	public void setLocation(VirtualMachineRelocateSpec value) {
		location = value;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean value) {
		template = value;
	}

	public VirtualMachineConfigSpec getConfig() {
		return config;
	}

	public void setConfig(VirtualMachineConfigSpec value) {
		config = value;
	}

	public CustomizationSpec getCustomization() {
		return customization;
	}

	public void setCustomization(CustomizationSpec value) {
		customization = value;
	}

	public boolean isPowerOn() {
		return powerOn;
	}

	public void setPowerOn(boolean value) {
		powerOn = value;
	}

	public ManagedObjectReference getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(ManagedObjectReference value) {
		snapshot = value;
	}
}
