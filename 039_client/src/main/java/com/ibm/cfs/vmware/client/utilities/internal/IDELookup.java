/*
 * Finds the first IDE controller, in list order, that still has room for another device. It
 * returns null when the list is null or every IDE controller already holds two devices.
 */
package com.ibm.cfs.vmware.client.utilities.internal;

import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualIDEController;

import java.util.List;

public class IDELookup {
	private final static int MAXIMUM_DEVICES_PER_IDE_CONTROLLER = 2;
	
    public static VirtualIDEController getAvailableIDEController(List<VirtualDevice> virtualDevices) {
        VirtualIDEController availableIDEController = null;
    	if (virtualDevices != null) {
    		for (VirtualDevice vDevice : virtualDevices){
    			if (vDevice instanceof VirtualIDEController) {
        			VirtualIDEController tmpIDEController = (VirtualIDEController) vDevice;
        			List<Integer> deviceKeys = tmpIDEController.getDevice();
        			// A controller whose device-key list is null counts as empty, so it is chosen.
        			if (deviceKeys != null && deviceKeys.size() >= MAXIMUM_DEVICES_PER_IDE_CONTROLLER) {
            			continue;
        			}
        			availableIDEController = tmpIDEController;
        			break;
    			}
    		}
    	}
        return availableIDEController;
    }
}
