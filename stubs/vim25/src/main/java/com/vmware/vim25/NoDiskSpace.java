// Stand-in for the vSphere SDK type com.vmware.vim25.NoDiskSpace (only the members this project calls).
package com.vmware.vim25;

public class NoDiskSpace extends MethodFault {
}
