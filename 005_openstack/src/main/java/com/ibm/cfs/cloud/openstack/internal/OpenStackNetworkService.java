/*
 * Maps the cloud-neutral network configuration API onto OpenStack networks, subnets and ports,
 * using the client taken from the cloud context on each call. Reads fetch a network plus its
 * subnets and ports, hand them to a converter, and then stamp the result with the cloud's id and
 * info. Create makes the network first and then its subnets, deleting the network again if a
 * subnet fails. Update checks the input, snapshots the current network and subnets, applies the
 * changes, and tries to restore the snapshot when the client fails. Blocking an IP address is
 * modelled as an OpenStack port with no device id that holds that address: blocking creates such a
 * port and unblocking deletes it.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.io.internal.NetworkConfigurationToNetworkConverter;
import com.ibm.cfs.cloud.openstack.io.internal.NetworkConfigurationToSubnetListConverter;
import com.ibm.cfs.cloud.openstack.io.internal.NetworkSubnetsPortsToNetworkConfiguration;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.FixedIP;
import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * The implementation of the CloudNetworkService for OpenStack.
 *
 */
public class OpenStackNetworkService implements CloudNetworkService {

    /**
     * Passed as the source class to every logger entering, exiting and throwing call in this
     * class.
     */
    private static final String CLASS_NAME = OpenStackNetworkService.class.getName();

    /** NLS support */
    protected final static LocalizedMessages MESSAGES = Messages.getInstance();

    protected final static String BLOCKED_IP = "BLOCKED_IP";
    protected final static String USED_IP = "USED_IP";

    private static Logger logger = Log.getInstance();

    //Pointer to the OpenStack cloud for REST calls
    private final OpenStackCloud cloud;

    /**
     * Constructor
     *
     * @param cloud the cloud context
     */
    public OpenStackNetworkService(OpenStackCloud cloud) {
        // The cloud supplies the REST client, the cloud id and the cloud info that each operation
        // uses.
        this.cloud = cloud;
    }

    @Override
    public List<CloudNetworkConfiguration> getNetworkConfigurations() {
        // Returned as is, so callers get an empty list rather than null when the cloud reports no
        // networks.
        List<CloudNetworkConfiguration> listNetCfg = new ArrayList<CloudNetworkConfiguration>();
        // One client is fetched per call and reused for the network, subnet and port requests that
        // follow.
        OpenStackClient client = cloud.getClient();

        // Client and connection failures are rethrown by the helper, so a null here can only come
        // from the client returning null.
        Networks networks = getOpenStackNetworks(client);

        if (networks == null || networks.getNetworks() == null) {
            // no networks found - return empty list
            return listNetCfg;
        }

        List<Network> listNetworks = networks.getNetworks();
        for (Network network : listNetworks) {
            // Each network costs two more round trips, so three networks take 1 + 2×3 = 7 client
            // calls in total.
            List<Subnet> subnets = getOpenStackSubnetsByNetworkId(client, network.getId());
            List<Port> ports = getOpenStackPortsByNetworkId(client, network.getId());
            CloudNetworkConfiguration netCfg = new NetworkSubnetsPortsToNetworkConfiguration().convert(network,
                                                                                                       subnets,
                                                                                                       ports);
            // The converter only sees OpenStack resources, so the cloud id and info are filled in
            // afterwards.
            netCfg.setCloudId(cloud.getId());
            netCfg.setCloudInfoResource(cloud.getCloudInfo());
            listNetCfg.add(netCfg);
        }

        return listNetCfg;
    }

