/*
 * Builds a core virtual server from a VMControl virtual server. The id and name become the cloud
 * id and hostname, and an IP address gives one network. The state id text is mapped to a server
 * state, and every property is copied as a virtualization property. The architecture is inferred
 * from which vendor property keys are present, and localized messages are attached last.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class VirtualServerConverter implements Converter<VirtualServer, com.ibm.cfs.core.resources.VirtualServer> {

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.vmc.io.internal.Converter#convert(java.lang.Object)
	 */
	public com.ibm.cfs.core.resources.VirtualServer convert(VirtualServer vmcVS) {
		com.ibm.cfs.core.resources.VirtualServer virtualServer = new com.ibm.cfs.core.resources.VirtualServer();
		virtualServer.setCloudId(vmcVS.getId());
		virtualServer.setHostname(vmcVS.getName());
		
		// When the IP address is null, no network is added here.
		if(vmcVS.getIpAddress() != null ) {
			Network network = new Network();
			virtualServer.addNetwork(network);
			network.setIpAddress(vmcVS.getIpAddress());
		}
		
		// The id is compared as exact text, so "08" or " 8" matches nothing and reaches the
		// UNKNOWN branch with a warning.
		String state = vmcVS.getStateId();
		if("8".equals(state)){
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.RUNNING);
		} else if ("3".equals(state)) {
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.BOOTING);
		} else if("5".equals(state)) {
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.STOPPED);
		} else if("4".equals(state)) {
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.STOPPING);
		} else if("0".equals(state)) {
			// Id "0" gives UNKNOWN without a warning, unlike the final branch.
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.UNKNOWN);
		} else if("1".equals(state) || "22".equals(state)) {
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.ERROR);
		} else if("17".equals(state)) {
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.SUSPENDED);
		} else {
			// Unrecognized ids, null included, become UNKNOWN and log a warning that names the id
			// together with the product and VMControl names.
			virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.UNKNOWN);
			
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage(Locale.getDefault(), 
					"unknown.vm.state", //$NON-NLS-1$
					new Object[]{state, ProductInfo.getInstance().getShortname(), BrandingInfo.getInstance().getVMControlName()})); 
		}
		
		Properties properties = vmcVS.getProperties();
		// A null property set is replaced by an empty one, so the copy loop and the key checks
		// below need no null test.
		if (properties == null) properties = new Properties();
		Set<Map.Entry<Object, Object>> propertyEntries =  properties.entrySet();
			
		for (Map.Entry<Object, Object> entry : propertyEntries) {
			// Keys and values are turned to text with toString; a Properties table can't hold null
			// keys or values.
			virtualServer.addVirtualizationProperty(entry.getKey().toString(), entry.getValue().toString());
        }
		
		//Architecture is derived from the presence of vendor specific properties, otherwise unknown
		if (properties.containsKey("Vendorinfo.HostType") ) { //$NON-NLS-1$
			 // HostType is checked first, so a set that holds both vendor keys is treated as x86.
			 virtualServer.setArchitecture(com.ibm.cfs.core.resources.VirtualServer.Architecture.x86);
		}
		else {
			if (properties.containsKey("Vendorinfo.ResourceType") ) { //$NON-NLS-1$
				virtualServer.setArchitecture(com.ibm.cfs.core.resources.VirtualServer.Architecture.Power);
			} else {
				virtualServer.setArchitecture(com.ibm.cfs.core.resources.VirtualServer.Architecture.unknown);
			}
		}
		virtualServer.setLocalizedMessages(Messages.getInstance());
		
		return virtualServer;
	}
}
