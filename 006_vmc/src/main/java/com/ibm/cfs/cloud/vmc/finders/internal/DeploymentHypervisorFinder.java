/*
 * Works out which hypervisor runs a workload, returning a Deployable.Hypervisor name, or UNKNOWN
 * when none is found. One method inspects the workload's hosts through
 * TargetPropertyHypervisorFinder. The other tries each virtual server through
 * VirtualServerHypervisorFinder, then falls back to the image the workload was created from
 * through ImageHypervisorFinder. Both methods share one static cache keyed by workload id and
 * store only known results, so an UNKNOWN answer is recomputed on every call.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.vmc.internal.HypervisorFinder;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.cloud.vmc.internal.VirtualServersFinder;
import com.ibm.cfs.cloud.vmc.io.internal.HostConverter;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeploymentHypervisorFinder implements HypervisorFinder {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final Map<String /* workload id */, String /* hypervisor */> CACHE = new HashMap<String, String>();

	private VMControlCloud cloud;

	public DeploymentHypervisorFinder(VMControlCloud cloud) {
		this.cloud = cloud;
	}

	@Override
	public String getHypervisor(String workloadID) {

		String hypervisor = CACHE.get(workloadID);
		if (hypervisor != null) {
			return hypervisor;
		}
		

		VMControlClient vmcontrol = cloud.getVMControlClient();

		TargetPropertyHypervisorFinder finder = new TargetPropertyHypervisorFinder(vmcontrol);

			hypervisor = Deployable.Hypervisor.UNKNOWN.name();

			try {
				HostConverter converter = new HostConverter();
				// Hosts are tried in order and the first known answer wins; for hosts giving
				// UNKNOWN and then KVM, the result is KVM.
				List<Host> hosts = vmcontrol.getWorkloadHosts(workloadID);
				for (Host host : hosts) {
					DeploymentTarget target = converter.convert(host);
					hypervisor = finder.getHypervisor(target);
					if (! hypervisor.equals(Deployable.Hypervisor.UNKNOWN.name())) {
						break;			
					}
				}
			} catch (ConnectionFailureException e) {
				/*
				 * Only log the connection failure; it is not
				 * propagated to the caller.
				 */
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.connect.vmcontrol", workloadID, BrandingInfo.getInstance().getVMControlName()));
			} catch (ParserException e) {
				// A parse failure is logged in the same way as a connection failure. In both cases
				// no host has yet given a known value, so the method returns UNKNOWN.
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.parsing.hosts", workloadID, BrandingInfo.getInstance().getVMControlName()));
			}			
			
		if (!Deployable.Hypervisor.UNKNOWN.name().equals(hypervisor)) {		
			CACHE.put(workloadID, hypervisor);
		}
		return hypervisor;
		
	}

	public String getHypervisor(Workload workload) {

		String hypervisor = CACHE.get(workload.getId());
		if (hypervisor != null) {
			return hypervisor;
		}
	
		hypervisor = Deployable.Hypervisor.UNKNOWN.name();

        try {
        	VirtualServersFinder virtualSeversFinder = new DefaultVirtualServersFinder(cloud.getVMControlClient());
    		List<String> workloadVSs = virtualSeversFinder.getVirtualServers(workload.getId());
    		if (! workloadVSs.isEmpty()) {
    			VirtualServerHypervisorFinder vsHypervisorFinder = new VirtualServerHypervisorFinder(cloud);
    			String vsId;
				for (final Iterator iterator = workloadVSs.iterator(); iterator.hasNext();) {
					vsId = (String) iterator.next();
					// Virtual servers are tried in list order and the first known hypervisor is
					// returned at once; the finally block still runs and caches it.
					hypervisor = vsHypervisorFinder.getHypervisor(vsId);
					if (! Deployable.Hypervisor.UNKNOWN.name().equals(hypervisor)) {
						return hypervisor;
					}
				}			
    		}
    		/*
    		 * if no VS of this workload gives a known hypervisor
    		 * check the image used at creation
    		 */
    		String applianceURL = workload.getVirtualApplianceUri();
    		if (applianceURL==null) return hypervisor;
    		
    		// The appliance id is the last path segment of the URI, so a URI ending in /abc gives
    		// abc. Because split drops trailing empty parts, a trailing slash still yields the
    		// segment before it.
    		String [] applianceUriList = applianceURL.split("/");
    		String applianceId = applianceUriList[applianceUriList.length-1];

    		ImageHypervisorFinder finder = new ImageHypervisorFinder(cloud);
    		// This result is returned whether or not it is known; the finally block caches it only
    		// when it is known.
    		hypervisor = finder.getHypervisor(applianceId);
        } catch (ConnectionFailureException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.connect.vmcontrol", workload.getId(), BrandingInfo.getInstance().getVMControlName()));
		} finally {		
    		// Runs on every exit, including the early return inside the loop, so any known value
    		// the method returns ends up in the cache.
    		if (!Deployable.Hypervisor.UNKNOWN.name().equals(hypervisor)) {		
    			CACHE.put(workload.getId(), hypervisor);
    		}
        }    		
		
		return hypervisor;
		
	}
	
}
