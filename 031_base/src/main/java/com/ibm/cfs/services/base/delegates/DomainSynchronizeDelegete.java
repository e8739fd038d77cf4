/*
 * Keeps domains in the local domain store and in the cloud service matched by name and cloud ID.
 * connect first imports cloud domains into the store, filling in missing cloud IDs. It then pushes
 * every local domain that still lacks a cloud ID to the cloud. disconnect only clears the cloud ID
 * and cloud info on local records. Both do nothing when the cloud service is null or disabled.
 */
package com.ibm.cfs.services.base.delegates;

import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class DomainSynchronizeDelegete implements CloudSynchronizationDelegate {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	
	private DomainStore domainManager = null;
	private CloudAccessService cloudAccessService = null;

	
	
	public DomainSynchronizeDelegete(CloudAccessService cloudAccessService, DomainStore domainManager) {
		this.domainManager = domainManager;
		this.cloudAccessService = cloudAccessService;
	}

	@Override
	public void connect() {
		if(cloudAccessService == null || !cloudAccessService.isEnabled()) {
			return;
		}
		
		//synchronize domains in SCE to Cloud and vice versa
		//if there is no domain match found, create domain in SCE database or in the Cloud.
		//finally ensure that every SCE domain has the cloud_id
		synchronizeExternal();
		synchronizeInternal();
	}
	
	
	/**
	 * Matches by name only. Example: cloud domain X missing locally is created with the cloud's
	 * ID. A local X with no cloud ID gets the cloud's ID. A local X that already holds a cloud ID
	 * is left unchanged, even if the IDs differ.
	 */
	private void synchronizeExternal() {
		List<Domain> cloudDomains = cloudAccessService.getDomains();
		if(cloudDomains==null || cloudDomains.size()==0) {
			Log.getInstance().fine("There is no domain in Cloud. Exit the Cloud to SCE domain synchronizing.");
			return;
		}
		
		//search from Cloud
		for(Domain cloudDomain:cloudDomains) {
			String name = cloudDomain.getName();
			Domain domain = domainManager.getDomainByName(name);
			if(domain==null) {
				Domain d = new Domain();
				d.setCloudID(cloudDomain.getCloudID());
				d.setName(cloudDomain.getName());
				d.setDescription(cloudDomain.getDescription());

				//create the domain in SCE database
				domainManager.createDomain(d);
			}
			
			// Reached only for a domain found by name; a freshly created one leaves domain null,
			// so it is not updated again.
			if(domain != null && domain.getCloudID()==null) {
				//set the cloud id for this domain
				String cloudId = cloudDomain.getCloudID();
				domain.setCloudID(cloudId);
				domainManager.updateDomain(domain);
			}
			
			
		}
	}
	
	/**
	 * Runs after the import, so domains just created there already carry a cloud ID and are not
	 * pushed back.
	 */
	private void synchronizeInternal() {
		List<Domain> sceDomains = domainManager.getDomains();
		if(sceDomains==null || sceDomains.size()==0) {
			Log.getInstance().fine("There is no domain in SCE Database. Exit the SCE to Cloud domain synchronizing.");
			return;
		}
		
		for(Domain sceDomain:sceDomains) {
			if(sceDomain.getCloudID() == null) {
				try {
					String cloudId = cloudAccessService.createDomain(sceDomain);
					sceDomain.setCloudID(cloudId);
					domainManager.updateDomain(sceDomain);
				} catch (CloudException e)	{
					// The failure is logged with the error text and the domain ID. The domain
					// stays without a cloud ID, so a later connect tries it again.
					Log.getInstance().warning(MESSAGES.getString("log.warning.syncdomain.failed", new Object[]{e.getMessage(), sceDomain.getId()}));
				}
			}
		}		
	}

	@Override
	public void disconnect() {
		if(cloudAccessService == null || !cloudAccessService.isEnabled()) {
			return;
		}
		
		List<Domain> domains = domainManager.getDomains();
		if( domains == null || domains.size()==0 ) {
			Log.getInstance().fine("There is no domain in SCE Database. Exit the domain disconnecting.");
			return;
		}
		
		// Only local records change; domains without a cloud ID are skipped without a store
		// update.
		for(Domain domain:domains) {
			if(domain.getCloudID() == null) continue;
			
			domain.setCloudID(null);
			domain.setCloudInfo(null);
			domainManager.updateDomain(domain);
		}
		
		Log.getInstance().finer("Disconnected domains from Cloud");
		
	}

}
