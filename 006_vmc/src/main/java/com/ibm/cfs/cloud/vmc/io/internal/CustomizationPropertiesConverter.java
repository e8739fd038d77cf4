/*
 * Turns a VMControl customization property list into deployment properties, one per customization
 * property and in the same order. Most properties have their name, description, value, type,
 * rules, options and category copied generically. On KVM, the memory-minimum property is rebuilt
 * from the vmemsize column of its options, and the CPU property gets fixed rules. Virtual-network
 * properties on KVM, and on PowerVM from VMControl 2.4 onward, go through a network-specific path.
 * That path stores the chosen option ids as values and keys each option by its network id. Table
 * options are serialized by hand into JSON array strings.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentProperty.PropertyType;
import com.ibm.cfs.core.resources.DeploymentProperty.Rules;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption.MultipleSelectionOptionProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyRules;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

public class CustomizationPropertiesConverter implements
		Converter<CustomizationPropertyList, List<DeploymentProperty>> {
	private static final ProductInfo PRODUCT = ProductInfo.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Compared by name with the Deployable.Hypervisor constants, so it must be spelled as one of
	 * those to select the KVM or PowerVM branches.
	 */
	private String hypervisorType = null;
	/**
	 * Only read by isVmcBeforeV24x(), which is consulted only for PowerVM virtual-network
	 * properties.
	 */
	private VMControlVersion vmcontrolVersion = null;

	public CustomizationPropertiesConverter(String hypervisor, VMControlVersion version) {
		this.hypervisorType = hypervisor;
		this.vmcontrolVersion = version;
	}
	
	/**
	 * Defaults the hypervisor to PowerVM.
	 */
	public CustomizationPropertiesConverter(VMControlVersion version) {
		this.hypervisorType = Deployable.Hypervisor.PowerVM.name();
		this.vmcontrolVersion = version;
	}

	@Override
	public List<DeploymentProperty> convert(CustomizationPropertyList customization) {

		RESTResourceList<CustomizationProperty> customizationProperties = customization
				.getCustomizationProperties();

		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();

		for (CustomizationProperty customizationProperty : customizationProperties) {

			DeploymentProperty property = new DeploymentProperty();

			// Branch order matters: KVM special cases come first, and anything that matches no
			// special case takes the generic copy in the final else.
			if (Deployable.Hypervisor.KVM.name().equals(hypervisorType)
					&& "memminvu".equals(customizationProperty.getName())) {
				List<CustomizationPropertyOption> options = customizationProperty.getOptions();
				// A missing option list here makes the whole conversion return null, not a partial
				// list.
				if(options == null) {
					return null;
				}
				MultipleSelectionOptionProperty realMemoryObj = null;
				
				// get real memory option: the first matching property of each option
				for(CustomizationPropertyOption opt: options){
					// The inner break ends only the inner loop, so the outer loop keeps going. The
					// object kept is the vmemsize property of the last option that has one.
					for(MultipleSelectionOptionProperty innerPropety:opt.getProperties()){
						if("vmemsize".equals(innerPropety.getColumnId())){
							realMemoryObj = innerPropety;
							break;
						}
					}
				}
				
				property.setDescription(realMemoryObj.getDescription());
				property.setValue(realMemoryObj.getValue());
				property.setName(customizationProperty.getName());

				setPropertyRules(property, realMemoryObj.getRules());
				// The type is fixed to LONG regardless of the type VMControl reports for this
				// property.
				property.setType(DeploymentProperty.PropertyType.LONG);
				setPropertyRules(property, realMemoryObj.getRules());
			} else if (Deployable.Hypervisor.KVM.name().equals(hypervisorType)
					&& "cpu".equals(customizationProperty.getName())) {
				property.setName(customizationProperty.getName());
				property.setDescription(MESSAGES.getString("CPU.Description"));
				if (customizationProperty.getValues() != null
						&& customizationProperty.getValues().size() > 0) {
					property.setValue(customizationProperty.getValue());
				}
				this.setPropertyType(property, customizationProperty);
				// Fixed rules: whole CPUs, minimum 1, stepping by 1. Any rules VMControl sends for
				// this property are not used.
				Rules rule = new Rules();
				rule.setIncrement("1");
				rule.setIncrementType("LINEAR");
				rule.setMin("1");
				property.setRules(rule);
				
				setPropertyOptions(property, customizationProperty);
				property.setCategory(customizationProperty.getCategory());
			} else if (Deployable.Hypervisor.KVM.name().equals(hypervisorType)
					&& "virtualnetworks".equals(customizationProperty.getName())) {
				// Virtual networks on KVM always take the network path; on PowerVM they do so only
				// from VMControl 2.4 onward. Older PowerVM versions fall through to the generic
				// copy.
				this.convertVirtualnetworksProperty(property, customizationProperty);
			} else if (Deployable.Hypervisor.PowerVM.name().equals(hypervisorType)
					&& "virtualnetworks".equals(customizationProperty.getName()) && !isVmcBeforeV24x()) {
				this.convertVirtualnetworksProperty(property, customizationProperty);
			} else {
				property.setName(customizationProperty.getName());
				property.setDescription(customizationProperty
						.getDescription());
				// A value is copied only when at least one value exists, so properties without
				// values keep the DeploymentProperty default.
				if (customizationProperty.getValues() != null
						&& customizationProperty.getValues().size() > 0) {
					property.setValue(customizationProperty.getValue());
				} 
				this.setPropertyType(property, customizationProperty);
				this.setPropertyRules(property, customizationProperty);
				this.setPropertyOptions(property, customizationProperty);
				property.setCategory(customizationProperty.getCategory());
			}

			// Each branch fills the new property in place; it is then added here, so the output
			// follows the input order.
			deploymentProperties.add(property);
		}

		
		return deploymentProperties;
	}

	/**
	 * True only for the three listed pre-2.4 versions (V22, V2301, V231X); every other version
	 * counts as 2.4 or later.
	 */
	private boolean isVmcBeforeV24x() {
		if (!vmcontrolVersion.equals(VMControlVersion.V22)
				&& !vmcontrolVersion.equals(VMControlVersion.V2301)
				&& !vmcontrolVersion.equals(VMControlVersion.V231X)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Differs from setPropertyOptions in two ways: it trims table text, and it keys each table
	 * option by its network id, which is the first column's value.
	 */
	private void setNetworkPropertyOptions(DeploymentProperty property, CustomizationProperty customizationProperty) {
    	List<CustomizationPropertyOption> options = customizationProperty.getOptions();
    	if (options == null) {
    		return;
    	}
    	
    	// --- For single selection property use JSON data as option value
    	if ("selection".equals(customizationProperty.getType())) {
    		// For single selection, each option's id maps straight to its content, with no JSON
    		// wrapping.
    		for (CustomizationPropertyOption option : options) {
    			String optionId = option.getId();
    			String optionValue = option.getContent();
       			property.addOption(optionId, optionValue);
    		}
    		
    		return;
    	}
    	
    	// --- for multiple selection property use JSON data as option value
		if ("table".equals(customizationProperty.getType())) {
			List<CustomizationPropertyOption> multipleSelectionOptions = customizationProperty
					.getOptions();

			String networkId = null;
			for (CustomizationPropertyOption multipleSelectionOption : multipleSelectionOptions) {

				String optionId = multipleSelectionOption.getId();

				List<MultipleSelectionOptionProperty> multipleSelectionOptionValues = multipleSelectionOption
						.getProperties();

				StringBuilder buffer = new StringBuilder();
				buffer.append("[");
				int i = 0;
				// Every entry but the last is written with a trailing comma, and the last is added
				// below with the closing bracket. The first entry's value is captured here as the
				// network id, so it is set only when an option has two or more properties.
				for (; i < multipleSelectionOptionValues.size() - 1; i++) {
					MultipleSelectionOptionProperty multipleSelectionOptionProperty = multipleSelectionOptionValues
							.get(i);
					if (i == 0) {
						networkId = multipleSelectionOptionProperty.getValue().trim();
					}
					buffer.append("{" + "\"description\":\""
							+ multipleSelectionOptionProperty.getDescription().trim() + "\"" + ",");
					buffer.append("\"value\":\""
							+ multipleSelectionOptionProperty.getValue().trim() + "\"},");
				}
				if (multipleSelectionOptionValues.size() > 0) {
					MultipleSelectionOptionProperty multipleSelectionOptionProperty = multipleSelectionOptionValues
							.get(i);
					buffer.append("{" + "\"description\":\""
							+ multipleSelectionOptionProperty.getDescription().trim() + "\"" + ",");
					buffer.append("\"value\":\""
							+ multipleSelectionOptionProperty.getValue().trim() + "\"}");
					buffer.append("]");
				}
				
				String jsonOption = buffer.toString();
				
				// Example: an option with id opt1 whose properties are (VLAN, " 10 ") and (Name,
				// net1) becomes key [10]=hostVnet:opt1. Its value is
				// [{"description":"VLAN","value":"10"},{"description":"Name","value":"net1"}].
				if (networkId != null) {
					property.addOption(new StringBuilder("[").append(networkId).append("]=hostVnet:").append(optionId).toString(), jsonOption.toString());
				} else {
					property.addOption(optionId, jsonOption.toString());
				}
				
				// Reset per option, so a network id from one option never labels the next.
				networkId = null;
			}

			
			return;
		}
		
		// Types other than selection and table get no options; a warning is logged with the type
		// and product names instead.
		Log.getInstance().warning(
				MESSAGES.getDetailedMessage(
						"log.warning.customizationpropertiesconverter.parse.options.for.null.property.type",
						new Object[] { customizationProperty.getType(), PRODUCT.getShortname(),
								BrandingInfo.getInstance().getVMControlName() }));
    }
    
    /**
     * Table options become one JSON array string per option id, with a description and value
     * object for each column. Values are not trimmed here.
     */
    private void setPropertyOptions(DeploymentProperty property, CustomizationProperty customizationProperty) {
    	List<CustomizationPropertyOption> options = customizationProperty.getOptions();
    	if (options == null) {
    		return;
    	}
    	
    	// --- For single selection property use JSON data as option value
    	if ("selection".equals(customizationProperty.getType())) {
    		for (CustomizationPropertyOption option : options) {
    			String optionId = option.getId();
    			String optionValue = option.getContent();
       			property.addOption(optionId, optionValue);
    		}
    		
    		return;
    	}
    	
    	// --- for multiple selection property use JSON data as option value
		if ("table".equals(customizationProperty.getType())) {
			List<CustomizationPropertyOption> multipleSelectionOptions = customizationProperty
					.getOptions();

			for (CustomizationPropertyOption multipleSelectionOption : multipleSelectionOptions) {

				String optionId = multipleSelectionOption.getId();

				List<MultipleSelectionOptionProperty> multipleSelectionOptionValues = multipleSelectionOption
						.getProperties();

				StringBuilder buffer = new StringBuilder();
				buffer.append("[");
				int i = 0;
				for (; i < multipleSelectionOptionValues.size() - 1; i++) {
					MultipleSelectionOptionProperty multipleSelectionOptionProperty = multipleSelectionOptionValues
							.get(i);
					buffer.append("{" + "\"description\":\""
							+ multipleSelectionOptionProperty.getDescription() + "\"" + ",");
					// Only the storagemapping property also records each column's changeable flag.
					if (customizationProperty.getName().equals("storagemapping")) {
						buffer.append("\"changeable\":\""
								+ multipleSelectionOptionProperty.geChangeble() + "\"" + ",");
					}
					buffer.append("\"value\":\""
							+ multipleSelectionOptionProperty.getValue() + "\"},");
				}
				// The last entry is appended without a trailing comma and closes the array.
				if (multipleSelectionOptionValues.size() > 0) {
					MultipleSelectionOptionProperty multipleSelectionOptionProperty = multipleSelectionOptionValues
							.get(i);
					buffer.append("{" + "\"description\":\""
							+ multipleSelectionOptionProperty.getDescription() + "\"" + ",");
					if (customizationProperty.getName().equals("storagemapping")) {
						buffer.append("\"changeable\":\""
								+ multipleSelectionOptionProperty.geChangeble() + "\"" + ",");
					}
					buffer.append("\"value\":\""
							+ multipleSelectionOptionProperty.getValue() + "\"}");
					buffer.append("]");
				}
				String jsonOption = buffer.toString();
				// The option id is used as the key unchanged; no network-id prefix is added on
				// this path.
				property.addOption(optionId, jsonOption.toString());
			}

			return;
		}
		
		Log.getInstance().warning(
				MESSAGES.getDetailedMessage(
						"log.warning.customizationpropertiesconverter.parse.options.for.null.property.type",
						new Object[] { customizationProperty.getType(), PRODUCT.getShortname(),
								BrandingInfo.getInstance().getVMControlName() }));
    }

	private void setPropertyRules(DeploymentProperty property,
			CustomizationProperty customizationProperty) {
		CustomizationPropertyRules rules = null;
		if (hypervisorType.equals("KVM")) {
			rules = customizationProperty.getRules();
		} else {
			rules = customizationProperty.getRules();
		}

		setPropertyRules(property, rules);

	}

	/**
	 * Copies each non-null limit into a new Rules object and replaces any rules already set on the
	 * property. Numeric limits are converted with Double.toString, so a minimum of 1 becomes
	 * "1.0". When rules are null, the property keeps whatever rules it had.
	 */
	private void setPropertyRules(DeploymentProperty property,
			CustomizationPropertyRules rules) {
		if (rules == null) {
			return;
		}
		String increment = rules.getIncrement();
		String incrementType = rules.getIncrementType();
		Double max = rules.getMax();
		Double maxlen = rules.getMaxLen();
		Double min = rules.getMin();
		Double minlen = rules.getMinLen();

		Rules rule = new Rules();
		if (increment != null) {
			rule.setIncrement(increment);
		}
		if (incrementType != null) {
			rule.setIncrementType(incrementType);
		}
		if (max != null) {
			rule.setMax(max.toString());
		}
		if (maxlen != null) {
			rule.setMaxLen(maxlen.toString());
		}
		if (min != null) {
			rule.setMin(min.toString());
		}
		if (minlen != null) {
			rule.setMinLen(minlen.toString());
		}
		property.setRules(rule);
	}

	private void setPropertyType(DeploymentProperty property,
			CustomizationProperty customizationProperty) {
		String type = customizationProperty.getType();
		setPropertyType(property, type);
	}

	/**
	 * Maps VMControl type names to property types; "text" and "ovf" both become STRING. Any other
	 * name leaves the type unchanged.
	 */
	private void setPropertyType(DeploymentProperty property,
			String type) {
		if ("long".equals(type)) {
			property.setType(PropertyType.LONG);
		} else if ("float".equals(type)) {
			property.setType(PropertyType.FLOAT);
		} else if ("boolean".equals(type)) {
			property.setType(PropertyType.BOOLEAN);
		} else if ("selection".equals(type)) {
			property.setType(PropertyType.SINGLE_SELECTION);
		}

		else if ("table".equals(type)) {
			property.setType(PropertyType.MULTIPLE_SELECTION);
		} else if ("text".equals(type)
				|| "ovf".equals(type)) {
			property.setType(PropertyType.STRING);
		}
	}

	/**
	 * The selected values are stored as option ids, one value per entry, so a property can carry
	 * several selected networks.
	 */
	private void convertVirtualnetworksProperty(DeploymentProperty property,
			CustomizationProperty customizationProperty) {
		property.setName(customizationProperty.getName());
		property.setDescription(customizationProperty
				.getDescription());
		if (customizationProperty.getValues() != null
				&& customizationProperty.getValues().size() > 0) {
			
			CustomizationPropertyOption valueOption = null;
			for (int i = 0 ; i < customizationProperty.getValues().size(); i ++) {
				valueOption = customizationProperty.getValues().get(
						i);
				property.addValue(valueOption.getId());
			}
			

		} 
		
		// Type, rules and category are handled as in the generic path; only the options use the
		// network-specific keying.
		this.setPropertyType(property, customizationProperty);
		this.setPropertyRules(property, customizationProperty);
		this.setNetworkPropertyOptions(property, customizationProperty);
		property.setCategory(customizationProperty.getCategory());
	}


}
