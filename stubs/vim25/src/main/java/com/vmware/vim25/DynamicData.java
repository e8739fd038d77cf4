// Stand-in for the vSphere SDK type com.vmware.vim25.DynamicData (only the members this project calls).
package com.vmware.vim25;

public class DynamicData {
}
