/*
 * Combines an overall compatibility flag with a list of per-component Compatibility entries. The
 * list starts out null, not empty. find searches that list by component ID, and toString prints
 * the overall flag and then each entry's own text.
 */
package com.ibm.cfs.director.base.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

import java.util.List;

public class RestCompatibilities extends RESTResource {
	
	public static final String ISDBASE = "ISDBase";
	public static final String VMCONTROL = "VMControl";
	
	private boolean compatible;
	/**
	 * Stays null until setCompatibilities is called, so both toString and find check for null
	 * first.
	 */
	private List<Compatibility> compatibilities;
	
	public boolean isCompatible() {
		return compatible;
	}
	public void setCompatible(boolean compatible) {
		this.compatible = compatible;
	}
	public List<Compatibility> getCompatibilities() {
		return compatibilities;
	}
	public void setCompatibilities(List<Compatibility> compatibilities) {
		this.compatibilities = compatibilities;
	}
	
	/** 
	 * @return a String representation of Compatibilities
	 */
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder("\n(Compatibilities)\n");

		buff.append("Compatible:" + isCompatible() + "\n");
		if (getCompatibilities() != null) {
			for (Compatibility compatibility: getCompatibilities()) {
				buff.append(compatibility.toString());
			}
		}
		

		return buff.toString();
	}
	
	/**
	 * Returns null when the list is unset or when no entry matches. Otherwise it returns the first
	 * entry whose componentID equals the argument, scanning in list order. A null argument never
	 * matches, while an entry with a null componentID throws NullPointerException.
	 */
	public Compatibility find(String compatiblity) {
		if (compatibilities==null) return null;
		
		for (Compatibility componentCompatibility: compatibilities) {
			if (componentCompatibility.getComponentID().equals(compatiblity)) {
				return componentCompatibility;
			}
		}
		
		return null;
	}
	
}
