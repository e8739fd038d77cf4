// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualLsiLogicController (only the members this project calls).
package com.vmware.vim25;

public class VirtualLsiLogicController extends VirtualSCSIController {
}
