package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.NetworkDevice;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.CustomizationAdapterMapping;
import com.vmware.vim25.CustomizationDhcpIpGenerator;
import com.vmware.vim25.CustomizationDhcpIpV6Generator;
import com.vmware.vim25.CustomizationFixedIp;
import com.vmware.vim25.CustomizationFixedIpV6;
import com.vmware.vim25.CustomizationFixedName;
import com.vmware.vim25.CustomizationGlobalIPSettings;
import com.vmware.vim25.CustomizationGuiUnattended;
import com.vmware.vim25.CustomizationIPSettings;
import com.vmware.vim25.CustomizationIPSettingsIpV6AddressSpec;
import com.vmware.vim25.CustomizationIdentification;
import com.vmware.vim25.CustomizationIdentitySettings;
import com.vmware.vim25.CustomizationIpV6Generator;
import com.vmware.vim25.CustomizationLicenseDataMode;
import com.vmware.vim25.CustomizationLicenseFilePrintData;
import com.vmware.vim25.CustomizationLinuxPrep;
import com.vmware.vim25.CustomizationPassword;
import com.vmware.vim25.CustomizationPrefixName;
import com.vmware.vim25.CustomizationSysprep;
import com.vmware.vim25.CustomizationSysprepText;
import com.vmware.vim25.CustomizationUserData;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements VMWareAPIClient by looking up vSphere objects through the replicator. It also turns a
 * flat property map into vim25 customization objects.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {
	/** localized messages */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
			
	private static Logger logger = Log.getInstance();
	
	/** replicator who is responsible for the operation with virtual infrastructure */
	private VMWareReplicator replicator = null;
	
	@Override
	public List<VMWareDisk> getVMDisk (String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"getVMDisk",uuid);
		if (uuid == null ) {
			processIllegalArgumentException("getVMDisk",MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		/** retrieve managed object reference (mor) of virtual machine in the vSphere infrastructure */
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		/** retrieve virtual devices of virtual machine */
		List<VirtualDevice> virtualDevices = replicator.getVmMorVirtualDevices(vmMOR);

		/** extract virtual disk devices from virtual devices of virtual machine */
		List<VirtualDisk> virtualDisks = VMWareAPIClientUtils.getVirtualDiskFromDeviceList(virtualDevices);		
		
		// The replicator converts the vim25 disks into the client's own VMWareDisk type.
		List<VMWareDisk> disks = replicator.getVirtualDisk(virtualDisks);
		logger.exiting(CLASS_NAME,"getVMDisk");
		return disks;
	}

	/**
	 * DNS servers are taken only for Linux. The DNS suffix list is split on commas and applied for
	 * every operating system type.
	 */
	private CustomizationGlobalIPSettings getGlobalIPSettings(Map<String,String> properties) {
		CustomizationGlobalIPSettings globalIpSettings = new CustomizationGlobalIPSettings();
		
		// the DNS servers tag is provided by the property list
		// operatingSystemType is the key to retrieve what type of the operaring system
		// only for Linux OS this is necessary to get 2 separate DNS servers
		String osType  = properties.get("operatingSystemType");
		if (osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString())) {
			String dns1 = properties.get("linux.dns1");
			String dns2 = properties.get("linux.dns2");
			List<String> dnsServers = new ArrayList<String>();
			if ((dns1 != null) && (dns1.length()>0) ) {
				dnsServers.add(dns1);
				if ((dns2 != null) && (dns2.length()>0)) {
					dnsServers.add(dns2);
				}
				globalIpSettings.getDnsServerList().addAll(dnsServers);
			}
		}
		// set dns suffix list from property
		String dnsSuffixes  = 	properties.get("dnssuffixlist");
		// An absent or empty suffix list leaves the suffix list untouched.
		if (dnsSuffixes!=null && dnsSuffixes.length() >0){
			String[] suffixList = VMWareAPIClientUtils.listCommaSeperatedValues(dnsSuffixes);
			globalIpSettings.getDnsSuffixList().addAll(Arrays.asList(suffixList));
		}
		
		return globalIpSettings;
	}
	
	/**
	 * Builds the guest identity settings. Windows gets sysprep text or a built sysprep spec, and
	 * Linux gets a LinuxPrep spec. Any other operating system type returns null. License print
	 * data is added only when setLicenseData is true and sysprep text is not used.
	 */
	private CustomizationIdentitySettings getIdentitySettings(Map<String,String> properties, boolean setLicenseData) {
		CustomizationIdentitySettings identitySettings = null;
		
		String osType  = properties.get("operatingSystemType");
		if (osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())){
		    //check to see if using an image with sysprep data to clone
		    String sysprepData = properties.get("vmware.sysprep.data.for.clone");
		    if(sysprepData!=null){
		    	// Any non-null value, even an empty one, is used as the whole sysprep text, and
		    	// none of the other windows.* properties are read.
		    	logger.fine("try to set sysprep data in custom identity setting.");
		    	CustomizationSysprepText cSysPrepTxt = new CustomizationSysprepText();
		    	cSysPrepTxt.setValue(sysprepData);
		    	identitySettings = cSysPrepTxt;
		    } else {
				CustomizationSysprep cSysPrep = new CustomizationSysprep();
				
				// Options
				CustomizationGuiUnattended cGuiUnattended = new CustomizationGuiUnattended();
				cGuiUnattended.setAutoLogon(false);
				cGuiUnattended.setAutoLogonCount(0);

				// The password stays null when windows.admin.password is absent or empty, and null
				// is still set on the unattended options.
				CustomizationPassword customizationPassword = null;
				String password = properties.get("windows.admin.password");
				if ((password != null) && (password.length()>0)) {
					customizationPassword = new CustomizationPassword();
					customizationPassword.setPlainText(true);
					customizationPassword.setValue(password);
				} 
				cGuiUnattended.setPassword(customizationPassword);
				
				String timezone = properties.get("windows.timezone");
				if ((timezone != null) && (timezone.length()>0)) {
					try {
						cGuiUnattended.setTimeZone(Integer.valueOf(timezone));
					} catch (NumberFormatException e) {
						// An unparsable time zone falls back to 20. An absent or empty value
						// leaves the time zone unset.
						cGuiUnattended.setTimeZone(20);
					}
				}
				cSysPrep.setGuiUnattended(cGuiUnattended);

				// Identification
				CustomizationIdentification cIdent = new CustomizationIdentification();
				// windows.domain is the legacy property for the domain name
				String domain = properties.get("windows.domain"); 
				// A non-empty legacy windows.domain wins. windows.domain.name is read only when
				// windows.domain is absent or empty.
				if(domain != null && !domain.isEmpty()) {
					logger.fine("Using legacy windows domain customization.");
				} else {
					// check to see if new property windows.domain.name is provided for the domain name
					domain = properties.get("windows.domain.name");
				}
				String domainUser = properties.get("windows.domain.user");
				String domainPass = properties.get("windows.domain.password");
				// Joining a domain needs both a domain name and a domain user. Otherwise the
				// machine joins a workgroup, "WORKGROUP" when none is given.
				if ((domain != null) && (domain.length()>0) && (domainUser != null) && (domainUser.length()>0)) {
					cIdent.setJoinDomain(domain);
					cIdent.setDomainAdmin(domainUser);
					// The domain admin password may stay null when only the user is given.
					CustomizationPassword domainPassword = null;
					if ((domainPass != null) && (domainPass.length()>0)) {
						domainPassword = new CustomizationPassword();
						domainPassword.setPlainText(true);
						domainPassword.setValue(domainPass);
					}
					cIdent.setDomainAdminPassword(domainPassword);
				} else {
					String workgroup = properties.get("windows.workgroup");
					if ((workgroup == null) || (workgroup.length()==0)) {
						workgroup = "WORKGROUP";
					}
					cIdent.setJoinWorkgroup(workgroup);
				}
				cSysPrep.setIdentification(cIdent);

				// UserData
				CustomizationUserData cUserData = new CustomizationUserData();
				String computerName = properties.get("windows.computername");
				if ((computerName != null) && (computerName.length()>0)) {
					CustomizationFixedName cFixedName = new CustomizationFixedName();
					cFixedName.setName(computerName);
					cUserData.setComputerName(cFixedName);
				} else {
					CustomizationPrefixName prefixName = new CustomizationPrefixName();
					// Without a fixed name, the guest name is built from the prefix "skc-vm". The
					// Linux host name below follows the same rule.
					prefixName.setBase("skc-vm");
					cUserData.setComputerName(prefixName);
				}
				
				String productKey=null;
				String userName = properties.get("windows.username");
				String organization =properties.get("windows.organization");
				if (properties.get("windows.productkey")!=null){
					productKey = properties.get("windows.productkey"); 
				}					
				if ((userName != null) && (userName.length()>0)) {
					cUserData.setFullName(userName);
				} else {
					// An absent name or organization becomes a single space. An absent product key
					// becomes an empty string.
					cUserData.setFullName(" ");
				}
				if ((organization != null) && (organization.length()>0)) {
					cUserData.setOrgName(organization);
				} else {
					cUserData.setOrgName(" ");
				}
				if ((productKey != null) && (productKey.length()>0)) {
					cUserData.setProductId(productKey);
				} else {
					cUserData.setProductId("");
				}
				cSysPrep.setUserData(cUserData);
				
				if(setLicenseData) {
					CustomizationLicenseFilePrintData cLicenseFilePrintData = new CustomizationLicenseFilePrintData();
					String licenseMode =properties.get("windows.server.license.mode");
					CustomizationLicenseDataMode mode = CustomizationLicenseDataMode.PER_SEAT;
					// The mode stays PER_SEAT unless the mode is "perServer" (any case) and
					// windows.server.perserver.users is present.
					if(licenseMode!=null && licenseMode.equalsIgnoreCase("perServer")){						
						String licenseNumberOfUsers =properties.get("windows.server.perserver.users");
						Integer licenseNumberOfUsersInt = Customizations.WINDOWS_LICENSE_MODE_PERSERVER_NUMBER_OF_USERS_DEFAULT;
						if (licenseNumberOfUsers!=null){
							try {
								licenseNumberOfUsersInt = Integer.parseInt(licenseNumberOfUsers);
							} catch (NumberFormatException e){
								// An unparsable user count keeps the default count but still
								// switches to PER_SERVER.
								Log.getInstance().fine("Per Server number of users from vmware.properties file is not valid.");
							}
							cLicenseFilePrintData.setAutoUsers(licenseNumberOfUsersInt);
							mode = CustomizationLicenseDataMode.PER_SERVER;
							}						
					}
					cLicenseFilePrintData.setAutoMode(mode);
					cSysPrep.setLicenseFilePrintData(cLicenseFilePrintData);
				}				
				identitySettings = cSysPrep;
		    }

		} else if (osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString())){
			CustomizationLinuxPrep linuxPrep = new CustomizationLinuxPrep();

			// set domain name information
			// the domain name is provided by the property list of the request
			String domain = properties.get("linux.domainname");
			if ((domain != null) && (domain.length()>0)) {
				linuxPrep.setDomain(domain);
			} else {
				// An absent domain becomes a single space, not an empty string.
				linuxPrep.setDomain(" ");
			}
			
			// set hostname information
			// the hostname is provided by the property list of the request
			String hostName = properties.get("linux.hostname");
			if ((hostName != null) && (hostName.length()>0)) {
				CustomizationFixedName custFixedName = new CustomizationFixedName();
				custFixedName.setName(hostName);
				linuxPrep.setHostName(custFixedName);
			} else {
				CustomizationPrefixName prefixName = new CustomizationPrefixName();
				prefixName.setBase("skc-vm");
				linuxPrep.setHostName(prefixName);
			}
			
			identitySettings = linuxPrep;
		}

		return identitySettings;
	}
	
	/**
	 * Builds the NIC settings for one adapter from properties named adapterPrefix + ".<key>".
	 * Gateway padding, DNS and WINS are added only for Windows.
	 */
	private CustomizationAdapterMapping createAdapterMapping(Map<String,String> properties, String adapterPrefix) {
		CustomizationAdapterMapping adapterMapping = new CustomizationAdapterMapping();
		CustomizationIPSettings ipSettings = new CustomizationIPSettings();


		// create key-value pairs for the property list
		Boolean isDhcp = false;
		String useDhcp = properties.get(adapterPrefix + ".usedhcp");
		String ipAddress = properties.get(adapterPrefix + ".ipaddress");
		String netmask = properties.get(adapterPrefix + ".netmask");
		String gateway1 = properties.get(adapterPrefix + ".gateway1");
		String gateway2 = properties.get(adapterPrefix + ".gateway2");
		String macAddress = properties.get(adapterPrefix + ".macaddress");

		// ipaddress is set up to disable the adapter
		if ("disable".equalsIgnoreCase(ipAddress)) {
			logger.finest("NIC is set diabled, use DHCP for NIC configuration");
			// use DHCP to disable the adapter
			useDhcp = "true";
		} 
		
		if ((useDhcp != null) && (useDhcp.equalsIgnoreCase("true"))) {
			ipSettings.setIp(new CustomizationDhcpIpGenerator());
			isDhcp = true;
		} else {
			// Without DHCP, ipaddress and netmask are used as given, so either may be null here.
			CustomizationFixedIp fixedIp = new CustomizationFixedIp();
			fixedIp.setIpAddress(ipAddress);
			ipSettings.setIp(fixedIp);
			ipSettings.setSubnetMask(netmask);
		}

		List<String> gatewayList = new ArrayList<String>();
		if ((gateway1 != null) && (gateway1.length()>0)) { 
			gatewayList.add(gateway1);
			if ((gateway2 != null) && (gateway2.length()>0)) {
				gatewayList.add(gateway2);
			}
			ipSettings.getGateway().addAll(gatewayList);
		}
		
		// An empty list becomes one empty string, so the Windows padding below yields two empty
		// entries.
		if(gatewayList.isEmpty()){
			gatewayList.add("");
		}

		String osType = properties.get("operatingSystemType");
		if (osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())){
			
			// WindowsOptions are gateway entries and DNS/WINS servers
			// pad the gateway list to two entries, empty strings filling the gaps
			if ((gatewayList.size()<2) && !isDhcp) {
				String[] gateways = gatewayList.toArray(new String[2]);
				for (int i=0;i<gateways.length;i++) {
					if (gateways[i]==null) {
						gateways[i]="";
					}
				}
				ipSettings.getGateway().addAll(Arrays.asList(gateways));
			}
			
			// only for Windows OS the DNS Servers have to be set in adapter mapping
			String dns1 = properties.get(adapterPrefix + ".dns1");
			String dns2 = properties.get(adapterPrefix + ".dns2");
			String primaryWins = properties.get(adapterPrefix + ".primaryWINS");
			String secondaryWins = properties.get(adapterPrefix + ".secondaryWINS");
		
			List<String> dnsServers = new ArrayList<String>();
			// dns2 is used only when dns1 is present. The same holds for gateway2 and for the
			// global DNS servers.
			if ((dns1 != null) && (dns1.length()>0) ) {
				dnsServers.add(dns1);
				if ((dns2 != null) && (dns2.length()>0)) {
					dnsServers.add(dns2);
				}
				ipSettings.getDnsServerList().addAll(dnsServers);
			}
			ipSettings.setPrimaryWINS(primaryWins);
			ipSettings.setSecondaryWINS(secondaryWins);
		}
		logger.finest("Start configuration ipv6 settings");
		// set to true when IPv6 parameters are provided by the request
		boolean isIPv6ConfigurationFound = false;
		boolean isStaticIPv6AddressFound = false;
		CustomizationIPSettingsIpV6AddressSpec ipv6Settings = new CustomizationIPSettingsIpV6AddressSpec();
		List<String> ipv6Gateways = ipv6Settings.getGateway();
		List<CustomizationIpV6Generator> ipv6Generators = ipv6Settings.getIp();

		String useDhcpV6 = properties.get(adapterPrefix + ".usedhcpv6");
		String ipv6Address = properties.get(adapterPrefix + ".ipv6address");
		String ipv6Gateway = properties.get(adapterPrefix + ".ipv6gateway");
		String ipv6PrefixLength = properties.get(adapterPrefix + ".ipv6prefixlength");
		
		if (logger.isLoggable(Level.FINEST)) {
			StringBuffer sb = new StringBuffer("Received the following properties for ipv6: ");
			sb.append("\n\tuseDhcpV6:\t").append(useDhcpV6).append("\n\tip6Address:\t").append(ipv6Address);
			sb.append("\n\tipv6gateway:\t").append(ipv6Gateway).append("\n\tipv6PrefixLength:\t").append(ipv6PrefixLength).append("\n");
			logger.finest(sb.toString());
		}
		if ((ipv6Gateway != null) && (!ipv6Gateway.isEmpty())) {
			logger.finest("Set ipv6 gateway: " + ipv6Gateway);
			ipv6Gateways.add(ipv6Gateway);
		}
		if ((ipv6Address != null) && (!ipv6Address.isEmpty())) {
			logger.finest("use static address for ipv6 address");
			logger.finest("ipv6 address: " + ipv6Address);
			logger.finest("prefix length: " + ipv6PrefixLength);
			isIPv6ConfigurationFound = true;
			isStaticIPv6AddressFound = true;
			CustomizationFixedIpV6 fixedGenerator = new CustomizationFixedIpV6();
			// A static IPv6 address needs a numeric ipv6prefixlength. parseInt throws
			// NumberFormatException when it is absent or not a number.
			fixedGenerator.setSubnetMask(Integer.parseInt(ipv6PrefixLength)); 
			fixedGenerator.setIpAddress(ipv6Address);
			ipv6Generators.add(fixedGenerator);
		} 
		// When both a static address and DHCPv6 are requested, the list holds the fixed entry and
		// then the DHCP entry, with no placeholder.
		if ((useDhcpV6 != null) && (useDhcpV6.equalsIgnoreCase("true"))) {
			logger.finest("use DHCP for ipv6 address");			
			isIPv6ConfigurationFound = true;
			CustomizationDhcpIpV6Generator dhcpGenerator = new CustomizationDhcpIpV6Generator();
			ipv6Generators.add(dhcpGenerator);
			// The placeholder is added only when no static IPv6 address was given. It uses prefix
			// length 64.
			if (!isStaticIPv6AddressFound) {
				logger.finest("add dummy static address.");
				// add a dummy static ipv6 address next to the DHCP generator
				CustomizationFixedIpV6 dummyGenerator = new CustomizationFixedIpV6();
				dummyGenerator.setIpAddress("2222::2222");
				dummyGenerator.setSubnetMask(64); 
				ipv6Generators.add(dummyGenerator);
			}
		} 
		// The IPv6 spec is attached only for a static address or usedhcpv6=true. A gateway alone
		// does not attach it.
		if (isIPv6ConfigurationFound) {
			ipSettings.setIpV6Spec(ipv6Settings);
		}
		
		adapterMapping.setAdapter(ipSettings);
		// The MAC address is set only when non-empty.
		if ((macAddress != null) && (macAddress.length()>0)) {
			adapterMapping.setMacAddress(macAddress);
		}
		return adapterMapping;
	}
	
	private List<CustomizationAdapterMapping> getNicSettingsMap(Map<String,String> properties) {
		// calculate the number of nics and the names of the network cards
		// this has to be set by properties
		String numberEthernetCards = properties.get("numberEthernetCards");
		int numberOfNics = 0;
		if ((numberEthernetCards != null) && (numberEthernetCards.length()>0)) {
			// A non-numeric numberEthernetCards throws NumberFormatException.
			numberOfNics = Integer.valueOf(numberEthernetCards);
		}

		String[] networkDevices = null;
		String networkDevicesList = properties.get("networkDeviceList");
		if ((networkDevicesList != null) && (networkDevicesList.length()>0)) {
			networkDevices = networkDevicesList.split(",");
		}

		CustomizationAdapterMapping[] adapterMapping = null;
		
		String adapterPrefix;
		// The result is null, not an empty list, when the count is zero or no device list is
		// given.
		if ((numberOfNics > 0) && (networkDevices != null)) {
			adapterMapping = new CustomizationAdapterMapping[numberOfNics];
			for (int index=0;index<numberOfNics;index++) {
				// Adapter i reads the i-th name in networkDeviceList, so that list must hold at
				// least numberOfNics names. For example, with list "a,b", adapter 0 reads keys
				// starting with "networkdevice.a".
				adapterPrefix = "networkdevice." + networkDevices[index];
				adapterMapping[index] = createAdapterMapping(properties,adapterPrefix);
			}
		}
		return (adapterMapping != null)? Arrays.asList(adapterMapping) : null ;
	}
	
	@Override	
	public List<NetworkDevice> getNetworkDevices (String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getNetworkDevices", uuid);
		if (uuid == null) {
			processIllegalArgumentException("getNetworkDevices", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
		List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);
		List<NetworkDevice> list = replicator.getNetworkDevices(vDevices);
		logger.exiting(CLASS_NAME, "getNetworkDevices",list);
		return list;
	}

	@Override
	public List<Network> getHostNetworks(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHostNetworks", hostId);
		if (hostId == null) {
			processIllegalArgumentException("getHostNetworks", MESSAGES.getString("log.severe.host.identifier.is.null"));
		}

		Host host = replicator.getHost(hostId);
		// An unknown host id is logged through throwing and raised as a VMWareAPIClientException.
		if (host == null) {
			VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES,"exception.host.not.found");
			logger.throwing(CLASS_NAME, "getHostNetworks",e);
			throw e;
		}

		List<Network> networks = host.getNetworks();

		logger.exiting(CLASS_NAME, "getHostNetworks", networks);

		return networks;
	}	
	
}
