/*
 * Rebuilds a customization from deployment properties, the reverse direction of the other
 * converter. Each property's values are stored under its name as one comma-joined string.
 */
package com.ibm.cfs.cloud.vmware.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.vmware.client.resources.Customizations;

import java.util.List;

/**
 * Create a list of customizations from a set of deployment properties
 *
 */
public class DeploymentPropertiesToCustomizationsConverter implements Converter<List<DeploymentProperty>, Customizations> {
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.io.Converter#convert(java.lang.Object)
	 */
	@Override
	public Customizations convert(List<DeploymentProperty> deploymentProperties) {
		
		Customizations cust = new Customizations();
		
		for( DeploymentProperty deploymentProperty: deploymentProperties ) {
			// Multi-valued properties are flattened with ',' as separator, and the list order sets
			// the order of insertion.
			cust.addProperty(deploymentProperty.getName(), deploymentProperty.getValuesString(','));
		}
		
		return cust;
	}
}
