/*
 * Turns one network configuration resource into a JSON string for the REST API. marshal reads the
 * wrapped base object and writes plain top-level fields such as the URIs, name, id and address
 * counts. Each optional setting is added as a nested object holding its value and a label looked
 * up for the resource's locale, and is left out when unset. Cloud group fields appear only when
 * the base object has a cloud group, and allocation, provider network and IPv6 fields only when
 * the base object is a CloudNetworkConfiguration. Any exception raised while building is rethrown
 * as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.NetworkConfigurationResource;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Holds no state, so one instance can be reused, as the collection marshaller does for every
 * element.
 */
public class NetworkConfigurationResourceMarshaller implements Marshaller<NetworkConfigurationResource> {
	@Override
	public String marshal(NetworkConfigurationResource networkConfigurationResource) throws MarshallerException {
		try {
			NetworkConfiguration      baseObject	       = networkConfigurationResource.getBaseObject();
			JSONObject                networkConfiguration = new JSONObject();

			// The resource URI also serves as the root of the IP address pool link on the next
			// line.
			networkConfiguration.put("uri", networkConfigurationResource.getUri());
			// The pool link is the resource URI plus a fixed suffix: a URI of X gives
			// "X/ipAddresses".
			networkConfiguration.put("ipAddressPoolUri", networkConfigurationResource.getUri()+"/ipAddresses");
			networkConfiguration.put("name", baseObject.getName());
			CloudGroup        cloudInfo  = baseObject.getCloudInfoResource();
			// Without a cloud group, all four cloud keys are absent rather than null, so clients
			// must tolerate missing keys.
			if (cloudInfo != null) {
				networkConfiguration.put("cloudGroupId", cloudInfo.getId());
				// The cloud link joins the resource's base URI, the fixed path
				// "/cloud/api/clouds/" and the group id: base URI B and id 5 give
				// "B/cloud/api/clouds/5".
				networkConfiguration.put("cloudGroupUri", (new StringBuilder()).append(networkConfigurationResource.getBaseUri()).append("/cloud/api").append("/clouds").append("/").append(cloudInfo.getId()).toString());
				networkConfiguration.put("cloudGroupName", cloudInfo.getCloudGroupName());
				networkConfiguration.put("cloudType", cloudInfo.getCloudType());
			}
			networkConfiguration.put("id", baseObject.getId());
			networkConfiguration.put("description", baseObject.getDescription());
			// The three address counts are written as bare numbers, not as value/label pairs like
			// the settings below.
			networkConfiguration.put("usedCount", baseObject.usedCount());
			networkConfiguration.put("blockedCount", baseObject.blockedCount());
			networkConfiguration.put("freeCount", baseObject.freeCount());
			networkConfiguration.put("isDefault", baseObject.isDefaultNetworkConfiguration());
			// From here, each string setting follows one pattern: when non-null it becomes
			// {"value": setting, "label": localized text}, with the label fetched from Messages by
			// message key for the resource's locale. When null, the key is omitted.
			String    dns1 = baseObject.getDns1();
			if (dns1 != null) {
				JSONObject    jsonDNS1 = new JSONObject();
				jsonDNS1.put("value", dns1);
				jsonDNS1.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.dns1"));
				networkConfiguration.put("dns1", jsonDNS1);
			}
			String    dns2 = baseObject.getDns2();
			if (dns2 != null) {
				JSONObject    jsonDNS2 = new JSONObject();
				jsonDNS2.put("value", dns2);
				jsonDNS2.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.dns2"));
				networkConfiguration.put("dns2", jsonDNS2);
			}
			String    gateway1 = baseObject.getGateway1();
			if (gateway1 != null) {
				JSONObject    jsonGateway1 = new JSONObject();
				jsonGateway1.put("value", gateway1);
				jsonGateway1.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.gateway1"));
				networkConfiguration.put("gateway1", jsonGateway1);
			}
			String    gateway2 = baseObject.getGateway2();
			if (gateway2 != null) {
				JSONObject    jsonGateway2 = new JSONObject();
				jsonGateway2.put("value", gateway2);
				jsonGateway2.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.gateway2"));
				networkConfiguration.put("gateway2", jsonGateway2);
			}
			String    domain = baseObject.getDomain();
			if (domain != null) {
				JSONObject    jsonDomain = new JSONObject();
				jsonDomain.put("value", domain);
				jsonDomain.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.domain"));
				networkConfiguration.put("domain", jsonDomain);
			}
			String    domainSuffixes = baseObject.getDomainSuffixes();
			if (domainSuffixes != null) {
				JSONObject    jsonDomainSuffixes = new JSONObject();
				jsonDomainSuffixes.put("value", domainSuffixes);
				jsonDomainSuffixes.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.domain.suffixes"));
				networkConfiguration.put("domainSuffixes", jsonDomainSuffixes);
			}
			// The DHCP flag is a primitive boolean and cannot be null, so its pair is always
			// written, even when false.
			boolean    useDHCP = baseObject.isUseDHCP();
			JSONObject    jsonUseDHCP = new JSONObject();
			jsonUseDHCP.put("value", useDHCP );
			jsonUseDHCP.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.use.dhcp"));
			networkConfiguration.put("useDHCP", jsonUseDHCP);
			String    wins1 = baseObject.getWins1();
			if (wins1 != null) {
				JSONObject    jsonWINS1 = new JSONObject();
				jsonWINS1.put("value", wins1);
				jsonWINS1.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.wins1"));
				networkConfiguration.put("wins1", jsonWINS1);
			}
			String    wins2 = baseObject.getWins2();
			if (wins2 != null) {
				JSONObject    jsonWINS2 = new JSONObject();
				jsonWINS2.put("value", wins2);
				jsonWINS2.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.wins2"));
				networkConfiguration.put("wins2", jsonWINS2);
			}
			String    subnet = baseObject.getSubnet();
			if (subnet != null) {
				JSONObject    jsonSubnet = new JSONObject();
				jsonSubnet.put("value", subnet);
				jsonSubnet.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.subnet"));
				networkConfiguration.put("subnet", jsonSubnet);
			}
			String    networkId = baseObject.getNetworkId();
			if (networkId != null) {
				JSONObject    jsonNetworkId = new JSONObject();
				jsonNetworkId.put("value", networkId);
				jsonNetworkId.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.network.id"));
				networkConfiguration.put("networkId", jsonNetworkId);
			}
			String    hostnamePrefix = baseObject.getHostnamePrefix();
			if (hostnamePrefix != null) {
				JSONObject    jsonHostnamePrefix = new JSONObject();
				jsonHostnamePrefix.put("value", hostnamePrefix);
				jsonHostnamePrefix.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.hostname.prefix"));
				networkConfiguration.put("hostnamePrefix", jsonHostnamePrefix);
			}
			String    computerNamePrefix = baseObject.getComputerNamePrefix();
			if (computerNamePrefix != null) {
				JSONObject    jsonComputerNamePrefix = new JSONObject();
				jsonComputerNamePrefix.put("value", computerNamePrefix);
				jsonComputerNamePrefix.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.computer.name.prefix"));
				networkConfiguration.put("computerNamePrefix", jsonComputerNamePrefix);
			}
			String    windowsDomain = baseObject.getWindowsDomain();
			if (windowsDomain != null) {
				JSONObject    jsonWindowsDomain = new JSONObject();
				jsonWindowsDomain.put("value", windowsDomain);
				jsonWindowsDomain.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.windows.domain"));
				networkConfiguration.put("windowsDomain", jsonWindowsDomain);
			}
			String    windowsDomainUser = baseObject.getWindowsDomainUser();
			if (windowsDomainUser != null) {
				JSONObject    jsonDomainUser = new JSONObject();
				jsonDomainUser.put("value", windowsDomainUser);
				jsonDomainUser.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.windows.domain.user"));
				networkConfiguration.put("windowsDomainUser", jsonDomainUser);
			}
			// Only the presence of a password is reported; the stored value is read solely for the
			// null check.
			String    windowsDomainPassword = baseObject.getWindowsDomainPassword();
			if (windowsDomainPassword != null) {
				JSONObject    jsonDomainPassword = new JSONObject();
				// A fixed mask replaces the real password, so the marshalled output never carries
				// it.
				jsonDomainPassword.put("value", "********");
				jsonDomainPassword.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.windows.domain.password"));
				networkConfiguration.put("windowsDomainPassword", jsonDomainPassword);
			}
			String    workgroup = baseObject.getWorkgroup();
			if (workgroup != null) {
				JSONObject    jsonWorkgroup = new JSONObject();
				jsonWorkgroup.put("value", workgroup);
				jsonWorkgroup.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.workgroup"));
				networkConfiguration.put("workgroup", jsonWorkgroup);
			}
			// Like useDHCP, this flag is always written because a boolean has no unset state.
			boolean    obtainFromDNS = baseObject.obtainFromDNS();
			JSONObject    jsonObtainFromDNS = new JSONObject();
			jsonObtainFromDNS.put("value", obtainFromDNS);
			jsonObtainFromDNS.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.obtain.from.dns"));
			networkConfiguration.put("obtainFromDNS", jsonObtainFromDNS);

			// The rest applies only to cloud-backed configurations. A plain NetworkConfiguration
			// skips the whole block, so none of these keys appear for it.
			CloudNetworkConfiguration  cloudNetCfg = null;
			if (baseObject instanceof CloudNetworkConfiguration) {
				cloudNetCfg = (CloudNetworkConfiguration)baseObject;
				String    startAllocation = cloudNetCfg.getStartAllocation();
				if (startAllocation != null) {
					JSONObject    jsonStartAllocation = new JSONObject();
					jsonStartAllocation.put("value", startAllocation); 
					jsonStartAllocation.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.start.allocation"));
					networkConfiguration.put("startAllocation", jsonStartAllocation);
				}
				String    endAllocation = cloudNetCfg.getEndAllocation();
				if (endAllocation != null) {
					JSONObject    jsonEndAllocation = new JSONObject();
					jsonEndAllocation.put("value", endAllocation);
					jsonEndAllocation.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.end.allocation"));
					networkConfiguration.put("endAllocation", jsonEndAllocation);
				}
				String networkType = cloudNetCfg.getNetworkType();
				if (networkType != null) {
					JSONObject    jsonNetworkType = new JSONObject();
					jsonNetworkType.put("value", networkType);
					jsonNetworkType.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.provider.network.type"));
					networkConfiguration.put("networkType", jsonNetworkType);
				}
				String physicalNetwork = cloudNetCfg.getPhysicalNetwork();
				// Unlike the other strings, an empty physical network is treated as unset, so both
				// null and "" leave the key out.
				if (physicalNetwork != null && physicalNetwork.length()>0) {
					JSONObject    jsonPhysicalNetwork  = new JSONObject();
					jsonPhysicalNetwork.put("value", physicalNetwork);
					jsonPhysicalNetwork.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.provider.physical.network"));
					networkConfiguration.put("physicalNetwork", jsonPhysicalNetwork);

				}
				int vlanId = cloudNetCfg.getVlanId();
				// A VLAN id of 0 counts as unset and is omitted; any other value, including a
				// negative one, is written.
				if (vlanId != 0) {
					JSONObject    jsonVlanId  = new JSONObject();
					jsonVlanId.put("value", vlanId);
					jsonVlanId.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.provider.vlan.id"));
					networkConfiguration.put("vlanId", jsonVlanId);

				}
				// The IPv6 prefix length gates every IPv6 field. When it is null, the IPv6 counts,
				// the DHCPv6 flag and the IPv6 addresses are all left out, even if some of them
				// are set.
				String    ipv6PrefixLength = cloudNetCfg.getIpv6PrefixLength();
				if (ipv6PrefixLength != null) {
					// The IPv6 counts are bare numbers at the top level, matching the IPv4 counts.
					networkConfiguration.put("usedIpv6Count", cloudNetCfg.usedIpv6Count());
					networkConfiguration.put("blockedIpv6Count", cloudNetCfg.blockedIpv6Count());
					networkConfiguration.put("freeIpv6Count", cloudNetCfg.freeIpv6Count());
					JSONObject    jsonIpv6PrefixLength = new JSONObject();
					jsonIpv6PrefixLength.put("value", ipv6PrefixLength); 
					jsonIpv6PrefixLength.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.prefix.length"));
					networkConfiguration.put("ipv6PrefixLength", jsonIpv6PrefixLength);

					// Inside the IPv6 block the DHCPv6 flag is always written, as useDHCP is at
					// the top level.
					boolean    useDHCPv6 = cloudNetCfg.isUseDHCPv6();
					JSONObject    jsonUseDHCPv6 = new JSONObject();
					jsonUseDHCPv6.put("value", useDHCPv6 );
					jsonUseDHCPv6.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.use.dhcp"));
					networkConfiguration.put("useDHCPv6", jsonUseDHCPv6);

					String    ipv6Gateway = cloudNetCfg.getIpv6Gateway();
					if (ipv6Gateway != null) {
						JSONObject    jsonIpv6Gateway = new JSONObject();
						jsonIpv6Gateway.put("value", ipv6Gateway);
						jsonIpv6Gateway.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.gateway"));
						networkConfiguration.put("ipv6Gateway", jsonIpv6Gateway);
					}
					String    ipv6Dns1 = cloudNetCfg.getIPv6Dns1();
					if (ipv6Dns1 != null) {
						JSONObject    jsonIpv6Dns1 = new JSONObject();
						jsonIpv6Dns1.put("value", ipv6Dns1);
						jsonIpv6Dns1.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.dns1"));
						networkConfiguration.put("ipv6Dns1", jsonIpv6Dns1);
					}
					String    ipv6Dns2 = cloudNetCfg.getIPv6Dns2();
					if (ipv6Dns2 != null) {
						JSONObject    jsonIpv6Dns2 = new JSONObject();
						jsonIpv6Dns2.put("value", ipv6Dns2);
						jsonIpv6Dns2.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.dns2"));
						networkConfiguration.put("ipv6Dns2", jsonIpv6Dns2);
					}

					String    ipv6StartAllocation = cloudNetCfg.getIpv6StartAllocation();
					if (ipv6StartAllocation != null) {
						JSONObject    jsonIpv6StartAllocation = new JSONObject();
						jsonIpv6StartAllocation.put("value", ipv6StartAllocation); 
						jsonIpv6StartAllocation.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.start.allocation"));
						networkConfiguration.put("ipv6StartAllocation", jsonIpv6StartAllocation);
					}
					String    ipv6EndAllocation = cloudNetCfg.getIpv6EndAllocation();
					if (ipv6EndAllocation != null) {
						JSONObject    jsonIpv6EndAllocation = new JSONObject();
						jsonIpv6EndAllocation.put("value", ipv6EndAllocation);
						jsonIpv6EndAllocation.put("label", Messages.getInstance().getString(networkConfigurationResource.getLocale(), "network.profile.ipv6.end.allocation"));
						networkConfiguration.put("ipv6EndAllocation", jsonIpv6EndAllocation);
					}
				}
			}

			// Serialization happens only here, so a failure in any earlier step means no partial
			// JSON is returned.
			return networkConfiguration.toString();
		} catch (Exception e) {
			// Every failure is wrapped under the "marshalling.error" message key with the original
			// exception message as its argument. This includes a NullPointerException from a
			// missing base object.
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() } );
		} 
	}
}
