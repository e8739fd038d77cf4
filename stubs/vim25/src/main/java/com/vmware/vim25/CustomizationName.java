// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationName (only the members this project calls).
package com.vmware.vim25;

public class CustomizationName extends DynamicData {
}