    @Override
    public CloudNetworkConfiguration getNetworkConfigurationById(String id) {
        logger.entering(CLASS_NAME, "getNetworkConfigurationById", id);
        // The helper always throws, so a null id never reaches the client.
        if (id == null) {
            processIllegalArgumentException("getNetworkConfigurationById",
                                            "log.severe.network.is.null",
                                            Locale.getDefault());
        }
        CloudNetworkConfiguration netCfg = null;
        OpenStackClient client = cloud.getClient();
        // A client error during the lookup comes back as null, so an unknown id yields a null
        // result rather than an exception; connection failures still throw.
        Network network = getOpenStackNetworkById(client, id);

        if (network != null) {
            List<Subnet> subnets = getOpenStackSubnetsByNetworkId(client, network.getId());
            List<Port> ports = getOpenStackPortsByNetworkId(client, network.getId());
            // convert to NetworkConfiguration
            netCfg = new NetworkSubnetsPortsToNetworkConfiguration().convert(network, subnets, ports);
            // set the cloud ID
            netCfg.setCloudId(cloud.getId());
            netCfg.setCloudInfoResource(cloud.getCloudInfo());
        }

        logger.exiting(CLASS_NAME, "getNetworkConfigurationById", netCfg);
        // Null when no network was found.
        return netCfg;
    }

