/*
 * Finds the networks shared by a set of VMware hosts, publishes them as a hidden "networksOnHost"
 * deployment property, and uses that property to turn each network device's network setting into a
 * single-selection list limited to those networks. After a request is submitted, touched network
 * and MAC address properties are grouped per device and applied to the virtual machine through the
 * API client. Requests to add NICs are checked against a configured maximum. The "networksOnHost"
 * name links getNetworksOnHosts to updatePropertiesBasedOnTarget, and the static methods share
 * only the logger and constants.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The NetworkCustomizer class contains methods for dynamically updating network
 * configuration properties.
 *
 */
public class NetworkCustomizer {

    private static final String CLASS_NAME = NetworkCustomizer.class.getName();
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String NLS_CATEGORY_NETWORK = "category.network";
    /**
     * Key looked up in the deployment configuration by validateAddNicsRequest to find the highest
     * NIC count a machine may reach.
     */
    private static String MAX_NICS_PROPERTY = "com.ibm.cfs.vs.max.nics";
    /**
     * Used when the key is missing, the configuration is unavailable, or its value cannot be
     * parsed.
     */
    private static int MAX_NICS_DEFAULT = 4;
    private static Logger logger = Log.getInstance();


    /**
     * Get the networks that are available on a set of hosts.
     *
     * @param hosts
     *            The hosts
     * @return The networks that are available on all hosts
     */
    public static List<DeploymentProperty> getNetworksOnHosts(List<Host> hosts) {
    	logger.entering(CLASS_NAME, "getNetworksOnHost");

    	// Null means no host with networks has been seen yet, so the first such host seeds the
    	// list and later hosts only narrow it.
    	List<String> networkList = null;

        for (Host host : hosts){

        	List<Network> networks = host.getNetworks();

        	// Hosts that report no networks are skipped, so they do not empty the intersection.
        	if (networks != null && networks.size() > 0) {
        		if(networkList==null){
        	        networkList = new ArrayList<String>();
                    for (Network net: networks){
                        networkList.add(net.getName());
                    }
        		} else {
        		    // Iterates a copy because removing from networkList while looping over it
        		    // would throw ConcurrentModificationException.
        		    Set<String> commonNetworks = new HashSet<String>();
                    for(String commonNet : networkList){
                        commonNetworks.add(commonNet);
                    }
        		    Set<String> hostNetworks = new HashSet<String>();
                    for (Network net: networks){
                        hostNetworks.add(net.getName());
                    }
                    for(String commonNet : commonNetworks){
                        if(!hostNetworks.contains(commonNet)){
                            // Keeps only names every host has, e.g. list [A, B, C] and a host with
                            // [B, D] leaves [B].
                            networkList.remove(commonNet);
                        }
                    }
        		}
        	}
        }
    	// Create the DeploymentProperty that will be returned.
    	List<DeploymentProperty> propertyList = new ArrayList<DeploymentProperty>();

    	// With no hosts, or no network common to all of them, the returned list is empty rather
    	// than holding a property with no values.
    	if (networkList != null && networkList.size() > 0) {
			// Create the DeploymentProperty
    		DeploymentProperty prop = new DeploymentProperty();
			prop.setName("networksOnHost");
			prop.setCategory(MESSAGES.getString(NLS_CATEGORY_NETWORK));
			prop.setClassification(DeploymentProperty.Classification.NETWORK);
			// Hidden because it carries target data for updatePropertiesBasedOnTarget rather than
			// a user setting.
			prop.setHidden(true);
	        for (String name: networkList){
	            prop.addValue(name);
	        }
			propertyList.add(prop);
    	}

		logger.exiting(CLASS_NAME, "getNetworksOnHost", propertyList);
		return propertyList;
    }

