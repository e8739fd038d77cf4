// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDeviceBackingInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualDeviceBackingInfo extends DynamicData {
}
