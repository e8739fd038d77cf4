/*
 * Fills a Hypervisor from either a single-hypervisor response, where the fields sit under a
 * hypervisor key, or a bare hypervisor object such as one array element passed in by
 * HypervisorsParser. The steps read, in turn, the identity strings, the optional service
 * reference, the CPU architecture from a JSON document stored as a string, and the CPU, memory and
 * disk counters. Numeric fields missing from the JSON come out as 0 through optLong.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.rest.client.Response;

import java.util.logging.Level;

/**
 * Helper class to parse a {@link Hypervisor}.
 */
public class HypervisorParser extends OpenStackAbstractParser<Hypervisor> {

    /**
     * Initializes the Hypervisor parser with the response body.
     * 
     * @param response The response to parse.
     */
    public HypervisorParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Hypervisor parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public HypervisorParser(final JSONObject json) {
        super(json);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        JSONObject hypervisorJSON = json;
        // When there is no hypervisor key, optJSONObject returns null and the outer object itself
        // is read.
        JSONObject tmpHypervisorJSON = hypervisorJSON.optJSONObject("hypervisor");
        if (tmpHypervisorJSON != null) {
            hypervisorJSON = tmpHypervisorJSON;
        }

        resource.setId(hypervisorJSON.optString("id"));
        resource.setHypervisorHostname(hypervisorJSON.optString("hypervisor_hostname"));
        resource.setHypervisorType(hypervisorJSON.optString("hypervisor_type"));
        resource.setHypervisorVersion(hypervisorJSON.optString("hypervisor_version"));
        
        //parse service
        JSONObject jsonServiceObj = hypervisorJSON.optJSONObject("service");
        // A missing service object leaves the service unset; otherwise it is built by the
        // resource's own createService factory and then attached.
        if (jsonServiceObj!= null) {
            String id = jsonServiceObj.optString("id");
            String host = jsonServiceObj.optString("host");
            if (id != null && host != null) {
                Hypervisor.Service service = resource.createService(id, host);
                resource.setService(service);
            }
        }
        
        // cpu_info is a JSON document embedded in a string
        String jsonCpuInfoStr = hypervisorJSON.optString("cpu_info");
        try {
            // If cpu_info is absent or does not parse as a JSON object, the exception is caught
            // and only logged at INFO, so the architecture stays unset and the counters below are
            // still read.
            JSONObject jsonCpuInfoObj = new JSONObject(jsonCpuInfoStr);
            String arch = jsonCpuInfoObj.optString("arch");
            resource.setArchitecture(arch);
        } catch (JSONException e) {
            logger.log(Level.INFO, "Error parsing the architecture from CPU information in the hypervior. The CPU information is " + jsonCpuInfoStr);
        }
        
        //virtual cpus
        resource.setNumCPUs(hypervisorJSON.optLong("vcpus"));
        resource.setUsedNumCPUs(hypervisorJSON.optLong("vcpus_used"));
        
        //memory
        resource.setMemorySizeMB(hypervisorJSON.optLong("memory_mb"));
        // Memory figures are in megabytes and the disk figures below are in gigabytes, as both the
        // JSON keys and the setter names show.
        resource.setUsedMemorySizeMB(hypervisorJSON.optLong("memory_mb_used"));
        resource.setFreeMemorySizeMB(hypervisorJSON.optLong("free_ram_mb"));
        
        //disk
        resource.setDiskSizeGB(hypervisorJSON.optLong("local_gb"));
        resource.setUsedDiskSizeGB(hypervisorJSON.optLong("local_gb_used"));
        resource.setFreeDiskSizeGB(hypervisorJSON.optLong("free_disk_gb"));
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected Hypervisor newResource() {
        return new Hypervisor();
    }
}