    @Override
    public String createNetworkConfiguration(CloudNetworkConfiguration netCfg) {
        logger.entering(CLASS_NAME, "createNetworkConfiguration", netCfg);

        // The helper always throws, so the converters below never see a null configuration.
        if (netCfg == null) {
            processIllegalArgumentException("createNetworkConfiguration",
                                            "log.severe.network.is.null",
                                            Locale.getDefault());
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Creating NetworkConfiguration ").append(netCfg);
        logger.finest(msg.toString());

        // convert NetworkConfiguration to the OpenstackNetwork
        Network network = new NetworkConfigurationToNetworkConverter().convert(netCfg);
        // convert NetworkConfiguration to the list of Subnets
        List<Subnet> subnetList = new NetworkConfigurationToSubnetListConverter().convert(netCfg);

        //create network and subnet
        OpenStackClient client = cloud.getClient();
        // Stays null if the client returns no network, and in that case null is returned and no
        // subnets are created.
        String networkId = null;
        try {
            // The network is replaced by the client's response so that the id assigned by the
            // server can be read from it.
            network = client.createNetwork(network);
            // networkId comes from the created network; subnets are created only when the subnet
            // list is non-empty.
            networkId = (network != null) ? network.getId() : null;
            if (network != null && subnetList != null && subnetList.size() > 0) {
                try {
                    for (Subnet subnet : subnetList) {
                        // Every subnet is linked to the newly created network before it is sent.
                        subnet.setNetworkId(networkId);
                        subnet = client.createSubnet(subnet);
                    }
                } catch (OpenStackClientException e) {
                    CloudException ce = new CloudException(e,
                                                           MESSAGES,
                                                           "exception.error.creating.network.configuration",
                                                           new Object[] { e.getDetailedMessage(Locale.getDefault()) });
                    logger.throwing(CLASS_NAME, "createNetworkConfiguration", ce);
                    // Removes the new network together with any subnets already created under it.
                    // If this cleanup throws, that exception propagates in place of ce.
                    deleteNetworkConfiguration(networkId);
                    throw ce;
                }
            }
        } catch (OpenStackClientException e) {
            // The network itself could not be created, so there is nothing to clean up.
            CloudException ce = new CloudException(e,
                                                   MESSAGES,
                                                   "exception.error.creating.network.configuration",
                                                   new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "createNetworkConfiguration", ce);
            // Throw up the chain
            throw ce;
        } catch (ConnectionFailureException e) {
            // Connection failures are reported with the connection-specific exception rather than
            // a CloudException.
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "createNetworkConfiguration", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "createNetworkConfiguration", networkId);
        // The id assigned by OpenStack, which callers can pass to the get, update and delete
        // methods.
        return networkId;
    }


    @Override
    public void updateNetworkConfiguration(CloudNetworkConfiguration netCfg) {
        logger.entering(CLASS_NAME, "updateNetworkConfiguration", netCfg);
        if (netCfg == null) {
            processIllegalArgumentException("updateNetworkConfiguration",
                                            "log.severe.network.is.null",
                                            Locale.getDefault());
        }

        // does not support IP allocation and subnet mask update
        validateUpdatedNetwork(netCfg);

        // Reached only after validateUpdatedNetwork has passed, so allocation ranges and the
        // subnet mask are known to be unset.
        OpenStackClient client = cloud.getClient();

        // convert NetworkConfiguration to the OpenstackNetwork
        Network network = new NetworkConfigurationToNetworkConverter().convert(netCfg);
        // convert NetworkConfiguration to the list of Subnets
        List<Subnet> subnetList = new NetworkConfigurationToSubnetListConverter().convert(netCfg);

        // Checked before any call to the server, so a rejected list changes nothing. For example,
        // two IPv4 subnets make checkSubnets return false and this throws
        // IllegalArgumentException.
        if (!checkSubnets(subnetList)) {
            processIllegalArgumentException("updateNetworkConfiguration",
                                            "exception.error.subnet.ipversion",
                                            Locale.getDefault());
        }

        // These are declared outside the try so that the catch block can use them to restore the
        // earlier state.
        Network originNetwork = null;
        Subnets originSubnets = null;
        // Set only once the network update succeeds. Rollback restores subnets only when this is
        // true, because subnets are changed after the network.
        boolean updateNetworkSuccess = false;
        try {
            // get network and subnet before change
            originNetwork = client.getNetwork(network.getId());
            originSubnets = client.getSubnets(network.getId());
            // Raised before anything has changed. The outer catch reports it as
            // CouldNotConnectToCloudException.
            if (originNetwork == null || originSubnets == null) {
                ConnectionFailureException cfe = new ConnectionFailureException("exception.error.no.original.network");
                logger.throwing(CLASS_NAME, "updateNetworkConfiguration", cfe);
                throw cfe;
            }

            // update network
            client.updateNetwork(network);
            // Being true also implies that originSubnets is non-null, because of the check above,
            // so the subnet rollback can iterate it.
            updateNetworkSuccess = true;

            // update subnet
            if (checkSubnets(subnetList)) {
                for (Subnet targetSubnet : subnetList) {
                    Subnet originSubnet = null;
                    // Each target subnet is paired with the first existing subnet of the same IP
                    // version. An IPv6 target therefore updates the network's IPv6 subnet;
                    // checkSubnets guarantees the targets have distinct versions.
                    for (Subnet tempSubnet : originSubnets.getSubnets()) {
                        if (tempSubnet.getIpVersion() == targetSubnet.getIpVersion()) {
                            originSubnet = tempSubnet;
                            break;
                        }
                    }
                    // Handled by the outer connection-failure catch, which reports
                    // CouldNotConnectToCloudException and does not enter the rollback branch, even
                    // when the network has already been updated.
                    if (originSubnet == null) {
                        ConnectionFailureException ce = new ConnectionFailureException("exception.error.no.matched.subnet");
                        logger.throwing(CLASS_NAME, "updateNetworkConfiguration", ce);
                        throw ce;
                    }
                    // The target takes the existing subnet's id so that the update is addressed to
                    // it; the original subnet is also passed to updateSubnet alongside it.
                    targetSubnet.setId(originSubnet.getId());
                    client.updateSubnet(originSubnet, targetSubnet);
                }
            } else {
                // A subnet list with bad IP versions is already rejected before any update is
                // made. This IllegalArgumentException is not caught here, so no rollback runs.
                processIllegalArgumentException("updateNetworkConfiguration",
                                                "exception.error.subnet.ipversion",
                                                Locale.getDefault());
            }
        } catch (OpenStackClientException e) {
            // Something failed during the update
            // Ensure we roll back any changes
            CloudException ce = new CloudException(e,
                                                   MESSAGES,
                                                   "exception.error.updating.network.configuration",
                                                   new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            // The failure is only logged at this point; the rollback below runs first and ce is
            // thrown after it.
            logger.warning(ce.getLocalizedMessage(Locale.getDefault()));

            try {
                // the old network information
                if (originNetwork != null) {
                    // Null when reading the snapshot itself failed, in which case nothing was
                    // changed and there is nothing to restore.
                    client.updateNetwork(originNetwork);
                }
                if (updateNetworkSuccess) {
                    // Each original subnet has its DHCP setting marked dirty and is then passed as
                    // both origin and target to write back the earlier values.
                    for (Subnet subnet : originSubnets.getSubnets()) {
                        subnet.setEnableDHCPDirty(true);
                        client.updateSubnet(subnet, subnet);
                    }
                }
                // throw the original exception
                throw ce;
            } catch (OpenStackClientException e1) {
                // A failed rollback replaces the original error with a rollback-specific message.
                // The client's exception e1, not ce1, is what gets logged.
                CloudException ce1 = new CloudException(e1,
                                                        MESSAGES,
                                                        "exception.error.rollback.network.configuration",
                                                        new Object[] { e1.getDetailedMessage(Locale.getDefault()) });
                logger.throwing(CLASS_NAME, "updateNetworkConfiguration", e1);
                throw ce1;
            } catch (ConnectionFailureException e1) {
                // A connection failure during rollback surfaces as CouldNotConnectToCloudException
                // and loses the original update error.
                CouldNotConnectToCloudException ce1 = new CouldNotConnectToCloudException(e1);
                logger.throwing(CLASS_NAME, "updateNetworkConfiguration", ce1);
                throw ce1;
            }
        } catch (ConnectionFailureException e) {
            // Covers connection failures while reading or updating, including the missing-original
            // and unmatched-subnet cases raised above.
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "updateNetworkConfiguration", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "updateNetworkConfiguration");
    }

    /**
     * Validates the updated network is allowed. Updating of IP Allocation and the Subnet Mask is
     * not currently supported.
     *
     * @param netCfg the cloud network configuration
     * @throws CloudException
     */
    private void validateUpdatedNetwork(CloudNetworkConfiguration netCfg) {
        // does not support IPv4 or IPv6 IP allocation update
        if (netCfg.getStartAllocation() != null || netCfg.getEndAllocation() != null
            || netCfg.getIpv6StartAllocation() != null || netCfg.getIpv6EndAllocation() != null) {
            // Setting any IPv4 or IPv6 allocation bound rejects the whole update before a client
            // is fetched, so callers must leave all four unset.
            CloudException ce = new CloudException(MESSAGES, "exception.error.updating.ip.allocation");
            logger.warning(ce.getLocalizedMessage(Locale.getDefault()));
            throw ce;
        }
        // The subnet field must also be null on update; any value rejects the request.
        if (netCfg.getSubnet() != null) {
            CloudException ce = new CloudException(MESSAGES, "exception.error.updating.subnet.mask");
            logger.warning(ce.getLocalizedMessage(Locale.getDefault()));
            throw ce;
        }
    }

    /**
     * Validates the updated subnet(s).
     *
     * @param subnetList list of subnets to be updated
     * @return true if we have either a single IPV4 or IPV6 subnet or both, a IPV4 and IPV6 subnet
     * false otherwise
     */
    private boolean checkSubnets(List<Subnet> subnetList) {
        // Stays false unless a case below sets it, which also covers the default branch.
        boolean ret = false;

        int subnet1IpVersion = 0;
        int subnet2IpVersion = 0;
        // Zero subnets is true. One subnet is true if it is IPv4 or IPv6. Two subnets are true
        // only when both are valid and differ: one IPv4 plus one IPv6 passes, two IPv6 fail. Three
        // or more are false.
        switch (subnetList.size()) {
            case 0:
                ret = true;
                break;
            case 1:
                subnet1IpVersion = subnetList.get(0).getIpVersion();
                if (subnet1IpVersion == Constants.IP_VERSION_V4
                    || subnet1IpVersion == Constants.IP_VERSION_V6) {
                    ret = true;
                }
                break;
            case 2:
                subnet1IpVersion = subnetList.get(0).getIpVersion();
                subnet2IpVersion = subnetList.get(1).getIpVersion();
                if ((subnet1IpVersion == Constants.IP_VERSION_V4 || subnet1IpVersion == Constants.IP_VERSION_V6)
                    && (subnet2IpVersion == Constants.IP_VERSION_V4 || subnet2IpVersion == Constants.IP_VERSION_V6)) {
                    // the two subnets must have different IP versions
                    if (subnet1IpVersion != subnet2IpVersion) {
                        ret = true;
                    }
                }
                break;
            // ret keeps its false value.
            default:
                // more than two subnets is not valid
        }
        return ret;
    }


    @Override
    public void deleteNetworkConfiguration(String id) {
        // The three lookup helpers used here throw on client failures of their own, outside the
        // try below.
        logger.entering(CLASS_NAME, "deleteNetworkConfiguration", id);
        if (id == null) {
            processIllegalArgumentException("deleteNetworkConfiguration",
                                            "log.severe.network.is.null",
                                            Locale.getDefault());
        }

        OpenStackClient client = cloud.getClient();
        List<Subnet> subnets = null;
        // A missing network, or a client error looking it up, makes the whole delete a no-op with
        // no exception.
        Network network = getOpenStackNetworkById(client, id);

        if (network != null) {
            // Subnets are fetched only for an existing network, before the try, so their lookup
            // errors come from the helper.
            subnets = getOpenStackSubnetsByNetworkId(client, id);
        }
        try {
            if (network != null) {
                if (subnets != null && subnets.size() > 0) {
                    for (Subnet subnet : subnets) {
                        // Subnets are removed one by one before the network. If one fails, the
                        // later subnets and the network are left in place.
                        client.deleteSubnet(subnet.getId());
                    }
                }
                // Deleted last, after all its subnets.
                client.deleteNetwork(network.getId());
            }
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e,
                                                   MESSAGES,
                                                   "exception.error.deleting.network.configuration",
                                                   new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "deleteNetworkConfiguration", ce);

            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "deleteNetworkConfiguration", ce);

            throw ce;
        }

        logger.exiting(CLASS_NAME, "deleteNetworkConfiguration");
    }


