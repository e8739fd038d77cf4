/*
 * Turns one NetworkResource into a JSON object string for the API layer. The resource's uri, name
 * and id are written as plain top-level values. Each network setting is written as a nested object
 * holding its "value" and a "label", with the label text looked up through Messages for the
 * resource's locale. String settings appear only when non-null, so a client must read a missing
 * key as "not set". The two boolean settings are written every time. Any failure during the build
 * is rethrown as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.NetworkResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * ReflectiveMarshallerFactory finds this class by its Marshaller type argument, NetworkResource.
 * NetworksResourceMarshaller also creates an instance and parses each returned string back into an
 * array element.
 */
public class NetworkResourceMarshaller implements Marshaller<NetworkResource> {

    /**
     * Marshall the given resource into a JSON String representation
     * 
     * @param networkResource
     *            The network resource
     * @return The JSON string representation of the given network
     * @throws MarshallerException
     */
    public String marshal(NetworkResource networkResource) throws MarshallerException {

        // Catches every Exception, including a null base object or a failed label lookup, so
        // callers only ever see MarshallerException.
        try {
            JSONObject network = new JSONObject();
            // These identity fields are not wrapped in a value/label pair, unlike the settings
            // that follow.
            network.put("uri", networkResource.getUri());
            network.put("name", networkResource.getBaseObject().getName());
            network.put("id", networkResource.getBaseObject().getId());

            String dns1 = networkResource.getBaseObject().getDns1();
            if (dns1 != null){
            	JSONObject jsonDNS1 = new JSONObject();
            	jsonDNS1.put("value", dns1);
            	// The label is fetched from the Messages singleton on every call using the
            	// resource's own locale. The same network can therefore get differently worded
            	// labels for different requests.
            	jsonDNS1.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.dns1"));
            	network.put("dns1", jsonDNS1);
            }

			String dns2 = networkResource.getBaseObject().getDns2();
			if (dns2!= null){
				JSONObject jsonDNS2 = new JSONObject();
            	jsonDNS2.put("value", dns2);
            	jsonDNS2.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.dns2"));
            	network.put("dns2", jsonDNS2);
			}

			String gateway1 = networkResource.getBaseObject().getGateway1();
			if (gateway1 != null){
                JSONObject jsonGateway1 = new JSONObject();
                jsonGateway1.put("value", gateway1);
                jsonGateway1.put("label",
                        Messages.getInstance().getString(networkResource.getLocale(), "network.gateway1"));
                network.put("gateway1", jsonGateway1);
			}

			String gateway2 = networkResource.getBaseObject().getGateway2();
			if (gateway2 != null){
                JSONObject jsonGateway2 = new JSONObject();
                jsonGateway2.put("value", gateway2);
                jsonGateway2.put("label",
                        Messages.getInstance().getString(networkResource.getLocale(), "network.gateway2"));
                network.put("gateway2", jsonGateway2);
			}

			String domain = networkResource.getBaseObject().getDomain();
			if (domain != null){
				JSONObject jsonDomain = new JSONObject();
                jsonDomain.put("value", domain);
                jsonDomain.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.domain"));
                network.put("domain", jsonDomain);
            }
			
			// The suffixes come back from the base object as one string and are passed through as
			// a single value, not split into a list.
			String domainSuffixes = networkResource.getBaseObject().getDomainSuffixes();
			if (domainSuffixes != null){
				JSONObject jsonDomainSuffixes = new JSONObject();
				jsonDomainSuffixes.put("value", domainSuffixes);
				jsonDomainSuffixes.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.domain.suffixes"));
				network.put("domainSuffixes", jsonDomainSuffixes);
			}

			// A primitive boolean cannot be null, so this entry is always present. A false setting
			// still shows up as "value":false, never as a missing key.
			boolean useDHCP = networkResource.getBaseObject().isUseDHCP();
			JSONObject jsonUseDHCP = new JSONObject();
			jsonUseDHCP.put("value", useDHCP);
			jsonUseDHCP.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.use.dhcp"));
			network.put("useDHCP", jsonUseDHCP);
			
			String wins1 = networkResource.getBaseObject().getWins1();
			if (wins1 != null){
				JSONObject jsonWINS1 = new JSONObject();
				jsonWINS1.put("value", wins1);
				jsonWINS1.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.wins1"));
				network.put("wins1", jsonWINS1);
			}

			String wins2 = networkResource.getBaseObject().getWins2();
			if (wins2 != null){
		        JSONObject jsonWINS2 = new JSONObject();
		        jsonWINS2.put("value", wins2);
		        jsonWINS2.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.wins2"));
		        network.put("wins2", jsonWINS2);
			}

			String subnet = networkResource.getBaseObject().getSubnet(); 
			if (subnet!= null){
				JSONObject jsonSubnet= new JSONObject();
				jsonSubnet.put("value", subnet);
				jsonSubnet.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.subnet"));
				network.put("subnet", jsonSubnet);
			}
			
			// The JSON key "networkId" maps to the message key "network.network.id". JSON keys and
			// message keys are named independently throughout this method.
			String networkId = networkResource.getBaseObject().getNetworkId();
			if (networkId != null){
				JSONObject jsonNetworkId = new JSONObject();
				jsonNetworkId.put("value", networkId);
				jsonNetworkId.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.network.id"));
				network.put("networkId", jsonNetworkId);
			}
						
			String ipAddress = networkResource.getBaseObject().getIpAddress(); 
			if (ipAddress != null){
				JSONObject jsonIpAddress = new JSONObject();
				jsonIpAddress.put("value", ipAddress);
				jsonIpAddress.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.ipAddress"));
				network.put("ipAddress", jsonIpAddress);
			}
			
			// The getter and JSON key use "hostname" in lower case, while the local variable is
			// hostName.
			String hostName = networkResource.getBaseObject().getHostname();
			if (hostName != null){
				JSONObject jsonHostName = new JSONObject();
				jsonHostName.put("value", hostName);
				jsonHostName.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.hostname"));
				network.put("hostname", jsonHostName);
			}
			
			String computerName = networkResource.getBaseObject().getComputerName();
			if (computerName != null){
				JSONObject jsonComputerName = new JSONObject();
				jsonComputerName.put("value", computerName);
				jsonComputerName.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.computer.name"));
				network.put("computerName", jsonComputerName);
			}
			
			String windowsDomain = networkResource.getBaseObject().getWindowsDomain();
			if (windowsDomain != null){
				JSONObject jsonWindowsDomain = new JSONObject();
				jsonWindowsDomain.put("value", windowsDomain);
				jsonWindowsDomain.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.windows.domain"));
				network.put("windowsDomain", jsonWindowsDomain);
			}
			
			String windowsDomainUser = networkResource.getBaseObject().getWindowsDomainUser();
			if (windowsDomainUser != null){
				JSONObject jsonDomainUser = new JSONObject();
				jsonDomainUser.put("value", windowsDomainUser);
				jsonDomainUser.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.windows.domain.user"));
				network.put("windowsDomainUser", jsonDomainUser);
			}
			
			// Only whether a password is set is revealed. The stored value is swapped for a fixed
			// mask string, and a missing password still leaves the key out.
			String windowsDomainPassword = networkResource.getBaseObject().getWindowsDomainPassword();
			if (windowsDomainPassword != null){
				JSONObject jsonDomainPassword = new JSONObject();
				jsonDomainPassword.put("value", "********");
				jsonDomainPassword.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.windows.domain.password"));
				network.put("windowsDomainPassword", jsonDomainPassword);
			}
			
			String workgroup = networkResource.getBaseObject().getWorkgroup();
			if (workgroup != null){
				JSONObject jsonWorkgroupName = new JSONObject();
				jsonWorkgroupName.put("value", workgroup);
				jsonWorkgroupName.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.workgroup"));
				network.put("workgroup", jsonWorkgroupName);
			}
			
			// Like useDHCP, this flag is always written, even when false.
			boolean obtainFromDNS = networkResource.getBaseObject().ObtainFromDNS();
			JSONObject jsonObtainFromDNS = new JSONObject();
			jsonObtainFromDNS.put("value", obtainFromDNS);
			jsonObtainFromDNS.put("label", Messages.getInstance().getString(networkResource.getLocale(), "network.obtain.from.dns"));
			network.put("obtainFromDNS", jsonObtainFromDNS);
			
			// NetworksResourceMarshaller parses this string back with new JSONObject(...), so the
			// output has to remain a single JSON object.
			return network.toString();
			
        } catch (Exception e) {
            // The original exception message is passed as the only argument to the
            // "marshalling.error" message.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
        }

    }

}
