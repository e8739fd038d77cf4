package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.DeploymentProperty;

/**
 * This step offers helpers for shielding deployment properties
 * from the end user, either by marking them for removal or
 * by marking them as hidden.
 */
public class PropertyFilter extends AbstractProcessingStep {

	/**
	 * Marks a property for removal.
	 * @param property
	 */
	public void markForRemoval( DeploymentProperty property ){
		// Mark the property to be removed from processing if not needed.
		Log.getInstance().fine( "Removing unnecessary configuration property received from the Cloud: \""
				+ property + "\"." );
		// Removal implies hiding, but hiding alone leaves the needed-in-cloud flag as it is.
		property.setNeededInCloud(false);
		markAsHidden(property);
	}

	/**
	 * Marks a property as hidden.
	 * @param property
	 */
	public void markAsHidden(DeploymentProperty property) {
		// Only the hidden flag changes here. Whether the property is sent to the cloud is not
		// affected.
		Log.getInstance().fine("Marking configuration property as hidden: \"" + property + "\".");
		property.setHidden(true);
	}
}
