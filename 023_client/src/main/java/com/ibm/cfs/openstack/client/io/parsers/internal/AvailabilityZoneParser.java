/*
 * Builds one AvailabilityZone from a zone entry: its name, an optional zoneState with an
 * "available" flag, and a nested map of host names to service names to service state. Host,
 * Service and state objects come from factory methods on the resource itself and are attached as
 * they are built. AvailabilityZonesParser calls it once per zone element.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parser for the JSON response related to {@link AvailabilityZone} objects.
 */
public class AvailabilityZoneParser extends OpenStackAbstractParser<AvailabilityZone> {

	public AvailabilityZoneParser(Response response) {
		super(response);
	}
	
	public AvailabilityZoneParser(JSONObject json) {
		super(json);
	}
	
	@Override
	protected void parseResource() throws JSONException {
		JSONObject availabilityZoneJSON = json;
		resource.setZoneName(availabilityZoneJSON.optString("zoneName"));		

		//Set the value of zoneState to the resource:
		JSONObject jsonZoneStateObj = availabilityZoneJSON.optJSONObject("zoneState");
		// zoneState is left unset rather than defaulted when the key is missing. A present object
		// without "available" gives false through the explicit default.
		if (jsonZoneStateObj!=null) {
			AvailabilityZone.ZoneState state = resource.createZoneState();
			state.setAvailable(jsonZoneStateObj.optBoolean("available", false));
			resource.setZoneState(state);
		}
		
		//Set the value of hosts[] to the resource:
		JSONObject jsonHostsObj = availabilityZoneJSON.optJSONObject("hosts");
		// The guard skips everything when "hosts" is absent or has no keys. keys() is called
		// afresh for the loop so iteration starts at the first key.
		if (jsonHostsObj!=null && 
			jsonHostsObj.keys()!=null && 
			jsonHostsObj.keys().hasNext()) {

			Iterator<?> iterHosts = jsonHostsObj.keys();
			while (iterHosts.hasNext()) {
				Object hostNameObj = iterHosts.next();

				// Keys that are not Strings are skipped, producing no Host.
				if (hostNameObj instanceof String) {
					String hostName = (String)hostNameObj;

					AvailabilityZone.Host host = resource.createHost();
					host.setName(hostName);

					//Set the value of hosts{} to the resource:
					JSONObject jsonServicesObj = jsonHostsObj.optJSONObject(hostName);
					if (jsonServicesObj!=null && 
						jsonServicesObj.keys()!=null && 
						jsonServicesObj.keys().hasNext()) {


						List<AvailabilityZone.Service> services = new ArrayList<AvailabilityZone.Service>();
						Iterator<?> iterServices = jsonServicesObj.keys();
						while (iterServices.hasNext()) {
							Object serviceNameObj = iterServices.next();

							if (serviceNameObj instanceof String) {
								String serviceName = (String)serviceNameObj;

								AvailabilityZone.Service service = resource.createService();
								service.setName(serviceName);

								JSONObject jsonServiceStateObj = jsonServicesObj.optJSONObject(serviceName);
								if (jsonServiceStateObj!=null) {
									AvailabilityZone.ServiceState state = resource.createServiceState();
									state.setActive(jsonServiceStateObj.optBoolean("active", false));
									state.setAvailable(jsonServiceStateObj.optBoolean("available", false));
									state.setUpdated_at(jsonServiceStateObj.optString("updated_at"));
									service.setState(state);
								}

								services.add(service);
							}	
						}
						host.setServices(services);
					}

					// A host whose value is missing, not an object, or empty is still added, but
					// setServices is never called for it.
					resource.addHost(host);
				}	
			}
		}
	}

	@Override
	protected AvailabilityZone newResource() {
		return new AvailabilityZone();
	}
}
