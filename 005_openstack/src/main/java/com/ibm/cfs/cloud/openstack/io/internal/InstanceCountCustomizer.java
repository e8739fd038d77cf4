/*
 * Builds one deployment property that fixes the number of instances to deploy at exactly one, with
 * its description and category text localized for the caller's locale. The single static method
 * needs no prior setup: each call returns a new property whose type, flags, range rules and
 * default value all come from the constants below.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class InstanceCountCustomizer {
	
	public static final String OPENSTACK_INSTANCE_COUNT_PROPERTY = "openstack.instance.count";
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
		
	/*
	 * NLS Constants
	 */
	private static final String NLS_CATAGORY_SERVER_SETTINGS = "catagory.server.settings";
	/**
	 * Both keys are looked up in MESSAGES for the given locale, so they must match the message
	 * bundle entries exactly, spelling included.
	 */
	private static final String NLS_INSTANCE_COUNT_DESCRIPTION = "description.instance.count";
	/*
	 * Constants for instance count rules settings.
	 */
	private static final String INSTANCE_COUNT_MINUMUM = "1";
	/**
	 * Minimum and maximum are both "1", so the LINEAR range with increment 1 admits only the value
	 * 1; changing just one of them widens the range.
	 */
	private static final String INSTANCE_COUNT_MAXIMUM = "1";
	private static final String INSTANCE_COUNT_INCREMENT = "1";
	private static final String LINEAR_RULE = "LINEAR";
	
	
	
	/**
	 * Deployment property that hard codes the instance count to one.
	 * 
	 * @param locale current locale
	 * @return a deployment property with the count settings set to one
	 */
	public static DeploymentProperty getInstanceCountDeploymentProperty(Locale locale) {
		DeploymentProperty instanceCountProperty = new DeploymentProperty();
		instanceCountProperty.setName(OPENSTACK_INSTANCE_COUNT_PROPERTY);
		instanceCountProperty.setDescription(MESSAGES.getString(locale, NLS_INSTANCE_COUNT_DESCRIPTION));
		instanceCountProperty.setType(DeploymentProperty.PropertyType.LONG);
		instanceCountProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SERVER_SETTINGS));
		// The property is hidden and not basic, yet required, so it depends on the default value
		// added below rather than on user input.
		instanceCountProperty.setBasic(Boolean.FALSE);
		instanceCountProperty.setHidden(Boolean.TRUE);
		instanceCountProperty.setRequired(Boolean.TRUE);

		DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
		rules.setMin(INSTANCE_COUNT_MINUMUM);
		rules.setMax(INSTANCE_COUNT_MAXIMUM);
		rules.setIncrementType(LINEAR_RULE);
		rules.setIncrement(INSTANCE_COUNT_INCREMENT);
		instanceCountProperty.setRules(rules);
		// The minimum doubles as the only default value; because it equals the maximum, it lies
		// inside the rules.
		instanceCountProperty.addValue(INSTANCE_COUNT_MINUMUM);

		return instanceCountProperty;
	}



}
