/*
 * Wraps a list of Server resources from a REST reply. The copy constructor builds a new list of
 * Server copies and skips null entries. The response becomes the base class's cached 203 one
 * rather than the source's.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

public class Servers extends OpenStackRESTResource {

	private List<Server> servers = null;
	
	
	/**
	 * Copy constructor; copies each non-null server of the given list.
	 */
	public Servers(Servers serversToCopy){
		super(serversToCopy);
		this.servers = null;
		
		// A null source list stays null rather than becoming empty. serversToCopy itself must be
		// non-null, because its field is read here.
		if (serversToCopy.servers != null){
			this.servers = new ArrayList<Server>();
			for (Server server: serversToCopy.servers){
				if (server != null){
					this.servers.add(new Server(server));
				}
			}
		} 
	}
	public Servers(){	
	}
	
	public List<Server> getServers() {
		return servers;
	}


	public void setServers(List<Server> servers) {
		this.servers = servers;
	}

	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Servers:\n");
		List<Server> tmpServers = getServers();
		if (tmpServers != null){
			for (Server s: tmpServers){
				buffer.append(s.toString());
			}
		}
		buffer.append("]\n");
		return buffer.toString();
	}
	
	
	
}
