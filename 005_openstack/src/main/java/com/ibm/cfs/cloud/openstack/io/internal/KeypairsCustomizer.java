/*
 * Builds a single-choice deployment property that lists OpenStack keypairs as options, and reads
 * the chosen keypair back from submitted deployment properties. Both methods use
 * OPENSTACK_KEYPAIRS_PROPERTY as the property name, so findKeypair finds the property that
 * getKeypairsDeploymentProperty built. In both, an empty string means that no keypair was chosen.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class KeypairsCustomizer {
	
	public static final String OPENSTACK_KEYPAIRS_PROPERTY = "openstack.keypairs";
	
	/*
	 * General Resources
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
		
	/*
	 * NLS Constants
	 */
	private static final String NLS_KEYPAIRS_DESCRIPTION = "description.keypairs";
	private static final String NLS_CATAGORY_ACCESS_AND_SECURITY = "catagory.access.and.security";
	
	
	/**
	 * Each non-null keypair becomes an option whose label and value are both its name, and a null
	 * container or list leaves only the blank option. Example: keypairs "a" and "b" give the
	 * options "", "a" and "b", with "" selected.
	 */
	public static DeploymentProperty getKeypairsDeploymentProperty(Keypairs keypairs, Locale locale) {
		DeploymentProperty deploymentProperty = new DeploymentProperty();
		deploymentProperty.setName(OPENSTACK_KEYPAIRS_PROPERTY);
		deploymentProperty.setDescription(MESSAGES.getString(locale, NLS_KEYPAIRS_DESCRIPTION));
		deploymentProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
		deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_ACCESS_AND_SECURITY));
		deploymentProperty.setClassification(DeploymentProperty.Classification.SOFTWARE);
		deploymentProperty.setBasic(Boolean.TRUE);
		deploymentProperty.setHidden(Boolean.FALSE);
		deploymentProperty.setRequired(Boolean.FALSE);
		// The blank option comes first and is also the default value set below, so this optional
		// property can be left without a keypair.
		deploymentProperty.addOption("", "");


		if(keypairs != null && keypairs.getKeypairs() != null){
			for (Keypair keypair : keypairs.getKeypairs()) {
				if(keypair != null){
					deploymentProperty.addOption(keypair.getName(), keypair.getName());
				}
			}
		}

		deploymentProperty.setValue("");

		return deploymentProperty;
	}

	/**
	 * Parses a deploymentProperties object to return the keypair name
	 * 
	 * @param props
	 *            DeploymentProperties parsed from Deploy API
	 * @return String representing the keypair
	 * 
	 */
	public static String findKeypair(DeploymentProperties props) {

		String keypair = null;
		// props must be non-null, since findByName is called on it directly.
		DeploymentProperty dp = props.findByName(KeypairsCustomizer.OPENSTACK_KEYPAIRS_PROPERTY);
		// Only the first value counts; a missing property, a null value list or an empty one gives
		// null.
		if (dp != null && dp.getValues() != null && dp.getValues().size() > 0) {
			// An empty first value, which is the blank option, also maps to null, so callers get
			// either a keypair name or null, never "".
			if (dp.getValues().get(0).length() > 0 && !dp.getValues().get(0).equals(""))
				keypair = dp.getValues().get(0);
		}

		return keypair;

	}

}
