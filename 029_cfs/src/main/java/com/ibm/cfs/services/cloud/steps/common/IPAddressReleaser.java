package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Step that goes through the deployment's network IP address properties looking
 * for IPs to release.
 * 
 */
public class IPAddressReleaser extends AbstractProcessingStep {

  /**
   * The messages from this processor.
   */
  private static final LocalizedMessages MESSAGES = Messages.getInstance();

  /**
   * The collection of network configurations.
   */
  private List<NetworkConfiguration> networkConfigurations;

  /**
   * Provider of regular expressions to match network configuration-related
   * properties.
   */
  private NetworkPatterns networkPatterns;

  /**
   * Constructor.
   * 
   * @param networkConfigurations
   *          The network configurations to return IP addresses to.
   * @param networkPatterns
   *          The provider of network-related property patterns.
   */
  public IPAddressReleaser(List<NetworkConfiguration> networkConfigurations, NetworkPatterns networkPatterns) {
    if (networkConfigurations == null) {
      throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.ip.pool.null"));
    }
    this.networkConfigurations = networkConfigurations;
    this.networkPatterns = networkPatterns;
  }

  @Override
  public void process(Deployable deployment)
      throws DeploymentPreparationException {
    // The base step runs first. The deployment and deploymentProperties read below are its fields.
    super.process(deployment);

    // A Deployable that is not a Deployment is treated as a caller error, so it throws
    // IllegalArgumentException rather than a preparation failure.
    if (!(deployment instanceof Deployment)) {
      throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.analyzer", new Object[] {
          this.getClass().getSimpleName(), deployment.getClass().getSimpleName() }));
    }

    releaseIPAddresses();
  }

  /**
   * Looks through the deployment checking and releasing IP addresses.
   */
  private void releaseIPAddresses() {
    CloudGroup cloudInfo = deployment.getCloudInfo();

    NetworkConfiguration networkConfiguration = null;
    NetworkConfigurationProxy networkConfigurationsProxy = new NetworkConfigurationProxy(networkConfigurations);

    // A null pattern matches no property, so nothing is released for this cloud type, version and
    // hypervisor.
    Pattern ipAddressPattern = networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment.getHypervisor());

    // Loop through all of the deployment's properties
    for (DeploymentProperty property : new ArrayList<DeploymentProperty>(deploymentProperties.asList())) {

      // If we have an IP address pattern and it matches the property
      if (ipAddressPattern != null && matcher.matches(property, ipAddressPattern.toString())) {

        if ((property.getValuesString() == null) || (property.getValuesString().equals(""))) {
          Log.getInstance().fine("No IP address to release.");
        } else {

          // The origin value is used as the pool key. Only values in the "{...}" form are looked
          // up; any other form leaves the property as it is.
          String backupValue = property.getOriginValueString();
          if (backupValue == null || backupValue.equals("")) {
            Log.getInstance().fine("No backup value for IP address:" + property.getValuesString());
          } else {
            Log.getInstance().fine("Will release IP address:" + property.getValuesString() + ",The backup IP address is:" + backupValue);
            if (backupValue.startsWith("{")) {
              networkConfiguration = networkConfigurationsProxy.getNetworkConfiguration(backupValue);
              if (networkConfiguration != null) {
                // The IP and its hostname are cleared only when the pool accepts the address back.
                // A refused return leaves both in place.
                if (networkConfiguration.returnIP(property.getValuesString())) {
                  releaseHostname(property.getValuesString(), backupValue);
                  property.clearValues();
                }
              }
            }
          } // if backup value is empty
        }

      }
    }
  }

  private void releaseHostname(String IPAddress, String orginalValue) {
    String matchedHostname = IPAddress.replace('.', '-');
    String hostname;
    CloudGroup cloudInfo = deployment.getCloudInfo();
    Pattern hostnamePattern = networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment.getHypervisor());

    for (DeploymentProperty property : new ArrayList<DeploymentProperty>(deploymentProperties.asList())) {
      // If we have a hostname pattern and it matches the property
      if (hostnamePattern != null && matcher.matches(property, hostnamePattern.toString())) {
        hostname = property.getValuesString();
        if (hostname != null) {
          if (hostname.indexOf(matchedHostname) >= 0) {
            Log.getInstance().fine("Release the hostname : " + hostname + "that associate the IP address:" + IPAddress);
            property.clearValues();
            property.setOriginValue(orginalValue);
          }
        }
      }
    }
  }
}
