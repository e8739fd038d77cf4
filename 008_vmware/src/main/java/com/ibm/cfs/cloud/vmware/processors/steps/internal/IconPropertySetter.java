/*
 * Copies network settings from a deployment's standard properties into its ConfigNET icon
 * properties. process accepts only a Deployment and runs the base step first, since
 * setIconProperties reads the inherited deploymentProperties. setIconProperties reads
 * operatingSystemType and networkDeviceList and builds a source-name to target-name map through
 * addMapping. It then writes each source value into its target. A mapping is recorded only when
 * both properties exist, so absent properties are skipped rather than failing, while a missing or
 * empty OS type or device list aborts with DeploymentPreparationException.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks for network device specific properties provided by 'standard' CFS deployment properties and sets the corresponding icon properties.
 */
public class IconPropertySetter extends AbstractProcessingStep
{

    /**
     * Every target name ends in .1, so all network devices in the list map onto the same
     * first-interface icon properties.
     */
    private static final String ICON_PROPERTY_HOSTNAME_PREFIX      = "ConfigNET.hostname.1";
    private static final String ICON_PROPERTY_DOMAIN_PREFIX        = "ConfigNET.domain.1";
    private static final String ICON_PROPERTY_IP_PREFIX            = "ConfigNET.ipaddr.1";
    private static final String ICON_PROPERTY_NETMASK_PREFIX       = "ConfigNET.netmask.1";
    private static final String ICON_PROPERTY_GATEWAY_PREFIX       = "ConfigNET.gateway.1";
    private static final String ICON_PROPERTY_PRIDNS_PREFIX        = "ConfigNET.pri_dns.1";
    private static final String ICON_PROPERTY_SECDNS_PREFIX        = "ConfigNET.sec_dns.1";
    /**
     * The Linux DHCP target receives the text DHCP or static, while the Windows one below receives
     * the source value unchanged.
     */
    private static final String ICON_PROPERTY_ENABLE_DHCP_LINUX_PREFIX = "ConfigNET.bootproto.1";
    private static final String ICON_PROPERTY_ENABLE_DHCP_WINDOWS_PREFIX = "ConfigNET.usedhcp.1";

    /**
     * Default constructor.
     */
    public IconPropertySetter()
    {
        // nothing to do
    }

    @Override
    public void process(Deployable deployment) throws DeploymentPreparationException
    {
        // The type is checked before super.process, so a wrong object is rejected before any base
        // state is loaded.
        if (!(deployment instanceof Deployment))
        {
            // invalid object type => throw IllegalArgumentException
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", new Object[] { deployment.getClass().getSimpleName() }));
        }
        super.process(deployment);
        setIconProperties();
    }

    /**
     * Set the icon properties with the values provided by 'standard' CFS deployment properties.
     */
    private void setIconProperties() throws DeploymentPreparationException
    {
        DeploymentProperty osType = this.deploymentProperties.findByName("operatingSystemType");
        if (osType == null
                || osType.getValuesString()==null || osType.getValuesString().equals(""))
        {
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.icon.processing");
        }

        // Keys are distinct source names, but targets repeat. For example, with devices eth0 and
        // eth1, both networkdevice.eth0.ipaddress and networkdevice.eth1.ipaddress point at
        // ConfigNET.ipaddr.1, and whichever is written last during the HashMap iteration is the
        // value kept.
        Map<String, String> mapping = new HashMap<String, String>();

        // set the hostname
        if (osType.getValuesString().equals("LINUX"))
        {
            // The comparisons are exact and case-sensitive, so an OS type other than LINUX or
            // WINDOWS adds no hostname or DNS mapping here and no DHCP mapping in the device loop.
            addMapping(mapping, "linux.hostname", ICON_PROPERTY_HOSTNAME_PREFIX);
            addMapping(mapping, "linux.domainname", ICON_PROPERTY_DOMAIN_PREFIX);
            addMapping(mapping, "linux.dns1", ICON_PROPERTY_PRIDNS_PREFIX);
            addMapping(mapping, "linux.dns2", ICON_PROPERTY_SECDNS_PREFIX);
        }
        else if (osType.getValuesString().equals("WINDOWS"))
        {
            addMapping(mapping, "windows.computername", ICON_PROPERTY_HOSTNAME_PREFIX);
        }

        // set the networks details
        DeploymentProperty networkListProp = this.deploymentProperties.findByName("networkDeviceList");
        if (networkListProp == null
                || networkListProp.getValuesString()==null || networkListProp.getValuesString().equals(""))
        {
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.icon.processing");
        }

        // Names are trimmed after splitting, so "eth0, eth1" yields the prefixes
        // networkdevice.eth0 and networkdevice.eth1.
        for (String deviceName: networkListProp.getValuesString().split(","))
        {
            String name ="networkdevice."+deviceName.trim();

            if (osType.getValuesString().equals("LINUX"))
            {
                addMapping(mapping, name+".usedhcp", ICON_PROPERTY_ENABLE_DHCP_LINUX_PREFIX);
            }
            else if (osType.getValuesString().equals("WINDOWS"))
            {
                addMapping(mapping, name+".usedhcp", ICON_PROPERTY_ENABLE_DHCP_WINDOWS_PREFIX);
                addMapping(mapping, name+".dns1", ICON_PROPERTY_PRIDNS_PREFIX);
                addMapping(mapping, name+".dns2", ICON_PROPERTY_SECDNS_PREFIX);
            }

            addMapping(mapping, name+".ipaddress", ICON_PROPERTY_IP_PREFIX);
            addMapping(mapping, name+".netmask", ICON_PROPERTY_NETMASK_PREFIX);
            addMapping(mapping, name+".gateway1", ICON_PROPERTY_GATEWAY_PREFIX);
        }

        // set values for Icon properties
        for (String srcPropName : mapping.keySet())
        {
            DeploymentProperty srcProp = this.deploymentProperties.findByName(srcPropName);
            // Both lookups succeed because addMapping only stored pairs whose two properties were
            // found.
            DeploymentProperty iconProp = this.deploymentProperties.findByName(mapping.get(srcPropName));
            if (mapping.get(srcPropName).equals(ICON_PROPERTY_ENABLE_DHCP_LINUX_PREFIX))
            {
                // Boolean.valueOf ignores case, so "true" or "TRUE" becomes DHCP, while any other
                // text, including "yes" or null, becomes static.
                iconProp.setValue(Boolean.valueOf(srcProp.getValuesString()).booleanValue()?"DHCP":"static");
            }
            else
            {
                iconProp.setValue(srcProp.getValuesString());
            }
        }
    }

    /**
     * Makes sure both keys are part of supplied deployment properties before adding the mapping.
     * @param map Map to add mapping too
     * @param key1 first value key
     * @param key2 second value key
     */
    private void addMapping(Map<String, String> map, String key1, String key2)
    {
        // This guard is what lets the loops above propose mappings for properties a given image
        // may not define.
        if (this.deploymentProperties.findByName(key1)!=null && this.deploymentProperties.findByName(key2)!=null)
        {
            map.put(key1, key2);
        }
    }
}
