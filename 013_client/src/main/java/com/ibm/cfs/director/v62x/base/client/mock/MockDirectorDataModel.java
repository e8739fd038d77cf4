/*
 * Holds an in-memory set of Director resources (hosts, system pools, targets, storage containers,
 * workloads, virtual servers, appliances and volumes) shared through one lazily created instance.
 * The constructor fills it in a fixed order: empty lists, two hosts, six system pools, a KVM host
 * and two storage containers. Each host and pool also gets a matching entry in targets. Pool and
 * KVM host ids come from the current size of targets, so the order of the init steps fixes every
 * id. Getters hand out the stored lists and maps themselves, so callers' changes alter the shared
 * model, while setters replace them outright.
 */
package com.ibm.cfs.director.v62x.base.client.mock;

import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.rest.client.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MockDirectorDataModel {

    private  WorkloadList workloads;

    private RESTResourceList<VirtualServer> virtualServers;

    private RESTResourceList<VirtualAppliance> virtualAppliances;

    private RESTResourceList<StorageContainer> storages;

    private RESTResourceList<DirectorResource> storageVolumes;

    private RESTResourceList<Target> targets;

    private RESTResourceList<Host> hosts;

    private RESTResourceList<SystemPool> systemPools;

    
    /**
     * Starts empty; it is filled only by callers, through the setter or through the map the getter
     * returns.
     */
    private Map<String,RESTResourceList<VirtualServer>> virtualServersInWorkload;
    
    /**
     * Keyed by host id, which is how getVirtualServersInSystemPool reads it; the constructor
     * leaves it empty.
     */
    private Map<String, RESTResourceList<VirtualServer>> virtualServersInHost;

    /**
     * Starts empty and is reached only through getStroageVolumesInVS and setStroageVolumesInVS.
     */
    private Map<String, RESTResourceList<DirectorResource>> storageVolumesInVS;
    
    /**
     * Keyed by system pool id; after construction only pool "3" has an entry, and it holds Host1.
     */
    private Map<String, RESTResourceList<Host>> hostsInSystempools;


    /**
     * Created on the first getInstance call and never replaced, so data added by one caller is
     * seen by every later caller.
     */
    private static MockDirectorDataModel directorDataModleInstance = null;

    /**
     * Used both as the state of every system pool and as the KVM host's service status.
     */
    private static final String VMC_STATE_ACTIVE = "Active";

    /**
     * The image repository on an x86_64 server, whose appliances deploy to the KVM host; the other
     * repository, "1", is on a PPC64 server.
     */
    public static final String KVM_REPOSITORY_ID = "2";


    /**
     * Synchronized so that two threads arriving together on first use cannot each build a model
     * and end up holding different instances.
     */
    public static synchronized MockDirectorDataModel getInstance() {
        if (directorDataModleInstance == null)
            directorDataModleInstance = new MockDirectorDataModel();
        return directorDataModleInstance;
    }

    /**
     * The order is required: initPersistence creates the lists the other steps add to, and
     * initHosts must run before initSystemPools because pool ids start after the two host targets
     * and pool "3" takes hosts.get(0).
     */
    private MockDirectorDataModel() {
        initPersistence();
        initHosts();
        initSystemPools();
        initKVMHost();
        initStorages();
    }

    /**
     * A stand-alone KVM host, after the pools (so the ids above stay), named by its vendor and host
     * type as VMControl names KVM hosts, and reporting its service state.
     */
    private void initKVMHost() {
        Host host = new Host();
        Properties pros = new Properties();
        pros.setProperty("Vendorinfo.VendorName", "Red Hat");
        pros.setProperty("Vendorinfo.HostType", "KVM");
        pros.setProperty("Addinfo.ServiceStatus", VMC_STATE_ACTIVE);
        // The capacity keys here, Processor.CapacityInt and Memory.MemCapacity, differ from the
        // Processor.Capacity and Memory.Capacity keys set on the two HMC hosts.
        pros.setProperty("Processor.CapacityInt", "16");
        pros.setProperty("Memory.MemCapacity", "65536");
        pros.setProperty("Processor.MaximumAllocation", "16.0");
        pros.setProperty("Memory.MaximumAllocation", "65536.0");
        host.setProperties(pros);
        // Worked example: two host targets plus six pool targets leave targets at size 8, so this
        // host gets id "9" and the name "KVMHost9".
        host.setId((targets.size() + 1) + "");
        host.setName("KVMHost" + host.getId());
        hosts.add(host);
        targets.add(convertHostToTarget(host));
    }

    /**
     * Storage ids "1" and "2" are fixed rather than taken from targets, and storages get no target
     * entries; available space is below the total in both, 1402160 and 2160096 of 3071456.
     */
    private void initStorages() {
        StorageContainer storage1 = new StorageContainer();
        storage1.setTotalStorage(new Long(3071456));
        storage1.setId("1");
        storage1.setAvailableStorage(new Long(1402160));
        storage1.setName("storage 1");
        storages.add(storage1);

        StorageContainer storage2 = new StorageContainer();
        storage2.setTotalStorage(new Long(3071456));
        storage2.setAvailableStorage(new Long(2160096));
        storage2.setId("2");
        storage2.setName("storage 2");
        storages.add(storage2);
    }

    /**
     * Must run first, because the other init methods call add on these fields and would fail on
     * null. Each Response is built with status 200, the HTTP OK code, and null as its second
     * argument.
     */
    private void initPersistence() {
        workloads = new WorkloadList();
        workloads.setResponse(new Response(200, null));

        virtualServers = new RESTResourceList<VirtualServer>();
        virtualServers.setResponse(new Response(200, null));

        virtualAppliances = new RESTResourceList<VirtualAppliance>();
        virtualAppliances.setResponse(new Response(200, null));

        targets = new RESTResourceList<Target>();
        targets.setResponse(new Response(200, null));

        virtualServersInWorkload = new HashMap<String, RESTResourceList<VirtualServer>>();
        
        virtualServersInHost = new HashMap<String, RESTResourceList<VirtualServer>>();
        
        storageVolumes =  new RESTResourceList<DirectorResource>();
        
        storageVolumesInVS =  new HashMap<String, RESTResourceList<DirectorResource>>();
        

        hosts = new RESTResourceList<Host>();
        hosts.setResponse(new Response(200, null));
        
        storages = new RESTResourceList<StorageContainer>();
        storages.setResponse(new Response(200, null));
        
        systemPools = new RESTResourceList<SystemPool>();
        systemPools.setResponse(new Response(200, null));

        hostsInSystempools = new HashMap<String, RESTResourceList<Host>>();
    }

    /**
     * Two HMC hosts with fixed ids "1" and "2"; only Host2 sets HypervisorPlatformType. Each host
     * also becomes a target, which brings targets to size 2 before the pools take their ids.
     */
    private void initHosts() {
        Host host1 = new Host();
        Properties pros = new Properties();
        pros.setProperty("Vendorinfo.ResourceType", "HMC");
        pros.setProperty("Processor.Capacity", "20.0");
        pros.setProperty("Memory.Capacity", "200000.0");
        pros.setProperty("Processor.MaximumAllocation", "10.0");
        pros.setProperty("Memory.MaximumAllocation", "100000.0");
        host1.setProperties(pros);
        host1.setName("Host1");
        host1.setId("1");

        Host host2 = new Host();
        Properties pros2 = new Properties();
        pros2.setProperty("Vendorinfo.ResourceType", "HMC");
        pros2.setProperty("Processor.Capacity", "110.0");
        pros2.setProperty("Memory.Capacity", "210000.0");
        pros2.setProperty("Processor.MaximumAllocation", "50.0");
        pros2.setProperty("Memory.MaximumAllocation", "110000.0");
        pros2.setProperty("HypervisorPlatformType", "PowerVM");
        host2.setProperties(pros2);
        host2.setId("2");
        host2.setName("Host2");

        hosts.add(host1);
        hosts.add(host2);

        targets.add(convertHostToTarget(host1));
        targets.add(convertHostToTarget(host2));

    }

    /**
     * Each pool's target must be added before the next createSystemPool call, because that call
     * reads targets.size(). Trace: sp1 gets "3", sp2 "4", and so on up to sp6 with "8". Only sp1
     * receives a host, so getHostsInSystempool returns null for the other five.
     */
    private void initSystemPools() {

        SystemPool sp1 = createSystemPool();

        systemPools.add(sp1);
        
        addHostToSystemPool(hosts.get(0), sp1.getId());
       
        targets.add(newTarget("SystemPool", sp1.getId()));

        SystemPool sp2 = createSystemPool();
        systemPools.add(sp2);

        targets.add(newTarget("SystemPool", sp2.getId() + ""));

        SystemPool sp3 = createSystemPool();
        systemPools.add(sp3);

        targets.add(newTarget("SystemPool", sp3.getId() + ""));

        SystemPool sp4 = createSystemPool();
        systemPools.add(sp4);
        targets.add(newTarget("SystemPool", sp4.getId() + ""));

        SystemPool sp5 = createSystemPool();
        systemPools.add(sp5);

        targets.add(newTarget("SystemPool", sp5.getId() + ""));

        SystemPool sp6 = createSystemPool();
        systemPools.add(sp6);

        targets.add(newTarget("SystemPool", sp6.getId() + ""));

    }

    /**
     * The id is targets.size() + 1 at the moment of the call, and this method adds the pool
     * nowhere. Two calls with no target added between them would therefore give both pools the
     * same id.
     */
    private SystemPool createSystemPool() {
        SystemPool sp =new SystemPool();

        sp.setId((targets.size() + 1) + "");
        sp.setState(VMC_STATE_ACTIVE);
        sp.setName("SystemPool" + sp.getId());
        sp.setType("PowerHMC");
        return sp;
    }

    /**
     * The target keeps the host's id and name, so a host and its target can be matched by id.
     */
    private Target convertHostToTarget(Host host) {
        Target target = new Target();
        target.setId(host.getId());
        target.setName(host.getName());
        target.setType("Host");
        return target;
    }

    /**
     * The name is the type, a space and the id, for example "SystemPool 3".
     */
    private Target newTarget(String type, String id) {
        Target target = new Target();

        target.setId(id);
        target.setType(type);
        target.setName(type + " " + target.getId());
        return target;
    }

    public Map<String,RESTResourceList<VirtualServer>> getVirtualServersInWorkload() {
        return virtualServersInWorkload;
    }

    public void setVirtualServersInWorkload(
            Map<String,RESTResourceList<VirtualServer>> virtualServersInWorkload) {
        this.virtualServersInWorkload = virtualServersInWorkload;
    }

    
    public Map<String, RESTResourceList<VirtualServer>> getVirtualServersInHost() {
        return virtualServersInHost;
    }

    /**
     * Builds a fresh list on each call by joining, in the pool's host order, the server lists
     * stored under each host's id in virtualServersInHost; hosts with no entry add nothing. An
     * unknown pool id, or a pool with no hosts, gives an empty list rather than null. Example:
     * pool "3" holds Host1, so the result is whatever is stored under key "1".
     */
    public RESTResourceList<VirtualServer> getVirtualServersInSystemPool(String systemPoolOID) {
        RESTResourceList<VirtualServer> vss = new RESTResourceList<VirtualServer>();

        RESTResourceList<Host> hosts = hostsInSystempools.get(systemPoolOID);

        if (hosts != null) {
            for (Host h:hosts) {
                // The host's ID is looked up in virtualServersInHost and any list found is
                // passed to addAll.
                RESTResourceList<VirtualServer> hostVss = virtualServersInHost.get(h.getId());
                if (hostVss != null)
                    vss.addAll(hostVss);
            }
            return vss;
        }
        return vss; 

    }

    /**
     * @param virtualServersInHost the virtualServersInHost to set
     */
    public void setVirtualServersInHost(
            Map<String, RESTResourceList<VirtualServer>> virtualServersInHost) {
        this.virtualServersInHost = virtualServersInHost;
    }

    public void setWorkloads(WorkloadList workloads) {
        this.workloads = workloads;
    }

    public WorkloadList getWorkloads() {
        return workloads;
    }

    public void setVirtualServers(RESTResourceList<VirtualServer> virtualServers) {
        this.virtualServers = virtualServers;
    }

    public RESTResourceList<VirtualServer> getVirtualServers() {
        return virtualServers;
    }

    public void setVirtualAppliances(RESTResourceList<VirtualAppliance> virtualAppliances) {
        this.virtualAppliances = virtualAppliances;
    }

    public RESTResourceList<VirtualAppliance> getVirtualAppliances() {
        return virtualAppliances;
    }

    public void setStorages(RESTResourceList<StorageContainer> storages) {
        this.storages = storages;
    }

    public RESTResourceList<StorageContainer> getStorages() {
        return storages;
    }

    public void setTargets(RESTResourceList<Target> targets) {
        this.targets = targets;
    }

    public RESTResourceList<Target> getTargets() {
        return targets;
    }

    public void setHosts(RESTResourceList<Host> hosts) {
        this.hosts = hosts;
    }

    public RESTResourceList<Host> getHosts() {
        return hosts;
    }

    public void setStroageVolumesInVS(Map<String, RESTResourceList<DirectorResource>> stroageVolumesInVS) {
        this.storageVolumesInVS = stroageVolumesInVS;
    }

    public Map<String, RESTResourceList<DirectorResource>> getStroageVolumesInVS() {
        return storageVolumesInVS;
    }

    public void setStorageVolumes(RESTResourceList<DirectorResource> storageVolumes) {
        this.storageVolumes = storageVolumes;
    }

    public RESTResourceList<DirectorResource> getStorageVolumes() {
        return storageVolumes;
    }

    public void setSystemPools(RESTResourceList<SystemPool> sps) {
        this.systemPools = sps;
    }

    /**
     * Appends without checking for an existing pool with the same id, and adds neither a target
     * nor a host mapping.
     */
    public void addSystemPool(SystemPool sp) {
        this.systemPools.add(sp);
    }

    public RESTResourceList<SystemPool> getSystemPools() {
        return systemPools;
    }
    
    /**
     * Returns the stored list itself, or null when no host has ever been added to that pool.
     */
    public RESTResourceList<Host> getHostsInSystempool(String systemPoolOID) {
        return hostsInSystempools.get(systemPoolOID);
    }
    
    /**
     * Creates the pool's list on its first host. There is no duplicate check, so adding a host
     * twice lists it twice, and getVirtualServersInSystemPool then returns that host's servers
     * twice.
     */
    public void  addHostToSystemPool(Host host, String systemPoolOID) {
        RESTResourceList<Host> hs=hostsInSystempools.get(systemPoolOID);
        
        if (hs!= null) 
            hs.add(host);
        else {
            hs=new RESTResourceList<Host>();
            hs.add(host);
            hostsInSystempools.put(systemPoolOID, hs);
        }

    }

}
