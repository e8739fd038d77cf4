/*
 * Turns the name/value map of a VM's customization settings into deployment properties, one per
 * entry, deciding every attribute from the key string alone. The convert method walks the map and
 * asks a chain of private lookups for category, classification, description, group, rules, type,
 * subtype and visibility. It then attaches an option list when the key is the time-zone key. Keys
 * under the networkdevice. prefix carry a device name between the prefix and their last dot, and
 * several lookups parse it out the same way. Localized text comes from a shared message catalog,
 * resolved against the locale given at construction.
 */
package com.ibm.cfs.cloud.vmware.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.resources.Customizations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Create a list of deployment properties for an existing customization settings of a VM instance.
 *
 */
public class CustomizationsToDeploymentPropertiesConverter implements Converter<Customizations, List<DeploymentProperty>> {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();
	
	private final static String DEPLOYMENT_PROPERTY_PREFIX = "vmware.";
	private final static String NLS_DESCRIPTION_PREFIX = "description.";
	private final static String NLS_TIMEZONE_PREFIX = "windows.timzone.";
	private final static String NLS_CATEGORY_CONFIG_PWD_ROOT = "category.ConfigPWD_ROOT";
	private final static String NLS_CATEGORY_CONFIG_SSH = "category.ConfigSSH";
	private final static String NLS_CATEGORY_GENERAL = "category.general";
	private final static String NLS_CATEGORY_NETWORK = "category.network";
	/**
	 * Leading text stripped from a network device name to form its group; for example, "Network
	 * adapter 1" becomes "1".
	 */
	private final static String VMWARE_ADAPTER_NAME = "Network adapter ";
	
	private Properties defaultPropertiesFromFile;
	private Locale locale = null;
	
