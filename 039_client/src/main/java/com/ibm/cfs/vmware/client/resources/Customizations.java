/*
 * Collects customization settings for a VMware virtual machine as string key/value pairs and
 * defines the key names and fixed values those settings use. Per-device network keys are split
 * into a prefix and a set of suffixes. Windows and Linux settings have their own key families,
 * with disk, storage, CPU, memory, SSH and licensing keys alongside. Properties are kept in
 * insertion order and read back through the live map. toString prints every entry but hides the
 * values of four password keys.
 */
package com.ibm.cfs.vmware.client.resources;

import java.util.LinkedHashMap;
import java.util.Map;

public class Customizations
{
    /**
     * Set to a LinkedHashMap in the constructor, so iteration in toString and over getProperties
     * follows the order in which keys were first added. Re-adding a key replaces its value but
     * keeps its place.
     */
    private Map<String, String> map = null;

    // Identifiers for some of the customization parameters for VMware virtual machines
    public static final String DNS_SUFFIX_LIST = "dnssuffixlist";
    

    public static final String LINUX_DNS_1 = "linux.dns1";
    public static final String LINUX_DNS_2 = "linux.dns2";
    public static final String LINUX_DOMAIN_NAME = "linux.domainname";
    public static final String LINUX_HOST_NAME = "linux.hostname";
    
    public static final String OPERATING_SYSTEM_TYPE = "operatingSystemType";

    public static final String NUMBER_ETHERNET_CARDS = "numberEthernetCards";
    public static final String NETWORK_DEVICE_LIST = "networkDeviceList";
    public static final String NETWORKS_ON_HOST = "networksOnHost";

    /**
     * Both name prefixes hold the same text.
     */
    public static final String PREFIX_COMPUTERNAME = "skc-vm";    
    public static final String PREFIX_HOSTNAME = "skc-vm";

    // Legacy Add Network Card stuff
    public static final String PREFIX_ADD_NIC = "AddNic.";
    
    /**
     * Property holding the number of network devices.
     */
    public static final String SUFFIX_NUMBER_OF_NICS = "numberOfNics";
    // New Network Device Support
    public static final String PREFIX_NETWORK_DEVICE = "networkdevice.";
    /**
     * This suffix and every one down to SUFFIX_USE_DHCPV6 begins with a dot, unlike
     * SUFFIX_NUMBER_OF_NICS.
     */
    public static final String SUFFIX_GATEWAY_1 = ".gateway1";
    public static final String SUFFIX_GATEWAY_2 = ".gateway2";
    public static final String SUFFIX_IP_ADDRESS = ".ipaddress";
    public static final String SUFFIX_MAC_ADDRESS = ".macaddress";
    public static final String SUFFIX_NET_MASK = ".netmask";
    public static final String SUFFIX_NETWORK = ".network";
    public static final String SUFFIX_USE_DHCP = ".usedhcp";
    public static final String SUFFIX_WIN_DNS_1 = ".dns1";
    public static final String SUFFIX_WIN_DNS_2 = ".dns2";
    public static final String SUFFIX_WINS_SERVER_1 = ".primaryWINS";
    public static final String SUFFIX_WINS_SERVER_2 = ".secondaryWINS";
    //IPV6 Support
    public static final String SUFFIX_IPV6_ADDRESS = ".ipv6address";
    public static final String SUFFIX_IPV6_GATEWAY = ".ipv6gateway";
    public static final String SUFFIX_IPV6_PREFIX_LENGTH = ".ipv6prefixlength";
    public static final String SUFFIX_USE_DHCPV6 = ".usedhcpv6";
    
    
    public static final String WIN_ADMIN_PASSWORD = "windows.admin.password";
    public static final String WIN_COMPUTERNAME = "windows.computername";
    public static final String WIN_ORGANIZATION="windows.organization";
    public static final String WIN_PRODUCT_KEY = "windows.productkey";
    public static final String WIN_TIMEZONE = "windows.timezone";
    public static final String WIN_USERNAME = "windows.username";
    public static final String WIN_WORKGROUP = "windows.workgroup";
    public static final String LEGACY_WIN_DOMAIN = "windows.domain";
    public static final String WIN_DOMAIN_NAME = "windows.domain.name";
    public static final String WIN_DOMAIN_USER = "windows.domain.user";
    public static final String WIN_DOMAIN_PASSWORD = "windows.domain.password";

