/*
 * Holds a list of Keypair objects that stays null until setKeypairs is called. toString puts each
 * keypair's own text between "[Keypairs:" and "]" and prints nothing between them when the list is
 * null.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

/**
 * Collection of 
 * <code>Keypair</code>s.
 */
public class Keypairs extends OpenStackRESTResource {

	private List<Keypair> keypairs = null;
	
	public Keypairs () {
		
	}
	
	public List<Keypair>getKeypairs() {
		return keypairs;
	}

	public void setKeypairs(List<Keypair> keypairs) {
		this.keypairs = keypairs;
	}
	
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(500);
		buffer.append("[Keypairs:\n");
		List<Keypair> tmpKeypairs = getKeypairs();

		if (tmpKeypairs != null) {
			for (Keypair k : tmpKeypairs) {
				buffer.append(k.toString());
			}
		}
		
		buffer.append("]\n");
		return buffer.toString();
	}
}
