/*
 * Builds a collector of total-capacity metrics for a list of hosts. It fetches full detail for
 * each host with a non-null id, then registers CPU, memory and storage total steps, in that order,
 * over that shared detailed list. A connection failure becomes CouldNotConnectToCloudException,
 * and a parse failure becomes a CloudException carrying the parser's localized message. Either one
 * aborts construction.
 */
package com.ibm.cfs.cloud.vmc.internal.collector;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostTotalCPU;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostTotalMem;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostsTotalStorage;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollector;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The collector which collect the total resources of a cloud
 * @see AbstractCollector
 */
public class CloudTotalResourcesCollector extends AbstractCollector {

	public CloudTotalResourcesCollector(List<Host> hosts,
			VMControlClient vmcontrolClient, Locale locale) {
		List<Host> detailedHosts = new ArrayList<Host>();
		for (Host host : hosts) {
			try {
				// Hosts with a null id are skipped, so they add nothing to any total; an empty
				// input list leaves every step with an empty list.
				if (host.getId() != null) {
					Host hostDetail = vmcontrolClient.getHost(host.getId());
					detailedHosts.add(hostDetail);
				}
			} catch (ConnectionFailureException e) {
				throw new CouldNotConnectToCloudException(e);
			} catch (ParserException e) {
				throw new CloudException(
						e,
						MESSAGES,
						"exception.vmcontrolcloudstats.parsing.resource.metrics",
						new Object[] {e.getLocalizedMessage()});
			}
		}
		addCollectingStep(new HostTotalCPU(detailedHosts, locale));
		addCollectingStep(new HostTotalMem(detailedHosts, locale));
		// The storage step alone gets the client for calls of its own; its final argument is
		// passed as null.
		addCollectingStep(new HostsTotalStorage(detailedHosts, vmcontrolClient, locale, null));
	}
}
