// Stand-in for the vSphere SDK type com.vmware.vim25.GuestFileAttributes (only the members this project calls).
package com.vmware.vim25;

public class GuestFileAttributes extends DynamicData {
}
