/*
 * Holds one customization property as a plain bean: its name, type and description, optional
 * numeric or length rules, a list of offered options and a list of chosen values. Both lists start
 * empty and grow through addOption and addValue, or are replaced wholesale by their setters.
 * getValue reads the first chosen value's content, and toString prints every field for
 * diagnostics.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.ArrayList;
import java.util.List;

public class CustomizationProperty extends RESTResource
{
	private String type;
	private String name;
	private String description;
	private CustomizationPropertyRules rules;
	private List<CustomizationPropertyOption> values;
	/**
	 * Created empty at declaration, while values is created in the constructor, so both lists
	 * exist on any new instance. The setters store the caller's list itself, so later adds also
	 * change that list.
	 */
	private List<CustomizationPropertyOption> options = new ArrayList<CustomizationPropertyOption>();
	private String propClass;
	private String category;
	
	public CustomizationProperty()
	{
		super();
		this.values = new ArrayList<CustomizationPropertyOption>();
	}
	
	public String getPropClass() {
		return propClass;
	}
	public void setPropClass(String propClass) {
		this.propClass = propClass;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	public List<CustomizationPropertyOption> getOptions() {
		return options;
	}

	public void setOptions(List<CustomizationPropertyOption> options) {
		this.options = options;
	}
	public void addOption(CustomizationPropertyOption opt) {
		this.options.add(opt);
	}

	public CustomizationPropertyRules getRules() {
		return rules;
	}

	public void setRules(CustomizationPropertyRules rule) {
		this.rules = rule;
	}

	public List<CustomizationPropertyOption> getValues() {
		return values;
	}

	public void setValues(List<CustomizationPropertyOption> value) {
		this.values = value;
	}
	/**
	 * Returns the content of the first chosen value only. It needs at least one entry: on an empty
	 * list, List.get(0) throws IndexOutOfBoundsException, and a null first entry yields null.
	 */
	public String getValue()
	{
		CustomizationPropertyOption value = values.get(0);
		return value == null ? null : value.getContent();
	}
	/**
	 * Appends to whatever list is current, so after setValues(null) this throws
	 * NullPointerException.
	 */
	public void addValue(CustomizationPropertyOption selection) {
		this.values.add(selection);
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String toString()
	{
		String rep = "\n(CustomizationProperty\n";
		rep += "description:" + getDescription() + "\n";
		rep += "options:" + getOptions() + "\n";
		// No newline is added when rules is present, because CustomizationPropertyRules.toString
		// already ends with one; with null rules the line reads "rules:null" and needs its own
		// newline.
		rep += "rules:" + getRules() + (getRules()==null? "\n" : "");
		rep += "name:" + getName() + "\n";
		rep += "type:" + getType() + "\n";
		rep += "propertyClass:" + getPropClass() + "\n";
		rep += "category:" + getCategory() + "\n";
		rep += "value:" + getValues() + ")\n";
		
		return rep;		
	}
}
