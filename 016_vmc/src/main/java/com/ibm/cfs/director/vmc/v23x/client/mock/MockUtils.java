/*
 * Builds mock VirtualAppliance objects with fixed metadata, the current time as the change date
 * and a unique appliance ID.
 */
package com.ibm.cfs.director.vmc.v23x.client.mock;

import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

class MockUtils {
	
	/**
	 * Counter shared by all callers; the first appliance gets "vaoid-1", the next "vaoid-2".
	 */
	private static AtomicInteger vas = new AtomicInteger();

	public static VirtualAppliance newVirtualAppliance(String name, String description) {
		VirtualAppliance va = new VirtualAppliance();
		va.setName(name);
		va.setDescription(description);
		va.setSpecificationVersion("1.0");
		va.setRevision("1");
		va.setSpecificationID("1");

		// The change date is epoch milliseconds written as a decimal string.
		va.setChangedDate(new StringBuilder().append(new Date().getTime()).toString());
		
		String voaObId = "vaoid-" + vas.incrementAndGet();
		va.setApplianceID(voaObId);

		va.setRevisionComments("Comments");
		va.setRepository("1");
		va.setTrunkID("1");

		return va;
	}
	
}
