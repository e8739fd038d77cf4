// Stand-in for the vSphere SDK type com.vmware.vim25.DynamicProperty (only the members this project calls).
package com.vmware.vim25;

public class DynamicProperty {
	protected String name;
	protected Object val;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object value) {
		val = value;
	}
}
