/*
 * Describes a target network by name, network ID, hypervisor type and a resource type string that
 * getResourceType returns as set. It orders by hypervisor type, then name, and its equals checks
 * the same two fields.
 */
package com.ibm.cfs.core.resources;

public class TargetNetwork implements Resource, Comparable<TargetNetwork> {

	private String name;
	private String networkType;
	private String networkId;
	private String hypervisorType;

	public TargetNetwork(){
	}

	@Override
	public String getId() {
		// There is no ID field; this returns null even when a network ID is set.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	/**
	 * Orders by hypervisor type, then by name, both ignoring case.
	 */
	@Override
	public int compareTo(TargetNetwork o) {
		// Both hypervisor types, and on a tie both names, must be non-null, or a
		// NullPointerException results.
		if( this.getHypervisorType().equalsIgnoreCase(o.getHypervisorType())) {
			return this.getName().compareToIgnoreCase(o.getName());
		}
		return(this.getHypervisorType().compareToIgnoreCase(o.getHypervisorType()));
	}
	
	/**
	 * Compares hypervisor type and name case-sensitively, so networks that compareTo ranks as 0,
	 * such as types "KVM" and "kvm", are not equal here.
	 */
	public boolean equals( TargetNetwork o ) {
		if( this.hypervisorType.equals(o.hypervisorType) &&
			this.getName().equals(o.getName()) ) {
			return( true );
		}
		return( false );
	}
	
	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType( String hypervisorType ) {
		this.hypervisorType = hypervisorType;
	}

	@Override
	public String getResourceType() {
		return this.networkType;
	}

	public void setResourceType( String type ) {
		this.networkType = type;
	}

	public String getNetworkId(){
		return( networkId );
	}
	
	public void setNetworkId( String networkId ){
		this.networkId = networkId;
	}
}
