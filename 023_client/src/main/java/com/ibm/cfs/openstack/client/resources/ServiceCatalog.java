package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

public class ServiceCatalog extends OpenStackRESTResource {
	
	
	private List<Service> services = null;
	
	/**
	 * Simple constructor.
	 */
	public ServiceCatalog(){
		
	}


	public List<Service> getServices() {
		return services;
	}


	public void setServices(List<Service> services) {
		this.services = services;
	}

	/**
	 * Get the Service by Type. If more than one service of the same type the first one in the array will be returned
	 * @param serviceType
	 * 	The type of service- type = Service.ServiceType
	 * @return
	 * 	the first matching service, or null if there is none
	 */
	public Service getServiceByType(Service.ServiceType serviceType){
		
		if (services != null){
			for(Service s: this.services){
				if (serviceType == s.getType()) {
					return s;
				}
			}
		} 
		return null;
	}
	
	public List<Endpoint> getEndpointListByType(Service.ServiceType serviceType){
		
		// Only the first service of this type is looked at; a later one of the same type is never
		// tried. Returns null, not an empty list, when there is no such service or it has no
		// endpoints.
		Service service = getServiceByType(serviceType);
		if (service != null) {
			List<Endpoint> el = service.getEndpoints();
			if (el != null && el.size() > 0){
				return el;
			}
		}
		return null;
	}
	public List<Endpoint> getEndpointListByTypeAndRegion(Service.ServiceType serviceType, String regionName){
		
		// regionName must not be null. Returns null when there is no service or it has no
		// endpoints, but returns an empty list when endpoints exist and none match. The region
		// match is case-sensitive.
		Service service = getServiceByType(serviceType);
		if (service != null) {
			List<Endpoint> endpintList = new ArrayList<Endpoint>();
			List<Endpoint> el = service.getEndpoints();
			if (el != null && el.size() > 0){
				for (Endpoint endpoint: el){ 
					if (regionName.equals(endpoint.getRegion())){
						endpintList.add(endpoint);
					}
				}
				return endpintList;
			}
		}
		return null;
	}
	
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[ServiceCatalog\n");
		buffer.append("services:");
		List<Service> tmpServices = getServices();
		if (tmpServices != null){
			for (Service s: tmpServices){
				buffer.append(s.toString());
			}
		}	
		buffer.append("]\n");
		return buffer.toString();
	}
}
