/*
 * Marks the IPv6 autoconfiguration properties of network adapters as BOOLEAN, after the
 * PropertyFilter superclass has processed the deployable.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.processors.steps.PropertyFilter;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class PowerTypeNormalizer extends PropertyFilter {

   @Override
   public void process(Deployable deployable) throws DeploymentPreparationException {
      super.process(deployable);

      for (DeploymentProperty property : deploymentProperties) {
         // The optional trailing group covers the indexed ipv6autoconf form in the second example;
         // the unindexed useipv6autoconf form needs no index.
         if (matcher.matches(property,
         //         product_com.ibm.ovf.vim_network_product_{nic-id}.networkport_{vim-id}.useipv6autoconf
         //         product_com.ibm.ovf.vim_network_product_{nic-id}.networkport_{vim-id}.ipv6autoconf.{index}
            "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(useipv6autoconf|ipv6autoconf)(.\\d+)?")) {
            property.setType(DeploymentProperty.PropertyType.BOOLEAN);
         }
      }
   }

}
