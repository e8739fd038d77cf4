// Stand-in for the vSphere SDK type com.vmware.vim25.LocalizedMethodFault (only the members this project calls).
package com.vmware.vim25;

public class LocalizedMethodFault extends DynamicData {
	protected MethodFault fault;
	protected String localizedMessage;

	public MethodFault getFault() {
		return fault;
	}

	public void setFault(MethodFault value) {
		fault = value;
	}

	public String getLocalizedMessage() {
		return localizedMessage;
	}

	public void setLocalizedMessage(String value) {
		localizedMessage = value;
	}
}
