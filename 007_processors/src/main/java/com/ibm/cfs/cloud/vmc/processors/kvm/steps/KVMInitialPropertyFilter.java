/*
 * Runs the base PropertyFilter processing, then walks every deployment property and marks it
 * hidden or for removal by name. The property matching the DHCP network pattern,
 * "deploymentplanid" and "name" are hidden. The other listed names are marked for removal:
 * performaction, high availability, existing disks, remote restart, OVF network adapter IPv6, MAC,
 * order and primary network settings, ISO removal and Windows setup settings. The DHCP pattern
 * comes from the injected NetworkPatterns provider, chosen by cloud type, cloud version and
 * hypervisor.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.cloud.vmc.processors.steps.PropertyFilter;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Removes the cloud deployment properties which are not required by cloud.
 * 
 */
public class KVMInitialPropertyFilter extends PropertyFilter {

 /**
  * Source of the DHCP pattern; set once in the constructor and never null.
  */
 private NetworkPatterns networkPatternProvider;

 public KVMInitialPropertyFilter(NetworkPatterns networkPatterns) {
  super();
  if (networkPatterns == null) {
   throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.provider.null"));
  }

  this.networkPatternProvider = networkPatterns;
 }

 public void process(Deployable deployable) throws DeploymentPreparationException {

  super.process(deployable);

  CloudGroup cloudInfo = deployable.getCloudInfo();
  // The provider returns an Object, so it is turned into a string only when present.
  Object dhcpPattern = this.networkPatternProvider.getUseDHCPPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
  String networkPattern = (dhcpPattern == null) ? null : dhcpPattern.toString();

  // With no pattern for this cloud, the DHCP branch below is skipped and only an info message is
  // logged.
  boolean existDHCPPattern = true;
  if (null == networkPattern) {
   Log.getInstance().info(Messages.getInstance().getDetailedMessage("log.info.networkpattern.notprovided"));

   existDHCPPattern = false;
  }

  for (DeploymentProperty p : deploymentProperties) {
   // This check sits outside the chain below: an "existingdisks" property with no options is
   // marked here, and every "existingdisks" property is marked again by its branch further down.
   if ((this.matcher.matches(p, "existingdisks") && p.getOptions().isEmpty())) {
    markForRemoval(p);
   }
   // Only the first matching branch applies, so the order matters: a property matching the DHCP
   // pattern is hidden even if a later pattern would remove it.
   if (this.matcher.matches(p, "performaction")) {
    markForRemoval(p);
   }
   else if (existDHCPPattern && this.matcher.matches(p, networkPattern)) {
    markAsHidden(p);
   }
   else if (this.matcher.matches(p, "deploymentplanid")) {
    markAsHidden(p);
   }
   else if (this.matcher.matches(p, "highavailability")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "existingdisks")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "name")) {
    markAsHidden(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(primarynetwork.\\d+|\\d+.primarynetwork|primarynetwork)")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(useipv6autoconf|ipv6autoconf)(.\\d+)?")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6addresses(.\\d+)?")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6gateways(.\\d+)?")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6hosttableentries(.\\d+)?")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(order.\\d+)")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).mac(.\\d+)?")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).removeiso.shutdown")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "remoterestartsupported")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.Config-MS-Windows-Shell-Setup-oobe.registeredowner")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigLocale.country")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigLocale.language")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.Config-MS-Windows-Shell-Setup-oobe.registeredorg")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.Config-MS-Windows-Shell-Setup-oobe.tz")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigPWD_ROOT.displayname")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigPWD_ROOT.pwdencrypted")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigPWD_ROOT.userdescription")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigPWD_ROOT.group")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.com.ibm.ovf.vmcontrol.removeiso.shutdown")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.VMCSetup.setup")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigProductKey.productkey")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.sysprep.shutdown")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigNET.gatewayid.(\\d+)")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigNET.dnssuffix1.(\\d+)")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigNET.iface_name.(\\d+)")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigNET.networklocation.(\\d+)")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.ConfigPWD_ROOT.username")) {
    markForRemoval(p);
   }
   else if (this.matcher.matches(p, "product.Windows.SysPrepInit.username")) {
    markForRemoval(p);
   }

  }
 }
}
