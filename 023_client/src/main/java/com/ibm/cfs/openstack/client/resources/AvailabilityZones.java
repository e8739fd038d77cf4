package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for availability zones that reports an empty list as null.
 */
public class AvailabilityZones extends OpenStackRESTResource {
	private List<AvailabilityZone> availabilityZones;
	
	public AvailabilityZones(){}

	/**
	 * @return the availabilityZones, or null if there are none
	 */
	public List<AvailabilityZone> getAvailabilityZones() {
		// handle case where availabilityZones is an empty list
		if( availabilityZones != null && availabilityZones.size() == 0 ){
			// Callers then need only a null check to detect "no zones".
			return null;
		}
		else {
			return availabilityZones;
		}
	}

	/**
	 * @param availabilityZones the availabilityZones to set
	 */
	public void setAvailabilityZones(List<AvailabilityZone> availabilityZones) {
		this.availabilityZones = availabilityZones;
	}
	
	/**
	 * Add the given AvailabilityZone to the list of availabilityZones if the
	 * given AvailabilityZone does not already exist in the list.
	 * @param availabilityZone
	 * @return true if it was added
	 */
	public boolean addAvailabilityZone(AvailabilityZone availabilityZone){
		boolean added = false;
		if(availabilityZones == null){
			availabilityZones = new ArrayList<AvailabilityZone>();
		}
		// Duplicates are detected with AvailabilityZone.equals.
		if(!availabilityZones.contains(availabilityZone)){
			added = availabilityZones.add(availabilityZone);
		}
		return added;
	}
	
	/**
	 * Remove the given AvailabilityZone from the list of availabilityZones.
	 * @param availabilityZone
	 * @return true if it was removed
	 */
	public boolean removeAvailabilityZone(AvailabilityZone availabilityZone){
		boolean removed = false;
		if(availabilityZones != null){
			removed = availabilityZones.remove(availabilityZone);
		}
		return removed;
	}

	/**
	 * Clears the list of AvailabilityZones
	 */
	public void clearAvailabilityZones(){
		if(availabilityZones != null){
			availabilityZones.clear();
			// Setting the list back to null keeps it consistent with the getters, which return
			// null when there are no zones.
			availabilityZones = null;
		}
	}
	
	/**
	 * Returns only zones whose state is available, or null when there are no zones or none of them
	 * is available.
	 */
	public List<AvailabilityZone> getAvailableAvailabilityZones() {
		List<AvailabilityZone> availableZones = null;
		// If there are no zones, return null
		if( availabilityZones == null ) {
			return null;
		}
		// So there is at least one zone, check which ones are available
		availableZones = new ArrayList<AvailabilityZone>();
		for( AvailabilityZone az : availabilityZones ) {
			if( az.getZoneState().isAvailable() ) {
				availableZones.add( az );
			}
		}
		
		// Now return those zones that are available or null if there are none
		if( availableZones.size() == 0 ) {
			return null;
		}
		else {
			return availableZones;
		}
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("AvailabilityZones [\n");
		// Goes through the getter, so an empty list prints as just the brackets.
		List<AvailabilityZone> tmpZones = getAvailabilityZones();
		if(tmpZones != null){
			for( AvailabilityZone az:tmpZones) {
				buffer.append(az.toString());
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}
}