	/**
	 * Create a instance based on a set of default values for properties
	 */
	public CustomizationsToDeploymentPropertiesConverter(Properties defaultPropertiesFromFile, Locale locale) {
		this.defaultPropertiesFromFile = defaultPropertiesFromFile;
		this.locale = locale;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.io.Converter#convert(java.lang.Object)
	 */
	@Override
	public List<DeploymentProperty> convert(Customizations customizations) {
		
		// Returned empty when the customization has no property map.
		List<DeploymentProperty> deployProps = new ArrayList<DeploymentProperty>();
		Map<String, String> custProps = customizations.getProperties();
		if( custProps != null ) {
			// Each key yields exactly one property, and the output order follows the map's own key
			// iteration order.
			for( String key: custProps.keySet() ) {
				String value = custProps.get(key);
				DeploymentProperty prop = new DeploymentProperty();
				prop.setName(key);
				prop.setValue(value);
				prop.setCategory(getCategory(key));
				prop.setClassification(getClassification(key));
				prop.setDescription(getDescription(key));
				prop.setGroup(getGroup(key));
				prop.setRules(getRules(key));
				prop.setType(getType(key));
				prop.setSubtype(getSubtype(key));
				prop.setBasic(isBasic(key));
				prop.setHidden(isHidden(key));
				// Adds choices only for the time-zone key; other keys get none.
				setOptions(key, prop);
				deployProps.add(prop);
			}
			
			return deployProps;
		}
		
		return deployProps;
	}

	private String getCategory(String key) {
		// network categories
		if( key.startsWith("networkdevice.") ) {
			// The category is the device name between the prefix and the last dot:
			// networkdevice.Network adapter 1.ipaddress gives Network adapter 1. A key with no dot
			// after the prefix makes substring throw.
			return key.substring("networkdevice.".length(), key.lastIndexOf('.') );
		}
		else if( key.equals("linux.hostname") ||
				 key.equals("linux.domainname") ||
				 key.equals("linux.dns1") ||
				 key.equals("linux.dns2") ||
				 key.equals("dnssuffixlist") ||
				 key.equals("windows.computername") ||
				 key.equals("windows.workgroup") ||
				 key.equals("windows.domain.name") ||
				 key.equals("windows.domain.user") ||
				 key.equals("windows.domain.password") ) {
			return MESSAGES.getString(locale, NLS_CATEGORY_NETWORK);
		}
		else if( key.equals("ConfigPWD_ROOT.username") ||
				 key.equals("ConfigPWD_ROOT.password") ) {
			return MESSAGES.getString(locale, NLS_CATEGORY_CONFIG_PWD_ROOT);
		}
		else if( key.equals("ConfigSSH.username") ||
				 key.equals("ConfigSSH.ssh_key") ) {
			return MESSAGES.getString(locale, NLS_CATEGORY_CONFIG_SSH);
		}
		
		// Any key not matched above falls into the general category, including keys this method
		// does not list.
		return MESSAGES.getString(locale, NLS_CATEGORY_GENERAL);
	}

	private DeploymentProperty.Classification getClassification(String key) {
		
		// Credential, licensing and OS identity keys are classed as software; only exact,
		// case-sensitive matches count.
		if( key.equals("windows.admin.password") ||
			key.equals("windows.organization")   ||
			key.equals("windows.productkey")     ||
			key.equals("windows.timezone")       ||
			key.equals("windows.username")       ||
			key.equals("operatingSystemType")    ||
			key.equals("linux.root.username")    ||
			key.equals("linux.root.password")    ||
			key.equals("ConfigSSH.username")     ||
			key.equals("ConfigSSH.ssh_key")      ||
			key.equals("ConfigPWD_ROOT.username") ||
			key.equals("ConfigPWD_ROOT.password") )
			return DeploymentProperty.Classification.SOFTWARE;
		else if( key.endsWith(".macaddress") ||
				 key.endsWith(".ipv6address") ||  
				 key.endsWith(".ipv6gateway") ||
				 key.endsWith(".ipv6prefixlength") ||
				 key.endsWith(".usedhcpv6") )
			return DeploymentProperty.Classification.HIDDEN;

		// Everything else is classed as network, including host naming, DNS and per-adapter keys
		// without the hidden suffixes.
		return DeploymentProperty.Classification.NETWORK;
	}
	
	private	String getDescription(String key) {
		
		if( key.startsWith("networkdevice.") ) {
			// Parsed as in getCategory. For example, networkdevice.Network adapter 2.gateway
			// yields device Network adapter 2 and message key description.networkdevice.gateway,
			// with the device as its argument, so one catalog entry serves all adapters.
			String networkDevice = key.substring("networkdevice.".length(), key.lastIndexOf('.') );
			String suffixKey = key.substring(key.lastIndexOf('.') + 1 );
			String msgKey = NLS_DESCRIPTION_PREFIX + "networkdevice." + suffixKey;
			return MESSAGES.getString(locale, msgKey, new Object[] { networkDevice } );
		}
		
		// Other keys look up description.<key> directly.
		return MESSAGES.getString(locale, NLS_DESCRIPTION_PREFIX + key ); 
	}
	
	private	String getGroup(String key) {
		
		if( key.startsWith("networkdevice.") ) {
			String networkDevice = key.substring("networkdevice.".length(), key.lastIndexOf('.') );
			if( networkDevice.startsWith(VMWARE_ADAPTER_NAME) ) {
				return networkDevice.substring(VMWARE_ADAPTER_NAME.length());
			}
			else {
				// A device named otherwise keeps its full name as the group.
				return networkDevice;
			}
		}
		
		// Keys outside the network device prefix belong to no group.
		return null; 
	}
	
	private DeploymentProperty.Rules getRules(String key) {
		
		if( key.equals("windows.computername") ||
			key.equals("windows.workgroup") ) {
			DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
			// Limits are stored as strings: 15 characters for these two Windows names and 32768
			// for the SSH key below.
			rules.setMaxLen(Integer.toString(15));
			return rules;
		}
		else if( key.equals("ConfigSSH.ssh_key") ) {
			DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
			rules.setMaxLen(Integer.toString(32768));
			return rules;
		}


		// Null means no constraints for this key.
		return null;
	}
	
	private DeploymentProperty.PropertyType getType(String key) {
		
		// The suffix test is exact, so .usedhcpv6 does not match and stays a string.
		if( key.endsWith(".usedhcp") )
			return DeploymentProperty.PropertyType.BOOLEAN;
		else if( key.equals("windows.timezone") ) 
			return DeploymentProperty.PropertyType.SINGLE_SELECTION;

		return DeploymentProperty.PropertyType.STRING;
	}

	private String getSubtype(String key) {
		
		String type = null;
		
		if( key.equals("windows.admin.password") ||
			key.equals("linux.root.password") || 
			key.equals("ConfigPWD_ROOT.password") ) {
			type = DeploymentProperty.SubType.PASSWORD.toString();
		}
		else if( key.equals("windows.domain.password") ) {
			type = DeploymentProperty.SubType.PASSWORD.toString(); 
		}

		// Null means no subtype; only the four password keys get PASSWORD.
		return type;
	}
	
	private boolean isBasic(String key) {
		// Fixed at false, so no key is marked basic.
		return false;
	}
	
	private boolean isHidden(String key) {
		
		// These four keys are hidden outright, independent of the HIDDEN classification that
		// getClassification gives to address suffixes.
		if( key.equals("operatingSystemType") ||
			key.equals("numberEthernetCards") || 
			key.equals("networkDeviceList") ||
			key.equals("networksOnHost") )
			return true;
							
		return false;
	}
	
	private void setDefaultValues(String key, DeploymentProperty prop) {
		if( defaultPropertiesFromFile != null ) {
			String defaultValue = defaultPropertiesFromFile.getProperty(DEPLOYMENT_PROPERTY_PREFIX + key);
			if( defaultValue != null && defaultValue.length() > 0 ) {
				prop.setValue(defaultValue.trim());
				prop.touch();
			}
		}
	}
	
	/**
	 * Codes offered as time-zone choices, in the listed order; each one also selects its label
	 * from the catalog.
	 */
	private static final int[] timezones = new int[] {
		0,
		1,	2,	3,	4,	10,
		13,	15,	20,	25,	30,
		33,	35,	40,	45,	50,
		55,	56,	60,	65,	70,
		73,	75,	80,	83,	85,
		90,95,100,105,110,
		113,115,120,125,130,
		135,140,145,150,155,
		158,160,165,170,175,
		180,185,190,193,195,
		200,201,203,205,207,
		210,215,220,225,227,
		230,235,240,245,250,
		255,260,265,270,275,
		280,285,290,300	
	};
	
	private void setOptions(String key, DeploymentProperty prop) {
		if( key.equals("windows.timezone") ) {
			String msg;
			for( int tz: timezones ) {
				// Zero-padded to three digits to build the label key, so 4 becomes 004, while the
				// option value passed below stays the unpadded "4".
				String index = String.format("%03d", tz);
				msg = MESSAGES.getString(locale, NLS_TIMEZONE_PREFIX + index);
				prop.addOption(Integer.toString(tz),msg);
			}
		}
		
	}
}
