package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.resources.IPAddressesResource;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.exceptions.ConfigurationServicesException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.SimpleIPAddress;
import com.ibm.cfs.util.IPAddressUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.Response;

/**
 * Maps REST network-configuration and IP-address operations onto the services. Every public call
 * resolves the pool through findNetworkConfiguration, so an unknown id becomes
 * ResourceNotFoundException before any other check.
 */
public class NetworkConfigurationWebServiceUtils {

	/**
	 * The CFS context to work on.
	 */
	private CFSContext context;

	/**
	 * The network configuration services.
	 */
	private NetworkConfigurationServices services;

	public NetworkConfigurationWebServiceUtils(CFSContext context, NetworkConfigurationServices networkConfigurationServices) {
		this.context = context;
		this.services = networkConfigurationServices;
	}

	/**
	 * The pool is resolved first, so an unknown id fails even when free is true. The free branch
	 * then resolves it a second time through getAllUnusedIPs.
	 */
	public IPAddressesResource getIpAddresses(String networkConfigurationId, boolean free) {
		NetworkConfiguration pool = findNetworkConfiguration(networkConfigurationId);
		if (free) {
			return getAllUnusedIPs(networkConfigurationId);
		}
		List<IPAddress> allIPs = pool.listAll();
		return new IPAddressesResource(allIPs);
	}

	/**
	 * Rejects the whole request if any given address is already registered or the id is a cloud
	 * network. Gateway addresses, and out-of-subnet addresses when the subnet mask is valid, are
	 * skipped rather than rejected. It throws only when every address was skipped. Addresses
	 * registered before a failing register call stay registered.
	 */
	public IPAddressesResource createIpAddresses(String networkConfigurationId, IPAddressesResource ips) {
		Locale locale = context.getLocale();
		NetworkConfiguration networkConfig = findNetworkConfiguration(networkConfigurationId);
		// This duplicate check runs before the cloud check, so duplicates are reported even for
		// cloud ids.
		Collection<String> existingIPs = new NetworkConfigurationProxy(services.getNetworkConfigurations()).findExistingIPAddresses(networkConfig,
				toIPAddressCollection(ips));
		if (existingIPs.size() > 0) {
			throw new BadRequestException(locale, "ip.already.registered",
					existingIPs.toString());
		}

		if (CloudNetworkConfiguration.isCloudNetworkId(networkConfigurationId)) {
			// The cloud module does not support creation of IPs.
			throw new BadRequestException(locale, "error.operation.not.support");
		}
		List<String> outOfSubnetIPAddresses = new ArrayList<String>();
		List<String> sameAsGatewayIPAddresses = new ArrayList<String>();
		IPAddressesResource ipsResource = new IPAddressesResource();
		// Needs at least one requested address; an empty resource list makes get(0) throw
		// IndexOutOfBoundsException.
		String firstIPAddress = ips.getResources().get(0).getBaseObject().getAddress();
		String allIPAddressString = "";
		if (networkConfig.listAll().size() > 0) {
			firstIPAddress = networkConfig.listAll().get(0).getAddress();
		}
		// if empty subnet or provolem subnet do not consider the out of subnet
		// IP address case
		if (networkConfig.getSubnet() == null || networkConfig.getSubnet().equals("")
				|| !IPAddressUtils.isSubnetMaskValid(networkConfig.getSubnet())) {
			// Without a usable mask, every address except the two gateways is registered.
			for (IPAddressResource ip : ips.getResources()) {
				// Check the host name of IP address
				if (ip.getBaseObject().getHostname() != null && !ip.getBaseObject().getHostname().equals("")
						&& !IPAddressUtils.isHostnameValid(ip.getBaseObject().getHostname())) {
					throw new WebServicesException(locale, "hostname.create.failed", ip.getBaseObject().getHostname());
				}
				/*
				 * Create only IP addresses that are not being used for Gateways
				 */
				if (!ip.getBaseObject().getAddress().equals(networkConfig.getGateway1())
						&& !ip.getBaseObject().getAddress().equals(networkConfig.getGateway2())) {
					// One failed registration aborts the request with an exception; the rest of
					// the list is not attempted.
					if (networkConfig.register(ip.getBaseObject())) {
						ipsResource.add(ip);
					} else {
						throw new WebServicesException(locale, "ip.create.failed", ip.getBaseObject().getAddress());
					}
				}
				else {
					sameAsGatewayIPAddresses.add(ip.getBaseObject().getAddress());
				}
				allIPAddressString += "," + ip.getBaseObject().getAddress();
			}
		} else {
			// The subnet check comes before the gateway check, so an out-of-subnet gateway address
			// is counted only as out of subnet.
			for (IPAddressResource ip : ips.getResources()) {
				// Check the host name of IP address
				if (ip.getBaseObject().getHostname() != null && !ip.getBaseObject().getHostname().equals("")
						&& !IPAddressUtils.isHostnameValid(ip.getBaseObject().getHostname())) {
					throw new WebServicesException(locale, "hostname.create.failed", ip.getBaseObject().getHostname());
				}
				// Check if the IP address is in the same subnet
				if (IPAddressUtils.isIpAddressInSameSubnet(ip.getBaseObject().getAddress(), firstIPAddress, networkConfig.getSubnet())) {
					/*
					 * Create only IP addresses that are not being used for
					 * Gateways
					 */
					if (!ip.getBaseObject().getAddress().equals(networkConfig.getGateway1())
							&& !ip.getBaseObject().getAddress().equals(networkConfig.getGateway2())) {
						if (networkConfig.register(ip.getBaseObject())) {
							ipsResource.add(ip);
						} else {
							throw new WebServicesException(locale, "ip.create.failed", ip.getBaseObject().getAddress());
						}
					} else {
						sameAsGatewayIPAddresses.add(ip.getBaseObject().getAddress());
					}
				} else {
					outOfSubnetIPAddresses.add(ip.getBaseObject().getAddress());
				}
				allIPAddressString += "," + ip.getBaseObject().getAddress();
			}
		}
		allIPAddressString = "[" + allIPAddressString.substring(1, allIPAddressString.length()) + "]";
		// A partial skip returns only the registered addresses, without an error. For example, 3
		// requested with 1 gateway and 2 out of subnet gives 1 + 2 == 3, which throws.
		if (outOfSubnetIPAddresses.size() + sameAsGatewayIPAddresses.size() == ips.getResources().size()) {
			throw new BadRequestException(locale, "ip.create.failed.due.to.subnet.difference.or.same.as.gateway");
		}
		return ipsResource;
	}

