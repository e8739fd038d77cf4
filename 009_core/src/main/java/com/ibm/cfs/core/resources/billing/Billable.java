/*
 * Defines what a chargeable resource exposes to billing: its buyer, type, consumer id, readiness
 * flag and filter values, plus fixed labels for object types and filter keys.
 */
package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;

import java.util.Map;

public interface Billable extends Resource {

	public static enum ObjectType {
		DEPLOYMENT("Deployment"),
		VOLUME("Volume"),
		VOLUME_SNAPSHOT("VolumeSnapshot");
		
		private String objectType;
		
		ObjectType(String objectType) {
			this.objectType = objectType;
		}
		
		@Override
		public String toString() {
			return objectType;
		}
	}
	
	/**
	 * toString gives the key text, e.g. CLOUDTYPE prints cloudType.
	 */
	public static enum Filter {
		CLOUDTYPE("cloudType"),
		OBJECTTYPE("objectType");
		
		private String filter;
		
		Filter(String filter) {
			this.filter = filter;
		}
		
		@Override
		public String toString() {
			return this.filter;
		}
	}
	
	public User getBuyer();
	public String getType();
	public Map<String, String> getFilterMap();
	public String getConsumerId();
	public boolean isReadytoCharge();
}
