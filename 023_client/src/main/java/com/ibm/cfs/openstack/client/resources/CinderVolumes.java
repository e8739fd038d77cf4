/*
 * Wraps a list of Cinder volumes. The copy constructor builds a new list and adds a CinderVolume
 * made by CinderVolume's copy constructor for each non-null entry, so null entries are dropped in
 * the copy.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

public class CinderVolumes extends OpenStackRESTResource {
	
	private List<CinderVolume> volumes = null;
	
	public CinderVolumes() {}
	
	public CinderVolumes(CinderVolumes volumesToCopy) {
		super(volumesToCopy);
		// A null source list stays null in the copy rather than becoming an empty list.
		volumes = null;
		if( volumesToCopy.volumes != null ) {
			volumes = new ArrayList<CinderVolume>();
			for( CinderVolume vol : volumesToCopy.volumes ) {
				if( vol != null ) {
					volumes.add( new CinderVolume( vol ) );
				}
			}
		}
	}
	/**
	 * @return the volumes
	 */
	public List<CinderVolume> getVolumes() {
		return volumes;
	}
	
	/**
	 * @param volumes the volumes to set
	 */
	public void setVolumes( List<CinderVolume> volumes ) {
		// The list is stored as given, and getVolumes returns that same reference.
		this.volumes = volumes;
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append( "[Volumes:\n" );
		List<CinderVolume> tmpVolumes = getVolumes();
		if(tmpVolumes != null){
			for( CinderVolume v:tmpVolumes) {
				buffer.append(v.toString());
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}
}
