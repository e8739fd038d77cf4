// Stand-in for the vSphere SDK type com.vmware.vim25.TraversalSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class TraversalSpec extends SelectionSpec {
	protected String type;
	protected String path;
	protected Boolean skip;
	protected List<SelectionSpec> selectSet;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		path = value;
	}

	public Boolean isSkip() {
		return skip;
	}

	public void setSkip(Boolean value) {
		skip = value;
	}

	public List<SelectionSpec> getSelectSet() {
		if (selectSet == null) {
			selectSet = new ArrayList<SelectionSpec>();
		}
		return selectSet;
	}
}
