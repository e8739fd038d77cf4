package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.openstack.client.resources.Network;

import java.util.Arrays;
import java.util.List;

/**
 * This class is used for converting a IaaS resource Network Resource to a Neutron Network
 *
 */
public class NetworkConfigurationToNetworkConverter implements Converter<CloudNetworkConfiguration, Network> {

	
	/**
	 * Only these network types are copied; for any other type the type, physical network and VLAN
	 * id are all left unset.
	 */
	final static private List<String> VALID_NETWORK_TYPES = Arrays.asList("local", //$NON-NLS-1$
			"flat","vlan"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * convert a Resource of type CloudNetworkConfiguration to an Object of type Network
	 */
	@Override
	public Network convert(CloudNetworkConfiguration netCfg) {
		Network network = null;
		
		if (netCfg != null) {
			network = new Network();
			network.setId(netCfg.getId());
			network.setName(netCfg.getName());
			network.setShared(netCfg.isShared());
			network.setTenantId(netCfg.getProject());
			
			
			//add additional information if it is valid
			if ( netCfg.getNetworkType()!=null &&
					VALID_NETWORK_TYPES.contains(netCfg.getNetworkType())){
				
				network.setNetworkType(netCfg.getNetworkType());
				
				// A local network has no physical network, so the value is dropped for it.
				if(netCfg.getPhysicalNetwork()!=null && !netCfg.getNetworkType().equals("local")){ //$NON-NLS-1$
					
					
					network.setPhysicalNetwork(netCfg.getPhysicalNetwork());

					// A VLAN id of 0 counts as unset, and the id is copied only for the vlan type.
					if(netCfg.getVlanId()!= 0 && netCfg.getNetworkType().equals("vlan")){ //$NON-NLS-1$
						network.setVlanId(netCfg.getVlanId());
					}
				}
			}
		}
		
		return network;
	}

}
