/*
 * Wraps a list of Hypervisor objects that may be null. The copy constructor copies each entry
 * through Hypervisor's copy constructor, and toString joins the entries' text between bracket
 * lines.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * A container class of a list of {@code Hypervisor} instances.    
 *
 */
public class Hypervisors extends OpenStackRESTResource {
	
	private List<Hypervisor> hypervisors = null;
	
	public Hypervisors() {		
	}
	
	/**
	 * A null source list stays null; otherwise null entries are dropped, so [h1, null, h2] becomes
	 * a list of two new copies.
	 */
	public Hypervisors(Hypervisors hypervisorsToCopy) {
		super(hypervisorsToCopy);
		this.hypervisors = null;
		if (null != hypervisorsToCopy.hypervisors) {
		    this.hypervisors = new ArrayList<Hypervisor>();
		    Iterator<Hypervisor> hiter = hypervisorsToCopy.hypervisors.iterator();
		    while (hiter.hasNext()) {
		    	Hypervisor hypervisor = hiter.next();
		    	if (hypervisor != null) {
		    	    this.hypervisors.add(new Hypervisor(hypervisor));
		    	}
		    }
		}
	}

	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public List<Hypervisor> getHypervisors() {
		return hypervisors;
	}

	public void setHypervisors(List<Hypervisor> hypervisors) {
		this.hypervisors = hypervisors;
	}
	
	public String toString() {
		StringBuilder buffer = new StringBuilder(512);
		buffer.append("[Hypervisors:\n");
		List<Hypervisor> hypervisors = getHypervisors();
		if (hypervisors != null) {
			Iterator<Hypervisor> iter = hypervisors.iterator();
			while (iter.hasNext()) {
				Hypervisor h = iter.next();
				// Null entries are skipped, so they add no text to the output.
				if (h != null) {
				    buffer.append(h.toString());
				}
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}

}