	public IPAddressResource getAddressByIP(String networkConfigurationId, String ip) {
		Locale locale = context.getLocale();
		NetworkConfiguration pool = findNetworkConfiguration(networkConfigurationId);
		IPAddress address = null;
		address = pool.findIP(ip);

		if (address == null) {
			// The looked-up address string is used as the missing resource id.
			throw new ResourceNotFoundException(ip, locale);
		}

		return new IPAddressResource(address);
	}

	public IPAddressesResource getAllUnusedIPs(String id) {
		NetworkConfiguration pool = findNetworkConfiguration(id);
		Collection<IPAddress> allUnusedIPs = pool.listFree();
		return new IPAddressesResource(allUnusedIPs);
	}



	/**
	 * Return all IPs matcching the given pagination parameters
	 * @param id the network id
	 * @param pagination the pagination query options
	 * @return the list of matching IP addresses
	 */
	public IPAddressesResource getIpAddresses(String id, Pagination pagination) {
		// Paging and matching are delegated to the pool; no bounds are checked here.
		NetworkConfiguration pool = findNetworkConfiguration(id);
		List<IPAddress> ips = pool.getMatchingIpAddresses(pagination);
		return new IPAddressesResource(ips);
	}

	/**
	 * Find a pool by id or throw an exception if unsuccessful.
	 * 
	 * @param id the pool id or 'default'
	 * @return the pool with the given id
	 * @throws ResourceNotFoundException if not pool with the given id was found
	 */
	public NetworkConfiguration findNetworkConfiguration(String id) {

		// id must be non-null; equalsIgnoreCase is called on it directly.
		Locale locale = context.getLocale();

		// Special case for default pool
		if (id.equalsIgnoreCase("default")) {
			// "default" in any case maps to the first configuration in the service list. There is
			// no null check on this path, and an empty list throws from get(0).
			return services.getNetworkConfigurations().get(0);
		}

		NetworkConfiguration pool = services.getNetworkConfigurationByID(id);
		if (pool == null)
			throw new ResourceNotFoundException(id, locale);

		return pool;
	}

	/**
	 * Keeps the request order and any duplicate addresses.
	 */
	public Collection<String> toIPAddressCollection(IPAddressesResource list) {
		Collection<String> addresses = new ArrayList<String>();
		for (IPAddressResource ips : list.getResources()) {
			addresses.add(ips.getBaseObject().getAddress());
		}
		return addresses;
	}

