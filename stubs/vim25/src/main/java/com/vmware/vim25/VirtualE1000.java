// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualE1000 (only the members this project calls).
package com.vmware.vim25;

public class VirtualE1000 extends VirtualEthernetCard {
}
