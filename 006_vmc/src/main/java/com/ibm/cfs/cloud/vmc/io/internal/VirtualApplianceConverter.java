/*
 * Maps a virtual appliance onto an Image. Ids, names and revision data are copied directly. The
 * description and changed date are copied only when they carry a value, and the image state comes
 * from which appliance ids are defined.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;

public class VirtualApplianceConverter implements Converter<VirtualAppliance, Image> {

	/**
	 * Marks a field that has no value. It is compared exactly for the changed date, but with case
	 * ignored in isValueDefined.
	 */
	private static final String UNDEFINED = "UNDEFINED";

	/**
	 * Maps a VMControl virtual appliance to
	 * {@link Image}, the external representation
	 */
	public Image convert(VirtualAppliance virtualAppliance) {
		Image image = new Image();
		image.setCloudId(virtualAppliance.getId());
		image.setCloudName(virtualAppliance.getName());
		//The VMC description is stored as both the cloud description and the description.
		if ((virtualAppliance.getDescription() != null) && !(virtualAppliance.getDescription().trim().equals("{}"))) {
			image.setCloudDescription(virtualAppliance.getDescription());
			image.setDescription(virtualAppliance.getDescription());
		}
		
		// Only the exact text "UNDEFINED" is skipped. Any other non-null text must be a decimal
		// long, because new Long throws NumberFormatException otherwise.
		if ((virtualAppliance.getChangedDate() != null) && !(virtualAppliance.getChangedDate().equals(UNDEFINED))) {
			image.setChangedDate(new Long(virtualAppliance.getChangedDate()));
		}
		
		image.setSpecificationVersion(virtualAppliance.getSpecificationVersion());
		image.setRevision(virtualAppliance.getRevision());
		image.setRevisionComments(virtualAppliance.getRevisionComments());
		setImageState(image, virtualAppliance);
		return image;
	}

	//TODO Encode values in externalized literals
	private void setImageState(Image image, VirtualAppliance virtualAppliance) {
		// The trunk id decides first: a defined trunk id gives OK even when the appliance id is
		// undefined. Only an appliance id gives CAPTURING, and neither gives FAILED.
		if (isValueDefined(virtualAppliance.getTrunkID())) {
			image.setState(Image.State.OK);
		} else if (isValueDefined(virtualAppliance.getApplianceID())) {
			image.setState(Image.State.CAPTURING);
		} else {
			image.setState(Image.State.FAILED);
		}
	}

	private boolean isValueDefined(String value) {
		// Null, and "UNDEFINED" in any case, count as not set.
		if (value == null || value.equalsIgnoreCase(UNDEFINED))
			return false;
		else
			return true;
	}
}
