// Stand-in for the vSphere SDK type com.vmware.vim25.MethodFault (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class MethodFault {
	protected List<String> faultMessage;

	public List<String> getFaultMessage() {
		if (faultMessage == null) {
			faultMessage = new ArrayList<String>();
		}
		return faultMessage;
	}
}
