/*
 * Hides the "virtualnetworks" selection property and adds one single-selection property for each
 * NIC, named "virtualnetworks-1", "virtualnetworks-2" and so on. Each new property holds only the
 * options whose ids name that NIC in brackets. Options are grouped in a TreeMap keyed by the NIC
 * text that getNIC extracts, so the numbering follows sorted NIC order. When no "virtualnetworks"
 * property exists, the step only logs and adds nothing.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Split the virtual network selection property based on the nic of each network
 * 
 */
public class PowerVirtualNetworkPropertySplit extends AbstractProcessingStep {

   private static final LocalizedMessages MESSAGES = Messages.getInstance();

   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {
      super.process(deployable);

      DeploymentProperty virtualNetworks = findDeploymentProperty("virtualnetworks");
      if (virtualNetworks == null) {
         Log.getInstance().info(MESSAGES.getString("log.info.powervirtualnetworkpropertysplit.no.virtual.network.available"));
         return;
      }
      // The original is hidden, not removed, so it stays in the definition alongside the per-NIC
      // properties.
      virtualNetworks.setHidden(true);

      // organize the network options and nic names 
      Map<String, List<NetworkOption>> nicToNetworkOptions = new TreeMap<String, List<NetworkOption>>();
      Map<String, String> networkConfigurations = virtualNetworks.getOptions();
      Set<String> networkConfigurationIds = networkConfigurations.keySet();
      // For example, the ids "vlan.a.[SEA1]", "vlan.b.[SEA1]" and "vlan.c.[SEA2]" give a SEA1
      // group with two options and a SEA2 group with one.
      for (String networkConfigurationId : networkConfigurationIds) {
         String nic = getNIC(networkConfigurationId);

         // group the network options by nic
         List<NetworkOption> networkOptions = nicToNetworkOptions.get(nic);
         // The first id seen for a NIC creates its list; the put below then stores that list, and
         // later ids for the same NIC append to it and re-put the same list.
         if (networkOptions == null) {
            networkOptions = new ArrayList<NetworkOption>();
         }

         String network = networkConfigurations.get(networkConfigurationId);
         networkOptions.add(new NetworkOption(networkConfigurationId, network));

         nicToNetworkOptions.put(nic, networkOptions);
      }

      // create a new virtual network property for each nic
      Set<Map.Entry<String, List<NetworkOption>>> nicEntries = nicToNetworkOptions.entrySet();
      int i = 0;
      // The counter is pre-incremented, so names start at 1 and follow the TreeMap's sorted key
      // order: NICs "SEA2" and "SEA1" become virtualnetworks-2 and virtualnetworks-1 respectively.
      for (Map.Entry<String, List<NetworkOption>> nicEntry : nicEntries) {
         String nic = nicEntry.getKey();
         List<NetworkOption> networkOptions = nicEntry.getValue();

         DeploymentProperty virtualNetworksSplitProperty = new DeploymentProperty();
         virtualNetworksSplitProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
         virtualNetworksSplitProperty.setName("virtualnetworks-" + (++i));
         virtualNetworksSplitProperty.setDescription(" " + nic + "\"");
         for (NetworkOption networkOption : networkOptions) {
            virtualNetworksSplitProperty.addOption(networkOption.getId(), networkOption.getValue());
         }
         virtualNetworksSplitProperty.setNeededInCloud(true);

         // Each split property is added to the same definition that holds the hidden original.
         deploymentDefinition.getDeploymentProperties().add(virtualNetworksSplitProperty);
         Log.getInstance().fine(
            "Splitting virtualnetworks " + " into local " + ProductInfo.getInstance().getShortname() + " virtual network property: \""
               + virtualNetworksSplitProperty + "\".");

      }
   }

   /**
    * Extract from the network configuration id the nic name of format "[name]".
    * 
    * Example: for "vlan.netlocation.[SEA]" return "SEA".
    */
   private String getNIC(String selectionId) {
      if (selectionId == null) {
         return null;
      }
      int openBracket = selectionId.indexOf("[");
      int closeBracket = selectionId.indexOf("]");
      // Ids without both brackets form their own group, keyed by the whole id.
      if (openBracket == -1 || closeBracket == -1) {
         return selectionId;
      }
      // The first "[" and the first "]" are used, so "a.[X].[Y]" gives "X".
      return selectionId.substring(openBracket + 1, closeBracket);
   }

   /**
    * Pairs an option id, which becomes the option key of the split property, with its display
    * value.
    */
   class NetworkOption {
      private String id;

      private String value;

      public NetworkOption(String id, String value) {
         this.id = id;
         this.value = value;
      }

      public String getId() {
         return id;
      }

      public void setId(String id) {
         this.id = id;
      }

      public String getValue() {
         return value;
      }

      public void setValue(String value) {
         this.value = value;
      }
   }

}
