/*
 * Maps a network configuration request onto a CloudNetworkConfiguration and wraps it in a
 * NetworkConfigurationResource. Only "name" is required. Each other key is copied only when
 * present, so missing keys leave the configuration's own values untouched. Nested "ipAddresses"
 * text is handed to IPAddressesResourceParser, and its entries are added to the resource. Booleans
 * are read in two ways: most through optBoolean after a presence test, and "shared" through
 * Boolean.valueOf on its text.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.resources.NetworkConfigurationResource;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class NetworkConfigurationResourceParser implements Parser<NetworkConfigurationResource> {

	@Override
	public NetworkConfigurationResource parse(String jsonString) throws ParserException {
		JSONObject jsonNetworkConfiguration = null;

		// Everything below stays inside this try, so a JSONException from any later read is
		// reported against the whole input string.
		try {
			jsonNetworkConfiguration = new JSONObject(jsonString);
			
			String name = jsonNetworkConfiguration.optString("name");
			// Unlike the keypair parser, this one does not trim the name, so a name of spaces
			// passes the check.
			if(name == null || name.equals(""))
			{
				throw new ParserException(Messages.getInstance(), "error.parsing.attribute.required",
						new Object[] { "name" });
			}
			
			// The name is fixed at construction; every field set after it is optional.
			CloudNetworkConfiguration networkConfiguration = new CloudNetworkConfiguration(name);
			
			String cloudGroupId = jsonNetworkConfiguration.optString("cloudGroupId", null);
			if(cloudGroupId != null)
			{
				// The CloudGroup carries only the id; its two other constructor arguments are
				// null.
				CloudGroup cloudInfo = new CloudGroup(cloudGroupId, null, null);
				networkConfiguration.setCloudInfoResource(cloudInfo);
			}
			
			// Each optional string below follows one pattern: a null from optString with a null
			// default means the setter is skipped.
			String dns1 = jsonNetworkConfiguration.optString("dns1", null);
			if(dns1 != null){
				networkConfiguration.setDns1(dns1);
			}
			
			String dns2 = jsonNetworkConfiguration.optString("dns2", null);
			if(dns2 != null){
				networkConfiguration.setDns2(dns2);
			}
			
			String gateway1 = jsonNetworkConfiguration.optString("gateway1", null);
			if(gateway1 != null){
				networkConfiguration.setGateway1(gateway1);
			}
			
			String gateway2 = jsonNetworkConfiguration.optString("gateway2", null);
			if(gateway2 != null){
				networkConfiguration.setGateway2(gateway2);
			}
			
			String domain = jsonNetworkConfiguration.optString("domain", null);
			if(domain != null){
				networkConfiguration.setDomain(domain);
			}
			
			String domainSuffixes = jsonNetworkConfiguration.optString("domainSuffixes", null);
			if(domainSuffixes != null){
				networkConfiguration.setDomainSuffixes(domainSuffixes);
			}
			
			String useDHCP = jsonNetworkConfiguration.optString("useDHCP", null);
			if(useDHCP != null){
				// Presence is tested through optString, but the stored value comes from optBoolean
				// on the same key, so the two reads are separate.
				boolean isUseDHCP = jsonNetworkConfiguration.optBoolean("useDHCP");
				networkConfiguration.setUseDHCP(isUseDHCP);
			}
			
			String subnet = jsonNetworkConfiguration.optString("subnet", null);
			if(subnet != null){
				networkConfiguration.setSubnet(subnet);
			}
			
			String wins1 = jsonNetworkConfiguration.optString("wins1", null);
			if(wins1 != null){
				networkConfiguration.setWins1(wins1);
			}
			
			String wins2 = jsonNetworkConfiguration.optString("wins2", null);
			if(wins2 != null){
				networkConfiguration.setWins2(wins2);
			}
			
			// networkId, description and the prefixes below are copied as given, with no trimming
			// or format check.
			String networkId = jsonNetworkConfiguration.optString("networkId", null);
			if(networkId != null){
				networkConfiguration.setNetworkId(networkId);
			}
			
			String description = jsonNetworkConfiguration.optString("description", null);
			if(description != null){
				networkConfiguration.setDescription(description);
			}
			
			String hostnamePrefix = jsonNetworkConfiguration.optString("hostnamePrefix", null);
			if(hostnamePrefix != null){
				networkConfiguration.setHostnamePrefix(hostnamePrefix);
			}
			
			String computerNamePrefix = jsonNetworkConfiguration.optString("computerNamePrefix", null);
			if(computerNamePrefix != null){
				networkConfiguration.setComputerNamePrefix(computerNamePrefix);
			}
			
			String windowsDomain = jsonNetworkConfiguration.optString("windowsDomain", null);
			if(windowsDomain != null){
				networkConfiguration.setWindowsDomain(windowsDomain);
			}
			
			// Each Windows domain setting is applied on its own, so a request may carry the user
			// without the password or the reverse.
			String windowsDomainUser = jsonNetworkConfiguration.optString("windowsDomainUser", null);
			if(windowsDomainUser != null){
				networkConfiguration.setWindowsDomainUser(windowsDomainUser);
			}
			
			String windowsDomainPassword = jsonNetworkConfiguration.optString("windowsDomainPassword", null);
			// The mask that GET answers in place of the password leaves the stored password unchanged.
			if(windowsDomainPassword != null && !"********".equals(windowsDomainPassword)){
				networkConfiguration.setWindowsDomainPassword(windowsDomainPassword);
			}
			
			String workgroup = jsonNetworkConfiguration.optString("workgroup", null);
			if(workgroup != null){
				networkConfiguration.setWorkgroup(workgroup);
			}
			
			String obtainFromDNS = jsonNetworkConfiguration.optString("obtainFromDNS", null);
			if(obtainFromDNS != null){
				// This uses the same split as useDHCP: presence is tested as a string and the
				// value comes from optBoolean.
				networkConfiguration.setObtainFromDNS(jsonNetworkConfiguration.optBoolean("obtainFromDNS"));
			}
			
			String networkType = jsonNetworkConfiguration.optString("networkType", null);
			if(networkType != null){
				networkConfiguration.setNetworkType(networkType);
			}
			
			String physicalNetwork = jsonNetworkConfiguration.optString("physicalNetwork", null);
			if(physicalNetwork != null){
				networkConfiguration.setPhysicalNetwork(physicalNetwork);
			}

			// Zero is treated as absent, so an explicit vlanId of 0 never reaches setVlanId.
			int vlanId = jsonNetworkConfiguration.optInt("vlanId", 0);
			if(vlanId != 0){
				networkConfiguration.setVlanId(vlanId);
			}
			
			String project = jsonNetworkConfiguration.optString("project", null);
			if(project != null){
				networkConfiguration.setProject(project);
			}
			
			String shared = jsonNetworkConfiguration.optString("shared", null);
			if(shared != null){
				// Unlike the flags read with optBoolean, shared goes through Boolean.valueOf on
				// its text, so "TRUE" is true and "1" is false.
				networkConfiguration.setShared(Boolean.valueOf(shared));
			}
			
			// The start and end of the allocation range are stored independently; nothing here
			// compares them.
			String startAllocation = jsonNetworkConfiguration.optString("startAllocation", null);
			if(startAllocation != null){
				networkConfiguration.setStartAllocation(startAllocation);
			}
			
			String endAllocation = jsonNetworkConfiguration.optString("endAllocation", null);
			if(endAllocation != null){
				networkConfiguration.setEndAllocation(endAllocation);
			}
			
			String ipv6Dns1 = jsonNetworkConfiguration.optString("ipv6Dns1", null);
			if(ipv6Dns1 != null){
				networkConfiguration.setIpv6Dns1(ipv6Dns1);
			}
			
			String ipv6Dns2 = jsonNetworkConfiguration.optString("ipv6Dns2", null);
			if(ipv6Dns2 != null){
				networkConfiguration.setIpv6Dns2(ipv6Dns2);
			}
			
			String ipv6Gateway = jsonNetworkConfiguration.optString("ipv6Gateway", null);
			if(ipv6Gateway != null){
				networkConfiguration.setIpv6Gateway(ipv6Gateway);
			}
			
			// The prefix length is kept as text, with no numeric check here.
			String ipv6PrefixLength = jsonNetworkConfiguration.optString("ipv6PrefixLength", null);
			if(ipv6PrefixLength != null){
				networkConfiguration.setIpv6PrefixLength(ipv6PrefixLength);
			}
			
			String ipv6StartAllocation = jsonNetworkConfiguration.optString("ipv6StartAllocation", null);
			if(ipv6StartAllocation != null){
				networkConfiguration.setIpv6StartAllocation(ipv6StartAllocation);
			}
			
			String ipv6EndAllocation = jsonNetworkConfiguration.optString("ipv6EndAllocation", null);
			if(ipv6EndAllocation != null){
				networkConfiguration.setIpv6EndAllocation(ipv6EndAllocation);
			}
			
			String useDHCPv6 = jsonNetworkConfiguration.optString("useDHCPv6", null);
			if(useDHCPv6 != null){
				// This uses the same split as useDHCP.
				networkConfiguration.setUseDHCPv6(jsonNetworkConfiguration.optBoolean("useDHCPv6"));
			}

			NetworkConfigurationResource networkConfigurationResource = new NetworkConfigurationResource(networkConfiguration);
			
			// The value is parsed as JSON text by IPAddressesResourceParser, and a ParserException
			// from it propagates unchanged.
			if(jsonNetworkConfiguration.optString("ipAddresses") != null)
			{
				IPAddressesResourceParser ipAddressesParser = new IPAddressesResourceParser();
				// Addresses are appended one by one in the order that parser returns them.
				for(IPAddressResource ip: ipAddressesParser.parse(jsonNetworkConfiguration.optString("ipAddresses")).getResources())
				{
					networkConfigurationResource.addIpAddress(ip);
				}
			}
			
			
			return networkConfigurationResource;
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}
	}

}
