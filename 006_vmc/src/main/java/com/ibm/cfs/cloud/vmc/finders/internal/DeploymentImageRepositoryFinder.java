/*
 * Resolves the id of the image repository that holds the appliance a workload was deployed from.
 * It reads the workload's virtual appliance URI and asks VMControl for that appliance. Results are
 * kept in static maps keyed by workload id. The Deployment overload fetches the workload by its
 * cloud id and then takes the Workload path. Any failure while talking to VMControl is rethrown as
 * a CloudException.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;

public class DeploymentImageRepositoryFinder {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static final Map<String /* deployment id */, String /* repository id */> workloadCACHE = new HashMap<String, String>();
	private static final Map<String /* appliance id */, String /* repository id */> applianceCACHE = new HashMap<String, String>();
	
	private VMControlClient vmcontrol;
	
	public DeploymentImageRepositoryFinder(VMControlClient vmcontrol) {
		this.vmcontrol = vmcontrol;
	}
	
	public String getImageRepositoryID(Deployment deployment) {
        // Looked up by the deployment's cloud id, the same id used below to fetch the workload.
        String repositoryID = workloadCACHE.get(deployment.getCloudId());
        if (repositoryID != null) {
        	return repositoryID;
        }
        Workload workload = new Workload();
        try {
        	workload = vmcontrol.getWorkload(deployment.getCloudId());
        } catch (Exception e) {
            throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.id");
        }

		return getImageRepositoryID(workload);
	}	
	
    public String getImageRepositoryID(Workload workload) {
    	String casheID = workloadCACHE.get(workload.getId());
    	if (casheID!= null) return casheID;
    	try {
			String virtualApplianceURI = workload.getVirtualApplianceUri();
			if (virtualApplianceURI==null) return null;
			// Takes the text after the last slash; a URI with no slash is used whole, because
			// lastIndexOf returns -1.
			String virtualApplianceID = virtualApplianceURI.substring(
					virtualApplianceURI.lastIndexOf("/") + 1);

			VirtualAppliance appliance = vmcontrol.getVirtualAppliance(virtualApplianceID);
			// A missing URI or a missing appliance returns null and caches nothing, so the
			// workload is looked up again next time.
			if (appliance==null) return null;
			String repositoryID = appliance.getRepository();
			// A null repository id would be stored but would read back as a miss, so such a
			// workload is fetched again on the next call.
			workloadCACHE.put(workload.getId(), repositoryID);
			applianceCACHE.put(workload.getId(), repositoryID);
			return repositoryID; 
		} catch (Exception e) {
			throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.id");
		}
    }
}
