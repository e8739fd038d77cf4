// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationIpV6Generator (only the members this project calls).
package com.vmware.vim25;

public class CustomizationIpV6Generator extends DynamicData {
}
