/*
 * Picks a SCSI controller key and a free unit number for attaching another disk from a VM's device
 * list. lookupSCSIValues first calls expandSCSI, which indexes devices by key, records each
 * controller's device keys and groups disks by controller key. expandSCSI may also register a new
 * empty controller when the existing ones are full. lookupSCSIValues then gathers each
 * controller's used unit numbers, including the controller's own unit, and searches 0 to 15 for a
 * gap. It returns the result as a read-only pair, with -1 in both fields when no gap exists.
 */
package com.ibm.cfs.vmware.client.utilities.internal;

import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualSCSIController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SCSILookup {
	private int controllerKey;
	private int unitKey;
	
	/**
	 * Sixteen unit slots, 0 to 15, minus the one taken by the controller itself gives 15 devices.
	 */
	private static final int MAXIMUM_DEVICES_PER_SCSI_CONTROLLER = 15;
	
	private static final List<Integer> AVAILABLE_UNIT_NUMBER_ON_VSCSI = Arrays.
						  asList(0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15);
	
	public Integer getControllerKey() {
		return controllerKey;
	}

	public Integer getUnitKey() {
		return unitKey;
	}

	private SCSILookup(int controlleyKey, int unitKey) {
		this.controllerKey = controlleyKey;
		this.unitKey = unitKey;
	}

	/**
	 * Any controller added by expandSCSI is also put into devicesOfControllers with an empty list,
	 * so its return value is not needed here. For example, a fresh controller with used set {7}
	 * yields unit 0.
	 */
	public static SCSILookup lookupSCSIValues(List<VirtualDevice> virtualDevices) {
		Map<Integer, VirtualDevice> deviceKeyToVirtualDevice = new HashMap<Integer, VirtualDevice>(); 
		Map<VirtualSCSIController, List<Integer>> devicesOfControllers = new HashMap<VirtualSCSIController, List<Integer>>(); 
		Map<Integer, List<Integer>> devicesOfControllerkey = new HashMap<Integer, List<Integer>>(); 
		
		expandSCSI(virtualDevices, deviceKeyToVirtualDevice, devicesOfControllers, devicesOfControllerkey);
		
		Map<VirtualSCSIController, Set<Integer>> usedUnitNumberOfControllers = new HashMap<VirtualSCSIController, Set<Integer>>();
		
		for (VirtualSCSIController scsiController : devicesOfControllers.keySet()) {
			Set<Integer> usedUnitNumbers = new HashSet<Integer>();
			for (Integer deviceKey : devicesOfControllers.get(scsiController)) {
				Integer unitNumber = deviceKeyToVirtualDevice.get(deviceKey).getUnitNumber();
				usedUnitNumbers.add(unitNumber);
			}
			// The unit number of the SCSI controller is used, too.
			usedUnitNumbers.add(scsiController.getScsiCtlrUnitNumber());
			usedUnitNumberOfControllers.put(scsiController, usedUnitNumbers);
		}
		
		int controllerKey = -1;
		int unitNumber = -1;
		L1: for (VirtualSCSIController scsiController : usedUnitNumberOfControllers.keySet()) {
			for (Integer candidateUnitNum : AVAILABLE_UNIT_NUMBER_ON_VSCSI) {
				Set<Integer> usedUnitNumbers = usedUnitNumberOfControllers.get(scsiController);
				if (!usedUnitNumbers.contains(candidateUnitNum)) {
					controllerKey = scsiController.getKey();
					unitNumber = candidateUnitNum;
					// This takes only the first free unit of this controller and moves on to the
					// next one. A later controller in map iteration order that has a gap
					// overwrites an earlier pick.
					continue L1;
				}
			}
		}
		
		return new SCSILookup(controllerKey, unitNumber);
	}

	/**
	 * Fills the three caller-supplied maps from the device list and returns the added controller,
	 * or null when none is added. It throws IllegalStateException if the list holds no SCSI
	 * controller.
	 */
	public static VirtualSCSIController expandSCSI(List<VirtualDevice> virtualDevices,
			Map<Integer, VirtualDevice> deviceKeyToVirtualDevice,
			Map<VirtualSCSIController, List<Integer>> devicesOfControllers,
			Map<Integer, List<Integer>> devicesOfControllerkey) {
    	VirtualSCSIController vSCSIController = null;
    	for (VirtualDevice vDevice : virtualDevices){

    		deviceKeyToVirtualDevice.put(vDevice.getKey(), vDevice);
    		
    		if (isSCSIController(vDevice)) {
    			// With several SCSI controllers, this ends as the last one in list order, and only
    			// that one is used by the size checks below.
    			vSCSIController = (VirtualSCSIController) vDevice;
    			devicesOfControllers.put(vSCSIController, vSCSIController.getDevice());
    		}

    		if (vDevice instanceof VirtualDisk) {
    			VirtualDisk disk = (VirtualDisk) vDevice;
    			Integer ctrlKey = vDevice.getControllerKey();
    			List<Integer> list = devicesOfControllerkey.get(ctrlKey);
    			if (list == null) {
    				list = new ArrayList<Integer>();
    				list.add(disk.getKey());
    				devicesOfControllerkey.put(ctrlKey, list);
    			} else {
    				list.add(disk.getKey());
    			}
    		}
    	}
    	if (vSCSIController==null) {
    		//TODO: What about the IDE device?
    		throw new IllegalStateException("No SCSI device found attached to vs .");
    	}
    	Set<Integer> keySet = devicesOfControllerkey.keySet();
		// All disks share one controller key and the last SCSI controller lists exactly 15
		// devices. A sibling of the same class is added with the next key, the next bus number and
		// unit 7.
		if (keySet.size()==1 && vSCSIController.getDevice().size()==MAXIMUM_DEVICES_PER_SCSI_CONTROLLER) {
			 // need to expand SCSI
			 VirtualSCSIController scsiController = createSCSIController(vSCSIController);
			 scsiController.setKey(vSCSIController.getKey()+1);
			 scsiController.setScsiCtlrUnitNumber(7);
             scsiController.setSharedBus(vSCSIController.getSharedBus());
             scsiController.setHotAddRemove(vSCSIController.isHotAddRemove());
             scsiController.setBusNumber(vSCSIController.getBusNumber()+1);
 			 devicesOfControllers.put(scsiController, new ArrayList<Integer>());
             return scsiController;
         } else if ( keySet.size()>1) {
        	 int key = vSCSIController.getKey();
        	 boolean expandSCSI = true;
        	 int bigKey = key;
        	 for(Integer ctrlKey:keySet) {
        		 if ( ctrlKey > bigKey) {
        			 bigKey = ctrlKey;
        		 }
        		 List<Integer> diskUnitID = null;
        		 // Integer against int unboxes to a numeric comparison. If the last SCSI
        		 // controller has fewer than 15 disks, the method returns null before the
        		 // remaining keys are visited.
        		 if(ctrlKey == key ) {
        			diskUnitID = devicesOfControllerkey.get(ctrlKey);
        			if ( diskUnitID.size() < MAXIMUM_DEVICES_PER_SCSI_CONTROLLER) {
        				expandSCSI = expandSCSI && false;
        				return null;
        			} else {
        				expandSCSI = expandSCSI && true;
        				continue;
        			}
        		 } 
        		 // Any other key gets a bare controller object with that key and unit 7, mapped to
        		 // its disk keys, so lookupSCSIValues searches its units too.
        		 VirtualSCSIController scsiController = new VirtualSCSIController();
        		 scsiController.setKey(ctrlKey);
        		 scsiController.setScsiCtlrUnitNumber(7);
        		 diskUnitID = devicesOfControllerkey.get(ctrlKey);
        		 devicesOfControllers.put(scsiController, diskUnitID);
        		 
        		 if ( diskUnitID.size() < MAXIMUM_DEVICES_PER_SCSI_CONTROLLER) {
        			 expandSCSI = expandSCSI && false;
        		 } else {
             				 expandSCSI = expandSCSI && true;
        		 }
        		 
        	 }
        	 // Example: keys 1000 and 1001, each with 15 disks, give a new controller with key
        	 // 1002.
        	 if ( expandSCSI==true) {
        		 VirtualSCSIController scsiController = createSCSIController(vSCSIController);
     			 scsiController.setKey(bigKey+1);
     			 scsiController.setScsiCtlrUnitNumber(7);
                 scsiController.setSharedBus(vSCSIController.getSharedBus());
                 scsiController.setHotAddRemove(vSCSIController.isHotAddRemove());
                 scsiController.setBusNumber(vSCSIController.getBusNumber()+1);
     			 devicesOfControllers.put(scsiController, new ArrayList<Integer>());
                 return scsiController;
        	 } else {
        		 return null;
        	 }
         }
    	return null;
	}
    
    private static boolean isSCSIController(VirtualDevice vd) {
        return vd instanceof VirtualSCSIController;
    }
    
    /**
     * Builds an empty controller of the same concrete class by reflection. For null input, or when
     * reflection fails (after logging), it falls back to VirtualLsiLogicController.
     */
    private static VirtualSCSIController createSCSIController(VirtualSCSIController controller) {
        VirtualSCSIController newController = null;
        try {
            if (controller!=null) {
                newController = (VirtualSCSIController)controller.getClass().newInstance();
            } else {
                newController = new VirtualLsiLogicController();
            }
        } catch (Exception e) {
        	Log.getInstance().severe(e.getMessage());
            newController = new VirtualLsiLogicController();
        } 
        return newController;
    }

}
