/*
 * Wraps a list of Snapshot resources from a REST reply and prints each one, in list order, inside
 * a bracketed block.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

public class Snapshots extends OpenStackRESTResource {

	private List<Snapshot> snapshots = null;
	
	
	/**
	 * Simple constructor.
	 */
	public Snapshots(){
		
	}


	public List<Snapshot> getSnapshots() {
		return snapshots;
	}


	public void setSnapshots(List<Snapshot> snapshots) {
		this.snapshots = snapshots;
	}

	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Snapshots:\n");
		// A null list prints only the header and the closing bracket.
		List<Snapshot> tmpSnapshots = getSnapshots();
		if (tmpSnapshots != null){
			for (Snapshot s: tmpSnapshots){
				buffer.append(s.toString());
			}
		}
		
		buffer.append("]\n");
		return buffer.toString();
	}
	
	
}
