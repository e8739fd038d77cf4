/*
 * Property names and name patterns for the KVM deployment processing steps, shared as static
 * constants. The CPU, memory and resilient entries are plain names. Most of the rest use
 * regular-expression syntax: \\d+ stands for a numeric index, groups such as (vmcontrol|vim.\\d+)
 * allow alternatives, and an unescaped dot matches any character. In this document they are passed
 * to matcher.matches by the resize and restore filters and by the admin description setter.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

public class KVMConstants {
	
	/**
	 * Equal to the literal "name" that KVMDeploymentRestoreFilter looks up when it adds a time
	 * suffix to the virtual machine name.
	 */
	public static final String VIRTUAL_MACHINE_NAME                = "name"; 
	public static final String PRIMARY_DNS_IP_PROPERTY             = "product.*.com.ibm.ovf.kvm.networking.dns1.ip";
	public static final String GATEWAY_PROPERTY_PATTERN            = "product.*.com.ibm.ovf.kvm.networking.networkport.eth\\d+.gateway";
	public static final String NETMASK_PROPERTY_PATTERN            = "product.*.com.ibm.ovf.kvm.networking.networkport.eth\\d+.netmask";
	/**
	 * Example: product.vs0.com.ibm.ovf.vim.2.networkport.1.primarynetwork fits, with "product" and
	 * ".*" covering "product.vs0", then vim.2, networkport.1 and the bare primarynetwork branch.
	 * The other two branches accept an index after or before primarynetwork.
	 */
	public static final String PRIMARY_NETWORK_PATTERN             = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(primarynetwork.\\d+|\\d+.primarynetwork|primarynetwork)";
    public static final String CPU_PROPERTY                        = "cpu";
    /**
     * KVMDeploymentResizeFilter keeps a property matching this name only on cloud versions
     * starting with 2.4.
     */
    public static final String MEMORY_PROPERTY                     = "memminvu";
    public static final String RESILITENT                          = "resilient";
    /**
     * The trailing (.\\d+)? makes the index optional, so names ending in ipv6autoconf and in
     * ipv6autoconf.0 both fit. The same suffix ends the other IPv6 patterns and MAC_ADDRESS below.
     */
    public static final String IP_V6_AUTOCONFIG_PATTERN            = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(useipv6autoconf|ipv6autoconf)(.\\d+)?";
    public static final String IP_V6_ADDRESSES_PATTERN             = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6addresses(.\\d+)?";
    public static final String IP_V6_GATEWAY_PATTERN               = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6gateways(.\\d+)?";
    public static final String IP_V6_HOSTTABLE_PATTERN             = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).ipv6hosttableentries(.\\d+)?";
    /**
     * ADAPTER_ORDER, MAC_ADDRESS and REMOVE_ISO are the patterns KVMDeploymentRestoreFilter uses
     * to drop properties from a deployment definition.
     */
    public static final String ADAPTER_ORDER                       = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(order.\\d+)";
    public static final String MAC_ADDRESS                         = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).mac(.\\d+)?";
    public static final String REMOVE_ISO                          = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).removeiso.shutdown";
    public static final String HOST_TABLE_ENTRIES                  = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+).(adapter.networking|networkport.\\d+).(ipv4hosttableentries.\\d+)";
    /**
     * The Windows entries from here down to WINDOWS_SYSPREP_SHUTDOWN name single fixed properties
     * and have no index part.
     */
    public static final String WINDOWS_REGISTERED_OWNER            = "product.Windows.Config-MS-Windows-Shell-Setup-oobe.registeredowner";
    public static final String WINDOWS_COUNTRY                     = "product.Windows.ConfigLocale.country";
    public static final String WINDOWS_LANGUAGE                    = "product.Windows.ConfigLocale.language";
    public static final String WINDOWS_REGISTEREDORG               = "product.Windows.Config-MS-Windows-Shell-Setup-oobe.registeredorg";
    public static final String WINDOWS_TZ                          = "product.Windows.Config-MS-Windows-Shell-Setup-oobe.tz";
    public static final String WINDOWS_DISPLAYNAME                 = "product.Windows.ConfigPWD_ROOT.displayname";
    public static final String WINDOWS_PWDENCRYPTED                = "product.Windows.ConfigPWD_ROOT.pwdencrypted";
    public static final String WINDOWS_USERDESCRIPTION             = "product.Windows.ConfigPWD_ROOT.userdescription";
    public static final String WINDOWS_GROUP                       = "product.Windows.ConfigPWD_ROOT.group";
    public static final String WINDOWS_ADMINISTRATOR_USERNAME      = "product.Windows.ConfigPWD_ROOT.username";
    public static final String WINDOWS_REMOVEISO_SHUTDOWN          = "product.Windows.com.ibm.ovf.vmcontrol.removeiso.shutdown";
    public static final String WINDOWS_SETUP                       = "product.Windows.VMCSetup.setup";
    public static final String WINDOWS_PRODUCTKEY                  = "product.Windows.ConfigProductKey.productkey";
    public static final String WINDOWS_SYSPREP_SHUTDOWN            = "product.Windows.sysprep.shutdown";
    /**
     * These four put the trailing index in a capture group. WINDOWS_GATEWAY, WINDOWS_HOSTNAME and
     * WINDOWS_PRIMARY_DNS below match the index without capturing it.
     */
    public static final String WINDOWS_GATEWAYID                   = "product.Windows.ConfigNET.gatewayid.(\\d+)";
    public static final String WINDOWS_DNS_SUFFIX                  = "product.Windows.ConfigNET.dnssuffix1.(\\d+)";
    public static final String WINDOWS_INTERFACE_NAME              = "product.Windows.ConfigNET.iface_name.(\\d+)";
    public static final String WINDOWS_NETWORK_LOCATION            = "product.Windows.ConfigNET.networklocation.(\\d+)";
    /**
     * This and WINDOWS_ADMINISTRATOR_PASSWORD are the two names KVMAdminUserDescriptionSetter
     * matches to give the password fields localized descriptions.
     */
    public static final String WINDOWS_SYSREP_PASSWORD             = "product.Windows.SysPrepInit.password";
    public static final String WINDOWS_SYSREP_ADMINISTRATOR_USERNAME = "product.Windows.SysPrepInit.username";
    public static final String WINDOWS_ADMINISTRATOR_PASSWORD      = "product.Windows.ConfigPWD_ROOT.password";
    public static final String WINDOWS_GATEWAY                     = "product.Windows.ConfigNET.gateway.\\d+";
    public static final String WINDOWS_HOSTNAME                    = "product.Windows.ConfigNET.hostname.\\d+";
    public static final String WINDOWS_PRIMARY_DNS                 = "product.Windows.ConfigNET.pri_dns.\\d+";
 
 }
