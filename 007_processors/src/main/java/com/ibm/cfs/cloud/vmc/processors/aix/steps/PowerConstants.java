package com.ibm.cfs.cloud.vmc.processors.aix.steps;

/**
 * Defines constants used by the Power processors: property names, name patterns, etc.
 * 
 */
public class PowerConstants {
	// Shared deployment properties names.

	/**
	 * Property name of the integer value that defines the quantity of shared virtual CPUs to be allocated to the virtual machine at
	 * deployment.
	 */
	public static final String SHARED_DESIRED_CPU_PROPERTY = "cpushared";

	/**
	 * Property name of the integer value that defines the minimum quantity of shared virtual CPUs to be allocated to the virtual machine
	 * at deployment.
	 */
	public static final String SHARED_MIN_CPU_PROPERTY = "cpushmin";

	/**
	 * Property name of the integer value that defines the maximum quantity of shared virtual CPUs to be allocated to the virtual machine
	 * at deployment.
	 */
	public static final String SHARED_MAX_CPU_PROPERTY = "cpushmax";

	/**
	 * Property name of the float value that defines the number of processing units to be allocated to the virtual machine at deployment.
	 */
	public static final String SHARED_DESIRED_CPU_UNITS_PROPERTY = "cpushu";

	/**
	 * Property name of the float value that defines the minimum number of processing units to be allocated to the virtual machine at
	 * deployment.
	 */
	public static final String SHARED_MIN_CPU_UNITS_PROPERTY = "cpushminu";

	/**
	 * Property name of the float value that defines the maximum number of processing units to be allocated to the virtual machine at
	 * deployment.
	 */
	public static final String SHARED_MAX_CPU_UNITS_PROPERTY = "cpushmaxu";

	// Dedicated deployment properties names.
	/**
	 * Property name of the integer value that defines the quantity of dedicated virtual CPUs to be allocated to the virtual machine at
	 * deployment.
	 */
	public static final String DEDICATED_DESIRED_CPU_PROPERTY = "cpudedicated";

	/**
	 * Property name of the integer value that defines the minimum quantity of dedicated virtual CPUs to be allocated to the virtual
	 * machine at deployment.
	 */
	public static final String DEDICATED_MIN_CPU_PROPERTY = "cpudedmin";

	/**
	 * Property name of the integer value that defines the maximum quantity of dedicated virtual CPUs to be allocated to the virtual
	 * machine at deployment.
	 */
	public static final String DEDICATED_MAX_CPU_PROPERTY = "cpudedmax";

	/**
	 * Property name of the string that defines the CPU mode (shared or dedicated) to be applied on the virtual machine at deployment.
	 */
	public static final String CPU_MODE_PROPERTY = "cpumode";

	/**
	 * The property name of the string that defines the shared CPU mode (capped/uncapped) to be applied to the virtual machine at
	 * deployment.
	 */
	public static final String SHARED_CPU_MODE_PROPERTY = "cpushmode";

	/**
	 * The property name of the integer value that defines the shared CPU priority to be applied to the virtual machine at deployment.
	 */
	public static final String SHARED_CPU_PRIORITY_PROPERTY = "cpushpri";

	/**
	 * The property name of the integer value that defines the memory size to be allocated to the virtual machine at deployment.
	 */
	public static final String MEMORY_PROPERTY = "memsize";

	/**
	 * The property name of the integer value that defines the minimum memory size to be allocated to the virtual machine at deployment.
	 */
	public static final String MEMORY_MIN_PROPERTY = "memmin";

	/**
	 * The property name of the integer value that defines the minimum memory size to be allocated to the virtual machine at deployment.
	 */
	public static final String MIN_MEMORY_PROPERTY = "minmem";

	/**
	 * The property name of the integer value that defines the maximum memory size to be allocated to the virtual machine at deployment.
	 */
	public static final String MEMORY_MAX_PROPERTY = "memmax";

	/**
	 * The property name of the integer value that defines the maximum memory size to be allocated to the virtual machine at deployment.
	 */
	public static final String MAX_MEMORY_PROPERTY = "maxmem";

	/**
	 * Names without a PATTERN suffix are literal property names passed to lookups such as
	 * findDeploymentProperty. Changing a value stops every lookup that uses it from finding the
	 * property. memmin and minmem, like memmax and maxmem, are separate names and do not stand in
	 * for each other.
	 */
	public static final String STORAGE_POOLS_PROPERTY = "poolstorages";

	/**
	 * The pattern constants that follow are Java regular expression strings with doubled
	 * backslashes, not literal names. \\d+ takes any index, so GATEWAY_PROPERTY_PATTERN matches
	 * product.x.com.ibm.ovf.vim.2.networkport.1.gateway. Alternatives separated by | accept either
	 * form: PRIMARY_NETWORK_PATTERN matches both
	 * product.x.com.ibm.ovf.vmcontrol.adapter.networking.primarynetwork and
	 * product.x.com.ibm.ovf.vim.1.networkport.0.2.primarynetwork.
	 */
	public static final String DISK_SPACE_PROPERTY = "totaldiskspaceforvirtualserver";

	/**
	 * The property name pattern of the String value that defines the gateway to be used to deploy the virtual machine.
	 */
	public static final String GATEWAY_PROPERTY_PATTERN = "product.*.com.ibm.ovf.vim.\\d+.networkport.\\d+.gateway";

