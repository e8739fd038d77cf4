/*
 * Builds a Server resource from one OpenStack server JSON object, which may be bare or wrapped
 * under a "server" key. It works on the json and resource fields inherited from
 * OpenStackAbstractParser, and newResource supplies the empty Server that gets filled. Plain
 * fields are copied directly. Status, power state and task state are mapped through enums on
 * Server, and a fault object is turned into one localized message. The "addresses" map becomes
 * Network objects holding IP entries. Attached volume ids and the IBM-PVM extension values are
 * added last, the latter as extra properties under fixed ibm_pvm_* names.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Iterator;
import java.util.Locale;

public class ServerParser extends OpenStackAbstractParser<Server> {
	/**
	 * Message catalog used only to format the fault text below.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public ServerParser(Response response) {
		super(response);
	}
	
	/**
	 * Takes an object that has already been extracted from a response; ServersParser uses this
	 * form for each element of its "servers" array.
	 */
	public ServerParser(JSONObject json) {
		super(json);
	}

	@Override
	protected void parseResource() throws JSONException {
		// if the JSON data has "server" as root, go in for the JSON data there
		JSONObject serverJSON = this.json;
		JSONObject tmpServerJSON = serverJSON.optJSONObject("server");
		if(tmpServerJSON != null) serverJSON = tmpServerJSON; // reset only if "server" is present as root

		//set id, name, tenantID and userID
		resource.setId(serverJSON.optString("id"));
		resource.setName(serverJSON.optString("name"));
		resource.setInstanceName(serverJSON.optString("OS-EXT-SRV-ATTR:instance_name"));
		resource.setUserId(serverJSON.optString("user_id"));
		resource.setTenantId(serverJSON.optString("tenant_id"));

		// Which enum value an unknown or empty status string maps to is decided by
		// ServerStatus.getEnumValueFromString, not here.
		resource.setStatus(Server.ServerStatus.getEnumValueFromString(serverJSON.optString("status")));

		JSONObject jsonFaultObj = serverJSON.optJSONObject("fault");
		if(jsonFaultObj != null) {
			// The five template arguments are the outer server id and the fault's created, code,
			// message and details, in that order. The text is formatted for the JVM default
			// locale, not a caller's locale.
			resource.setFaultMsg(MESSAGES.getString(Locale.getDefault(), "log.openstack.virtualserver.fault.message", new Object[]{serverJSON.optString("id"), jsonFaultObj.optString("created"), jsonFaultObj.optInt("code"), jsonFaultObj.optString("message"), jsonFaultObj.optString("details")}));
		}

		// Power state is read as an integer index into ServerPowerState, unlike status and task
		// state, which are strings.
		resource.setPowerState(Server.ServerPowerState.getEnumValueFromIndexValue(serverJSON.optInt("OS-EXT-STS:power_state")));

		// Task state can be a JSON null or some other non-string value, so only a real string is
		// passed on. Anything else sends null to the enum lookup, and that lookup decides the
		// resulting state.
		Object taskStateObj = serverJSON.opt("OS-EXT-STS:task_state");
		if(taskStateObj instanceof String) {
			String taskString = (String)taskStateObj;
			resource.setTaskState(Server.ServerTaskState.getEnumValueFromString(taskString));	
		}
		else {
			resource.setTaskState(Server.ServerTaskState.getEnumValueFromString(null));
		}

		resource.setAccessIPv4(serverJSON.optString("accessIPv4"));
		resource.setAccessIPv6(serverJSON.optString("accessIPv6"));
		resource.setConfigDrive(serverJSON.optString("config_drive"));
		resource.setDiskConfig(serverJSON.optString("OS-DCF:diskConfig"));
		resource.setProgress(serverJSON.optInt("progress"));
		resource.setCreated(serverJSON.optString("created"));
		resource.setUpdated(serverJSON.optString("updated"));
		resource.setKeyName(serverJSON.optString("key_name"));
		resource.setHost(serverJSON.optString("OS-EXT-SRV-ATTR:host"));
		resource.setHostId(serverJSON.optString("hostId"));

		// The setter is called only for a string value, so a JSON null leaves the hostname as a
		// new Server holds it.
		Object hyperHostNameObj = serverJSON.opt("OS-EXT-SRV-ATTR:hypervisor_hostname");
		if(hyperHostNameObj instanceof String) {
			resource.setHypervisorHostname((String)hyperHostNameObj);
		}

		resource.setAdminPassword(serverJSON.optString("adminPass"));

		// The argument is whatever optJSONObject returns, which the null checks elsewhere in this
		// method treat as possibly null when metadata is absent.
		resource.setMetadata(this.collectJSONProperties(serverJSON.optJSONObject("metadata")));

		// Only "id" is read from the nested image and flavor objects; their other keys are
		// ignored.
		JSONObject jsonImageObj = serverJSON.optJSONObject("image");
		if(jsonImageObj != null) {
			resource.setImageId(jsonImageObj.optString("id"));
		}

		JSONObject jsonFlavorObj = serverJSON.optJSONObject("flavor");
		if(jsonFlavorObj != null) {
			resource.setFlavorId(jsonFlavorObj.optString("id"));
		}

		JSONObject jsonNetworkObj = serverJSON.optJSONObject("addresses");

		// Each string label becomes one Network, even when its address array is missing or empty.
		// For example, a label whose array has three entries, one without "addr", yields a Network
		// with two IPs.
		if(jsonNetworkObj != null && jsonNetworkObj.keys() != null && jsonNetworkObj.keys().hasNext()) {
			Iterator<?> iterNetworks = jsonNetworkObj.keys();
			while(iterNetworks.hasNext()) {
				Object networkLabelObj = iterNetworks.next();
				// The iterator yields Object, so any non-string key is skipped.
				if(networkLabelObj instanceof String) {
					String networkLabel = (String)networkLabelObj;
					Server.Network network = resource.createNetwork(networkLabel);
					JSONArray addressArray = jsonNetworkObj.optJSONArray(networkLabel);

					if(addressArray != null) {
						for (int i=0 ; i < addressArray.length() ; i++) {
							JSONObject address = addressArray.getJSONObject(i);
							if(address == null) continue;
							// The null defaults mark a missing key, so the entry is skipped
							// instead of creating an IP with empty fields.
							String version = address.optString("version", null);
							String addr = address.optString("addr", null);
							if(version == null || addr == null) continue;

							Server.IP adresss = network.createIP(version, addr);
							network.addAddress(adresss);
						}
					}
					// The network is attached only after all of its addresses have been added.
					resource.addNetwork(network);
				}
			}
		}

        // Only the "id" of each attachment is kept. Entries that are not objects, or that have no
        // id, are skipped.
        JSONArray volumesAttachedJSON = serverJSON.optJSONArray("os-extended-volumes:volumes_attached");
        if(volumesAttachedJSON != null) {
            for(int i=0; i<volumesAttachedJSON.length(); i++) {
            	JSONObject volumeAttachedJSON = volumesAttachedJSON.getJSONObject(i);
            	if (volumeAttachedJSON != null) {
            		String volumeAttachedId = volumeAttachedJSON.optString("id",null);
            		if (volumeAttachedId != null) {
            			resource.addVolumeAttached(volumeAttachedId);
            		}
            	}
            }
        }
        
        // IBM-PVM extension attributes
        JSONObject pvcInstanceHealthStatusJSON = serverJSON.optJSONObject("IBM-PVM:health_status");
        if(pvcInstanceHealthStatusJSON != null) {
            String pvcInstanceHealthStatus = pvcInstanceHealthStatusJSON.optString("health_value");
            if(pvcInstanceHealthStatus != null) {
            	resource.addExtraProperty("ibm_pvm_instance_health_status",pvcInstanceHealthStatus);
            }
        }
        // The empty check keeps a blank value from being stored as an extra property; the same
        // test repeats for each key below.
        String pvmRootGB = serverJSON.optString("IBM-PVM:root_gb");
        if ((pvmRootGB != null) && (!pvmRootGB.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_root_gb",pvmRootGB);
        }
        String pvmMaxCpus = serverJSON.optString("IBM-PVM:max_cpus");
        if ((pvmMaxCpus != null) && (!pvmMaxCpus.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_instance_max_vcpus",pvmMaxCpus);
        }
        String pvmMinCpus = serverJSON.optString("IBM-PVM:min_cpus");
        if ((pvmMinCpus != null) && (!pvmMinCpus.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_instance_min_vcpus",pvmMinCpus);
        }
        String pvmMaxMemory = serverJSON.optString("IBM-PVM:max_memory_mb");
        if ((pvmMaxMemory != null) && (!pvmMaxMemory.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_instance_max_memory_mb",pvmMaxMemory);
        }
        String pvmMinMemory = serverJSON.optString("IBM-PVM:min_memory_mb");
        if ((pvmMinMemory != null) && (!pvmMinMemory.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_instance_min_memory_mb",pvmMinMemory);
        }
        String pvmMaxProcUnit = serverJSON.optString("IBM-PVM:max_vcpus");
        if ((pvmMaxProcUnit != null) && (!pvmMaxProcUnit.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_instance_max_proc_unit",pvmMaxProcUnit);
        }
        String pvmMinProcUnit = serverJSON.optString("IBM-PVM:min_vcpus");
        if ((pvmMinProcUnit != null) && (!pvmMinProcUnit.isEmpty())){
        	resource.addExtraProperty("ibm_pvm_instance_min_proc_unit",pvmMinProcUnit);
        }        
	}
	
	@Override
	protected Server newResource() {
		return new Server();
	}

}