	/**
	 * The path ip is used only to confirm the address exists in the pool. The address written is
	 * the one in the body, ipr.
	 */
	public Response updateIPAddress(String networkConfigurationId, String ip, IPAddressResource ipr)
			throws ConfigurationServicesException {
		Locale locale = context.getLocale();
		NetworkConfiguration pool = findNetworkConfiguration(networkConfigurationId);
		IPAddress address = pool.findIP(ip);
		if (address == null) {
			throw new ResourceNotFoundException(ip, locale);
		}
		/**
		 * Checking the host name of IP address is valid or not.
		 */
		IPAddress ipAddr = ipr.getBaseObject();
		// A null or empty hostname skips validation, so only a supplied hostname is checked.
		if (ipAddr.getHostname() != null && !ipAddr.getHostname().equals("")
				&& !IPAddressUtils.isHostnameValid(ipAddr.getHostname())) {
			throw new WebServicesException(locale, "hostname.update.failed", ipr.getBaseObject().getHostname());
		}
		/**
		 * If the given ipr is in server pool with hostname parameter, then
		 * throw an exception because not support update IP address for server
		 * pool.
		 */
		if (ipAddr.getHostname() != null && !ipAddr.getHostname().equals("")
				&& CloudNetworkConfiguration.isCloudNetworkId(networkConfigurationId)) {
			throw new BadRequestException(locale, "error.operation.not.support");
		}

		services.updateIPAddress(pool, ipAddr);
		return Response.ok().language(locale).build();
	}

	/**
	 * Every address is checked before any update, so one unknown address leaves the pool
	 * unchanged. The error lists all unknown addresses together.
	 */
	public Response updateIPAddresses(String networkConfigurationId, IPAddressesResource ipesr)
			throws ConfigurationServicesException {
		Locale locale = context.getLocale();
		NetworkConfiguration pool = findNetworkConfiguration(networkConfigurationId);
		/* Check all the IPs contain in the pool */
		List<String> unregisteredIPs = new LinkedList<String>();
		for (IPAddressResource element : ipesr.getResources()) {
			IPAddress address = pool.findIP(element.getBaseObject().getAddress());
			if (address == null) {
				unregisteredIPs.add(element.getBaseObject().getAddress());
			}
		}
		if (!unregisteredIPs.isEmpty()) {
			throw new ResourceNotFoundException(unregisteredIPs.toString(), locale);
		}
		/* Update contents of the IPs in Resources contents in the pool */
		for (IPAddressResource element : ipesr.getResources()) {
			services.updateIPAddress(pool, element.getBaseObject());
		}
		return Response.ok().language(locale).build();
	}

	/**
	 * ip may be one address, a comma-separated list, or a range x.x.x.x-y.y.y.y. All targets are
	 * checked before any is removed. A used address throws at once, before unknown ones are
	 * reported. An unregister failure leaves the earlier removals in place.
	 */
	public Response deleteIPAddress(String networkConfigurationId, String ip) {
		Locale locale = context.getLocale();
		/**
		 * If the given ip is in server pool, then throw an exception because
		 * not support deleting IP address for server pool.
		 */
		if (CloudNetworkConfiguration.isCloudNetworkId(networkConfigurationId))
			throw new BadRequestException(locale, "error.operation.not.support");

		NetworkConfiguration pool = findNetworkConfiguration(networkConfigurationId);
		List<String> ipList = new ArrayList<String>();
		/*
		 * Get the IP list from parameter, the parameter string is list of ips
		 * for example: x.x.x.x,x.x.x.x,x.x.x.x
		 */
		if (ip.contains(",")) {
			String[] ipParts = ip.split(",");
			for (String element : ipParts) {
				if (!IPAddressResourceUtils.isValidIP(element)) {
					throw new WebServicesException(locale, "ip.parameter.invalid", element);
				}
				ipList.add(element);
			}
		} else {
			/* Valid IP */
			if (!IPAddressResourceUtils.isValidIP(ip)) {
				/* Valid IP range, format x.x.x.x-y.y.y.y */
				if (IPAddressResourceUtils.isValidIPRange(ip)) {
					String[] parts = ip.split("-");
					long minIPNumber = IPAddressResourceUtils.convertIPStringToIPNumber(parts[0]);
					long maxIPNumber = IPAddressResourceUtils.convertIPStringToIPNumber(parts[1]);
					// The start must be strictly below the end, so a range like a-a is refused; a
					// single address must be given without the dash.
					if (minIPNumber >= maxIPNumber) {
						throw new ResourceNotFoundException(ip, locale);
					}
					List<IPAddress> ipEntityList = pool.listAll();
					for (IPAddress ipEntity : ipEntityList) {
						long ipEntityNumber = IPAddressResourceUtils.convertIPStringToIPNumber(ipEntity.getAddress());
						if (minIPNumber <= ipEntityNumber && maxIPNumber >= ipEntityNumber) {
							ipList.add(ipEntity.getAddress());
						}
					}
					if (ipList.size() == 0) {
						throw new ResourceNotFoundException(ip, locale);
					}
				} else {
					throw new WebServicesException(locale, "ip.parameter.invalid", ip);
				}
			} else {
				ipList.add(ip);
			}
		}
		List<String> unregisteredIPs = new LinkedList<String>();
		/*
		 * Check the IP list contain in the pool or not. If one or more ips
		 * doesn't contains in the IP pool, then throw an exception.
		 */
		for (String curIP : ipList) {
			IPAddress unregisteredIP = pool.findIP(curIP);
			if (unregisteredIP == null) {
				unregisteredIPs.add(curIP);
			} else {
				if (unregisteredIP.isUsed()) {
					throw new WebServicesException(locale, "error.remove.used.ip", curIP);
				}
			}
		}
		if (!unregisteredIPs.isEmpty())
			throw new ResourceNotFoundException(unregisteredIPs.toString(), locale);
		/* Remove IP address from the pool */
		for (String curIP : ipList) {
			if (!pool.unregister(curIP))
				throw new WebServicesException(locale, "ip.remove.failed", curIP);
		}
		return Response.ok(Messages.getInstance().getString(locale, "success")).type("text/plain").language(locale).build();
	}

