package com.ibm.cfs.services.network.impl.internal;

import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.exceptions.ConfigurationServicesException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.SimpleIPAddress;
import com.ibm.cfs.core.resources.SimpleNetworkConfiguration;
import com.ibm.cfs.core.resources.events.NetworkConfigurationEvent;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.services.network.internal.Log;
import com.ibm.cfs.services.network.internal.Messages;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Manages the lifecycle of IP address pool persisted objects.
 * 
 */
public class NetworkConfigurationServicesImpl implements NetworkConfigurationServices, EventSource<NetworkConfigurationEvent> {

	// IP configuration resources
	private static List<NetworkConfiguration> addressPools;

	private CFSContext context;

	private NetworkConfigurationStore configStore;

	private ImageStore imageStore;

	// Localized messages resource bundle.
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Listeners belong to this instance while addressPools is shared, so only listeners registered
	 * here hear of changes made through this instance.
	 */
	private List<EventListener<NetworkConfigurationEvent>> listeners;

	private CloudManager cloudManager;

		
	public NetworkConfigurationServicesImpl(NetworkConfigurationStore cfgMgr, ImageStore imageStore, 
			CloudManager cloudManager) {
		// Neither this nor the four-argument constructor loads pools. init() must run before any
		// method that reads addressPools, which is null until then.
		this(cfgMgr, imageStore, cloudManager, CFSContext.SYSTEM_CONTEXT);
	}

	public NetworkConfigurationServicesImpl(NetworkConfigurationStore cfgMgr, ImageStore imageStore,
			List<Properties> ipAddressPools, boolean reload,
			CloudManager cloudManager, CFSContext context) {
		this.configStore = cfgMgr;
		this.context = context;
		this.imageStore = imageStore;
		this.cloudManager = cloudManager;
		listeners = new ArrayList<EventListener<NetworkConfigurationEvent>>();

		// Loading here also replaces the static addressPools shared by every instance. With reload
		// false nothing is loaded and init() must do it.
		if (reload) {
			// first need to create the IP address pools from the
			// configuration
			createOrReloadNetworkConfigurations(ipAddressPools);
			// this is what the configStore returns
			addressPools = configStore.getNetworkConfigurations();
		}
	}

	public NetworkConfigurationServicesImpl(NetworkConfigurationStore configurationStore,
			ImageStore imageStore, CloudManager cloudManager, CFSContext context) {
		this.context = context;
		this.configStore = configurationStore;
		this.imageStore = imageStore;
		this.cloudManager = cloudManager;
		listeners = new ArrayList<EventListener<NetworkConfigurationEvent>>();
	}

	/**
	 * Loads the IP address pools from the configuration the first time it is
	 * called; later calls do nothing until {@link #reset()} is called.
	 */
	public void init() {
		// addressPools is static, so the first instance to call init loads the pools for every
		// instance. Later calls reuse them until reset().
		if (NetworkConfigurationServicesImpl.addressPools == null) {

			List<Properties> ipAddressPools = ConfigFileManager.getInstance().
					networkConfigurationConfig();

			// first need to create the IP address pools from the
			// configuration
			createOrReloadNetworkConfigurations(ipAddressPools);
			// this is what the configStore returns
			NetworkConfigurationServicesImpl.addressPools = configStore
					.getNetworkConfigurations();
		}
	}

	// The list of address pools is static, we need a way to reset it
	public static void reset() {
		NetworkConfigurationServicesImpl.addressPools = null;
		
	}

	/**
	 * Creates the network configurations described by the given properties
	 * that are not yet stored.
	 * 
	 * @param ipAddressPools
	 */
	private void createOrReloadNetworkConfigurations(
			List<Properties> ipAddressPools) {

		for (int i = 0; i < ipAddressPools.size(); i++) {
			Properties ipPoolProperties = ipAddressPools.get(i);
			String poolSourceProperty = ipPoolProperties.getProperty("source");
			String poolNameProperty = ipPoolProperties.getProperty("name");
			// Get new attribute.
			String dns1 = ipPoolProperties.getProperty("dns1");
			String dns2 = ipPoolProperties.getProperty("dns2");
			String domain = ipPoolProperties.getProperty("domain");
			String domainSuffixes = ipPoolProperties.getProperty("domainSuffixes");
			String gateway1 = ipPoolProperties.getProperty("gateway1");
			String gateway2 = ipPoolProperties.getProperty("gateway2");
			String networkId = ipPoolProperties.getProperty("networkId");
			String subnet = ipPoolProperties.getProperty("subnet");
			String useDHCP = ipPoolProperties.getProperty("useDHCP");
			String wins1 = ipPoolProperties.getProperty("wins1");
			String wins2 = ipPoolProperties.getProperty("wins2");
			String hostnamePrefix = ipPoolProperties.getProperty("hostnamePrefix");
			String computerNamePrefix = ipPoolProperties.
					getProperty("computerNamePrefix");
			String windowsDomain = ipPoolProperties.
					getProperty("windowsDomain");
			String windowsDomainUser = ipPoolProperties
					.getProperty("windowsDomainUser");
			String windowsDomainPassword = ipPoolProperties
					.getProperty("windowsDomainPassword");
			String workgroup = ipPoolProperties
					.getProperty("workgroup");
			String description = ipPoolProperties
					.getProperty("description");
			String obtainFromDNS = ipPoolProperties
					.getProperty("obtainFromDNS");

			// check
			if (subnet == null || subnet.equals("") || !IPAddressUtils.isSubnetMaskValid(subnet)) {
				// if create network configuration without subnet, or with invalid value, set default subnet
				subnet = "255.255.255.0";
				// Written back so that loadFromProperties below reads the same mask as the one set
				// on the pool.
				ipPoolProperties.setProperty("subnet", subnet);
			}
			// Get the NetworkConfiguration. If there does not exist one that
			// matches the source property, then create a new
			// NetworkConfiguration and set all the attributes in
			// ipPoolProperties. If one already exists, it is left unchanged.
			NetworkConfiguration ipPool = configStore
					.getNetworkConfigurationBySource(poolSourceProperty);
			NetworkConfiguration networkConfiguration = null;
			// A pool already stored for this source is left untouched. A new source whose name is
			// already taken is logged and skipped, not thrown, so the remaining entries still
			// load.
			if (ipPool == null) {
				// we also need to determine that the name does not clash with
				// an existing network configuration
				NetworkConfiguration existingPool = configStore
						.getNetworkConfigurationByName(poolNameProperty);
				if (existingPool != null)
					Log.getInstance()
							.severe(MESSAGES
									.getDetailedMessage(
											"exception.configurationservice.ip.pool.name.exist",
											new Object[] { poolNameProperty }));
				else {
					// The store assigns the id, so the pool is read back by name before its
					// attributes are set.
					configStore.addNetworkConfiguration(poolNameProperty, null);
					//get old data, init new attribute
					ipPool = configStore
							.getNetworkConfigurationByName(poolNameProperty);
					// update network configuration
					ipPool.setDns1(dns1);
					ipPool.setDns2(dns2);
					ipPool.setDomain(domain);
					ipPool.setDomainSuffixes(domainSuffixes);
					ipPool.setGateway1(gateway1);
					ipPool.setGateway2(gateway2);
					ipPool.setNetworkId(networkId);
					ipPool.setSubnet(subnet);
					// Boolean.valueOf gives true only for "true" in any letter case. A missing or
					// any other value means false.
					ipPool.setUseDHCP(Boolean.valueOf(useDHCP));
					ipPool.setWins1(wins1);
					ipPool.setWins2(wins2);
					ipPool.setHostnamePrefix(hostnamePrefix);
					ipPool.setComputerNamePrefix(computerNamePrefix);
					ipPool.setWindowsDomain(windowsDomain);
					ipPool.setWindowsDomainUser(windowsDomainUser);
					ipPool.setWindowsDomainPassword(windowsDomainPassword);
					ipPool.setWorkgroup(workgroup);
					ipPool.setDescription(description);
					ipPool.setObtainFromDNS(Boolean.valueOf(obtainFromDNS));
					// update the changes
					configStore.updateNetworkConfiguration(ipPool);
					
					// Only the first entry of the property list becomes the default, and only when
					// it is created in this call. A first entry skipped because of its source or
					// name sets no default.
					if (i == 0){
						ipPool.setDefaultNetworkConfiguration(true);
					}
					Log.getInstance().fine("Created IP address pool: "+ poolNameProperty); //$NON-NLS-1$
					networkConfiguration = ipPool;
					ipPool.loadFromProperties(ipPoolProperties,
							configStore.getNetworkConfigurations());
					Log.getInstance()
							.fine("Loaded additional IP address pool "
									+ ipPool.getName()
									+ " from IP address properties file, already registered IPs are ignored.");
					// Notify any listeners of the creation.
					NetworkConfigurationEvent e = new NetworkConfigurationEvent(networkConfiguration,
							NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_CREATION, 
							 context);
					// When called from init() this runs before the static list is refreshed, so a
					// listener still sees addressPools as it was before the load.
					notifyListeners(e);
				}
			}
		}
	}

