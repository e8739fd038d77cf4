package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.HypervisorStats;
import com.ibm.cfs.rest.client.Response;

/**
 * Helper class to parse a {@link HypervisorStats}.
 */
public class HypervisorStatsParser extends OpenStackAbstractParser<HypervisorStats> {

    /**
     * Initializes the Hypervisor stats parser with the response body.
     * 
     * @param response The response to parse.
     */
    public HypervisorStatsParser(final Response response) {
        super(response);
    }
    
    /**
     * Initializes the Hypervisor stats parser with a JSON object.
     * 
     * @param json The {@link JSONObject} to parse.
     */
    public HypervisorStatsParser(final JSONObject json) {
        super(json);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        JSONObject hyperStatsJson = json;
        // "hypervisor_statistics" is unwrapped when present, so both a full response and a bare
        // object are accepted.
        JSONObject tmphyperStatsJSON = hyperStatsJson.optJSONObject("hypervisor_statistics");
        if (tmphyperStatsJSON != null) {
            hyperStatsJson = tmphyperStatsJSON;
        }
        
        //virtual cpus
        resource.setNumCPUs(hyperStatsJson.optLong("vcpus"));
        // A missing counter reads as zero rather than failing the parse. Used and free values are
        // stored as reported, so memory_mb 8192 with memory_mb_used 2048 does not by itself set
        // free memory to 6144.
        resource.setUsedNumCPUs(hyperStatsJson.optLong("vcpus_used"));
        
        //memory
        resource.setMemorySizeMB(hyperStatsJson.optLong("memory_mb"));
        resource.setUsedMemorySizeMB(hyperStatsJson.optLong("memory_mb_used"));
        resource.setFreeMemorySizeMB(hyperStatsJson.optLong("free_ram_mb"));
        
        //disk
        resource.setDiskSizeGB(hyperStatsJson.optLong("local_gb"));
        resource.setUsedDiskSizeGB(hyperStatsJson.optLong("local_gb_used"));
        resource.setFreeDiskSizeGB(hyperStatsJson.optLong("free_disk_gb"));
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#newResource()
     */
    @Override
    protected HypervisorStats newResource() {
        return new HypervisorStats();
    }
}
