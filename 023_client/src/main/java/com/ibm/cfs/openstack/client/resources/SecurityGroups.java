/*
 * Wraps a list of SecurityGroup resources, derives the list of their names, and prints every
 * group.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

public class SecurityGroups extends OpenStackRESTResource{

	private List<SecurityGroup> securityGroups = null;

	public List<SecurityGroup> getSecurityGroups() {
		return securityGroups;
	}

	public void setSecurityGroups(List<SecurityGroup> securityGroups) {
		this.securityGroups = securityGroups;
	}
	
	/**
	 * Always returns a new list. It is empty when the groups list is null; otherwise it holds one
	 * name per non-null group, in list order. Two groups with the same name give two entries, and
	 * null groups are skipped.
	 */
	public List<String> getNames(){
		
		List<String> names = new ArrayList<String>();
		if (securityGroups != null){
			for (SecurityGroup securityGroup: securityGroups){
				if (securityGroup != null){
					names.add(securityGroup.getName());
				}
			}
		}
		return names;
		
	}
	
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Security Groups:\n");
		List<SecurityGroup> tmpSecurityGroups = getSecurityGroups();
		if (tmpSecurityGroups != null){
			for (SecurityGroup f: tmpSecurityGroups){
				buffer.append(f.toString());
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}
	
	
	
}
