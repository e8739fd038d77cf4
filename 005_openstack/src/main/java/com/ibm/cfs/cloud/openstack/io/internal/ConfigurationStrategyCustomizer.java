package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Configuration strategy customizer for OpenStack.
 * 
 */
public class ConfigurationStrategyCustomizer
{

	private static Logger logger = Log.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String OVF_CATEGORY = "category.image.configuration.strategy.ovf";
	private static final String SYSPREP_CATEGORY = "category.image.configuration.strategy.sysprep";

	/**
	 * Create the list of deployment properties to be displayed for the provided configuration
	 * strategy.
	 * 
	 * @param configurationStrategy
	 * @param locale
	 * @return The list of deployment properties to be displayed in UI.
	 */
	public static List<DeploymentProperty> getConfigurationStrategyDeploymentProperties(
			com.ibm.cfs.openstack.client.resources.Image.ConfigurationStrategy configurationStrategy, Locale locale)
	{
		// Returned empty, never null, when the strategy is null or neither OVF nor SYSPREP.
		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();

		if (configurationStrategy != null)
		{
			logger.fine("Configuration strategy type: " + configurationStrategy.getType());
			// Create deployment properties for configuration metadata for OVF & SysPrep
			if (com.ibm.cfs.openstack.client.resources.Image.ConfigurationStrategyType.OVF == configurationStrategy
					.getType()
					|| com.ibm.cfs.openstack.client.resources.Image.ConfigurationStrategyType.SYSPREP == configurationStrategy
							.getType())
			{
				// For each configuration metadata element, create the associated deployment property
				for (com.ibm.cfs.openstack.client.resources.Image.ConfigurationMetadata configurationMetadata : configurationStrategy
						.getConfigurationMetadata())
				{
					logger.finest("Creating deployment property for configuration metadata: "
							+ configurationMetadata);
					// Ignore null or null identifiier configuration metadata
					if (configurationMetadata == null
							|| configurationMetadata.getName() == null)
					{
						// Entries without a name produce no property, so the list can be shorter
						// than the metadata.
						continue;
					}

					DeploymentProperty dp = new DeploymentProperty();

					dp.setBasic(Boolean.FALSE);

					dp.setHidden(Boolean.FALSE);

					// Set properties for software category
					dp.setClassification(DeploymentProperty.Classification.SOFTWARE);

					// Set the identifier
					dp.setName(configurationMetadata.getName());

					// Indicate if this key-value has to be specified
					dp.setRequired(configurationMetadata.isRequired());

					// Set the category
					if (com.ibm.cfs.openstack.client.resources.Image.ConfigurationStrategyType.OVF == configurationStrategy
							.getType())
					{
						dp.setCategory(MESSAGES.getString(locale, OVF_CATEGORY));
					}
					else if (com.ibm.cfs.openstack.client.resources.Image.ConfigurationStrategyType.SYSPREP == configurationStrategy
							.getType())
					{
						dp.setCategory(MESSAGES.getString(locale, SYSPREP_CATEGORY));
					}

					// Set the description
					if (configurationMetadata.getDescription() != null)
					{
						dp.setDescription(configurationMetadata.getDescription());
					}
					else
					{
						// Without a description, the name is shown in its place.
						dp.setDescription(configurationMetadata.getName());
					}

					// When an enumeration is defined, it takes precedence over the data type
					if (configurationMetadata.getAllowedValues() != null)
					{
						// Allowed values make this SINGLE_SELECTION whatever the declared type, so
						// the min/max block below attaches no rules to it.
						dp.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.SINGLE_SELECTION);
					}
					else if (configurationMetadata.getType() != null)
					{
						switch (configurationMetadata.getType())
						{
						// INT and LONG both map to the LONG property type.
						case INT:
						case LONG:
							dp.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.LONG);
							break;
						case FLOAT:
							dp.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.FLOAT);
							break;
						case BOOLEAN:
							dp.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.BOOLEAN);
							break;
						case STRING:
						case UNKNOWN:
						default:
							dp.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.STRING);
							break;
						}
					}
					else
					{
						// Metadata with no type defaults to a free-text STRING property.
						dp.setType(com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.STRING);
					}

					// Set the sub-type of a configuration metadata (Optional)
					if (configurationMetadata.getSubtype() != null
							&& com.ibm.cfs.openstack.client.resources.Image.ConfigurationMetadataSubtype.UNKNOWN != configurationMetadata
									.getSubtype())
					{
						dp.setSubtype(configurationMetadata.getSubtype().toString());
					}
					else
					{
						// An UNKNOWN subtype is treated the same as no subtype.
						dp.setSubtype(null);
					}

					// Set the rules base on the data type
					String minRule = configurationMetadata.getMin();
					String maxRule = configurationMetadata.getMax();
					try
					{
						if (minRule != null || maxRule != null)
						{
							if (com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.STRING == dp.getType())
							{
								DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
								if (minRule != null)
								{
									rules.setMinLen(minRule);
								}
								if (maxRule != null)
								{
									rules.setMaxLen(maxRule);
								}
								// Make sure min is less than or equal to max
								if (minRule != null && maxRule != null
										&& 1 == rules.getMinLen().compareTo(rules.getMaxLen()))
								{
									// A compareTo result of 1 is taken as min above max; the rules
									// are then logged and left off, so the property carries no
									// length limits.
									logger.warning(MESSAGES.getDetailedMessage(
											"log.warning.image.configuration.rules", new Object[] {
													configurationMetadata.getName(), minRule, maxRule }));
								}
								else
								{
									dp.setRules(rules);
								}
							}
							else if (com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.LONG == dp
									.getType()
									|| com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.FLOAT == dp
											.getType())
							{
								DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
								// Numeric bounds step linearly: by 1 for LONG and by 0.01 for
								// FLOAT.
								rules.setIncrementType("LINEAR");
								if (minRule != null)
								{
									rules.setMin(minRule);
								}
								if (maxRule != null)
								{
									rules.setMax(maxRule);
								}
								// Define increment
								if (com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.LONG == dp
										.getType())
								{
									rules.setIncrement("1");
								}
								else
								{
									rules.setIncrement("0.01");
								}
								// Make sure min is less than or equal to max
								if (minRule != null && maxRule != null
										&& 1 == rules.getMin().compareTo(rules.getMax()))
								{
									logger.warning(MESSAGES.getDetailedMessage(
											"log.warning.image.configuration.rules", new Object[] {
													configurationMetadata.getName(), minRule, maxRule }));
								}
								else
								{
									dp.setRules(rules);
								}
							}
						}
					}
					catch (NumberFormatException e)
					{
						// If a bound fails to parse, setRules is never reached, so the property is
						// still added but without rules.
						logger.warning(e.getLocalizedMessage());
						logger.warning(MESSAGES.getDetailedMessage(
								"log.warning.image.configuration.rules", new Object[] {
										configurationMetadata.getName(), minRule, maxRule }));
					}

					// Set the enumeration values (as both value and label)
					if (configurationMetadata.getAllowedValuesArray() != null)
					{
						for (String allowedValue : configurationMetadata.getAllowedValuesArray())
						{
							// Each allowed value is used as both the option value and its label.
							dp.addOption(allowedValue, allowedValue);
						}
					}

					// Set the default value, if one exists
					if (configurationMetadata.getDefaultValue() != null)
					{
						// Mark the default value as touched
						dp.setValue(configurationMetadata.getDefaultValue());
						// Touching marks the default as a value to apply;
						// findConfigurationMetadata only passes on touched properties.
						dp.touch();
					}
					else if (com.ibm.cfs.core.resources.DeploymentProperty.PropertyType.STRING == dp
							.getType())
					{
						// Initialize value of type STRING to empty (instead of null)
						dp.setValue("");
					}

					deploymentProperties.add(dp);
				}
			}
		}

		return deploymentProperties;
	}

	/**
	 * Find configuration metadata to be used on create from a
	 * com.ibm.cfs.core.resources.DeploymentProperties
	 * 
	 * @param dps a {@link com.ibm.cfs.core.resources.DeploymentProperties}
	 * @return A Map of configuration metadata - null if none found
	 * @throws CloudException
	 */
	public static Map<String, String> findConfigurationMetadata(
			com.ibm.cfs.core.resources.DeploymentProperties dps) throws CloudException
	{
		// Stays null, not an empty map, when no property qualifies, so callers must check for
		// null.
		Map<String, String> configurationMetadata = null;
		if (dps != null)
		{
			for (com.ibm.cfs.core.resources.DeploymentProperty dp : dps.asList())
			{
				// Ignore null properties, names or without the appropriate metadata prefix
				if (dp == null || dp.getName() == null
						|| !dp.getName().startsWith("server.metadata."))
				{
					continue;
				}

				// Get the configuration metadata key
				String dpKey = dp.getName().substring("server.metadata.".length());
				// Try to get the value
				String dpValue = dp.getNonEmptyValue();
				// If the property has a value set 
				if (dp.isTouched() && dpValue != null)
				{
					if (configurationMetadata == null)
					{
						configurationMetadata = new HashMap<String, String>();
					}
					logger.finest("Adding configuration metadata with key='" + dpKey + "' value='"
							+ dpValue + "'");
					// The key is the name minus the prefix: "server.metadata.hostname" becomes
					// "hostname". A repeated key keeps the last value.
					configurationMetadata.put(dpKey, dpValue);
				}
				else if (dp.isRequired())
				{
					// A required property with no touched non-empty value aborts the whole lookup;
					// the exception is logged and then thrown.
					CloudException ce = new CloudException(MESSAGES,
							"exception.image.configuration.property.required", new Object[] {
									dp.getName(), dp.getDescription() });

					logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
					throw ce;
				}
				else
				{
					// An optional property that is untouched or empty is left out of the map.
					logger.finest("Ignoring configuration metadata with key='" + dpKey + "'");
				}
			}
		}
		return configurationMetadata;
	}
}
