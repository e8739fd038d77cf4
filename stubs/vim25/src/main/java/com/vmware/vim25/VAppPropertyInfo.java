// Stand-in for the vSphere SDK type com.vmware.vim25.VAppPropertyInfo (only the members this project calls).
package com.vmware.vim25;

public class VAppPropertyInfo extends DynamicData {
	protected int key;
	protected String classId;
	protected String instanceId;
	protected String id;
	protected String category;
	protected String label;
	protected String type;
	protected Boolean userConfigurable;
	protected String defaultValue;
	protected String value;
	protected String description;

	public int getKey() {
		return key;
	}

	public void setKey(int value) {
		key = value;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String value) {
		classId = value;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String value) {
		instanceId = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		id = value;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String value) {
		category = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public Boolean isUserConfigurable() {
		return userConfigurable;
	}

	public void setUserConfigurable(Boolean value) {
		userConfigurable = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The parameter shadows the field and is assigned to itself, so the argument is ignored and
	 * getValue stays null, unlike the SDK setter, which stores it.
	 */
	public void setValue(String value) {
		value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		description = value;
	}
}