	@Override
	public List<NetworkConfiguration> getNetworkConfigurations() {
		List<NetworkConfiguration> list = new ArrayList<NetworkConfiguration>();
		list.addAll(addressPools); 
		// A CloudException from the service only drops the cloud configurations. A missing
		// deployment cloud makes getCloudNetworkService throw NullPointerException, which is not
		// caught here.
		try {
			CloudNetworkService netService = getCloudNetworkService();
			List<CloudNetworkConfiguration>netCfgs = netService.getNetworkConfigurations();
			list.addAll(netCfgs);
		} catch (CloudException e) {
			// cloud network configurations are not available, return the address pools only
		}
		return Collections.unmodifiableList(list);
	}

	@Override
	public List<NetworkConfiguration> getNetworkConfigurations(
			String cloudGroupId) {
		List<NetworkConfiguration> list = new ArrayList<NetworkConfiguration>();
		
		// When the group's cloud does not manage networks, database pools are returned: unbound
		// ones (no cloud group or no id) and those bound to this group. Unbound pools are listed
		// for every group so they can be bound to a new cloud.
		if (!cloudManager.isNetworkConfigurationSupported(cloudGroupId)) {	//get tied database network configurations
			for (NetworkConfiguration networkConfiguration : addressPools) {
				if(networkConfiguration.getCloudInfoResource()== null || networkConfiguration.getCloudInfoResource().getId() ==null)
					list.add(networkConfiguration); 
					//enable bind the existing database network configuration to new created cloud
				else if(networkConfiguration.getCloudInfoResource().getId() == null ||
						(networkConfiguration.getCloudInfoResource().getId() != null && networkConfiguration.getCloudInfoResource().getId().equals(cloudGroupId)))
					list.add(networkConfiguration);
			}
		}else{
		
			// Otherwise only the cloud's own configurations are returned, with no database pools.
			CloudNetworkService netService = cloudManager.getDeploymentCloud(cloudGroupId).getNetworkService();
			List<CloudNetworkConfiguration>netCfgs = netService.getNetworkConfigurations();
			list.addAll(netCfgs);
		}
		
		return Collections.unmodifiableList(list);
	}

	@Override
	public NetworkConfiguration getNetworkConfigurationByID(String id) {
		// The form of the id decides the source. Database pools are searched in memory and cloud
		// ids go to the deployment cloud. Null is returned when nothing matches.
		if (!CloudNetworkConfiguration.isCloudNetworkId(id)) {
			for (NetworkConfiguration ipAddressPool : addressPools) {
				if (ipAddressPool.getId().equals(id))
					return ipAddressPool;
			}
		} else {
			CloudNetworkService netService = getCloudNetworkService();
			CloudNetworkConfiguration netCfg = netService.getNetworkConfigurationById(id);
			if (netCfg != null)
				return netCfg;
		}
		return null;
	}

	@Override
	public NetworkConfiguration getNetworkConfigurationByName(String name) {
		// Database pools are searched first, so a pool hides a cloud configuration of the same
		// name.
		for (NetworkConfiguration ipAddressPool : addressPools) {
			if (ipAddressPool.getName().equals(name))
				return ipAddressPool;
		}
		// Reaching here needs a deployment cloud, because without one getCloudNetworkService
		// throws NullPointerException. A duplicate-name check on a new name therefore needs one as
		// well.
		CloudNetworkService netService =  getCloudNetworkService();
		List<CloudNetworkConfiguration> netCfgs = netService.getNetworkConfigurations();
		for (CloudNetworkConfiguration netCfg : netCfgs) {
			if (netCfg.getName().equals(name))
				return netCfg;
		}
		return null;
	}

	@Override
	public String addNetworkConfiguration(String newPoolName)
			throws ConfigurationServicesException {
		// make sure the name is not null
		if (newPoolName == null) {
			throw new IllegalArgumentException(
					MESSAGES.getString(context.getLocale(),"illegal.argument.exception.ip.pool.name.null"));
		}

		// make sure the name is not duplicate
		NetworkConfiguration existingPool = getNetworkConfigurationByName(newPoolName); 
		// The duplicate check covers both database pools and cloud configurations.
		if(existingPool != null){
			throw new ConfigurationServicesException(MESSAGES,
					"exception.configurationservice.ip.pool.name.exist",new Object[]{newPoolName});
		}
		configStore.addNetworkConfiguration(newPoolName, null);
		Log.getInstance().fine("Created IP address pool: " + newPoolName);

		//update network configuration
		NetworkConfiguration ipPool = configStore.getNetworkConfigurationByName(newPoolName);
		// The stored copy, with the id the store assigned, is what joins addressPools and whose id
		// is returned.
		addressPools.add(ipPool);
		return ipPool.getId();
	}