    /**
     * Update the DeploymentProperties from the provided deployment request based on
     * the current target definition.
     *
     * @param propertyList
     *            The DeploymentProperties
     * @param targetList
     *            The DeploymentProperties
     * @param locale
     *            The current locale
     */
    public static void updatePropertiesBasedOnTarget(List<DeploymentProperty> propertyList,
                                                     List<DeploymentProperty> targetList, Locale locale) {
    	logger.entering(CLASS_NAME, "updatePropertiesBasedOnTarget");

    	// Only the first property with this name is used.
    	DeploymentProperty networksOnHost = null;
    	for(DeploymentProperty prop: targetList) {
    		if (prop.getName().equals("networksOnHost")) {
    			networksOnHost = prop;
    			break;
    		}
    	}

    	// Without the shared-network list nothing can be checked, so the properties are left as
    	// they are.
    	if (networksOnHost == null) {
    		logger.exiting(CLASS_NAME, "updatePropertiesBasedOnTarget");
    		return;
    	}

    	// getNetworksOnHosts only creates this property when at least one network is common, which
    	// is why index 0 below has a value.
    	List<String> networks = networksOnHost.getValues();

    	for(DeploymentProperty prop: propertyList) {
    		String key = prop.getName();
        	if (key.startsWith("networkdevice.") && key.endsWith(".network")) {
        	    String value = prop.getValuesString();
        	    // A value that is not on every target host is replaced by the first shared
        	    // network, and touch() flags it so configureNetworkAdapters applies the change.
        	    if (!networks.contains(value)) {
        	    	prop.setValue(networks.get(0));
        	    	prop.touch();
        	    }
        	    prop.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
        	    // Offers every shared network as a choice, with the same string used for both
        	    // parts of each option.
        	    for(String net : networks) {
        	    	prop.addOption(net, net);
        	    }
        	}
    	}
    	logger.exiting(CLASS_NAME, "updatePropertiesBasedOnTarget");
    }


    /**
     * Collects touched properties named networkdevice.<device>.network or
     * networkdevice.<device>.macaddress into one pair per device, then calls changeNetworkDevice
     * once per device. Untouched properties are ignored, so only values changed by the user or by
     * updatePropertiesBasedOnTarget are applied.
     */
    public static void configureNetworkAdapters( VMWareAPIClient vmwareApiClient, String uuid, List<DeploymentProperty> propertyList) throws VMWareAPIClientException{

        logger.entering(CLASS_NAME, "configureNetworkAdapters", uuid);

        HashMap<String, String[]> networkMap = new HashMap<String, String[]>();

        for(DeploymentProperty prop: propertyList){
            if (prop.isTouched()) {
                String key = prop.getName();
                if (key != null && key.startsWith("networkdevice.")) {
                    logger.finest("Processing network property: " + key);
                    // Takes the text between the prefix and the last dot, e.g.
                    // "networkdevice.eth0.network" gives "eth0".
                    String networkDevice = key.substring("networkdevice.".length(),key.lastIndexOf('.'));
                    if (key.endsWith(".network")) {
                        List<String> values = prop.getValues();
                        if (values != null && values.size() > 0) {
                            String newNetwork = values.get(0);
                            logger.finest("Set " + networkDevice + " to " + newNetwork);
                            // Slot 0 holds the network and slot 1 the MAC address. Reusing an
                            // existing array lets both properties of a device merge whichever
                            // comes first, and a slot nobody sets stays null.
                            String[] networkValues = (networkMap.containsKey(networkDevice)) ? networkMap.get(networkDevice) : new String[2];
                            networkValues[0] = newNetwork;
                            networkMap.put(networkDevice, networkValues);
                        } else {
                            logger.fine("The network DeploymentProperty has no values.");
                            logger.fine(prop.toString());
                        }
                    } else if(key.endsWith(".macaddress")){
                        List<String> values = prop.getValues();
                        if (values != null && values.size() > 0) {
                            String macAddress = values.get(0);
                            logger.finest("Set " + networkDevice + " to " + macAddress);
                            String[] networkValues = (networkMap.containsKey(networkDevice)) ? networkMap.get(networkDevice) : new String[2];
                            networkValues[1] = macAddress;
                            networkMap.put(networkDevice, networkValues);
                        } else {
                            logger.fine("The MAC address DeploymentProperty has no values.");
                            logger.fine(prop.toString());
                        }
                    }
                }
            }
        }

        for(String networkDevice: networkMap.keySet()){
            String[] values = networkMap.get(networkDevice);
            // Every stored array has two slots, so each device collected above gets one call, with
            // null for whichever of network or MAC was not set.
            if(values != null && values.length == 2){
                vmwareApiClient.changeNetworkDevice(uuid, networkDevice, values[0], values[1]);
            }
        }
        logger.exiting(CLASS_NAME, "configureNetworkAdapters");

    }

