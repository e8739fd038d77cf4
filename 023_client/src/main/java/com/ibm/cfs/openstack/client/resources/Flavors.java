/*
 * Wraps a list of Flavor objects that may be null. The copy constructor makes an independent copy
 * of the list, and toString writes each flavor's text in list order between bracket lines.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * A container class of a list of {@code Flavor} instances.    
 *
 */
public class Flavors extends  OpenStackRESTResource {
	
	private List<Flavor> flavors; 
	
	public Flavors() {		
	}
	
	/**
	 * A source with a null list leaves this list null; otherwise each non-null Flavor is copied
	 * through its own copy constructor, so a source of [a, null, b] gives a list of two new
	 * copies.
	 */
	public Flavors(Flavors flavorsToCopy) {	
		super(flavorsToCopy);
		if (null == flavorsToCopy.getFlavors())
			return; 
		
		this.flavors = new ArrayList<Flavor>();
		Iterator<Flavor> fiter = flavorsToCopy.getFlavors().iterator();
		while (fiter.hasNext()) {
			Flavor flavor = fiter.next();
			if (flavor == null)
				continue;
			this.flavors.add((new Flavor(flavor)));
		}
	}

	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public List<Flavor> getFlavors() {
		return flavors;
	}

	public void setFlavors(List<Flavor> flavors) {
		this.flavors = flavors;
	}
	
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Flavors:\n");
		List<Flavor> flavors = getFlavors();
		if (flavors != null) {
			Iterator<Flavor> iter = flavors.iterator();
			while (iter.hasNext()) {
				Flavor f = iter.next();
				buffer.append(f.toString());
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}

}