    public static final String DISK_SIZE_PREFIX = "DiskSize.";
    public static final String ADD_DISKS = "AddDisks";
    public static final String TARGET_STORAGE = "target.storage";
    public static final String DEFAULT_TARGET_STORAGE = "skc.default.storage";
    public static final String CPU_PROPERTY_NAME = "vmware.cpu";
    public static final String MEMORY_PROPERTY_NAME = "vmware.memory";

    public static final String CONFIG_SSH_USERNAME = "ConfigSSH.username";
    public static final String CONFIG_SSH_SSH_KEY = "ConfigSSH.ssh_key";
    public static final String CONFIG_PWD_ROOT_USERNAME = "ConfigPWD_ROOT.username";
    public static final String CONFIG_PWD_ROOT_PASSWORD = "ConfigPWD_ROOT.password";

    public static final String LINUX_ROOT_USERNAME = "linux.root.username";
    public static final String LINUX_ROOT_PASSWORD = "linux.root.password";
    public static final String LINUX_ROOT_USERNAME_DEFAULT = "root";
    
    public static final String UUID_CUSTOMIZATION_PROPERTY = "UUID";
    
    public static final String PERFORM_CUSTOMIZATIONS_DURING_CLONE_CUSTOMIZATION_PROPERTY = "vmware.perform.customizations.during.clone";
    
    // Properties used for Windows license mode
    public static final String WINDOWS_LICENSE_MODE_PROPERTY = "windows.server.license.mode";
    public static final String WINDOWS_LICENSE_MODE_PERSERVER_NUMBER_OF_USERS_PROPERTY = "windows.server.perserver.users"; //Only used when using per server license mode
    
    public static final String WINDOWS_LICENSE_MODE_PER_SERVER = "perServer";
    public static final String WINDOWS_LICENSE_MODE_PER_SEAT = "perSeat";
    
    /**
     * Default user count for per-server licensing, held as an Integer object rather than a
     * primitive int.
     */
    public static final Integer WINDOWS_LICENSE_MODE_PERSERVER_NUMBER_OF_USERS_DEFAULT = new Integer(5);
    /**
     * Holds the same text as WINDOWS_LICENSE_MODE_PER_SEAT, so per-seat is the default mode.
     */
    public static final String WINDOWS_LICENSE_MODE_DEFAULT = "perSeat";
    
    public static final char VALUES_SEPARATOR = ',';
    
    // Windows sysprep data used when cloning
    public static final String WINDOWS_SYSPREP_DATA = "vmware.sysprep.data.for.clone";

    public Customizations()
    {
        map = new LinkedHashMap<String, String>();
    }

    public void addProperty(String key, String value)
    {
        // A null key is dropped without notice. A null value is stored, and toString then prints
        // it as null.
        if (key != null)
        {
            map.put(key, value);
        }
    }

    /**
     * Returns the backing map itself, so callers that put or remove entries change this object,
     * and the null-key check in addProperty does not apply to them.
     */
    public Map<String, String> getProperties()
    {
        return map;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[Customizations\n");
        for (String key : map.keySet())
        {
            String value = map.get(key);

            // The comparison ignores case, so a key written as LINUX.ROOT.PASSWORD is masked too.
            if (LINUX_ROOT_PASSWORD.equalsIgnoreCase(key) ||
                CONFIG_PWD_ROOT_PASSWORD.equalsIgnoreCase(key) ||
                WIN_ADMIN_PASSWORD.equalsIgnoreCase(key) ||
                WIN_DOMAIN_PASSWORD.equalsIgnoreCase(key))
            {
                // Only the value is replaced; the key is still printed, so the output shows the
                // setting was present without showing it.
                value = "******";
            }

            builder.append(key).append(": ").append(value).append("\n");
        }
        builder.append("]\n");
        return builder.toString();
    }
}