	/**
	 * The property name pattern of the String value that defines the netmask to be used to deploy the virtual machine.
	 */
	public static final String NETMASK_PROPERTY_PATTERN = "product.*.com.ibm.ovf.vim.\\d+.networkport.\\d+.netmask";

	/**
	 * The property name pattern of the String value that defines the primary network property to be used to deploy the virtual network
	 * adapter.
	 */
	public static final String PRIMARY_NETWORK_PATTERN = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "(primarynetwork.\\d+|\\d+.primarynetwork|primarynetwork)";

	/**
	 * The property name pattern of the String value that defines the IPv6 auto configuration property to be used to deploy the virtual
	 * network adapter.
	 */
	public static final String IP_V6_AUTOCONFIG_PATTERN = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "(useipv6autoconf|ipv6autoconf)(.\\d+)?";

	/**
	 * The property name of the integer value that defines the CPU to be applied to the virtual machine at deployment.
	 */
	public static final String CPU_PROPERTY = "cpu";

	/**
	 * The property name of the integer value that defines the maximum CPU to be applied to the virtual machine at deployment.
	 */
	public static final String MAX_CPU_PROPERTY = "maxcpu";

	/**
	 * The property name of the integer value that defines the minimum CPU to be applied to the virtual machine at deployment.
	 */
	public static final String MIN_CPU_PROPERTY = "mincpu";

	/**
	 * The property name of the value that defines the CPU units to be applied to the virtual machine at deployment.
	 */
	public static final String CPU_UNITS_PROPERTY = "cpushare";

	/**
	 * The property name of the value that defines the maximum CPU units to be applied to the virtual machine at deployment.
	 */
	public static final String MAX_CPU_UNITS_PROPERTY = "maxcpushare";

	/**
	 * The property name of the value that defines the minimum CPU units to be applied to the virtual machine at deployment.
	 */
	public static final String MIN_CPU_UNITS_PROPERTY = "mincpushare";

	/**
	 * The parameter name of the desired CPU to be applied to the virtual machine.
	 */
	public static final String DESIRED_CPU_PARAMETER = "desiredCPU";

	/**
	 * The parameter name of the desired CPU units to be applied to the virtual machine.
	 */
	public static final String DESIRED_CPU_UNITS_PARAMETER = "desiredCPUUnits";

	/**
	 * The parameter name of the desired memory to be applied to the virtual machine.
	 */
	public static final String DESIRED_MEMORY_PARAMETER = "desiredMemory";

	/**
	 * The property name pattern of the value that defines whether DHCP is used to deploy the virtual machine.
	 */
	public static final String USE_DHCP_PATTERN = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "(usedhcpv4|usedhcp)(.\\d+)?";

	/**
	 * The property name pattern of the String value that defines the IPv6 addresses to be used to deploy the virtual machine.
	 */
	public static final String IP_V6_ADDRESSES_PATTERN = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "ipv6addresses(.\\d+)?";

	/**
	 * The property name pattern of the String value that defines the IPv6 gateway to be used to deploy the virtual machine.
	 */
	public static final String IP_V6_GATEWAY_PATTERN = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "ipv6gateways(.\\d+)?";

	/**
	 * The property name pattern of the String value that defines the IPv6 host table entries to be used to deploy the virtual machine.
	 */
	public final static String IP_V6_HOSTTABLE_PATTERN = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "ipv6hosttableentries(.\\d+)?";

	/**
	 * Literal property name "resilient", used as the constant is named. The adapter patterns below
	 * differ in their trailing index. ADAPTER_ORDER and HOST_TABLE_ENTRIES require one, such as
	 * order.3 or ipv4hosttableentries.0. SLOT_NUMBER, like the earlier patterns ending in
	 * (.\\d+)?, also matches the bare name, such as slotnumber.
	 */
	public final static String RESILITENT = "resilient";

	/**
	 * The property name of the Boolean property that represents if a machine will be available for remote restart.
	 */
	public final static String REMOTERESTARTCAPABLE = "remoteRestartCapable";

	/**
	 * The property name pattern of the String value that defines the order to be used to deploy the virtual network adapters.
	 */
	public final static String ADAPTER_ORDER = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "(order.\\d+)";

	/**
	 * The property name pattern of the String value that defines the slot number to be used to deploy the virtual network adapters.
	 */
	public final static String SLOT_NUMBER = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "slotnumber(.\\d+)?";

	/**
	 * The property name pattern of the String value that defines the IPv4 host table entries to be used to deploy the virtual network
	 * adapters.
	 */
	public final static String HOST_TABLE_ENTRIES = "product.*.com.ibm.ovf.(vmcontrol|vim.\\d+)."
			+ "(adapter.networking|networkport.\\d+)."
			+ "(ipv4hosttableentries.\\d+)";

	/**
	 * Literal name read by PowerAmefactorPropertyAdjustment, which types the property as a float
	 * from 0.00 to 10.00. PowerAmefactorValueProcessStep checks the same range, drops values below
	 * 1 from the cloud, and rewrites the rest as a long scaled by 100, so 1.5 becomes 150.
	 */
	public static final String AMEFACTOR = "amefactor";
}