    /**
     * add or remove IP address from network configuration. when blocked is true, it will add the
     * ip on the port of this address. when it is false, it will remove the port of this ip address
     *
     * @param id The network id.
     * @param ipAddress The IP address to be updated.
     */
    public void updateNetworkConfigurationIpAddress(String id, IPAddress ipAddress) {
        // Both arguments are checked first; the helper always throws on null.
        logger.entering(CLASS_NAME, "updateNetworkConfigurationIpAddress", id);
        if (id == null) {
            processIllegalArgumentException("updateNetworkConfigurationIpAddress",
                                            "log.severe.network.is.null",
                                            Locale.getDefault());
        }
        if (ipAddress == null) {
            processIllegalArgumentException("updateNetworkConfigurationIpAddress",
                                            "log.severe.ip.address.is.null",
                                            Locale.getDefault());
        }

        OpenStackClient client = cloud.getClient();
        // Unlike getNetworkConfigurationById, a network that cannot be found is an error here.
        Network network = getOpenStackNetworkById(client, id);

        if (network == null) {
            throw new CloudException(MESSAGES, "exception.error.updating.network.configuration", new Object[] { "network is null" });
        }
        // check if address is full IPv6 address, if it is then format it correctly
        String ipAddr = IPAddressUtils.expandIpAddress(ipAddress.getAddress());
        // A null result from expanding the address is treated as an error before any port search.
        if (ipAddr == null) {
            throw new CloudException(MESSAGES, "exception.error.updating.network.configuration", new Object[] { "ip address is null" });
        }
        Port foundPort = null;
        // The first port whose fixed IP matches the address after expansion wins. The inner break
        // leaves the fixed-IP loop and the check below leaves the port loop.
        List<Port> portList = getOpenStackPortsByNetworkId(client, network.getId());
        if (portList != null) {
            for (Port port : portList) {
                List<FixedIP> ipList = port.getFixedIPs();
                if (ipList != null) {
                    for (FixedIP ip : ipList) {
                        // compare both addresses in expanded form
                        if (ipAddr.equals(IPAddressUtils.expandIpAddress(ip.getIp()))) {
                            foundPort = port;
                            break;
                        }
                    }
                    if (foundPort != null) {
                        break;
                    }
                }
            }
        }

        // Not blocked means unblock: remove the port that holds the address.
        if (ipAddress.isBlocked() == false) {
            // Unblock the IP by removing it
            if (foundPort == null) {
                // the IP address is already removed before.
                return; // no op
            }
            // A port with a device id is attached to something, so it is refused rather than
            // deleted; only a port without a device id is removed.
            if (!StringUtils.isEmpty(foundPort.getDeviceId())) {
                // The port is not available
                throw new CloudException(MESSAGES, "exception.error.updating.network.configuration", new Object[] { "Existing port is associated with a VM" });
            }
            // delete this port
            try {
                // Returns straight away, so the exiting log at the end is written only on the
                // block path.
                client.deletePort(foundPort.getId());
                return;
            } catch (OpenStackClientException e) {
                CloudException ce = new CloudException(e,
                                                       MESSAGES,
                                                       "exception.error.deleting.port",
                                                       new Object[] { e.getDetailedMessage(Locale.getDefault()) });
                logger.throwing(CLASS_NAME, "updateNetworkConfigurationIpAddress", ce);

                throw ce;
            } catch (ConnectionFailureException e) {
                CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
                logger.throwing(CLASS_NAME, "updateNetworkConfigurationIpAddress", ce);

                throw ce;
            }
        } else {
            // Block the IP by creating the port (if it isn't already added)
            if (foundPort != null) {
                // The port has already been added before.
                if (StringUtils.isEmpty(foundPort.getDeviceId())) {
                    return; // no op
                } else {
                    // this port maybe created by other operation, so cannot modify
                    throw new CloudException(MESSAGES, "exception.error.updating.network.configuration",
                                             new Object[] { "found port is not blocked" });
                }
            }
            Subnet foundSubnet = null;
            // Subnets are only needed when creating a new port, so they are fetched on this path
            // alone.
            List<Subnet> subnetList = getOpenStackSubnetsByNetworkId(client, network.getId());
            if (subnetList == null || subnetList.size() == 0) {
                throw new CloudException(MESSAGES, "exception.error.updating.network.configuration", new Object[] { "subnet list is null or empty" });
            }
            // we have to search subnets to find the subnet that this IP address should be associated with
            for (Subnet subnet : subnetList) {
                List<IPRange> ipRanges = subnet.getAllocationPools();
                // A subnet without allocation pools aborts the whole search, even if a later
                // subnet would have contained the address.
                if (ipRanges == null || ipRanges.size() == 0) {
                    throw new CloudException(MESSAGES, "exception.error.updating.network.configuration", new Object[] { "ip ranges is null or zero" });
                }
                for (IPRange range : ipRanges) {
                    String startIp = range.getStart();
                    String endIp = range.getEnd();
                    // The first subnet with a pool containing the address is used, and both loops
                    // stop there.
                    if (IPAddressUtils.isIpAddressInRange(ipAddr, startIp, endIp)) {
                        foundSubnet = subnet;
                        break;
                    }
                }
                if (foundSubnet != null) {
                    break;
                }
            }
            // An address outside every pool cannot be placed on a port, so nothing is created.
            if (foundSubnet == null) {
                throw new CloudException(MESSAGES, "exception.error.updating.network.configuration",
                                         new Object[] { "failed to find a subnet for this IP address" });
            }
            // create the port here
            FixedIP newIp = new FixedIP();
            // The port carries exactly one fixed IP, using the expanded address on the found
            // subnet.
            newIp.setIp(ipAddr);
            newIp.setSubnetId(foundSubnet.getId());

            List<FixedIP> listIPs = new ArrayList<FixedIP>();
            listIPs.add(newIp);

            Port newPort = new Port();
            newPort.setNetworkId(network.getId());
            newPort.setFixedIPs(listIPs);
            // No device id is set on the new port, which is what the found-port checks above look
            // for to recognise a blocked address.
            newPort.setTenantId(network.getTenantId());

            try {
                // The port returned by the client is not read afterwards.
                newPort = client.createPort(newPort);
            } catch (OpenStackClientException e) {
                CloudException ce = new CloudException(e,
                                                       MESSAGES,
                                                       "exception.error.creating.port",
                                                       new Object[] { e.getDetailedMessage(Locale.getDefault()) });
                logger.throwing(CLASS_NAME, "updateNetworkConfigurationIpAddress", ce);

                throw ce;
            } catch (ConnectionFailureException e) {
                CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
                logger.throwing(CLASS_NAME, "updateNetworkConfigurationIpAddress", ce);

                throw ce;

            }
        }
        logger.exiting(CLASS_NAME, "updateNetworkConfigurationIpAddress");
    }


