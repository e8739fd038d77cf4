// Stand-in for the vSphere SDK type com.vmware.vim25.PropertyChange (only the members this project calls).
package com.vmware.vim25;

public class PropertyChange extends DynamicData {
	protected String name;
	protected PropertyChangeOp op;
	protected Object val;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public PropertyChangeOp getOp() {
		return op;
	}

	public void setOp(PropertyChangeOp value) {
		op = value;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object value) {
		val = value;
	}
}
