/*
 * Decides whether a workload's image lives in an SCS repository, based on the repository type that
 * VMControl reports. A lookup goes from the workload to its virtual appliance and then to that
 * appliance's repository. Three static maps, keyed by workload, appliance and repository id, let
 * later calls stop at the first level already known. The Deployment overload resolves the workload
 * by cloud id first, and the String overload checks one repository directly. Every failure while
 * querying is rethrown as a CloudException.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;

public class ProvisioningTypeFinder {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static final Map<String /* deployment id */, Boolean /* is SCS repository*/> workloadCACHE = new HashMap<String, Boolean>();
	private static final Map<String /* appliance id */, Boolean /* is repository SCS ? */> applianceCACHE = new HashMap<String, Boolean>();

	private static final Map<String /* repository id */, Boolean /* is SCS repository */> repositoryCACHE = new HashMap<String, Boolean>();
	
	private VMControlClient vmcontrol;
	
	public ProvisioningTypeFinder(VMControlClient vmcontrol) {
		this.vmcontrol = vmcontrol;
	}
	
	public Boolean isSCSStorage(Deployment deployment) {
        Boolean isSCS = workloadCACHE.get(deployment.getCloudId());
        if (isSCS != null) {
        	return isSCS;
        }
        Workload workload = new Workload();
        try {
        	workload = vmcontrol.getWorkload(deployment.getCloudId());
        } catch (Exception e) {
            throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.type");
        }

		return isSCSStorage(workload);
	}	
	
    public Boolean isSCSStorage(Workload workload) {
		Boolean isSCS = workloadCACHE.get(workload.getId());
        if (isSCS != null) {
        	return isSCS;
        }
        
		String virtualApplianceURI = workload.getVirtualApplianceUri();
		// Without an appliance URI the answer is null and nothing is cached.
		if (virtualApplianceURI==null) return null;
		String virtualApplianceID = virtualApplianceURI.substring(
				virtualApplianceURI.lastIndexOf("/") + 1);
		
		try {
			// A workload built earlier from the same appliance will have filled this entry. The
			// hit is copied into the workload map so that the next call stops at the first check.
			Boolean isRepoSCS = applianceCACHE.get(virtualApplianceID);
			if (isRepoSCS!=null) {
				workloadCACHE.put(workload.getId(), isRepoSCS);
				return isRepoSCS;
			}
			
			VirtualAppliance appliance = vmcontrol.getVirtualAppliance(virtualApplianceID);
			String repositoryID = appliance.getRepository();
			isRepoSCS = repositoryCACHE.get(repositoryID);
			if (isRepoSCS!=null) {
				/*
				 * fill the two maps corresponding to appliance and deployment values
				 */
				workloadCACHE.put(workload.getId(), isRepoSCS);
				applianceCACHE.put(virtualApplianceID, isRepoSCS);
				return isRepoSCS;
			}
			
			// Reached only when no map knows the answer. The appliance and the repository have
			// then both been fetched, and all three maps are filled. For example, workload W from
			// appliance A in repository R fills W, A and R, so a second workload from A needs no
			// VMControl call.
			ImageRepository repository = vmcontrol.getRepository(repositoryID);
			// A repository type equal to "0" gives true; any other type gives false.
			if (repository.getType().equals("0")) {
				workloadCACHE.put(workload.getId(), true);
				applianceCACHE.put(virtualApplianceID, true);
				repositoryCACHE.put(repositoryID, true);
				return true; 
			}
			else {
				workloadCACHE.put(workload.getId(), false);
				applianceCACHE.put(virtualApplianceID, false);
				repositoryCACHE.put(repositoryID, false);
				return false; 
			}
		} catch (Exception e) {
			// Every exception from the steps above is wrapped under the same message key.
			throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.type");
		}
    }
    
	/**
	 * Queries VMControl on every call instead of reading the cache. It records the answer so that
	 * later workload lookups on this repository can stop at the repository map.
	 */
	public Boolean isSCSStorage(String repositoryId) {
    	if (repositoryId==null) return null;
		try {
			ImageRepository repository = vmcontrol.getRepository(repositoryId);
			if (repository.getType().equals("0")) {
				repositoryCACHE.put(repositoryId, true);
				return true; 
			}
			else {
				repositoryCACHE.put(repositoryId, false);
				return false; 
			}
		} catch (Exception e) {
			throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.type");
		}
    }    
}
