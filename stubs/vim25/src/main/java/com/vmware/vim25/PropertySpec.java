// Stand-in for the vSphere SDK type com.vmware.vim25.PropertySpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec extends DynamicData {
	protected String type;
	protected Boolean all;
	protected List<String> pathSet;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public Boolean isAll() {
		return all;
	}

	public void setAll(Boolean value) {
		all = value;
	}

	public List<String> getPathSet() {
		if (pathSet == null) {
			pathSet = new ArrayList<String>();
		}
		return pathSet;
	}
}