	/**
	 * Builds one SimpleIPAddress per target, each carrying the used, blocked and hostname values
	 * of ipr. Range targets come from the pool. Comma-list entries are only format-checked here,
	 * not looked up in the pool. The locale comes from the argument, not the context.
	 */
	public IPAddressesResource prepareIPAddressForUpdating(String networkConfigurationId, String ipParameter, IPAddressResource ipr, Locale locale) {
		List<String> ipsString = new ArrayList<String>();
		IPAddressesResource addresses = new IPAddressesResource();
		// Resolved before parsing, so an unknown id fails even for a malformed parameter.
		NetworkConfiguration pool = findNetworkConfiguration(networkConfigurationId);
		boolean used = ipr.getBaseObject().isUsed();
		boolean blocked = ipr.getBaseObject().isBlocked();
		String hostname = ipr.getBaseObject().getHostname();
		/*
		 * Preparing the list IP address string from parameters, the parameter
		 * has format: x.x.x.x-y.y.y.y
		 */
		if (!ipParameter.contains(",")) {
			/*
			 * Check IP format from ipsParameter, the format should be
			 * x.x.x.x-y.y.y.y
			 */
			if (!IPAddressResourceUtils.isValidIPRange(ipParameter)) {
				throw new WebServicesException(locale, "ip.parameter.invalid", ipParameter);
			}
			/*
			 * Check if the ipsParameter is an IP range. If the IP range is
			 * wrong, then throw an exception
			 */
			String[] parts = ipParameter.split("-");
			long minIPNumber = IPAddressResourceUtils.convertIPStringToIPNumber(parts[0]);
			long maxIPNumber = IPAddressResourceUtils.convertIPStringToIPNumber(parts[1]);
			if (minIPNumber >= maxIPNumber) {
				throw new ResourceNotFoundException(ipParameter, locale);
			}
			/*
			 * Get the IP list from the IP range and check the IP list in IP pool,
			 * if the IP list does not exist in the IP pool then throwing an
			 * exception
			 */
			List<IPAddress> ipEntityList = pool.listAll();

			for (IPAddress ipEntity : ipEntityList) {
				long ipEntityNumber = IPAddressResourceUtils.convertIPStringToIPNumber(ipEntity.getAddress());
				if (minIPNumber <= ipEntityNumber && maxIPNumber >= ipEntityNumber) {
					ipsString.add(ipEntity.getAddress());
				}
			}
			if (ipsString.size() == 0) {
				throw new ResourceNotFoundException(ipParameter, locale);
			}
		} else {
			String[] ipParts = ipParameter.split(",");
			for (String element : ipParts) {
				/* Check each ip address string is defined with format AAA.BBB.CCC.DDD */
				if (!IPAddressResourceUtils.isValidIP(element)) {
					throw new WebServicesException(locale, "ip.parameter.invalid", element);
				}
				ipsString.add(element);
			}
		}
		/*
		 * Generate an ip address list from ipsString, which have used,
		 * blocked, hostname fields are same as input ip.
		 */
		for (String ipString : ipsString) {
			IPAddress ip = new SimpleIPAddress(ipString, hostname, used, blocked);
			IPAddressResource ipAddressResource = new IPAddressResource(ip);
			addresses.add(ipAddressResource);
		}
		return addresses;
	}
}
