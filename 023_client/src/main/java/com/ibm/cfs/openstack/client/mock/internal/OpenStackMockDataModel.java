package com.ibm.cfs.openstack.client.mock.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.openstack.client.resources.Domain;
import com.ibm.cfs.openstack.client.resources.FixedIP;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.FlavorExtraSpecs;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.SecurityGroup;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.UserRole;
import com.ibm.cfs.openstack.client.resources.UserRoles;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.rest.client.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The in-memory cloud behind the mock clients (OpenStackMockMemoryClient and
 * IaaSGatewayMockMemoryClient): the resources a small OpenStack cloud holds, and the rules that
 * change them (servers get a hypervisor, an address and a port when created, volumes turn in-use
 * when attached and available when detached...). The timing of server state changes is the
 * clients' part.
 * <p>
 * A new model starts with one domain, the admin and Public tenants, an admin user, two roles, two
 * KVM hypervisors in one availability zone, four flavors, two images, a private network with one
 * subnet, the default security group, one key pair and one volume. The lookups return the stored
 * objects themselves, so a caller's change to one is the model's change; the list getters return
 * new lists.
 */
public class OpenStackMockDataModel {

    public static final String DEFAULT_DOMAIN_ID = "default";
    public static final String DEFAULT_DOMAIN_NAME = "Default";
    public static final String REGION = "RegionOne";
    public static final String ZONE = "nova";

    /** The kinds of resource that raw requests may name. */
    private static final List<String> RAW_RESOURCES = Arrays.asList("volumes", "servers", "images", "flavors", "networks");

    private final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();
    private final Map<String, Tenant> tenants = new LinkedHashMap<String, Tenant>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
    private final Map<String, UserRole> userRoles = new LinkedHashMap<String, UserRole>();
    private final Map<String, Image> images = new LinkedHashMap<String, Image>();
    private final Map<String, Flavor> flavors = new LinkedHashMap<String, Flavor>();
    private final Map<String, Server> servers = new LinkedHashMap<String, Server>();
    private final Map<String, Hypervisor> hypervisors = new LinkedHashMap<String, Hypervisor>();
    private final Map<String, Network> networks = new LinkedHashMap<String, Network>();
    private final Map<String, Subnet> subnets = new LinkedHashMap<String, Subnet>();
    private final Map<String, Port> ports = new LinkedHashMap<String, Port>();
    private final Map<String, SecurityGroup> securityGroups = new LinkedHashMap<String, SecurityGroup>();
    private final Map<String, Keypair> keypairs = new LinkedHashMap<String, Keypair>();
    private final Map<String, CinderVolume> cinderVolumes = new LinkedHashMap<String, CinderVolume>();
    private final Map<String, Snapshot> snapshots = new LinkedHashMap<String, Snapshot>();

    private String adminTenantId;
    private String adminUserId;