    /**
     * Always throws. The severe log uses the default message text, while the exception uses the
     * text for the given locale.
     */
    private void processIllegalArgumentException(String methodName, String msgKey, Locale locale) {
        logger.severe(MESSAGES.getString(msgKey));
        IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(locale, msgKey));
        logger.throwing(CLASS_NAME, methodName, e);

        throw e;
    }

    /**
     * Client errors become CloudException and connection errors become
     * CouldNotConnectToCloudException, so a null return means the client itself returned null.
     */
    private Networks getOpenStackNetworks(OpenStackClient client) {
        logger.entering(CLASS_NAME, "getOpenStackNetworks");
        Networks networks = null;

        try {
            networks = client.getNetworks();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES,
                                                   "exception.error.retrieving.networks",
                                                   new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackNetworks", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackNetworks", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "getOpenStackNetworks", networks);
        return networks;
    }


    /**
     * Client errors are swallowed and yield null, which callers treat as "network not found"; only
     * connection failures throw.
     */
    private Network getOpenStackNetworkById(OpenStackClient client, String networkId) {
        logger.entering(CLASS_NAME, "getOpenStackNetworkById", networkId);
        Network network = null;

        try {
            network = client.getNetwork(networkId);
        } catch (OpenStackClientException e) {
            // Ignore the exception and let processing continue with no network
         } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackNetworkById", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "getOpenStackNetworkById", network);
        return network;
    }


    /**
     * Returns null if the client returns no Subnets. Both failure kinds become CloudException with
     * the same message key, so connection failures are not reported as
     * CouldNotConnectToCloudException here.
     */
    private List<Subnet> getOpenStackSubnetsByNetworkId(OpenStackClient client, String networkId) {
        logger.entering(CLASS_NAME, "getOpenStackSubnetsByNetworkId");
        List<Subnet> listSubnets = null;

        try {
            Subnets subnets = client.getSubnets(networkId);
            if (subnets != null) {
                listSubnets = subnets.getSubnets();
            }
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES,
                                                   "exception.error.retrieving.subnet",
                                                   new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackSubnetsByNetworkId", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CloudException ce = new CloudException(e, MESSAGES,
                                                   "exception.error.retrieving.subnet",
                                                   new Object[] { e.getMessage() });
            logger.throwing(CLASS_NAME, "getOpenStackSubnetsByNetworkId", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "getOpenStackSubnetsByNetworkId", listSubnets);
        return listSubnets;
    }


    /**
     * Mirrors the subnet lookup: a null list passes through unchanged, and client and connection
     * failures both become CloudException with the ports message key.
     */
    private List<Port> getOpenStackPortsByNetworkId(OpenStackClient client, String networkId) {
        logger.entering(CLASS_NAME, "getOpenStackPortsByNetworkId");
        List<Port> ports = null;

        try {
            ports = client.getPortsByNetworkId(networkId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES,
                                                   "exception.error.retrieving.ports",
                                                   new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackPortsByNetworkId", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CloudException ce = new CloudException(e, MESSAGES,
                                                   "exception.error.retrieving.ports",
                                                   new Object[] { e.getMessage() });
            logger.throwing(CLASS_NAME, "getOpenStackPortsByNetworkId", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "getOpenStackPortsByNetworkId", ports);
        return ports;
    }

}