    /**
     * Throws CloudException when the AddNic.numberOfNics value is not an integer, is negative, or
     * would bring the image's NIC count above the configured maximum. A missing or empty value
     * passes without checks.
     */
    public static void validateAddNicsRequest(VMWareAPIClient vmwareApiClient, String imageUuid, DeploymentProperties deploymentProperties) throws CloudException {
        LogUtils.entering(logger, CLASS_NAME, "validateAddNicsRequest", new Object[]{vmwareApiClient, imageUuid, deploymentProperties});

        /*
         * The image currently attached to the processor has reached it maximum
         * number of NICS, or the requested number of nics would cause to reach
         * the maximum value.
         */
        DeploymentProperty addNicsDeploymentProperty = deploymentProperties.findByName("AddNic.numberOfNics");

        if (addNicsDeploymentProperty != null && addNicsDeploymentProperty.getValues() != null && addNicsDeploymentProperty.getValues().size() > 0) {

            String numberOfNicsToAdd = addNicsDeploymentProperty.getValues().get(0);

            if (numberOfNicsToAdd != null && numberOfNicsToAdd.length() > 0) {

                // A missing or unreadable configuration does not fail the request. Any exception
                // while reading or parsing is logged, and the default of 4 is kept.
                int maxNics = NetworkCustomizer.MAX_NICS_DEFAULT;
                try {
                    Properties deploymentProps = ConfigFileManager.getInstance().deploymentConfig();
                    if (deploymentProps != null) {
                        // Trims so values with surrounding whitespace still parse.
                        String maxNicsString = deploymentProps.getProperty(NetworkCustomizer.MAX_NICS_PROPERTY, Integer.toString(NetworkCustomizer.MAX_NICS_DEFAULT)).trim();
                        maxNics = Integer.valueOf(maxNicsString);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, e.getLocalizedMessage(), e);
                }

                // Assumes one existing NIC when the image cannot be found or the lookup fails, so
                // validation still runs.
                int numberOfNics = 1;
                try {
                    VirtualMachine image = vmwareApiClient.getVirtualMachine(imageUuid);
                    if (image != null) {
                        numberOfNics = image.getNumberEthernetCards();
                    }

                } catch (VMWareAPIClientException e) {
                    logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
                }

                int additionalNics = 0;

                try {
                    additionalNics = Integer.valueOf(numberOfNicsToAdd);
                } catch (NumberFormatException e) {
                    // The same message key and arguments are used for non-numeric and out-of-range
                    // counts.
                    CloudException ce = new CloudException(MESSAGES, "bad.add.nics.request", new Object[]{numberOfNicsToAdd, Integer.valueOf(maxNics)});
                    logger.throwing(CLASS_NAME, "validateAddNicsRequest", ce);
                    throw ce;
                }
                // For example, an image with 2 NICs and a maximum of 4 accepts a request for 2
                // (total 4) but rejects 3 (total 5).
                if ((additionalNics < 0) || ((numberOfNics + additionalNics) > maxNics)) {
                    CloudException ce = new CloudException(MESSAGES, "bad.add.nics.request", new Object[]{numberOfNicsToAdd, Integer.valueOf(maxNics)});
                    logger.throwing(CLASS_NAME, "validateAddNicsRequest", ce);
                    throw ce;
                }
            }
        }
        logger.exiting(CLASS_NAME, "validateAddNicsRequest");
    }





}
