/*
 * Wraps a list of Port resources. The copy constructor rebuilds the list from per-port copies and
 * drops null entries. It takes the base class's cached 203 response instead of the source's
 * response.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

public class Ports extends OpenStackRESTResource {


	private List<Port> ports = null;
	
	/**
	 * Copy constructor; copies each non-null port of the given list.
	 */
	public Ports(Ports portsToCopy){
		
		super(portsToCopy);
		this.ports = null;
		
		// A null source list stays null, and an empty one yields a new empty list. portsToCopy
		// itself must be non-null, because its field is read here.
		if (portsToCopy.ports != null){
			this.ports = new ArrayList<Port>();
			for (Port port: portsToCopy.ports){
				if (port != null){
					this.ports.add(new Port(port));
				}
			}
		} 
	}
	public Ports(){
	}


	public List<Port> getPorts() {
		return ports;
	}


	public void setPorts(List<Port> ports) {
		this.ports = ports;
	}	
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[ports:\n");
		List<Port> tmpPorts = getPorts();
		if (tmpPorts != null){
			for (Port port: tmpPorts){
				buffer.append(port.toString());
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}
}
