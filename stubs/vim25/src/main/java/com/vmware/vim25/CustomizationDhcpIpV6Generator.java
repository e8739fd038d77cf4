// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationDhcpIpV6Generator (only the members this project calls).
package com.vmware.vim25;

public class CustomizationDhcpIpV6Generator extends CustomizationIpV6Generator {
}