    public OpenStackMockDataModel() {
        Domain domain = createDomain(DEFAULT_DOMAIN_ID, DEFAULT_DOMAIN_NAME, "The default domain", true);
        adminTenantId = createTenant("admin", "The administrators' project", true, domain).getId();
        createTenant("Public", "The public project", true, domain);
        Role adminRole = createRole("admin");
        createRole("_member_");
        User admin = createUser("admin", "admin", "admin@localhost.localdomain", adminTenantId, true);
        adminUserId = admin.getId();
        setUserRoles(createUserRole(adminUserId, adminRole.getId(), adminTenantId));

        createHypervisor("1", "compute1", 16, 32768, 500);
        createHypervisor("2", "compute2", 16, 32768, 500);

        createFlavor("1", "m1.tiny", 1, 512, 1, 0, Long.valueOf(0));
        createFlavor("2", "m1.small", 1, 2048, 20, 0, Long.valueOf(0));
        createFlavor("3", "m1.medium", 2, 4096, 40, 0, Long.valueOf(0));
        createFlavor("4", "m1.large", 4, 8192, 80, 0, Long.valueOf(0));

        Properties kvm = new Properties();
        kvm.setProperty("hypervisor_type", "kvm");
        Image rhel = createOsImage("RHEL 7 x86_64", "qcow2", "bare", 10, 512, kvm, 1073741824L);
        rhel.setOwner(adminTenantId);
        Image cirros = createOsImage("cirros-0.3.4-x86_64", "qcow2", "bare", 1, 64, (Properties) kvm.clone(), 13287936L);
        cirros.setOwner(adminTenantId);

        Network network = new Network();
        network.setName("private");
        network.setTenantId(adminTenantId);
        network.setShared(true);
        network.setNetworkType("vlan");
        network.setPhysicalNetwork("physnet1");
        network.setVlanId(100);
        network = createNetwork(network);
        List<IPRange> pools = new ArrayList<IPRange>();
        IPRange pool = new IPRange();
        pool.setStart("10.0.0.2");
        pool.setEnd("10.0.0.254");
        pools.add(pool);
        createSubnet("private-subnet", adminTenantId, network.getId(), 4, "10.0.0.0/24", "10.0.0.1", pools);

        SecurityGroup group = new SecurityGroup();
        group.setId(newId());
        group.setName("default");
        group.setDescription("default");
        group.setTenantId(adminTenantId);
        securityGroups.put(group.getId(), group);

        createKeypair("default-key", "ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQC mock@localhost");

        CinderVolume volume = new CinderVolume();
        volume.setName("data-volume-1");
        volume.setDescription("A 10 GB data volume");
        volume.setSizeGB(10);
        createMockCinderVolume(volume);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Keystone is shared by the gateway and its regions, so a tenant, user or role has the same id
     * in every model of the mock: one made from its kind and name.
     */
    private static String identityId(String kind, String name) {
        return UUID.nameUUIDFromBytes((kind + ":" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    // ---------------------------------------------------------------- identity

    public synchronized Domain createDomain(String id, String name, String description, boolean enabled) {
        Domain domain = new Domain();
        domain.setId(id != null ? id : newId());
        domain.setName(name);
        domain.setDescription(description);
        domain.setEnabled(enabled);
        domains.put(domain.getId(), domain);
        return domain;
    }

    public synchronized List<Domain> getDomains() {
        return new ArrayList<Domain>(domains.values());
    }

    public synchronized Domain getDomain(String id) {
        return id == null ? null : domains.get(id);
    }

    public synchronized Domain getDomainByName(String name) {
        for (Domain domain : domains.values()) {
            if (domain.getName() != null && domain.getName().equals(name)) {
                return domain;
            }
        }
        return null;
    }

    public synchronized void updateDomain(String id, String name, String description, boolean enabled) {
        Domain domain = domains.get(id);
        if (domain != null) {
            domain.setName(name);
            domain.setDescription(description);
            domain.setEnabled(enabled);
        }
    }

    public synchronized void deleteDomain(String id) {
        domains.remove(id);
    }

    /**
     * A tenant without a domain (Keystone v2.0) gets a null domain id.
     */
    public synchronized Tenant createTenant(String name, String description, boolean enabled, Domain domain) {
        Tenant tenant = new Tenant();
        tenant.setId(identityId("tenant", name));
        tenant.setName(name);
        tenant.setDescription(description);
        tenant.setEnabled(enabled);
        tenant.setDomainId(domain != null ? domain.getId() : null);
        tenants.put(tenant.getId(), tenant);
        return tenant;
    }

    public synchronized List<Tenant> getTenants() {
        return new ArrayList<Tenant>(tenants.values());
    }

    public synchronized Tenant getTenant(String id) {
        return id == null ? null : tenants.get(id);
    }

    public synchronized Tenants getProjectsByDomainId(String domainId) {
        List<Tenant> list = new ArrayList<Tenant>();
        for (Tenant tenant : tenants.values()) {
            if (domainId != null && domainId.equals(tenant.getDomainId())) {
                list.add(tenant);
            }
        }
        Tenants result = new Tenants();
        result.setTenants(list);
        return result;
    }

    public synchronized void updateTenant(String id, String name, String description, boolean enabled) {
        Tenant tenant = tenants.get(id);
        if (tenant != null) {
            tenant.setName(name);
            tenant.setDescription(description);
            tenant.setEnabled(enabled);
        }
    }

    /**
     * Deleting a tenant also removes the role grants on it.
     */
    public synchronized void deleteTenant(String id) {
        tenants.remove(id);
        userRoles.values().removeIf(userRole -> id.equals(userRole.getTenantId()));
    }

    public synchronized User createUser(String name, String password, String email, String defaultTenant, boolean enabled) {
        User user = new User();
        user.setId(identityId("user", name));
        user.setName(name);
        user.setPassword(password);
        user.setEmail(email);
        user.setDefaultTenant(defaultTenant);
        user.setEnabled(enabled);
        user.setDomainId(DEFAULT_DOMAIN_ID);
        users.put(user.getId(), user);
        return user;
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<User>(users.values());
    }

    public synchronized User getUser(String id) {
        return id == null ? null : users.get(id);
    }

    /**
     * Copies the name, e-mail, default tenant, password (when given) and enabled flag (when given).
     */
    public synchronized void updateUser(String id, User updated) {
        User user = users.get(id);
        if (user != null && updated != null) {
            user.setName(updated.getName());
            user.setEmail(updated.getEmail());
            user.setDefaultTenant(updated.getDefaultTenant());
            if (updated.getPassword() != null) {
                user.setPassword(updated.getPassword());
            }
            if (updated.isEnabled() != null) {
                user.setEnabled(updated.isEnabled());
            }
        }
    }

    /**
     * Deleting a user also removes its role grants.
     */
    public synchronized void deleteUser(String id) {
        users.remove(id);
        userRoles.values().removeIf(userRole -> id.equals(userRole.getUserId()));
    }

    public synchronized Role createRole(String name) {
        Role role = new Role();
        role.setId(identityId("role", name));
        role.setName(name);
        roles.put(role.getId(), role);
        return role;
    }

    public synchronized List<Role> getRoles() {
        return new ArrayList<Role>(roles.values());
    }

    public synchronized Role getRole(String id) {
        return id == null ? null : roles.get(id);
    }

    public synchronized void deleteRole(String id) {
        roles.remove(id);
        userRoles.values().removeIf(userRole -> id.equals(userRole.getRoleId()));
    }

    /**
     * Builds (does not store) the grant of a role to a user on a tenant or domain. Its id joins the
     * three keys, as the gateway mock builds it: "roleId=R&amp;userId=U&amp;tenantId=T".
     */
    public UserRole createUserRole(String userId, String roleId, String tenantId) {
        UserRole userRole = new UserRole();
        userRole.setId("roleId=" + roleId + "&userId=" + userId + "&tenantId=" + tenantId);
        userRole.setUserId(userId);
        userRole.setRoleId(roleId);
        userRole.setTenantId(tenantId);
        return userRole;
    }

    /**
     * Stores the grant and returns its role.
     */
    public synchronized Role setUserRoles(UserRole userRole) {
        userRoles.put(userRole.getId(), userRole);
        return roles.get(userRole.getRoleId());
    }

    public synchronized void removeUserRole(String userRoleId) {
        userRoles.remove(userRoleId);
    }

    public synchronized UserRoles getUserRolesByTenant(String tenantId) {
        return userRolesWhere(tenantId, null);
    }

    /**
     * Domain grants are stored with the domain id in the tenant id.
     */
    public synchronized UserRoles getUserRolesByDomain(String domainId) {
        return userRolesWhere(domainId, null);
    }

    public synchronized UserRoles getUserRolesByUser(String userId) {
        return userRolesWhere(null, userId);
    }

    private UserRoles userRolesWhere(String tenantId, String userId) {
        List<UserRole> list = new ArrayList<UserRole>();
        for (UserRole userRole : userRoles.values()) {
            if ((tenantId == null || tenantId.equals(userRole.getTenantId()))
                    && (userId == null || userId.equals(userRole.getUserId()))) {
                list.add(userRole);
            }
        }
        UserRoles result = new UserRoles();
        result.setUserRoles(list);
        return result;
    }

    public List<String> getRegions() {
        List<String> regions = new ArrayList<String>();
        regions.add(REGION);
        return regions;
    }

    // ---------------------------------------------------------------- hypervisors and zones

    private void createHypervisor(String id, String host, long cpus, long memoryMB, long diskGB) {
        Hypervisor hypervisor = new Hypervisor();
        hypervisor.setId(id);
        hypervisor.setHypervisorHostname(host + ".localdomain");
        hypervisor.setHypervisorType(Hypervisor.HypervisorType.KVM);
        hypervisor.setHypervisorVersion("2.0.0");
        hypervisor.setArchitecture("x86_64");
        hypervisor.setService(hypervisor.createService(id, host));
        hypervisor.setNumCPUs(cpus);
        hypervisor.setMemorySizeMB(memoryMB);
        hypervisor.setFreeMemorySizeMB(memoryMB);
        hypervisor.setDiskSizeGB(diskGB);
        hypervisor.setFreeDiskSizeGB(diskGB);
        hypervisors.put(id, hypervisor);
    }

    public synchronized List<Hypervisor> getHypervisors() {
        return new ArrayList<Hypervisor>(hypervisors.values());
    }

    public synchronized Hypervisor getHypervisor(String id) {
        return hypervisors.get(id);
    }

    /**
     * The servers placed on the hypervisor of that host name; null for an unknown host.
     */
    public synchronized HypervisorServers getHypervisorServers(String hypervisorHostName) {
        for (Hypervisor hypervisor : hypervisors.values()) {
            if (hypervisor.getHypervisorHostname().equals(hypervisorHostName)) {
                HypervisorServers result = new HypervisorServers();
                result.setId(hypervisor.getId());
                result.setHostName(hypervisorHostName);
                for (Server server : servers.values()) {
                    if (hypervisorHostName.equals(server.getHypervisorHostname())) {
                        result.addServer(result.createServer(server.getId(), server.getName()));
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * One zone holding every hypervisor's host, each running an active, available nova-compute.
     */
    public synchronized AvailabilityZones getAvailabilityZones() {
        AvailabilityZone zone = new AvailabilityZone();
        zone.setZoneName(ZONE);
        AvailabilityZone.ZoneState zoneState = zone.createZoneState();
        zoneState.setAvailable(true);
        zone.setZoneState(zoneState);
        for (Hypervisor hypervisor : hypervisors.values()) {
            AvailabilityZone.Host host = zone.createHost();
            host.setName(hypervisor.getService().getHost());
            AvailabilityZone.Service service = zone.createService();
            service.setName("nova-compute");
            AvailabilityZone.ServiceState state = zone.createServiceState();
            state.setActive(true);
            state.setAvailable(true);
            state.setUpdated_at(now());
            service.setState(state);
            List<AvailabilityZone.Service> services = new ArrayList<AvailabilityZone.Service>();
            services.add(service);
            host.setServices(services);
            zone.addHost(host);
        }
        AvailabilityZones zones = new AvailabilityZones();
        zones.addAvailabilityZone(zone);
        return zones;
    }

    // ---------------------------------------------------------------- flavors

    public synchronized Flavor createFlavor(String id, String name, int numCPUs, long memorySizeMB, long diskSizeGB,
            long ephemeralDiskSizeGB, Long swapSpaceMB) {
        Flavor flavor = new Flavor();
        flavor.setId(id != null && !id.isEmpty() ? id : newId());
        flavor.setName(name);
        flavor.setNumCPUs(numCPUs);
        flavor.setMemorySizeMB(memorySizeMB);
        flavor.setDiskSizeGB(diskSizeGB);
        flavor.setEphemeralDiskSizeGB(ephemeralDiskSizeGB);
        flavor.setSwapSpaceMB(swapSpaceMB);
        flavor.setExtraSpecs(new FlavorExtraSpecs());
        flavors.put(flavor.getId(), flavor);
        return flavor;
    }

    public synchronized List<Flavor> getFlavors() {
        return new ArrayList<Flavor>(flavors.values());
    }

    public synchronized Flavor getFlavorById(String id) {
        return id == null ? null : flavors.get(id);
    }

    public synchronized void deleteFlavor(String id) {
        flavors.remove(id);
    }

    public synchronized FlavorExtraSpecs getFlavorExtraSpecs(String flavorId) {
        Flavor flavor = flavors.get(flavorId);
        return flavor == null ? null : flavor.getExtraSpecs();
    }

    public synchronized String getFlavorExtraSpec(String flavorId, String key) {
        FlavorExtraSpecs specs = getFlavorExtraSpecs(flavorId);
        return specs == null ? null : specs.getExtraSpecVal(key);
    }

    public synchronized void putFlavorExtraSpec(String flavorId, String key, String value) {
        Flavor flavor = flavors.get(flavorId);
        if (flavor != null) {
            flavor.putExtraSpec(key, value);
        }
    }

    public synchronized void deleteFlavorExtraSpec(String flavorId, String key) {
        FlavorExtraSpecs specs = getFlavorExtraSpecs(flavorId);
        if (specs != null) {
            specs.removeExtraSpec(key);
        }
    }

    // ---------------------------------------------------------------- images

    /**
     * A new image is active and public, with the given formats, minimums, properties and size.
     */
    public synchronized Image createOsImage(String name, String diskFormat, String containerFormat, int minDisk, int minRam,
            Properties metadata, long size) {
        Image image = new Image();
        image.setId(newId());
        image.setName(name);
        image.setDiskFormat(diskFormat);
        image.setContainerFormat(containerFormat);
        image.setMinDisk(minDisk);
        image.setMinRam(minRam);
        image.setMetadata(metadata != null ? metadata : new Properties());
        image.setSize(size);
        image.setStatus(Image.ImageStatus.ACTIVE);
        image.setPublic(true);
        image.setOwner(adminTenantId);
        image.setCreated(now());
        image.setUpdated(image.getCreated());
        images.put(image.getId(), image);
        return image;
    }

    public synchronized List<Image> getImages() {
        return new ArrayList<Image>(images.values());
    }

    public synchronized Image getImage(String id) {
        return id == null ? null : images.get(id);
    }

    /**
     * Removes the image and returns it; null when there is none.
     */
    public synchronized Image deleteImage(String id) {
        return images.remove(id);
    }

    /**
     * The backup of a server is a private image of the server's tenant, saving until the client
     * marks it active; it keeps the properties of the server's image.
     */
    public synchronized Image createBackup(String name, Server server) {
        Image image = imageOf(name, server);
        image.setStatus(Image.ImageStatus.SAVING);
        return image;
    }

    /**
     * Capturing a server gives an active image of the server, and a snapshot record with the
     * same id.
     */
    public synchronized Snapshot createSnapshot(String name, String description, Server server) {
        Image image = imageOf(name, server);
        image.setStatus(Image.ImageStatus.ACTIVE);
        Snapshot snapshot = new Snapshot();
        snapshot.setId(image.getId());
        snapshot.setName(name);
        snapshot.setDescription(description);
        snapshot.setCreated(image.getCreated());
        snapshot.setProjectId(server.getTenantId());
        snapshot.setUserId(server.getUserId());
        snapshot.setStatus(Snapshot.SnapshotStatus.AVAILABLE);
        snapshots.put(snapshot.getId(), snapshot);
        return snapshot;
    }

    private Image imageOf(String name, Server server) {
        Image source = images.get(server.getImageId());
        Properties metadata = new Properties();
        if (source != null && source.getMetadata() != null) {
            metadata.putAll(source.getMetadata());
        }
        Image image = createOsImage(name, source != null ? source.getDiskFormat().toString().toLowerCase() : "qcow2",
                source != null ? source.getContainerFormat().toString().toLowerCase() : "bare",
                source != null ? source.getMinDisk() : 0, source != null ? source.getMinRam() : 0, metadata,
                source != null ? source.getSize() : 0);
        image.setPublic(false);
        image.setOwner(server.getTenantId());
        image.setServerId(server.getId());
        return image;
    }

    public synchronized List<Snapshot> getSnapshots() {
        return new ArrayList<Snapshot>(snapshots.values());
    }

    public synchronized Snapshot getSnapshotById(String id) {
        return id == null ? null : snapshots.get(id);
    }

    // ---------------------------------------------------------------- servers

    /**
     * A new server is BUILD with no power state yet. It is placed on a hypervisor of its image's
     * hypervisor type (the first hypervisor when none matches), and gets one address and port on
     * each requested network (the first network when none is requested). A boot volume turns
     * in-use.
     */
    public synchronized Server createServer(String name, String imageId, String flavorId, String tenantId,
            ServerSettings settings) {
        Server server = new Server();
        server.setId(newId());
        server.setName(name);
        server.setInstanceName("instance-" + server.getId().substring(0, 8));
        server.setImageId(imageId);
        server.setFlavorId(flavorId);
        server.setTenantId(tenantId != null ? tenantId : adminTenantId);
        server.setUserId(adminUserId);
        server.setStatus(Server.ServerStatus.BUILD);
        server.setPowerState(Server.ServerPowerState.NOSTATE);
        server.setTaskState(Server.ServerTaskState.NONE);
        server.setProgress(Integer.valueOf(0));
        server.setCreated(now());
        server.setUpdated(server.getCreated());
        server.setMetadata(new Properties());

        Image image = images.get(imageId);
        String imageHypervisor = image != null && image.getMetadata() != null
                ? image.getMetadata().getProperty("hypervisor_type") : null;
        Hypervisor placement = null;
        for (Hypervisor hypervisor : hypervisors.values()) {
            if (placement == null || (imageHypervisor != null && hypervisor.getHypervisorType().equals(imageHypervisor))) {
                placement = hypervisor;
                if (imageHypervisor == null || hypervisor.getHypervisorType().equals(imageHypervisor)) {
                    break;
                }
            }
        }
        if (placement != null) {
            server.setHost(placement.getService().getHost());
            server.setHostId(placement.getId());
            server.setHypervisorHostname(placement.getHypervisorHostname());
            server.setHypervisorType(placement.getHypervisorType());
        }

        List<String> networkIds = new ArrayList<String>();
        if (settings != null) {
            server.setKeyName(settings.getKeypair());
            if (settings.getMetadata() != null) {
                for (Map.Entry<String, String> item : settings.getMetadata().entrySet()) {
                    if (item.getValue() != null) {
                        server.getMetadata().put(item.getKey(), item.getValue());
                    }
                }
            }
            if (settings.isConfigDrive()) {
                server.setConfigDrive("True");
            }
            if (settings.getNetworks() != null) {
                for (ServerSettings.RequestedNetwork requested : settings.getNetworks()) {
                    if (requested.getNetworkUuid() != null && networks.containsKey(requested.getNetworkUuid())) {
                        networkIds.add(requested.getNetworkUuid());
                    }
                }
            }
            if (settings.getBootVolume() != null) {
                CinderVolume bootVolume = cinderVolumes.get(settings.getBootVolume().getId());
                if (bootVolume != null) {
                    attach(server, bootVolume, settings.getBootVolume().getDeviceName());
                }
            }
        }
        if (networkIds.isEmpty() && !networks.isEmpty()) {
            networkIds.add(networks.keySet().iterator().next());
        }
        for (String networkId : networkIds) {
            Port port = new Port();
            port.setNetworkId(networkId);
            port.setTenantId(server.getTenantId());
            port.setDeviceId(server.getId());
            port.setDeviceOwner("compute:" + ZONE);
            port = createPort(port);
            Network network = networks.get(networkId);
            Server.Network serverNetwork = server.createNetwork(network.getName());
            for (FixedIP fixedIP : port.getFixedIPs()) {
                serverNetwork.addAddress(serverNetwork.createIP("4", fixedIP.getIp()));
            }
            server.addNetwork(serverNetwork);
        }

        servers.put(server.getId(), server);
        return server;
    }

    public synchronized List<Server> getServers() {
        return new ArrayList<Server>(servers.values());
    }

    public synchronized Server getServer(String id) {
        return id == null ? null : servers.get(id);
    }

    /**
     * Stores the server under its id, replacing the one held.
     */
    public synchronized void setServer(Server server) {
        server.setUpdated(now());
        servers.put(server.getId(), server);
    }

    /**
     * Removing a server releases its ports and detaches its volumes.
     */
    public synchronized void deleteServer(String id) {
        Server server = servers.remove(id);
        if (server == null) {
            return;
        }
        ports.values().removeIf(port -> id.equals(port.getDeviceId()));
        for (CinderVolume volume : cinderVolumes.values()) {
            volume.getAttachments().removeIf(attachment -> id.equals(attachment.getServerId()));
            if (volume.getAttachments().isEmpty() && volume.getStatus() == CinderVolume.VolumeStatus.IN_USE) {
                volume.setStatus(CinderVolume.VolumeStatus.AVAILABLE);
            }
        }
    }

    public synchronized void resizeServer(String id, String flavorId) {
        Server server = servers.get(id);
        if (server != null) {
            server.setFlavorId(flavorId);
        }
    }

    /**
     * Ends a live migration: the server runs on the host the client set, and is ACTIVE again.
     */
    public synchronized void migrateServer(String id) {
        Server server = servers.get(id);
        if (server == null) {
            return;
        }
        for (Hypervisor hypervisor : hypervisors.values()) {
            if (hypervisor.getService().getHost().equals(server.getHost())
                    || hypervisor.getHypervisorHostname().equals(server.getHost())) {
                server.setHost(hypervisor.getService().getHost());
                server.setHostId(hypervisor.getId());
                server.setHypervisorHostname(hypervisor.getHypervisorHostname());
            }
        }
        server.setStatus(Server.ServerStatus.ACTIVE);
    }

    /**
     * The console log of an existing server; null for an unknown one.
     */
    public synchronized ConsoleLog getConsoleLog(String serverId) {
        Server server = servers.get(serverId);
        if (server == null) {
            return null;
        }
        ConsoleLog log = new ConsoleLog();
        log.setLogData(server.getName() + " (" + server.getId() + ") " + server.getStatus() + " since " + server.getUpdated() + "\n");
        return log;
    }

    // ---------------------------------------------------------------- networks

    public synchronized Network createNetwork(Network network) {
        Network created = new Network(network);
        created.setId(newId());
        created.setStatus("ACTIVE");
        created.setAdminStateUp(true);
        created.setSubnets(new ArrayList<String>());
        networks.put(created.getId(), created);
        return created;
    }

    public synchronized List<Network> getNetworks() {
        return new ArrayList<Network>(networks.values());
    }

    public synchronized Network getNetwork(String id) {
        return id == null ? null : networks.get(id);
    }

    /**
     * Removes the network with its subnets and ports.
     */
    public synchronized void deleteNetwork(String id) {
        Network network = networks.remove(id);
        if (network != null) {
            subnets.values().removeIf(subnet -> id.equals(subnet.getNetworkId()));
            ports.values().removeIf(port -> id.equals(port.getNetworkId()));
        }
    }

    public synchronized Subnet createSubnet(String name, String tenantId, String networkId, int ipVersion, String cidr,
            String gatewayIP, List<IPRange> allocationPools) {
        Subnet subnet = new Subnet();
        subnet.setId(newId());
        subnet.setName(name);
        subnet.setTenantId(tenantId);
        subnet.setNetworkId(networkId);
        subnet.setIpVersion(ipVersion);
        subnet.setCidr(cidr);
        subnet.setGatewayIP(gatewayIP);
        subnet.setAllocationPools(allocationPools);
        subnet.setEnableDHCP(true);
        subnets.put(subnet.getId(), subnet);
        Network network = networks.get(networkId);
        if (network != null) {
            network.getSubnets().add(subnet.getId());
        }
        return subnet;
    }

    public synchronized Subnet getSubnet(String id) {
        return id == null ? null : subnets.get(id);
    }

    public synchronized void deleteSubnet(String id) {
        Subnet subnet = subnets.remove(id);
        if (subnet != null && networks.get(subnet.getNetworkId()) != null) {
            networks.get(subnet.getNetworkId()).getSubnets().remove(id);
        }
    }

    /**
     * A new port gets a MAC address and, without fixed IPs of its own, the first free address of
     * its network's first IPv4 subnet pool.
     */
    public synchronized Port createPort(Port port) {
        Port created = new Port(port);
        created.setId(newId());
        created.setStatus("ACTIVE");
        created.setAdminStateUp(true);
        created.setMacAddress(String.format("fa:16:3e:%02x:%02x:%02x", ports.size() / 65536 % 256, ports.size() / 256 % 256,
                ports.size() % 256));
        if (created.getFixedIPs() == null || created.getFixedIPs().isEmpty()) {
            List<FixedIP> fixedIPs = new ArrayList<FixedIP>();
            for (Subnet subnet : subnets.values()) {
                if (subnet.getNetworkId().equals(created.getNetworkId()) && subnet.getIpVersion() == 4) {
                    String address = freeAddress(subnet);
                    if (address != null) {
                        FixedIP fixedIP = new FixedIP();
                        fixedIP.setIp(address);
                        fixedIP.setSubnetId(subnet.getId());
                        fixedIPs.add(fixedIP);
                        break;
                    }
                }
            }
            created.setFixedIPs(fixedIPs);
        }
        ports.put(created.getId(), created);
        return created;
    }

    private String freeAddress(Subnet subnet) {
        if (subnet.getAllocationPools() == null) {
            return null;
        }
        for (IPRange range : subnet.getAllocationPools()) {
            long end = toLong(range.getEnd());
            for (long address = toLong(range.getStart()); address <= end; address++) {
                String candidate = toAddress(address);
                if (!addressInUse(subnet.getId(), candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private boolean addressInUse(String subnetId, String address) {
        for (Port port : ports.values()) {
            if (port.getFixedIPs() != null) {
                for (FixedIP fixedIP : port.getFixedIPs()) {
                    if (subnetId.equals(fixedIP.getSubnetId()) && address.equals(fixedIP.getIp())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static long toLong(String address) {
        long value = 0;
        for (String part : address.split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private static String toAddress(long value) {
        return (value >> 24 & 255) + "." + (value >> 16 & 255) + "." + (value >> 8 & 255) + "." + (value & 255);
    }

    public synchronized List<Port> getPorts() {
        return new ArrayList<Port>(ports.values());
    }

    public synchronized void deletePort(String id) {
        ports.remove(id);
    }

    public synchronized List<SecurityGroup> getSecurityGroups() {
        return new ArrayList<SecurityGroup>(securityGroups.values());
    }

    // ---------------------------------------------------------------- key pairs

    /**
     * Without a public key, a key pair is generated and its private key returned once.
     */
    public synchronized Keypair createKeypair(String name, String publicKey) {
        Keypair keypair = new Keypair();
        keypair.setName(name);
        if (publicKey == null || publicKey.isEmpty()) {
            String secret = newId().replace("-", "");
            keypair.setPrivateKey("-----BEGIN RSA PRIVATE KEY-----\n" + secret + "\n-----END RSA PRIVATE KEY-----\n");
            publicKey = "ssh-rsa " + secret + " generated@localhost";
        }
        keypair.setPublicKey(publicKey);
        keypair.setFingerPrint(fingerprint(publicKey));
        keypairs.put(name, keypair);
        return keypair;
    }

    private static String fingerprint(String publicKey) {
        String hex = String.format("%032x", new java.math.BigInteger(1, publicKey.getBytes()).mod(java.math.BigInteger.ONE.shiftLeft(128)));
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            fingerprint.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return fingerprint.toString();
    }

    public synchronized List<Keypair> getKeypairs() {
        return new ArrayList<Keypair>(keypairs.values());
    }

    public synchronized Keypair getKeypair(String name) {
        return name == null ? null : keypairs.get(name);
    }

    public synchronized void deleteKeypair(String name) {
        keypairs.remove(name);
    }

    // ---------------------------------------------------------------- volumes

    /**
     * A new volume is available at once, in the zone, with the tenant of the admin unless it
     * names its own; returns its id.
     */
    public synchronized String createMockCinderVolume(CinderVolume volume) {
        CinderVolume created = new CinderVolume(volume);
        created.setId(newId());
        created.setStatus(CinderVolume.VolumeStatus.AVAILABLE);
        created.setAvailabilityZone(ZONE);
        created.setCreated(now());
        created.setHost("cinder@lvm");
        created.setUserId(adminUserId);
        if (created.getTenantId() == null) {
            created.setTenantId(adminTenantId);
        }
        if (created.getMetadata() == null) {
            created.setMetadata(new Properties());
        }
        created.setAttachments(new ArrayList<CinderVolume.Attachment>());
        cinderVolumes.put(created.getId(), created);
        return created.getId();
    }

    /**
     * The volumes of the tenant; all of them for a null tenant.
     */
    public synchronized CinderVolumes getCinderVolumes(String tenantId) {
        CinderVolumes volumes = new CinderVolumes();
        volumes.setVolumes(new ArrayList<CinderVolume>(cinderVolumes.values()));
        volumes.getVolumes().removeIf(volume -> tenantId != null && !tenantId.equals(volume.getTenantId()));
        return volumes;
    }

    public synchronized CinderVolume getCinderVolumeById(String id) {
        return id == null ? null : cinderVolumes.get(id);
    }

    public synchronized void deleteCinderVolume(String id) {
        cinderVolumes.remove(id);
    }

    /**
     * Attaches the volume to the server at the device; the volume turns in-use. An unknown server
     * or volume changes nothing.
     */
    public synchronized void attachVirtualServerVolume(String serverId, String volumeId, String deviceName) {
        Server server = servers.get(serverId);
        CinderVolume volume = cinderVolumes.get(volumeId);
        if (server != null && volume != null) {
            attach(server, volume, deviceName);
        }
    }

    private void attach(Server server, CinderVolume volume, String deviceName) {
        CinderVolume.Attachment attachment = volume.createAttachment();
        attachment.setId(volume.getId());
        attachment.setServerId(server.getId());
        attachment.setVolumeId(volume.getId());
        attachment.setDeviceName(deviceName);
        volume.addAttachment(attachment);
        volume.setStatus(CinderVolume.VolumeStatus.IN_USE);
        server.addVolumeAttached(volume.getId());
    }

    /**
     * Detaches a volume from the server; the attachment id is the volume id. The volume turns
     * available when it has no attachment left.
     */
    public synchronized void detachVirtualServerVolume(String serverId, String attachmentId) {
        CinderVolume volume = cinderVolumes.get(attachmentId);
        if (volume == null) {
            return;
        }
        volume.getAttachments().removeIf(attachment -> serverId.equals(attachment.getServerId()));
        if (volume.getAttachments().isEmpty()) {
            volume.setStatus(CinderVolume.VolumeStatus.AVAILABLE);
        }
        Server server = servers.get(serverId);
        if (server != null) {
            server.getVolumesAttached().remove(attachmentId);
        }
    }

    /**
     * The volumes as the compute service lists them.
     */
    public synchronized List<Volume> getVolumes() {
        List<Volume> list = new ArrayList<Volume>();
        for (CinderVolume cinderVolume : cinderVolumes.values()) {
            list.add(toVolume(cinderVolume));
        }
        return list;
    }

    public synchronized Volume getVolumeById(String id) {
        CinderVolume cinderVolume = cinderVolumes.get(id);
        return cinderVolume == null ? null : toVolume(cinderVolume);
    }

    private static Volume toVolume(CinderVolume cinderVolume) {
        Volume volume = new Volume();
        volume.setId(cinderVolume.getId());
        volume.setName(cinderVolume.getName());
        volume.setDescription(cinderVolume.getDescription());
        volume.setCreated(cinderVolume.getCreated());
        volume.setStatus(Volume.VolumeStatus.getEnumValueFromString(cinderVolume.getStatus().name()));
        volume.setAvailabilityZone(cinderVolume.getAvailabilityZone());
        volume.setType(cinderVolume.getType());
        volume.setSnapshotId(cinderVolume.getSnapshotId());
        volume.setSizeGB(cinderVolume.getSizeGB());
        volume.setMetadata(cinderVolume.getMetadata());
        for (CinderVolume.Attachment cinderAttachment : cinderVolume.getAttachments()) {
            Volume.Attachment attachment = volume.createAttachment();
            attachment.setId(cinderAttachment.getId());
            attachment.setServerId(cinderAttachment.getServerId());
            attachment.setVolumeId(cinderAttachment.getVolumeId());
            attachment.setDeviceName(cinderAttachment.getDeviceName());
            volume.addAttachment(attachment);
        }
        return volume;
    }

    // ---------------------------------------------------------------- catalog and raw requests

    /**
     * The endpoints of the mock catalog, as Keystone V3 lists them.
     */
    public String sendMockGetEndpoints(String cloudId) {
        StringBuilder json = new StringBuilder("{\"endpoints\": [");
        String[][] services = catalog();
        for (int i = 0; i < services.length; i++) {
            json.append(i == 0 ? "" : ", ").append("{\"id\": \"").append(services[i][0]).append("-public\", \"interface\": \"public\", ")
                    .append("\"region\": \"").append(REGION).append("\", \"service_id\": \"").append(services[i][0])
                    .append("\", \"url\": \"http://localhost:").append(services[i][2]).append("\"}");
        }
        return json.append("]}").toString();
    }

    /**
     * The services of the mock catalog, as Keystone V3 lists them.
     */
    public Response sendMockGetServices(String cloudId) {
        StringBuilder json = new StringBuilder("{\"services\": [");
        String[][] services = catalog();
        for (int i = 0; i < services.length; i++) {
            json.append(i == 0 ? "" : ", ").append("{\"id\": \"").append(services[i][0]).append("\", \"type\": \"")
                    .append(services[i][1]).append("\", \"name\": \"").append(services[i][0]).append("\", \"enabled\": true}");
        }
        return new Response(200, json.append("]}").toString());
    }

    private static String[][] catalog() {
        return new String[][] { { "nova", "compute", "8774/v2" }, { "glance", "image", "9292" }, { "neutron", "network", "9696" },
                { "cinder", "volume", "8776/v2" }, { "keystone", "identity", "5000/v3" } };
    }

    /**
     * Raw requests name paths of a real service, as the gateway forwards them
     * ("cinder/v2/{tenant}/volumes/detail", "nova/v2/{tenant}/servers/{id}", "glance/v2/images",
     * "neutron/v2.0/networks"; a query is ignored). The model answers for its volumes, servers,
     * images, flavors and networks in the services' shapes; a tenant in the path limits volumes and
     * servers to that tenant. Volumes are also created, updated and deleted. Other paths are not in
     * the mock cloud.
     */
    public synchronized Response sendMockGetRequest(String endpointId, String resourceURI) {
        String[] path = rawPath(resourceURI);
        if (path == null) {
            return notFound(resourceURI);
        }
        try {
            if (path[2] == null) {
                JSONArray list = new JSONArray();
                for (Object item : rawResources(path[1]).values()) {
                    String tenantId = item instanceof Server ? ((Server) item).getTenantId()
                            : item instanceof CinderVolume ? ((CinderVolume) item).getTenantId() : null;
                    if (path[0] == null || tenantId == null || path[0].equals(tenantId)) {
                        list.put(toJSON(item));
                    }
                }
                return new Response(200, new JSONObject().put(path[1], list).toString());
            }
            Object item = rawResources(path[1]).get(path[2]);
            if (item == null) {
                return notFound(resourceURI);
            }
            // the image service answers an image unwrapped
            return new Response(200, item instanceof Image ? toJSON(item).toString()
                    : new JSONObject().put(path[1].substring(0, path[1].length() - 1), toJSON(item)).toString());
        } catch (JSONException e) {
            return new Response(500, e.getMessage());
        }
    }

    public synchronized Response sendMockPutRequest(String endpointId, String resourceURI, String requestBody) {
        String[] path = rawPath(resourceURI);
        CinderVolume volume = path == null || !"volumes".equals(path[1]) ? null : cinderVolumes.get(path[2]);
        if (volume == null) {
            return notFound(resourceURI);
        }
        try {
            JSONObject body = volumeBody(requestBody);
            volume.setName(body.optString("name", body.optString("display_name", volume.getName())));
            volume.setDescription(body.optString("description", body.optString("display_description", volume.getDescription())));
            return new Response(200, new JSONObject().put("volume", toJSON(volume)).toString());
        } catch (JSONException e) {
            return badRequest();
        }
    }

    public synchronized Response sendMockPostRequest(String endpointId, String resourceURI, String requestBody,
            Map<String, List<String>> requestHeaders) {
        String[] path = rawPath(resourceURI);
        if (path == null || !"volumes".equals(path[1]) || path[2] != null) {
            return notFound(resourceURI);
        }
        try {
            JSONObject body = volumeBody(requestBody);
            CinderVolume volume = new CinderVolume();
            volume.setName(body.optString("name", body.optString("display_name", null)));
            volume.setDescription(body.optString("description", body.optString("display_description", null)));
            volume.setSizeGB(body.optInt("size"));
            volume.setTenantId(path[0]);
            return new Response(202, new JSONObject().put("volume", toJSON(cinderVolumes.get(createMockCinderVolume(volume)))).toString());
        } catch (JSONException e) {
            return badRequest();
        }
    }

    public synchronized Response sendMockDeleteRequest(String endpointId, String resourceURI) {
        String[] path = rawPath(resourceURI);
        if (path == null || !"volumes".equals(path[1]) || cinderVolumes.remove(path[2]) == null) {
            return notFound(resourceURI);
        }
        return new Response(202, "");
    }

    /**
     * The tenant (null when the path names none), the kind of resource and its id (null for a
     * listing, "detail" included) of a raw path; null for a path the model does not answer.
     */
    private static String[] rawPath(String resourceURI) {
        List<String> segments = new ArrayList<String>();
        for (String segment : String.valueOf(resourceURI).split("\\?")[0].split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        for (int i = 1; i < segments.size(); i++) {
            if (RAW_RESOURCES.contains(segments.get(i)) && segments.size() <= i + 2) {
                String tenantId = segments.get(i - 1).matches("v[0-9.]+") ? null : segments.get(i - 1);
                String id = segments.size() == i + 2 && !"detail".equals(segments.get(i + 1)) ? segments.get(i + 1) : null;
                return new String[] { tenantId, segments.get(i), id };
            }
        }
        return null;
    }

    private Map<String, ?> rawResources(String kind) {
        return "volumes".equals(kind) ? cinderVolumes : "servers".equals(kind) ? servers
                : "images".equals(kind) ? images : "flavors".equals(kind) ? flavors : networks;
    }

    /**
     * The volume of a Cinder request body, wrapped as {"volume": {...}} or not.
     */
    private static JSONObject volumeBody(String requestBody) throws JSONException {
        JSONObject body = new JSONObject(requestBody == null ? "" : requestBody);
        return body.optJSONObject("volume") != null ? body.optJSONObject("volume") : body;
    }

    private static JSONObject toJSON(Object item) throws JSONException {
        JSONObject json = new JSONObject();
        if (item instanceof CinderVolume) {
            CinderVolume volume = (CinderVolume) item;
            JSONArray attachments = new JSONArray();
            for (CinderVolume.Attachment attachment : volume.getAttachments()) {
                attachments.put(new JSONObject().put("id", attachment.getId()).put("server_id", attachment.getServerId())
                        .put("volume_id", attachment.getVolumeId()).put("device", attachment.getDeviceName()));
            }
            json.put("id", volume.getId()).put("name", volume.getName()).put("description", volume.getDescription())
                    .put("size", volume.getSizeGB()).put("status", volume.getStatus().toCloudString())
                    .put("availability_zone", volume.getAvailabilityZone()).put("created_at", volume.getCreated())
                    .put("os-vol-tenant-attr:tenant_id", volume.getTenantId()).put("user_id", volume.getUserId())
                    .put("os-vol-host-attr:host", volume.getHost()).put("metadata", new JSONObject(volume.getMetadata()))
                    .put("attachments", attachments);
        } else if (item instanceof Server) {
            Server server = (Server) item;
            json.put("id", server.getId()).put("name", server.getName()).put("status", server.getStatus().toString())
                    .put("tenant_id", server.getTenantId()).put("user_id", server.getUserId())
                    .put("image", new JSONObject().put("id", server.getImageId()))
                    .put("flavor", new JSONObject().put("id", server.getFlavorId())).put("created", server.getCreated())
                    .put("updated", server.getUpdated()).put("OS-EXT-SRV-ATTR:host", server.getHost());
        } else if (item instanceof Image || item instanceof Flavor) {
            // in the shapes the mock client answers an image or a flavor with
            try {
                return item instanceof Image ? new JSONObject(OpenStackMockMemoryClient.getV2Image((Image) item))
                        : new OpenStackMockMemoryClient.FlavorResourceMarshaller().marshalJSONObject((Flavor) item);
            } catch (OpenStackClientException e) {
                throw new JSONException(e.getMessage());
            }
        } else {
            Network network = (Network) item;
            json.put("id", network.getId()).put("name", network.getName()).put("status", network.getStatus())
                    .put("tenant_id", network.getTenantId()).put("shared", network.isShared())
                    .put("admin_state_up", network.isAdminStateUp()).put("subnets", new JSONArray(network.getSubnets()));
        }
        return json;
    }

    private static Response notFound(String resourceURI) {
        return new Response(404, "{\"itemNotFound\": {\"code\": 404, \"message\": \"" + resourceURI + " is not in the mock cloud.\"}}");
    }

    private static Response badRequest() {
        return new Response(400, "{\"badRequest\": {\"code\": 400, \"message\": \"The body is not a volume.\"}}");
    }
}
