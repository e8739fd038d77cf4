/*
 * Builds a collector of free-capacity metrics for a cloud. For each given host with a non-null id,
 * it fetches the detailed host, lists the virtual servers on that host, and fetches each server
 * with an id in full. It then registers CPU, memory and storage steps, in that order, and all of
 * them share the same two detailed lists. A connection or parse failure on any host throws from
 * the constructor, so a half-built collector is never returned.
 */
package com.ibm.cfs.cloud.vmc.internal.collector;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostFreeCPU;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostFreeMem;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostsFreeStorage;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollector;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The collector which collect the free resources of a cloud
 * @see AbstractCollector
 */
public class CloudFreeResourcesCollector extends AbstractCollector {

    public CloudFreeResourcesCollector(String cloudGroupId, List<Host> hosts,
            VMControlClient vmcontrolClient,
            Locale locale) {
        // The steps read values from each host's and server's properties, so they get the objects
        // fetched by id rather than the summaries passed in; with an empty host list, all three
        // steps get empty lists.
        List<Host> detailedHosts = new ArrayList<Host>();
        List<VirtualServer> detailedVS = new ArrayList<VirtualServer>();
        for (Host host : hosts) {
            try {
                if (host.getId() != null) {
                    Host hostDetail = vmcontrolClient.getHost(host.getId());
                    detailedHosts.add(hostDetail);
                    // Servers are listed per host and then fetched again one by one by id; servers
                    // with a null id are left out, and so are all servers of a host whose id is
                    // null.
                    RESTResourceList<VirtualServer> vsInHost = vmcontrolClient.getVirtualServersInHost(host.getId());
                    for (VirtualServer vs : vsInHost) {
                        String vsID = vs.getId();
                        if (vsID != null) {
                            VirtualServer vsDetail = vmcontrolClient.getVirtualServer(vsID);
                            detailedVS.add(vsDetail);
                        }
                    }
                }
            } catch (ConnectionFailureException e) {
                // Any connection failure ends the whole loop; hosts already fetched are discarded
                // along with the collector.
                throw new CouldNotConnectToCloudException(e);
            } catch (ParserException e) {
                // A response that cannot be parsed is reported under the message key below, with
                // the parser's localized message as its one argument.
                throw new CloudException(
                        e,
                        MESSAGES,
                        "exception.vmcontrolcloudstats.parsing.resource.metrics",
                        new Object[] {e.getLocalizedMessage()});
            }
        }
        addCollectingStep(new HostFreeCPU(detailedHosts, detailedVS, locale));
        addCollectingStep(new HostFreeMem(detailedHosts, detailedVS, locale));
        // Only the storage step receives the cloud group id and the client, so it alone can make
        // further calls of its own; its last argument is passed as null.
        addCollectingStep(new HostsFreeStorage(cloudGroupId, detailedHosts,
                vmcontrolClient, detailedVS, locale, null));
    }
}
