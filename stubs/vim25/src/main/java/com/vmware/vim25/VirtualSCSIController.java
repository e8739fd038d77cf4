// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualSCSIController (only the members this project calls).
package com.vmware.vim25;

public class VirtualSCSIController extends VirtualController {
	protected Boolean hotAddRemove;
	protected String sharedBus;
	protected Integer scsiCtlrUnitNumber;

	public Boolean isHotAddRemove() {
		return hotAddRemove;
	}

	public void setHotAddRemove(Boolean value) {
		hotAddRemove = value;
	}

	public String getSharedBus() {
		return sharedBus;
	}

	public void setSharedBus(String value) {
		sharedBus = value;
	}

	public Integer getScsiCtlrUnitNumber() {
		return scsiCtlrUnitNumber;
	}

	public void setScsiCtlrUnitNumber(Integer value) {
		scsiCtlrUnitNumber = value;
	}
}
