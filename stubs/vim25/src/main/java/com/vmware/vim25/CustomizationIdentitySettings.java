// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationIdentitySettings (only the members this project calls).
package com.vmware.vim25;

public class CustomizationIdentitySettings extends DynamicData {
}