	@Override
	public void deleteNetworkConfiguration(String id)
			throws ConfigurationServicesException {
		if (id == null)
			throw new IllegalArgumentException(MESSAGES.getString(
					context.getLocale(),
					"illegal.argument.network.configuration.id.null"));

		NetworkConfiguration networkConfiguration = getNetworkConfigurationByID(id);
		if (networkConfiguration == null)
			throw new ResourceDoesNotExistException(id, context.getLocale()) ;

		// Cloud ids are deleted through the cloud service and never touch addressPools or the
		// store.
		if (CloudNetworkConfiguration.isCloudNetworkId(id)) {
			CloudNetworkService netService = getCloudNetworkService();
			CloudNetworkConfiguration netCfg = (CloudNetworkConfiguration) networkConfiguration;
			//Get all IPAddress, if there is a IP is used, should prevent deleting the network
			List<IPAddress> allIPAddressList = networkConfiguration.listAll();
			List<IPAddress> blockedIPAddressList = new ArrayList<IPAddress>();
			
			// Every address is checked before any blocked flag changes, so a refused delete leaves
			// blocked addresses as they were. The DHCP server's own addresses may be in use
			// without stopping the delete.
			for (IPAddress ip : allIPAddressList) {
				if(ip.isBlocked()){
					blockedIPAddressList.add(ip);
				}
				if (ip.isUsed()) {
					// used IP is its DHCP Server's IP, this should be allowed
					if (!netCfg.getDHCPServerIps().contains(ip.getAddress()))
						throw new ConfigurationServicesException(
							MESSAGES,
							"exception.configurationservice.delete.used.ip.pool",
							new Object[] {ip.getAddress() });
				}
			}
			
			// Blocked addresses are released through updateIPAddress, one cloud call each, before
			// the configuration itself is deleted.
			for (IPAddress ip : blockedIPAddressList) {
				ip.setBlocked(false);
				updateIPAddress(networkConfiguration, ip);
			}
			
			netService.deleteNetworkConfiguration(id);
		} else {
			// check here if the IP pool can be deleted, i.e., no default, no
			// used by any, etc.
			if (networkConfiguration.isDefaultNetworkConfiguration())
				throw new ConfigurationServicesException(MESSAGES, "exception.configurationservice.delete.default.ip.pool");
			if (!networkConfiguration.listUsed().isEmpty())
				throw new ConfigurationServicesException(MESSAGES,
						"exception.configurationservice.delete.used.ip.pool",new Object[] {networkConfiguration.listUsed()});
			
			//If the delete network configuration is used by Image, It can't be deleted.
			List<Image> images = imageStore.getImages();
			String applianceName = applianceNameUseTheNetwokConfiguration(images, id);
			if (applianceName != null) {//cannot delete, it is used by one appliance
				throw new ConfigurationServicesException(
						MESSAGES,
						"exception.configurationservice.delete.used.networkconfiguration",
						new Object[] { applianceName });
			}
			
			// A source file that cannot be removed, whether it is missing, refused or denied by a
			// SecurityException, is only logged. The pool is still deleted.
			String sourceFilePath = networkConfiguration.getSourceFile();
			if (sourceFilePath != null) {
				File sourceFile = new File(sourceFilePath);
				boolean deleted = false;
				try {
					deleted = sourceFile.delete();
				} catch (SecurityException se) {
					deleted = false;
				}
				if (deleted){
					Log.getInstance()
							.fine("Deleted IP address pool source file "
									+ sourceFilePath + " for IP address pool "
									+ networkConfiguration.getName());
				} else{						
					Log.getInstance().warning(
							MESSAGES.getDetailedMessage(
									"warning.cannot.delete.ip.pool.source.file",
									new Object[] { sourceFilePath,
											networkConfiguration.getName(),
											ProductInfo.getInstance()
													.getShortname() }));
				}
			}
			addressPools.remove(networkConfiguration);
			configStore.deleteNetworkConfiguration(id);
		}
		
		// The event is sent for both kinds of configuration and carries the object as it was
		// before deletion.
		NetworkConfigurationEvent e = new NetworkConfigurationEvent(networkConfiguration,
				NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_DELETION, 
				 context);

		notifyListeners(e);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private String applianceNameUseTheNetwokConfiguration(
			List<Image> images, String id) {
		for (Image image : images) {
			// Each image is read again by id to get its deployment definition. The name of the
			// first matching image is returned, or null if none matches.
			Image imageWithDeploymentDef = imageStore.getImageByID(image
					.getId());
			DeploymentDefinition imageWithDefinition = imageWithDeploymentDef
					.getDeploymentDefinition(); // without deployment properties the image cannot use the network configuration
			if ((imageWithDefinition == null)
					|| (imageWithDefinition.getDeploymentProperties() == null)) {
				continue;
			}
			List<DeploymentProperties.DeploymentPropertyList> properties = imageWithDefinition
					.getDeploymentProperties().getAllProperties();
			// Each DeploymentPropertyList is walked as an ArrayList of DeploymentProperty. The
			// element cast is checked at run time, so the list type must be an ArrayList.
			for (ArrayList<DeploymentProperty> property : (List<ArrayList<DeploymentProperty>>) (List) properties) {
				for (DeploymentProperty dp : property) {
					// if the image used the ipPool
					if (DeploymentProperty.Classification.NETWORK.equals(dp
							.getClassification())
							&& dp.getValues().contains("{" + id + "}")) {
						return image.getName();
					}
				}
			}
		}
		return null;
	}

	@Override
	public String addNetworkConfiguration(NetworkConfiguration networkConfiguration, 
			List<IPAddress> ipAddresses)
			throws ConfigurationServicesException {
		
		//validate IPs and domains
		validateAllItems(networkConfiguration, ipAddresses);

		// make sure the name is not null
		if (networkConfiguration.getName() == null) {
			throw new IllegalArgumentException(MESSAGES.getString(context.getLocale(),
					"illegal.argument.exception.ip.pool.name.null"));
		}

		// make sure the name is not duplicate
		NetworkConfiguration existingPool = getNetworkConfigurationByName(networkConfiguration.getName());
		if(existingPool != null){
			throw new ConfigurationServicesException(MESSAGES, "exception.configurationservice.ip.pool.name.exist",
					new Object[]{networkConfiguration.getName()});
		}
		
		// validateAllItems has already refused a non-empty invalid mask, so in effect this
		// supplies the default only when the subnet is null or empty.
		if (networkConfiguration.getSubnet() == null || networkConfiguration.getSubnet().equals("")
				|| !IPAddressUtils.isSubnetMaskValid(networkConfiguration.getSubnet())) {
			networkConfiguration.setSubnet("255.255.255.0");
		}
		String cloudId = null;
		// Stays true, meaning the configuration is stored in the database, unless it is a cloud
		// configuration bound to a cloud that supports network configuration.
		Boolean databaseNetCfg = true;
		
		if (networkConfiguration instanceof CloudNetworkConfiguration) {
			CloudNetworkConfiguration netCfg = ((CloudNetworkConfiguration)networkConfiguration);
			if(networkConfiguration.getCloudInfoResource() != null){
				cloudId = netCfg.getCloudInfoResource().getId();
				if(cloudId != null && cloudManager.isNetworkConfigurationSupported(cloudId)){
					databaseNetCfg = false;
				}
				
			}
			
			if(IPAddressUtils.isIpAddressValid(netCfg.getStartAllocation())&&
					IPAddressUtils.isIpAddressValid(netCfg.getEndAllocation())){
				//check whether endAllocation is larger than startAllocation
				long startIp = IPAddressUtils.ipAddressToLong(netCfg.getStartAllocation());
				long endIp = IPAddressUtils.ipAddressToLong(netCfg.getEndAllocation());
				// An end equal to the start is refused too, so a range must hold at least two
				// addresses.
				if(endIp <= startIp){
					String range = new StringBuilder(String.valueOf(netCfg.getStartAllocation())).append("-").append(netCfg.getEndAllocation()).toString();
					throw new ConfigurationServicesException(MESSAGES, "start.ip.should.lower.than.end.ip",
								new Object[]{range});
				}else if(databaseNetCfg){
					// at most 512 addresses after the start address are registered
					long diffValue = endIp - startIp;
					if(diffValue > 512){
						endIp = startIp + 512;
					}
					// Generated addresses are appended to the caller's list after any it passed
					// in, so that list must be modifiable. An address given both ways is refused
					// later as a duplicate.
					while(startIp <= endIp){
						String ipAddr = IPAddressUtils.longToIpAddress(startIp++);
						ipAddresses.add(new SimpleIPAddress(ipAddr, null, false, false));
					}
				}
				
			}
			
			if(IPAddressUtils.isIpAddressValid(netCfg.getIpv6StartAllocation())&&
					IPAddressUtils.isIpAddressValid(netCfg.getIpv6EndAllocation())){
				//check whether endAllocation is larger than startAllocation
				BigInteger startIp = IPAddressUtils.convertIPv6ToBigInteger(netCfg.getIpv6StartAllocation());
				BigInteger endIp = IPAddressUtils.convertIPv6ToBigInteger(netCfg.getIpv6EndAllocation());
				if(endIp.compareTo(startIp) <= 0){
					String range = new StringBuilder(String.valueOf(netCfg.getIpv6StartAllocation())).append("-").append(netCfg.getIpv6EndAllocation()).toString();
					throw new ConfigurationServicesException(MESSAGES, "start.ip.should.lower.than.end.ip",
								new Object[]{range});
				}
				
			}
			
			if (netCfg.getIPv6Dns1() != null && !netCfg.getIPv6Dns1().equals("") &&
					netCfg.getIPv6Dns2() != null && !netCfg.getIPv6Dns2().equals("") &&
					netCfg.getIPv6Dns1().equals(netCfg.getIPv6Dns2())){
				throw new ConfigurationServicesException(MESSAGES,
						"exception.configurationservice.can.not.create.secondary.value.is.same.as.primary",
						new Object[]{"ipv6Dns2", netCfg.getIPv6Dns2()});
			}
		}
		
		// check the IP addresses and gateway when creation.
		// here is a list of things to check:
		// 1) make sure each ip is not used and blocked at the same time.
	    // 2) make sure each ip is not repetitive.
		// 3) make sure each ip is under the same subnet.
		// 4) make sure these gateways are not same as the ip used.
		// 5) make sure these gateways are valid for this subnet
		checkIPAndGatewayWhenCreatingNew(networkConfiguration, ipAddresses);
		
		// 6) make sure secondary dns are not same as primary dns, secondary gateway are not same as primary gateway
		//    and secondary wins value not same as primary wins value.
		checkSecondaryValuesWhenCreatingNew(networkConfiguration);
		
		// add Network Configuration into database & cloud network table
		NetworkConfiguration newNetworkConfiguration = null;
		String newNetworkConfigurationId = null;
		if(databaseNetCfg){
			configStore.addNetworkConfiguration(networkConfiguration);
			
			Log.getInstance().fine("Created network configuration: " + networkConfiguration.getName());
			newNetworkConfiguration = configStore.getNetworkConfigurationByName(networkConfiguration.getName());

			// add all IP addresses to new IP pool.
			for (IPAddress ip : ipAddresses) {
				// A failed registration deletes the configuration just stored. addressPools is
				// extended only once every address is registered, so a refused create leaves
				// neither behind.
				if (!newNetworkConfiguration.register(ip)) {
					configStore.deleteNetworkConfiguration(newNetworkConfiguration.getId());
					Log.getInstance().fine("Adding IP address to network configuration: "
							+ networkConfiguration.getName()+ "failed, the network configuration is deleted.");
					throw new ConfigurationServicesException( MESSAGES,
							"exception.configurationservice.can.not.create.ip.create.failed", 
							new Object[] { ip.getAddress()});	
				}
			}
			addressPools.add(newNetworkConfiguration);
		}else{
			CloudNetworkService netService = getCloudNetworkService();
			newNetworkConfigurationId = netService.createNetworkConfiguration((CloudNetworkConfiguration)networkConfiguration);
			newNetworkConfiguration = netService.getNetworkConfigurationById(newNetworkConfigurationId);
		}
		
		// Notify any listeners of the creation.
		NetworkConfigurationEvent e = new NetworkConfigurationEvent(newNetworkConfiguration,
				NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_CREATION, 
				 context);
		notifyListeners(e);
		// The returned id always comes from the stored or cloud-created object, not from the
		// argument.
		newNetworkConfigurationId = newNetworkConfiguration.getId();
		return newNetworkConfigurationId;
	}
	/**
	 * validate IP addresses, gateways, subnet mask, domains and hostname prefix
	 * @param networkConfiguration
	 * @param ipAddresses 
	 * @throws ConfigurationServicesException 
	 */
	private void validateAllItems(NetworkConfiguration networkConfiguration, List<IPAddress> ipAddresses) 
			throws ConfigurationServicesException {
	
		// Optional addresses: null or empty entries are skipped, and any other value must be a
		// valid address.
		List<String> ipList = new ArrayList<String>();
		ipList.add(networkConfiguration.getGateway1());
		ipList.add(networkConfiguration.getGateway2());
		ipList.add(networkConfiguration.getDns1());
		ipList.add(networkConfiguration.getDns2());
		ipList.add(networkConfiguration.getWins1());
		ipList.add(networkConfiguration.getWins2());
		CloudNetworkConfiguration cloudNetCfg = null; 
		if (networkConfiguration instanceof CloudNetworkConfiguration) {
			cloudNetCfg =(CloudNetworkConfiguration)networkConfiguration;
			ipList.add(cloudNetCfg.getStartAllocation());
			ipList.add(cloudNetCfg.getEndAllocation());
			ipList.add(cloudNetCfg.getIpv6Gateway());
			ipList.add(cloudNetCfg.getIPv6Dns1());
			ipList.add(cloudNetCfg.getIPv6Dns2());
			ipList.add(cloudNetCfg.getIpv6StartAllocation());
			ipList.add(cloudNetCfg.getIpv6EndAllocation());
		}
		for(String ipString : ipList ) {// check gateways including ipv6 gateway 
			if ( ipString != null && !ipString.equals("") 
					&& !IPAddressUtils.isIpAddressValid(ipString)) {
				throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.illegal.ip.value", new Object[] { ipString});	
			}
		}
		// Unlike the optional values, each listed address must itself be valid, so an empty
		// address is refused. Hostnames are optional.
		for(IPAddress ip : ipAddresses) { // check IP addresses including ipv6 addreses
			if (!IPAddressUtils.isIpAddressValid((ip.getAddress()))) {
				throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.illegal.ip.value", new Object[] { ip.getAddress()});	
			}
			if (ip.getHostname() != null && 
					!ip.getHostname().equals("") && 
					!IPAddressUtils.isHostnameValid(ip.getHostname())) {
				throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.illegal.value", new Object[]{"hostname",ip.getHostname()});	
			}
		}
		if (networkConfiguration.getSubnet() != null && !networkConfiguration.getSubnet().equals("") 
				&& !IPAddressUtils.isSubnetMaskValid(networkConfiguration.getSubnet())) {
			throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.invalid.subnet.mask", new Object[] { networkConfiguration.getSubnet()});	
		}
		
		// A domain needs at least one dot-terminated label of up to 63 letters, digits or inner
		// hyphens, then a last label of 1 to 8 characters starting with a letter, and may end with
		// a dot. "example.com" passes and "localhost" does not.
		if (networkConfiguration.getDomain() != null && !networkConfiguration.getDomain().equals("") 
				&& !(Pattern.matches("(((?:(?:[\\da-zA-Z](?:[-\\da-zA-Z]{0,61}[\\da-zA-Z])?)\\.)+(?:[a-zA-Z](?:[-\\da-zA-Z]{0,6}[\\da-zA-Z])?)\\.?))"
						, networkConfiguration.getDomain()))) {
			throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.illegal.value", new Object[] {"domain",networkConfiguration.getDomain()});
		}
		
		// The same domain form, repeated and separated by commas with no spaces, for example
		// "a.example.com,example.org".
		if (networkConfiguration.getDomainSuffixes() != null && !networkConfiguration.getDomainSuffixes().equals("") 
				&& !(Pattern.matches("(((?:(?:[\\da-zA-Z](?:[-\\da-zA-Z]{0,61}[\\da-zA-Z])?)\\.)+(?:[a-zA-Z](?:[-\\da-zA-Z]{0,6}[\\da-zA-Z])?)\\.?))"+
				"(\\,(((?:(?:[\\da-zA-Z](?:[-\\da-zA-Z]{0,61}[\\da-zA-Z])?)\\.)+(?:[a-zA-Z](?:[-\\da-zA-Z]{0,6}[\\da-zA-Z])?)\\.?)))*"
						, networkConfiguration.getDomainSuffixes()))) {
			throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.illegal.value", new Object[] {"domainSuffixes",networkConfiguration.getDomainSuffixes()});
		}
		
		// 1 to 63 characters starting with a letter or digit. Later characters may be letters,
		// digits, hyphens or dots, and the last may be a hyphen, so "web-" passes and "-web" does
		// not.
		if (networkConfiguration.getHostnamePrefix() != null && !networkConfiguration.getHostnamePrefix().equals("") 
				&& !(Pattern.matches("([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-\\.]{0,61}[a-zA-Z0-9\\-])"
						, networkConfiguration.getHostnamePrefix()))) {
			throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.illegal.value", new Object[] {"hostnamePrefix",networkConfiguration.getHostnamePrefix()});
		}
	}
	/**
	 * 	// check the IP addresses and gateway when creation.
	 * 	// here is a list of things to check:
	 * 	// 1) make sure each ip is not used and blocked at the same time.
	 *  // 2) make sure each ip is not repetitive.
	 * 	// 3) make sure each ip is under the same subnet.
	 * 	// 4) make sure these gateways are not same as the ip used.
	 * 	// 5) make sure these gateways are valid for this subnet
	 * @param networkConfiguration
	 * @param ipAddresses
	 * @throws ConfigurationServicesException
	 */
	private void checkIPAndGatewayWhenCreatingNew(
			NetworkConfiguration networkConfiguration, List<IPAddress> ipAddresses)
			throws ConfigurationServicesException {
		String firstIPAddress="";
		List<String> ipList = new ArrayList<String>();
		// With no addresses nothing is checked here, including the gateways.
		if(ipAddresses.size()>0){
			firstIPAddress = ipAddresses.get(0).getAddress();
			for(IPAddress ip : ipAddresses){
				//make sure each ip is not used and blocked at the same time.
				if(ip.isUsed() && ip.isBlocked())
					throw new ConfigurationServicesException(MESSAGES,
							"exception.configurationservice.can.not.create.ip.not.be.used.and.blocked.same.time", 
							new Object[] { ip.getAddress()});
				//make sure each ip is not repetitive.
				if(ipList.contains(ip.getAddress())){
					throw new ConfigurationServicesException( MESSAGES,
							"exception.configurationservice.can.not.create.ip.already.registered", new Object[] { ip.getAddress()});	
				}
				//make sure each ip is under the same subnet.
				if(!IPAddressUtils.isIpAddressInSameSubnet(ip.getAddress(), firstIPAddress, networkConfiguration.getSubnet())){
					throw new ConfigurationServicesException( MESSAGES,
							"exception.configurationservice.can.not.create.ip.different.subnet", new Object[] { ip.getAddress()});
				}
				//make sure these gateways are not same as the ip used.
				if(networkConfiguration.getGateway1() != null && !networkConfiguration.getGateway1().equals("") && 
						ip.getAddress().equals(networkConfiguration.getGateway1())){
					throw new ConfigurationServicesException( MESSAGES,
							"exception.configurationservice.can.not.create.gateway.same.as.ip", 
							new Object[] { "gateway1", networkConfiguration.getGateway1()});
				}
				if(networkConfiguration.getGateway2() != null && !networkConfiguration.getGateway2().equals("") && 
						ip.getAddress().equals(networkConfiguration.getGateway2())){
					throw new ConfigurationServicesException( MESSAGES,
							"exception.configurationservice.can.not.create.gateway.same.as.ip", 
							new Object[] { "gateway2", networkConfiguration.getGateway2()});
				}
				ipList.add(ip.getAddress());
				
			}
			//make sure these gateways are valid for this IP range subnet
			if(networkConfiguration.getGateway1() != null && !networkConfiguration.getGateway1().equals("") && !firstIPAddress.equals("") && 
					!IPAddressUtils.isIpAddressInSameSubnet(networkConfiguration.getGateway1(), firstIPAddress, networkConfiguration.getSubnet())){
				throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.can.not.create.gateway.in.different.subnet", 
						new Object[] { "gateway1", networkConfiguration.getGateway1()});
			}
			if(networkConfiguration.getGateway2() != null && !networkConfiguration.getGateway2().equals("") && !firstIPAddress.equals("") && 
					!IPAddressUtils.isIpAddressInSameSubnet(networkConfiguration.getGateway2(), firstIPAddress, networkConfiguration.getSubnet())){
				throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.can.not.create.gateway.in.different.subnet", 
						new Object[] { "gateway2", networkConfiguration.getGateway2()});
			}
		}
	}
	/**
	 * checkSecondaryValuesWhenCreating
	 * @param networkConfiguration
	 * @throws ConfigurationServicesException 
	 */
	private void checkSecondaryValuesWhenCreatingNew(
			NetworkConfiguration networkConfiguration) throws ConfigurationServicesException {
		//make sure secondary gateway are not same as primary gateway.
		if(networkConfiguration.getGateway2() != null && !networkConfiguration.getGateway2().equals("") && 
				IPAddressUtils.isIpAddressValid(networkConfiguration.getGateway2())&&
				networkConfiguration.getGateway1() != null && !networkConfiguration.getGateway1().equals("") && 
				IPAddressUtils.isIpAddressValid(networkConfiguration.getGateway1())&&
				networkConfiguration.getGateway2().equals(networkConfiguration.getGateway1())){
				throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.can.not.create.secondary.value.is.same.as.primary",
					new Object[] { "gateway2", networkConfiguration.getGateway2()});
			}
		//make sure secondary dns are not same as primary dns
		if(networkConfiguration.getDns2() != null && !networkConfiguration.getDns2().equals("") && 
				IPAddressUtils.isIpAddressValid(networkConfiguration.getDns2())&&
				networkConfiguration.getDns1() != null && !networkConfiguration.getDns1().equals("") && 
				IPAddressUtils.isIpAddressValid(networkConfiguration.getDns1())&&
				networkConfiguration.getDns2().equals(networkConfiguration.getDns1())){
				throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.can.not.create.secondary.value.is.same.as.primary",
					new Object[] { "dns2", networkConfiguration.getDns2()});
			}
		//make sure secondary wins values are not same as primary wins.
		if(networkConfiguration.getWins2() != null && !networkConfiguration.getWins2().equals("") && 
				IPAddressUtils.isIpAddressValid(networkConfiguration.getWins2())&&
				networkConfiguration.getWins1() != null && !networkConfiguration.getWins1().equals("") && 
				IPAddressUtils.isIpAddressValid(networkConfiguration.getWins1())&&
				networkConfiguration.getWins2().equals(networkConfiguration.getWins1())){
				throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.can.not.create.secondary.value.is.same.as.primary",
					new Object[] { "wins2", networkConfiguration.getWins2()});
			}
	}

	/*
	 * For address pools the update is delegated to the network configuration
	 * itself. For cloud network configurations only a change of the blocked
	 * state of an unused IP address is sent to the cloud network service.
	 */
	@Override
	public void updateIPAddress(NetworkConfiguration networkConfiguration,
			IPAddress ipAddress) {
		if (networkConfiguration instanceof CloudNetworkConfiguration 
				&& CloudNetworkConfiguration.isCloudNetworkId(networkConfiguration.getId())) {
			// The cast relies on cloud configurations being SimpleNetworkConfiguration.
			IPAddress currentIp = ((SimpleNetworkConfiguration) networkConfiguration).findIP(ipAddress.getAddress());
			// The update is refused when the address is not in the configuration, when the caller
			// did not set the blocked state explicitly, or when the address is in use. Only the
			// blocked state can change here.
			if (currentIp == null || !ipAddress.explicitlySetBlocked() || currentIp.isUsed()){
				return;
			}
			// No cloud call is made when the state already matches.
			if (currentIp.isBlocked() == ipAddress.isBlocked())
				return;
			
			CloudNetworkService netService = getCloudNetworkService();
			netService.updateNetworkConfigurationIpAddress(
					networkConfiguration.getId(), ipAddress);
			currentIp.setBlocked(ipAddress.isBlocked());
		}else 
			networkConfiguration.updateIPAddress(ipAddress);
	}

	/**
	 * Rules:
	 * the subnet can not be narrowed if some IP addresses would fall out of it
	 * a gateway can not be one of the IP addresses, and must be in the subnet
	 * the secondary gateway, dns or wins can not be same as the primary
	 */
	@Override
	public void updateNetworkConfiguration(NetworkConfiguration networkConfiguration)
			throws ConfigurationServicesException {
		
		//validate IPs and domains
		validateAllItems(networkConfiguration, new ArrayList<IPAddress>());
		
		// An unknown id is reported with the same message as a null id.
		if (getNetworkConfigurationByID(networkConfiguration.getId()) == null)
			throw new IllegalArgumentException(MESSAGES.getString(context.getLocale(),
					"illegal.argument.network.configuration.id.null"));
		
		// make sure the name is not null
		if (networkConfiguration.getName() == null) {
			throw new IllegalArgumentException(MESSAGES.getString(context.getLocale(),
					"illegal.argument.exception.ip.pool.name.null"));
		}
		NetworkConfiguration existedAddressPool = null;

		if (networkConfiguration instanceof CloudNetworkConfiguration 
				&& CloudNetworkConfiguration.isCloudNetworkId(networkConfiguration.getId())) {
			CloudNetworkService netService = getCloudNetworkService();
			// Gateway checks run only when an IPv4 or IPv6 gateway is given. Otherwise the update
			// goes straight to the cloud.
			if (networkConfiguration.getGateway1() != null 
					|| ((CloudNetworkConfiguration) networkConfiguration).getIpv6Gateway() != null) { //if new gateway is null let it be updated like before
				existedAddressPool = getNetworkConfigurationByID(networkConfiguration.getId());
				checkGateway4CloudNetworkWhenUpdating((CloudNetworkConfiguration) networkConfiguration,
						(CloudNetworkConfiguration) existedAddressPool);
			}
			netService.updateNetworkConfiguration((CloudNetworkConfiguration) networkConfiguration);
		} else {
			// make sure the name is not duplicate
			existedAddressPool = getNetworkConfigurationByName(networkConfiguration.getName());
			// Keeping its own name is allowed. Taking the name of another pool or cloud
			// configuration is refused.
			if(existedAddressPool != null){
				if(!existedAddressPool.getId().equals(networkConfiguration.getId())){
					throw new ConfigurationServicesException(MESSAGES,
							"exception.configurationservice.ip.pool.name.exist", 
							new Object[]{networkConfiguration.getName()});
				}
			}
			existedAddressPool = getNetworkConfigurationByID(networkConfiguration.getId());
			if(networkConfiguration.getSubnet() != null && !networkConfiguration.getSubnet().equals("")){
				if(IPAddressUtils.ipAddressToLong(networkConfiguration.getSubnet()) 
						> IPAddressUtils.ipAddressToLong(existedAddressPool.getSubnet()) ){
					// check if there are some influenced IP Addresses when updating network configuration
					// if subnet changes, if there are some IP address allocated to other subnet	
					String influencedIPAddresses = influencedIPAddressesWhenUpdatingSubnet(networkConfiguration,existedAddressPool);
					if(!influencedIPAddresses.equals("")){
						throw new ConfigurationServicesException(
								MESSAGES,
								"exception.configurationservice.can.not.update.subnet.mask.influence.ip",
								new Object[] { networkConfiguration.getSubnet(), influencedIPAddresses });
					}	
					checkGatewaysWhenUpdating(networkConfiguration, existedAddressPool);
					checkSecondaryValuesWhenUpdating(networkConfiguration, existedAddressPool);
				}		 
				else{
					checkGatewaysWhenUpdating(networkConfiguration, existedAddressPool);
					checkSecondaryValuesWhenUpdating(networkConfiguration, existedAddressPool);
				}
			}
			else{
				checkGatewaysWhenUpdating(networkConfiguration, existedAddressPool);
				checkSecondaryValuesWhenUpdating(networkConfiguration, existedAddressPool);
			}
			configStore.updateNetworkConfiguration(networkConfiguration);
			// The old entry is found by id in addressPools before the re-read copy is added, so
			// these two calls must stay in this order. The refreshed entry moves to the end of the
			// list.
			addressPools.remove(getNetworkConfigurationByID(networkConfiguration.getId()));
			addressPools.add(configStore.getNetworkConfigurationByName(networkConfiguration.getName()));
		}
		// Listeners get the entry as now held in addressPools or returned by the cloud service,
		// not the object passed in.
		existedAddressPool = getNetworkConfigurationByID(networkConfiguration.getId());

		// Notify any listeners of the update.
		NetworkConfigurationEvent e = new NetworkConfigurationEvent(existedAddressPool,
				NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_UPDATE, 
				 context);

		notifyListeners(e);
	}

	/**
	 * Gateway Validation for Cloud Network
	 *  a gateway can not be one of the IP addresses
	 * for IPv4, must be in the subnet of the first IPv4 address (subnet mask)
	 * for IPv6, must be in the subnet of the first IPv6 address (IPv6 Prefix Length)  
	 * @param networkConfiguration
	 * @param existedAddressPool
	 * @throws ConfigurationServicesException
	 */
	private void checkGateway4CloudNetworkWhenUpdating(
			CloudNetworkConfiguration networkConfiguration, CloudNetworkConfiguration existedAddressPool) 
					throws ConfigurationServicesException {
		
		List<IPAddress> previousIPAddresses = existedAddressPool.listAll();
		// The subnet mask and prefix length come from the stored configuration, not from the
		// update.
		String subnetMask = existedAddressPool.getSubnet();
		String prefixLength = existedAddressPool.getIpv6PrefixLength();
		String gateway1 = null;
		String gateway1v6 = null;
		if (networkConfiguration.getGateway1() != null && !networkConfiguration.getGateway1().isEmpty()) {
			gateway1 = networkConfiguration.getGateway1();
		}
		if (networkConfiguration.getIpv6Gateway() != null && !networkConfiguration.getIpv6Gateway().isEmpty()) {
			// The IPv6 gateway is compared with the address strings in its expanded form.
			gateway1v6 = IPAddressUtils.expandIpAddress(networkConfiguration.getIpv6Gateway());
		}
		// 1. the gateways can not be one of the IP addresses
		for (IPAddress ip : previousIPAddresses) {
			if (gateway1 != null && !gateway1.isEmpty() && ip.getAddress().equals(gateway1)) {
				throw new ConfigurationServicesException(MESSAGES,
						"exception.configurationservice.can.not.update.gateway.same.as.ip", 
						new Object[] { "gateway1", gateway1});
			}
			if (gateway1v6 != null && !gateway1v6.isEmpty() &&  ip.getAddress().equals(gateway1v6)) {
				throw new ConfigurationServicesException(MESSAGES,
						"exception.configurationservice.can.not.update.gateway.same.as.ip", 
						new Object[] { "ipv6Gateway", gateway1v6});
			}
		}
		if (gateway1 != null && !gateway1.isEmpty()) {
			//for ipv4, compare with the first IPv4 address
			for (IPAddress ip : previousIPAddresses) {
				// Only the first IPv4 address is compared. A configuration without IPv4 addresses
				// skips this check.
				if (ip.getIPVersion() == 4) {
					if (!IPAddressUtils.isIpAddressInSameSubnet(gateway1, ip.getAddress(), subnetMask)) {
						throw new ConfigurationServicesException(MESSAGES,
								"exception.configurationservice.can.not.update.gateway.is.out.of.subnet", 
								new Object[] { gateway1, subnetMask});
					}
					break;
				}
			}
		}
		if (gateway1v6 != null && !gateway1v6.isEmpty()) {
			//for ipv6, compare with the first IPv6 address
			for (IPAddress ip : previousIPAddresses) {
				// Only the first IPv6 address is compared. A configuration without IPv6 addresses
				// skips this check.
				if (ip.getIPVersion() == 6) {
					if (!IPAddressUtils.isIpv6AddressInSameSubnet(gateway1v6, ip.getAddress(), prefixLength)) {
						throw new ConfigurationServicesException(MESSAGES,
								"exception.configurationservice.can.not.update.ipv6.gateway.is.out.of.subnet", 
								new Object[] { gateway1v6, prefixLength});
					}
					break;
				}
			}
		}
		
	}
	
	private CloudNetworkService getCloudNetworkService() {
		Cloud cloud = cloudManager.getDeploymentCloud();
		// A missing deployment cloud raises NullPointerException, not CloudException.
		if (cloud == null)
			throw new NullPointerException(
					MESSAGES.getString(context.getLocale(),"illegal.argument.network.configuration.cloud.id"));
		
		return cloud.getNetworkService();
	}
	

	/**
	 * check these gateways when updating: 
	 * 1) they can not be allocated IP addresses
	 * 2) gateway1 must be in the subnet, for IPv4, must be in same subnet mask
	 * @param networkConfiguration
	 * @param existedAddressPool
	 * @throws ConfigurationServicesException 
	 */
	private void checkGatewaysWhenUpdating(
			NetworkConfiguration networkConfiguration,
			NetworkConfiguration existedAddressPool) throws ConfigurationServicesException {
		List<IPAddress> previousIPAddresses = existedAddressPool.listAll();
		String subnetMask = existedAddressPool.getSubnet();
		String gateway1 = null;
		String gateway2 = null;
		// The new mask is used when given, otherwise the stored one.
		if (networkConfiguration.getSubnet() != null && !networkConfiguration.getSubnet().equals("")){
			subnetMask = networkConfiguration.getSubnet(); 
		}
		if (networkConfiguration.getGateway1() != null && !networkConfiguration.getGateway1().equals("")) {
			gateway1 = networkConfiguration.getGateway1();
		}
		if (networkConfiguration.getGateway2() != null && !networkConfiguration.getGateway2().equals("")){
			gateway2 = networkConfiguration.getGateway2(); 
		}
		// 1) can not be allocated IP addresses
		for (IPAddress ip : previousIPAddresses) {
			if (gateway1 != null && !gateway1.equals("") && ip.getAddress().equals(gateway1)) {
				throw new ConfigurationServicesException(MESSAGES,
						"exception.configurationservice.can.not.update.gateway.same.as.ip", 
						new Object[] { "gateway1", gateway1});
			}
			if(gateway2 != null && !gateway2.equals("") && ip.getAddress().equals(gateway2)) {
				throw new ConfigurationServicesException(MESSAGES,
						"exception.configurationservice.can.not.update.gateway.same.as.ip", 
						new Object[] { "gateway2", gateway2});
			}
			
		}
		//make sure these gateways are valid for this IP range subnet
		if(gateway1 != null && !gateway1.equals("") && previousIPAddresses.size() != 0 && 
				!IPAddressUtils.isIpAddressInSameSubnet(gateway1, previousIPAddresses.get(0).getAddress(), subnetMask)){
			throw new ConfigurationServicesException(MESSAGES,
					"exception.configurationservice.can.not.update.gateway.is.out.of.subnet", 
					new Object[] { gateway1, subnetMask});
		}

	}
	/**
	 * checkSecondaryValuesWhenUpdating
	 * @param networkConfiguration
	 * @param existedAddressPool
	 * @throws ConfigurationServicesException
	 */
	private void checkSecondaryValuesWhenUpdating(
			NetworkConfiguration networkConfiguration,
			NetworkConfiguration existedAddressPool) throws ConfigurationServicesException {
		//make sure secondary gateway are not same as primary gateway.
		String primaryGateway = existedAddressPool.getGateway1();
		String secondaryGateway = existedAddressPool.getGateway2();
		// A null field in the update keeps the stored value and an empty string clears it. The
		// merged values are then compared.
		if(networkConfiguration.getGateway1() != null )
			primaryGateway = networkConfiguration.getGateway1();
		if(networkConfiguration.getGateway2() != null)
			secondaryGateway = networkConfiguration.getGateway2();
		if(primaryGateway != null && primaryGateway.equals(""))
			primaryGateway = null;
		if(secondaryGateway != null && secondaryGateway.equals(""))
			secondaryGateway = null;
		if(primaryGateway != null
				&& primaryGateway.equals(secondaryGateway)){
				throw new ConfigurationServicesException( MESSAGES,
					"exception.configurationservice.can.not.update.secondary.value.is.same.as.primary",
					new Object[] { "gateway2", secondaryGateway});
			}
		
		//make sure secondary dns are not same as primary dns
		String primaryDNS = existedAddressPool.getDns1();
		String secondaryDNS = existedAddressPool.getDns2();
			if(networkConfiguration.getDns1() != null )
				primaryDNS = networkConfiguration.getDns1();
			if(networkConfiguration.getDns2() != null)
				secondaryDNS = networkConfiguration.getDns2();
			if(primaryDNS != null && primaryDNS.equals(""))
				primaryDNS = null;
			if(secondaryDNS != null && secondaryDNS.equals(""))
				secondaryDNS = null;
			if(primaryDNS != null &&
					primaryDNS.equals(secondaryDNS)){
					throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.can.not.update.secondary.value.is.same.as.primary",
						new Object[] { "dns2", secondaryDNS});
				}
			
		//make sure secondary wins values are not same as primary wins.
			String primaryWINS = existedAddressPool.getWins1();
			String secondaryWINS = existedAddressPool.getWins2();
			if(networkConfiguration.getWins1() != null )
				primaryWINS = networkConfiguration.getWins1();
			if(networkConfiguration.getWins2() != null)
				secondaryWINS = networkConfiguration.getWins2();
			if(primaryWINS != null && primaryWINS.equals(""))
				primaryWINS = null;
			if(secondaryWINS != null && secondaryWINS.equals(""))
				secondaryWINS = null;
			if(primaryWINS != null &&
					primaryWINS.equals(secondaryWINS)){
					throw new ConfigurationServicesException( MESSAGES,
						"exception.configurationservice.can.not.update.secondary.value.is.same.as.primary",
						new Object[] { "wins2", secondaryWINS});
				}
		
		
	}
	/**
	 * update subnet mask will influence IP Address
	 * @param newNetworkConfiguration
	 * @param oldNetworkConfiguration
	 * @return "" if no influenced Ip address else the comma separated influenced addresses
	 */
	private String influencedIPAddressesWhenUpdatingSubnet(NetworkConfiguration newNetworkConfiguration,
			NetworkConfiguration oldNetworkConfiguration){
		// return value
		String influencedIPAddresses = "";
		
		// get previous IP addresses
		List<IPAddress> previousIPAddresses = oldNetworkConfiguration.listAll();
		if(previousIPAddresses.size() == 0)// if there is no IP addresses , there is no influence
			return influencedIPAddresses;
		
		// Every address is judged against the first address under the new mask, so the first is
		// never reported.
		String firstIP = previousIPAddresses.get(0).getAddress();
		
		for(IPAddress ip : previousIPAddresses){
			if(!IPAddressUtils.isIpAddressInSameSubnet(ip.getAddress(), firstIP, newNetworkConfiguration.getSubnet()))
				influencedIPAddresses += ip.getAddress()+",";
		}
		return influencedIPAddresses.equals("")?influencedIPAddresses:influencedIPAddresses.substring(0,influencedIPAddresses.length()-1);
	}
	
	@Override
	public void addEventListener(EventListener<NetworkConfigurationEvent> listener) {
		listeners.add(listener);
	}
	@Override
	public void removeEventListener(EventListener<NetworkConfigurationEvent> listener) {
		listeners.remove(listener);
	}
	@Override
	public void notifyListeners(NetworkConfigurationEvent event) {
		// Listeners run in registration order on the calling thread. An exception from one stops
		// the rest and reaches the caller.
		for (EventListener<NetworkConfigurationEvent> listener : listeners) {
			listener.notify(event);
		}
		
	}
	@Override
	public void notifyEventListener(NetworkConfigurationEvent event) {
		notifyListeners(event);
	}

	public void unbindNetworkConfiguration(String cloudId) {
		// Matches are collected first because the loop below removes and re-adds entries of
		// addressPools, which cannot be done while iterating over it.
		List<NetworkConfiguration> list = new ArrayList<NetworkConfiguration>();

		for (NetworkConfiguration networkConfiguration : addressPools) {
			if (networkConfiguration.getCloudInfoResource() != null
					&& networkConfiguration.getCloudInfoResource().getId() != null
					&& networkConfiguration.getCloudInfoResource().getId().equals(cloudId)) {
				list.add(networkConfiguration);
			}
		}
		for (NetworkConfiguration networkConfiguration : list) {	 		
			//modify network configuration
			CloudGroup cloudGroup = networkConfiguration.getCloudInfoResource(); 
			// The cloud group stays attached with an empty id.
			cloudGroup.setId("");
			networkConfiguration.setCloudInfoResource(cloudGroup);
			configStore.updateNetworkConfiguration(networkConfiguration);
			// Same remove-then-add order as in updateNetworkConfiguration: the old entry must be
			// found before the re-read copy is added.
			addressPools.remove(getNetworkConfigurationByID(networkConfiguration.getId()));
			addressPools.add(configStore.getNetworkConfigurationByName(networkConfiguration.getName()));
			NetworkConfiguration existedAddressPool = getNetworkConfigurationByID(networkConfiguration.getId());

			// Notify any listeners of the update.
			NetworkConfigurationEvent e = new NetworkConfigurationEvent(existedAddressPool,
					NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_UPDATE, context);

			notifyListeners(e);
		}
	}
}
