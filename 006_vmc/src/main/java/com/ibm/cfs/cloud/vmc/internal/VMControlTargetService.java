/*
 * Serves the deployment targets of a VM-control cloud from a cache that a background task rebuilds
 * every minute. Each refresh lists the system pools and their hosts and turns each pool into a
 * target whose children are its hosts. It then turns each host outside any pool into a standalone
 * target, filling in state, hypervisor type, architecture and CPU, memory and disk capacity from
 * the VMControl and Director REST clients. Readers lock the cache, clone its targets and stamp
 * them with the cache refresh time, so they hand back clones rather than the cached objects. start
 * must run before any lookup because it creates the cache and the scheduler; the remaining queries
 * for appliance targets, live metrics and workload placement call the clients directly and may use
 * the cache to build the returned targets.
 */
package com.ibm.cfs.cloud.vmc.internal;

import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.finders.internal.RepositoryArchitectureFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.TargetPropertyHypervisorFinder;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostFreeCPU;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostFreeMem;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostTotalCPU;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostTotalMem;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostsFreeStorage;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.HostsTotalStorage;
import com.ibm.cfs.cloud.vmc.io.internal.Converter;
import com.ibm.cfs.cloud.vmc.io.internal.MetricListConverter;
import com.ibm.cfs.cloud.vmc.io.internal.TargetConverter;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class VMControlTargetService implements CloudTargetService {

    /**
     * Created by start and shared between the scheduler thread that refreshes it and caller
     * threads, which all lock on the cache object itself.
     */
    private TargetsCache            cloudTargetsCache;
    
    // static fields
    private static Logger           logger        = Log.getInstance();

    /**
     * Source of the three REST clients taken in the constructor and of the cloud ID and cloud info
     * stamped on every target.
     */
    private VMControlCloud          cloud;

    // scheduled executor (periodic task)
    private ScheduledExecutorService scheduler;

    // this service interacts with the System Director for VM-control using the vmcontrol REST-based API
    private VMControlClient          vmcontrol;

    // System Director client 
    private DirectorClient           director;

    // messages
    private static final LocalizedMessages MESSAGES = com.ibm.cfs.cloud.vmc.internal.Messages.getInstance();
    
    /**
     * Used only by getDeploymentTarget to attach live metrics to a target.
     */
    private LiveMetricsClient liveMetrics;
    
    /**
     * Passed to logger.entering and logger.exiting as the source class name.
     */
    private static final String     CLOUD_NAME = "VMControlCloud";

    private static final String UNKOWN = "UNKNOWN";
    
    /**
     * Director server property holding a numeric hypervisor type code, which map2coreType turns
     * into a Hypervisor value.
     */
    private static final String HYPERVISOR_PLATFORM_TYPE = "HypervisorPlatformType";
    
    /**
     * Director server property holding a numeric state code for PowerVM hosts, which
     * convertToResourceState(int) maps.
     */
    private static final String OPERATING_STATE = "OperatingState";
    
    private static final String HYPERVISOR_PLATFORM_VERSION = "HypervisorPlatformVersion";
    
    /**
     * Starting, Stopping, Stopped and Inactive all map to STOPPED; Started and Active map to
     * ACTIVE.
     */
    private static final String VMC_STATE_STARTING = "Starting";
    
    private static final String VMC_STATE_STOPPING = "Stopping";
    
    private static final String VMC_STATE_STOPPED = "Stopped";
    
    private static final String VMC_STATE_STARTED = "Started";
    
    private static final String VMC_STATE_ACTIVE = "Active";
    
    private static final String VMC_STATE_INACTIVE = "Inactive";
    
    private static final String VMC_STATE_NOT_AVAILABLE = "Not Available";
    
    /**
     * Host property whose string value gives the state of KVM hosts.
     */
    private static final String VMC_KVM_SERVICE_STATE_PROPERTY = "Addinfo.ServiceStatus";
    
    /**
     * Constructor.
     * 
     * @param cloud the VM-control cloud
     */
    public VMControlTargetService( VMControlCloud cloud )
    {
        this.cloud = cloud;
        this.vmcontrol = cloud.getVMControlClient();
        this.director = cloud.getDirectorClient();
        this.liveMetrics = cloud.getLiveMetricsClient();
    }

    /**
     * Restarts from scratch: any earlier scheduler is shut down and a new empty cache replaces the
     * old one. The targets are then built on the first read or on the first scheduled run 10
     * seconds later, and again 60 seconds after each run ends; with a fixed delay, refreshes never
     * overlap. Returns this for chaining.
     */
    public VMControlTargetService start()
    {
        // Rejects a null cloud before any cache or thread is created.
        if( this.cloud == null ) {
            throw new IllegalArgumentException( "Cloud can not be null!" );
        }

        // first stop the service if it is already started
        stop();

        // create the cache
        cloudTargetsCache = new TargetsCache();

        // initialize Executor
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // create a periodic task to refresh the systems in the cloud
        scheduler.scheduleWithFixedDelay( cloudTargetsCache, 10000, 60000, TimeUnit.MILLISECONDS );

        return this;
    }

    /**
     * Lets a refresh that is already running finish but schedules no more. The cache keeps its
     * last contents and stays readable, and its lazy reload on empty still works after stop.
     */
    public void stop()
    {
        if( scheduler != null ) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Returns cloned targets of this cloud with their virtual-server lists emptied.
     */
    public List<DeploymentTarget> getTargets() throws UnsupportedOperationException
    {
        logger.entering(CLOUD_NAME, "getTargets");
        List<DeploymentTarget> targets = getCloudTargets(false);
        logger.exiting(CLOUD_NAME, "getTargets");
        return targets;
    }

    /**
     * Implementation of getTargets. It uses the cached values for the targets in the cloud.
     * 
     * @param withVSs flag to indicate inclusion of the VSs in the target's child list
     * 
     * @return the DeploymentTargets in the Cloud
     */
    private List<DeploymentTarget> getCloudTargets( boolean withVSs )
    {
        List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
     // the time stamp of the targets retrieved from the cache
        Date timeStamp = new Date();

        // synchronize access to the cache
        synchronized (cloudTargetsCache) {
            // get a handle to the cached targets
            List<DeploymentTarget> tmptargets = cloudTargetsCache.getTargets();

            // clone the targets as needed so that the cache does not get corrupted
            try {
                // Every clone is taken under the cache lock, so a refresh cannot swap the list and
                // map mid-copy; the swap in run locks the same object.
                for( DeploymentTarget dt : tmptargets ) {
                    DeploymentTarget cloned = (DeploymentTarget) dt.clone();
                    // When withVSs is false the clone's virtual-server list is emptied; both
                    // callers in this class pass false.
                    if( !withVSs ) {
                        cloned.getVirtualServers().clear();
                    }
                    targets.add( cloned );
                }

                // get the timestamp associated with the cache
                timeStamp = cloudTargetsCache.getTimeStamp();

            } catch (CloneNotSupportedException e) {
                // A cloning failure becomes an unchecked CloudException with a localized message
                // key.
                throw new CloudException( e, MESSAGES,
                        "exception.cloning.deployment.target" );
            }
        }

        // set the timestamp for the targets
        for( DeploymentTarget target : targets ) {
            // Stamped outside the lock, but timeStamp was read inside it, so it matches the
            // snapshot that was cloned.
            target.setTimeStamp( timeStamp );
        }     
        
        return targets;
    }
    
    /**
     * Returns the cached targets only when cloudId equals this cloud's ID, otherwise null; cloudId
     * must be non-null because equals is called on it.
     */
    public List<DeploymentTarget> getTargets( String cloudId )
    {
        logger.entering(CLOUD_NAME, "getTargets");
        if( cloudId.equals( cloud.getId() ) ) {
            return getCloudTargets(false);
        }
        logger.exiting(CLOUD_NAME, "getTargets");
        return null;
    }

    /**
     * Looks up one target by ID in the cache and empties the clone's virtual-server list; returns
     * null when no target has that ID.
     */
    public DeploymentTarget getTargetByCloudId( String targetCloudID )
    {
        logger.entering( CLOUD_NAME, "getTargetByCloudId" );
        
        DeploymentTarget target = getTargetById( targetCloudID );
        
        // exclude VS ?
        if( target != null ) {
            target.getVirtualServers().clear();
        }
        
        logger.exiting( CLOUD_NAME, "getTargetByCloudId" );
        return target;
    }
    
    /**
     * Get a target by its ID.
     * 
     * @param targetID the ID of the target to retrieve
     * 
     * @return the target that matches the ID specified
     */
    private DeploymentTarget getTargetById( String targetID )
    {
        DeploymentTarget target = null;

        // If the map is empty, getTargetsMap rebuilds the cache inline while this lock is held, so
        // a lookup before the first scheduled run can block on remote calls.
        try {
            // synchronize access to the cache
            synchronized (cloudTargetsCache) {
                // get a handle to the cached targets
                DeploymentTarget tmp = cloudTargetsCache.getTargetsMap().get( targetID );
                // An unknown ID yields null rather than an exception.
                if( tmp != null ) {
                    // clone the target as needed to make sure that the cache does not get corrupted
                    target = (DeploymentTarget) tmp.clone();
                    // get the timestamp associated with the cache
                    target.setTimeStamp( cloudTargetsCache.getTimeStamp() );
                }
            }
        } catch (CloneNotSupportedException e) {
            throw new CloudException( e, MESSAGES,
                    "exception.cloning.deployment.target" );
        }
        return target;
    }
    
    /**
     * Same cache lookup as getTargetByCloudId but keeps the virtual-server list on the returned
     * clone.
     */
    public DeploymentTarget getTargetWithVirtualServers( String targetCloudID )
    {
        logger.entering(CLOUD_NAME, "getTargetWithVirtualServers");

        return getTargetById( targetCloudID );
    }

    /**
     * Delegates to getTargetByCloudId, so the returned target's virtual-server list is emptied.
     */
    public DeploymentTarget getTargetWithChildren( String targetCloudID )
    {
        logger.entering(CLOUD_NAME, "getTargetWithChildren");

        return getTargetByCloudId( targetCloudID );
    }

    /**
     * Fetches the virtual server live from VMControl to learn its host ID, then resolves that host
     * in the cache. Only hostId is used, so a virtual server inside a pool resolves to its host's
     * child target rather than the pool, since pool hosts are also keyed in the map.
     */
    public DeploymentTarget getTargetByVsID( String vsCloudID )
    {
        logger.entering(CLOUD_NAME, "getTargetByVsID");

        VirtualServer vs = null;
        DeploymentTarget target = null;
        
        try {
            vs = vmcontrol.getVirtualServer( vsCloudID );
            
            // extract the DT ID from the VS hostID 
            target = getTargetById( vs.getHostId() );
            if( target != null ) {
                target.getVirtualServers().clear();
            }
            
        } catch (ConnectionFailureException e) {
            // Connection and parse failures are logged and give null, whereas getDeploymentTargets
            // rethrows them.
            logger.warning( MESSAGES.getString( "log.warning.vmcontrol.cloud.connection" ) );
        } catch (ParserException e) {
            logger.warning( MESSAGES.getString( "log.warning.vmcontrol.cloud.parsing" ) );
        }
        
        logger.exiting(CLOUD_NAME, "getTargetByVsID");
        return target;

    }
    
    /**
     * Case-insensitive mapping of a VMControl state name. For example "stopping" gives STOPPED and
     * "ACTIVE" gives ACTIVE, and any other text gives ERROR, including "null" from String.valueOf
     * of a missing property. The argument must be non-null, which is why the KVM caller wraps it
     * in String.valueOf.
     */
    private DeploymentTarget.ResourceState convertToResourceState(String state){
    	if(state.equalsIgnoreCase(VMC_STATE_NOT_AVAILABLE)){
    		return DeploymentTarget.ResourceState.NOT_AVAILABLE;
    	}else if(state.equalsIgnoreCase(VMC_STATE_STARTING) || 
    			 state.equalsIgnoreCase(VMC_STATE_STOPPED) || 
    			 state.equalsIgnoreCase(VMC_STATE_STOPPING) || 
    			 state.equalsIgnoreCase(VMC_STATE_INACTIVE)){
    		return DeploymentTarget.ResourceState.STOPPED;
    	}else if(state.equalsIgnoreCase(VMC_STATE_STARTED) || 
   			 state.equalsIgnoreCase(VMC_STATE_ACTIVE)){
    		return DeploymentTarget.ResourceState.ACTIVE;
    	}else{
    		return DeploymentTarget.ResourceState.ERROR;
    	}
    }
    
    /**
     * Maps the numeric OperatingState of a PowerVM host: 8 and 20 give ACTIVE, 2, 22 and 27 give
     * ERROR, 0 and 1 give NOT_AVAILABLE, and every other value, negative ones included, gives
     * STOPPED.
     */
    private DeploymentTarget.ResourceState convertToResourceState(int stateNum){
    	DeploymentTarget.ResourceState state = DeploymentTarget.ResourceState.ERROR;
    	
    	switch(stateNum){
    	case 8:
    	case 20:
    		state = DeploymentTarget.ResourceState.ACTIVE;
    		break;
    	case 22:
    	case 27:
    	case 2:
    		state = DeploymentTarget.ResourceState.ERROR;
    		break;
    	case 0:
    	case 1:
    		state = DeploymentTarget.ResourceState.NOT_AVAILABLE;
    		break;
    	default:
    		state = DeploymentTarget.ResourceState.STOPPED;
    	}
    	return state;
    }
    
    /**
     * Convert a System Pool into a DeploymentTarget.
     * 
     * @param systemPool a System Pool to be converted
     * @param poolHostsMap the hosts of each system pool
     * 
     * @return a converted DeploymentTarget
     */
    private DeploymentTarget convertPool2Target( SystemPool systemPool, Map<SystemPool, List<Host>>  poolHostsMap )
    {        
        // Created first so that each child host can point to it as parent before the pool's own
        // fields are set.
        DeploymentTarget target = new DeploymentTarget();

        try {
            // get the Hosts in the current SystemPool
            List<Host> hostSummaryList = poolHostsMap.get(systemPool);   
            
            // Collects full host details for the capacity handlers in setTargetCapacity.
            List<Host> hostList = new ArrayList<Host>();
            
            // create a new DeploymentTarget for this system pool
            for( Host host : hostSummaryList ) {
                // The pool's host list holds summaries, so each host is fetched again by ID. A
                // host with a null name is skipped entirely, both as a child and in the capacity
                // totals.
                Host tmpHost = vmcontrol.getHost( host.getId() );
                if (tmpHost.getName() != null) {
                	
                	hostList.add( tmpHost );
                	
                    // convertHost2Target refetches this host only if its properties are present
                    // but empty. It returns null on a remote failure, in which case the host still
                    // counts toward pool capacity but gets no child target.
                    DeploymentTarget childTarget = convertHost2Target( tmpHost );
                    if( childTarget != null ) {
                        // hosts inside a pool are not deployable on their own
                        childTarget.setDeployable( false );

                        // set parent   
                        childTarget.setParent( target );

                        // add to children list
                        target.addChild( childTarget );
                    }
                }
            }

            // get the VirtualServers in current system pool
            List<VirtualServer> virtualServers = vmcontrol.getVirtualServersInSystemPool( systemPool.getId() );
            List<VirtualServer> vsList = new ArrayList<VirtualServer>();
            for( VirtualServer vs : virtualServers ) {
            	// Virtual servers are also fetched one by one; those whose detail has a null name
            	// are left out of both the ID list and the used-capacity figures.
            	VirtualServer tmpVs = vmcontrol.getVirtualServer(vs.getId());
            	if (tmpVs.getName() != null) {

            		vsList.add(tmpVs);
                    
            		// add to virtual servers
                    target.addVirtualServer( tmpVs.getId() );
            	}
            }

            // Name and type are not set here; TargetsCache.run sets them after this method
            // returns.
            target.setId( systemPool.getId() );
            target.setDeployable( true );
            target.setCloudInfo( cloud.getCloudInfo() ); // assign parent cloud
            
            // set the state
            target.setState( convertToResourceState(systemPool.getState()) );
            Deployable.Hypervisor type = null;
            // Hypervisor type, architecture and version of the whole pool come from the Director
            // properties of the first host in the pool's summary list, even if that host was
            // skipped above for a null name. A pool with no hosts is marked UNKNOWN.
            if ((poolHostsMap.get(systemPool) != null) && (poolHostsMap.get(systemPool).size() > 0)) {
                Properties tempProp = director.getResource(DirectorResourceType.Server, poolHostsMap.get(systemPool)
                        .get(0).getId()).getProperties();
                // String.valueOf turns a missing property into "null", which map2coreType reports
                // as UNKNOWN.
                type = map2coreType(String.valueOf(tempProp.get(HYPERVISOR_PLATFORM_TYPE)));
                target.setHypervisorType(type);
                target.setArchitecture(getArchitectureType(type));
                // A missing version property likewise yields the text "null".
                target.setHypervisorVersion(String.valueOf(tempProp.get(HYPERVISOR_PLATFORM_VERSION)));
            } else {
                target.setHypervisorType(Deployable.Hypervisor.UNKNOWN);
                target.setArchitecture(com.ibm.cfs.core.resources.VirtualServer.Architecture.unknown);
                target.setHypervisorVersion("UNKNOWN");
            }
            
            // set the current load of the target
            setTargetCapacity( target, hostList, vsList, systemPool );
            
        } catch (ConnectionFailureException e) {
            // Any remote failure discards the partly built pool and returns null, so run drops the
            // pool and its children for this refresh.
            logger.warning( MESSAGES.getString( "log.warning.vmcontrol.cloud.connection", new Object[] { systemPool.getId() } ) );
            target = null;
        } catch (ParserException e) {
            logger.warning( MESSAGES.getString( "log.warning.vmcontrol.cloud.parsing", new Object[] { systemPool.getId() } ) );
            target = null;
        }

        return target;
    }    

    /**
     * Convert a VM-control Host into a DeploymentTarget.
     * 
     * @param host a VM-control Host to be converted
     *        
     * @return the converted DeploymentTarget
     */
    private DeploymentTarget convertHost2Target( Host host )
    {

        // Stays null, and so is left out of the cache, when the host detail has no name or a
        // remote call fails.
        DeploymentTarget target = null;
        List<Host> hostList = new ArrayList<Host>();
        
        try {
            Host hostDetail = host;
            
            // get the Host details only if HostSummary...
            if( host.getProperties() != null && host.getProperties().isEmpty() ) {
                hostDetail = vmcontrol.getHost( host.getId() );
            }

            // protect for potential empty 
            if( hostDetail.getName() != null ) {
                target = new DeploymentTarget();
                // The name comes from the host passed in, while state and capacity use hostDetail.
                target.setName( host.getName() );
                
                hostList.add( hostDetail );

                // Virtual servers are listed by host ID and each is fetched in full; those with a
                // null name are skipped.
                List<VirtualServer> virtualServers = vmcontrol.getVirtualServersInHost( host.getId() );
                               
                List<VirtualServer> vsList = new ArrayList<VirtualServer>();
                for( VirtualServer vs : virtualServers ) {
                	VirtualServer tmpVs = vmcontrol.getVirtualServer(vs.getId());
                	if (tmpVs.getName() != null) {

                		vsList.add(tmpVs);
                        
                		// add to virtual servers
                        target.addVirtualServer( tmpVs.getId() );
                	}
                }

                target.setType( VMControlTargetType.HOST );
                target.setId( host.getId() );
                target.setCloudInfo( cloud.getCloudInfo() ); // assign parent cloud
                
                // Hypervisor type and version come from the Director server resource with the same
                // ID, not from VMControl.
                Properties tempProp = director.getResource(DirectorResourceType.Server, host.getId()).getProperties();
                Deployable.Hypervisor type = map2coreType(String.valueOf(tempProp.get(HYPERVISOR_PLATFORM_TYPE)));
                // set the state
                if(Deployable.Hypervisor.PowerVM.equals(type)){
                	Object statePro = tempProp.get(OPERATING_STATE);                	
                	try {
                		int stateNum = Integer.parseInt(String.valueOf(statePro));
                		target.setState( convertToResourceState(stateNum));
                	} catch (NumberFormatException e) {
                		target.setState(DeploymentTarget.ResourceState.ERROR);
					}	                		
                	
                } else if (Deployable.Hypervisor.KVM.equals(type)){
                	String stateString = hostDetail.getProperties().getProperty(VMC_KVM_SERVICE_STATE_PROPERTY);
                	target.setState( convertToResourceState(String.valueOf(stateString))); 	
                }
                target.setHypervisorType(type);
                target.setArchitecture(getArchitectureType(type));
                // Properties.getProperty returns null for a non-String value, so such a value or a
                // missing one gives the text "null".
                target.setHypervisorVersion(String.valueOf(tempProp.getProperty(HYPERVISOR_PLATFORM_VERSION)));

                // set the current load of the target
                setTargetCapacity( target, hostList, vsList, null );
            }

        } catch (ParserException e) {
            // Failures are logged with the host ID and the whole target is discarded.
            logger.warning( MESSAGES.getString( "log.warning.vmcontrol.cloud.parsing", new Object[] { host.getId() } ) );
            target = null;
        } catch (ConnectionFailureException e) {
            logger.warning( MESSAGES.getString( "log.warning.vmcontrol.cloud.connection", new Object[] { host.getId() } ) );
            target = null;
        }

        return target;
    }

    
    /**
     * Fills total, physical and used CPU, memory and disk from handler objects built over the
     * given hosts and virtual servers, each given the JVM default locale. systemPool is null for
     * standalone hosts and is passed only to the two storage handlers.
     */
    private void setTargetCapacity( DeploymentTarget target, List<Host> hostList, List<VirtualServer> vsList, SystemPool systemPool )
    {
        final Locale locale = java.util.Locale.getDefault();

        HostTotalCPU totalCPUhandler = new HostTotalCPU( hostList, locale );
        
        target.setTotalCPU( totalCPUhandler.getConfigurableTotalCPU() );
        target.setPhysicalCPU( totalCPUhandler.getPhysicalCPU() );

        HostTotalMem totalMemHandler = new HostTotalMem( hostList, locale );
        target.setTotalMEM( totalMemHandler.getConfigurableMem() );
        target.setPhysicalMEM( totalMemHandler.getPhysicalMem() );
        
        HostsTotalStorage totalDiskHandler = new HostsTotalStorage( hostList, vmcontrol, locale, systemPool );
        // Disk has no separate configurable figure, so total disk is copied from physical disk
        // right after it is set.
        target.setPhysicalDISK( totalDiskHandler.getTotalDISK() );
        // configurable DISK is the same as physical DISK
        target.setTotalDISK( target.getPhysicalDISK() );

        // set the used CPU
        HostFreeCPU cpuHandler = new HostFreeCPU( hostList, vsList, locale );
        target.setUsedCPU( cpuHandler.getUsedCPU() );

        // set the used MEM
        HostFreeMem memHandler = new HostFreeMem( hostList, vsList, locale );
        target.setUsedMEM( memHandler.getUsedMEM() );
        
        // set the used DISK
        HostsFreeStorage storageHandler = new HostsFreeStorage( cloud.getId(), hostList, vmcontrol, vsList, locale, systemPool );
        // Only the used-disk handler also receives the cloud ID.
        target.setUsedDISK( storageHandler.getUsedDISK() );
    }
    
    /**
     * Maps the system type from System Director to the core hypervisor type.
     * @param typeId The system type from the System Director.
     * @return The mapped value of system type.
     */
    private Deployable.Hypervisor map2coreType(String typeId) {

        // Returned for any non-numeric input and for any code other than 7, 8 or 9. For example
        // "8" gives PowerVM, and "null" gives UNKNOWN with a warning.
        Deployable.Hypervisor type = Deployable.Hypervisor.UNKNOWN;
        int id;
        try {
            id = Integer.parseInt(typeId);
        } catch (Exception e) {
        	logger.warning("Illegal hypervisor type from System Director.");
            return type;
        }
        
        if (id == 7) {
            type = Deployable.Hypervisor.KVM;
        } else if (id == 8){
            type = Deployable.Hypervisor.PowerVM;
        } else if (id == 9) {
            type = Deployable.Hypervisor.ZVM;
        }

        return type;
    }
    
    /**
     * PowerVM maps to Power, KVM to x86, ZVM to z and anything else to unknown. A null type would
     * throw in the switch, but the callers here only pass values from map2coreType, which always
     * returns a non-null value.
     */
    private com.ibm.cfs.core.resources.VirtualServer.Architecture getArchitectureType(Deployable.Hypervisor type) {
        com.ibm.cfs.core.resources.VirtualServer.Architecture aType = null;

        switch (type) {
            case PowerVM:
                aType = com.ibm.cfs.core.resources.VirtualServer.Architecture.Power;
                break;
            case KVM:
                aType = com.ibm.cfs.core.resources.VirtualServer.Architecture.x86;
                break;
            case ZVM:
                aType = com.ibm.cfs.core.resources.VirtualServer.Architecture.z;
                break;
            default:
                aType = com.ibm.cfs.core.resources.VirtualServer.Architecture.unknown;
                break;
        }
        return aType;
    }
    
    /**
     * Lists the targets VMControl offers for a virtual appliance and keeps those whose hypervisor
     * fits the appliance's repository architecture: X86_64 needs KVM and PPC64 needs PowerVM.
     * Virtual-server targets, appliances without a repository and any other architecture add
     * nothing. With withCapacityLoad, the cached clone, which carries capacity figures, replaces
     * the converted target.
     */
    @SuppressWarnings("unchecked")
	@Override
    public List<DeploymentTarget> getDeploymentTargets( String vaId, boolean withCapacityLoad )
    {
        List<DeploymentTarget> deploymentTargets = new ArrayList<DeploymentTarget>();
        List<Target> targets = new ArrayList<Target>();
        Converter<Target, DeploymentTarget> converter =
                new TargetConverter();
        try {
            Repository.RepositoryArchitecture architecture = null;
            // Fetched only to read its repository; without one, architecture stays null and the
            // result is empty.
            VirtualAppliance currentAppliance = vmcontrol.getVirtualAppliance(vaId);
            if (currentAppliance.getRepository() != null) {
                RepositoryArchitectureFinder architectureFInder = new RepositoryArchitectureFinder(
                        vmcontrol, director);
                architecture = architectureFInder.findRepositoryArchitecture(currentAppliance
                        .getRepository());
            }
            TargetPropertyHypervisorFinder targetHypervisorfinder =
                    new TargetPropertyHypervisorFinder(vmcontrol);
            String targetHypervisor = null;
            DeploymentTarget tmpTarget;
            targets = vmcontrol.getDeploymentTargets(vaId);
            for (Target target : targets) {
                DeploymentTarget convertedTarget = converter.convert(target);
                // Virtual-server targets are skipped before the hypervisor lookup.
                if ((convertedTarget.getType() != VMControlTargetType.VIRTUAL_SERVER)) {
                    targetHypervisor = targetHypervisorfinder.getHypervisor(convertedTarget);
                    if (architecture != null) {
                        tmpTarget = convertedTarget;
                        if (withCapacityLoad){
                            tmpTarget = getTargetByCloudId(convertedTarget.getId());
                        }
                        switch (architecture) {
                            case X86_64:
                                // The hypervisor text is compared case-insensitively against the
                                // enum constant's toString.
                                if (Deployable.Hypervisor.KVM.toString().equalsIgnoreCase(targetHypervisor)) {
                                    deploymentTargets.add(tmpTarget);
                                }
                                break;
                            case PPC64:
                                if (Deployable.Hypervisor.PowerVM.toString().equalsIgnoreCase(targetHypervisor)) {
                                    deploymentTargets.add(tmpTarget);
                                }
                                break;
                        }
                    }

                }
            }
        } catch (ConnectionFailureException e) {
            // Unlike the cache lookups, failures here propagate as unchecked cloud exceptions.
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.deployment.targets");
        }
        return deploymentTargets;
    }
    
    /**
     * Resolves a Director resource, returns its cached target with an emptied virtual-server list,
     * and attaches live metrics fetched for the same ID. Returns null when the resource is
     * missing, the response is unsuccessful, or the cache has no target with the resource's ID.
     */
    @SuppressWarnings("unchecked")
    public DeploymentTarget getDeploymentTarget(String targetId) {
    	DirectorResource resource = null;
    	try {
    		resource = director.getResource(targetId);
    	} catch (ConnectionFailureException e) {
    		throw new CouldNotConnectToCloudException(e);
    	} catch (ParserException e) {
    		throw new CloudException(e, MESSAGES, "exception.parsing.deployment.target"); 
    	} 
    	if (resource != null && resource.getResponse().isSuccessful()) {
    		DirectorResourceType directorType;
    		// Metrics are queried as a SystemPool when the Director object type names one,
    		// otherwise as a Server.
    		if (DirectorResourceType.SystemPool.toString().equals(resource.getObjectType())) {
    			directorType = DirectorResourceType.SystemPool;
    		} else {
    			directorType = DirectorResourceType.Server;
    		}
    		// The cache is keyed by the resource's own ID, while the metrics query uses the
    		// targetId argument.
    		DeploymentTarget deploymentTarget = getTargetByCloudId(resource.getId());
    		if (deploymentTarget == null) {
    			return null;
    		}
    	    RESTResourceList<Metric> metrics;
            try {
                metrics = liveMetrics.getMetrics(directorType, targetId);
            } catch (ConnectionFailureException e) {
            	throw new CouldNotConnectToCloudException(e);
            } catch (ParserException e) {
            	throw new CloudException(e, MESSAGES, "exception.parsing.deployment.target.metrics"); 
            }
    		Converter<RESTResourceList<Metric>, List<com.ibm.cfs.core.resources.Metric>> converter = 
    		        new MetricListConverter();
    		// The converted list of core Metric objects is set on the returned target.
    		deploymentTarget.setMetrics(converter.convert(metrics));
    		return deploymentTarget;
    	}
    	return null;
    }
    
    /**
     * Finds where a workload runs: the first system pool Director relates to it or, if there is
     * none, the first host VMControl reports for it. The matching cached target is returned with
     * its virtual-server list emptied. Returns null when neither is found, the ID is not cached,
     * or a remote call fails, which is only logged.
     */
    public DeploymentTarget getDeploymentTargetByDeploymentId( String deploymentId )
    {
    	
    	DeploymentTarget dt = null;
    	
    	// get system pool for workload
        try {
            RESTResourceList<DirectorResource> systemPoolList = director.getRelatedResource(
                    DirectorResourceType.WorkloadInstance, deploymentId, 
                    DirectorResourceType.SystemPool);
            
            // A pool takes priority over a host, so a workload in a pool resolves to the pool
            // target.
            if( !systemPoolList.isEmpty() ) {
                DirectorResource sp = systemPoolList.get(0);
                dt = getTargetByCloudId( sp.getId() );
            }
            else {
                // get host for workload
                RESTResourceList<Host> hostList = vmcontrol.getHostsOfWorkload(deploymentId );
                if( !hostList.isEmpty() ) {
                    Host host = hostList.get(0);
                    dt = getTargetByCloudId( host.getId() );                    
                }
            }
        } catch (ConnectionFailureException e) {
            String errorMessage = "Can not connect to the Director Server.";
            logger.warning(errorMessage);
        } catch (ParserException e) {
            String errorMessage = "There is localizable parser exception.";
            logger.warning(errorMessage);
        }

        return dt;
    }

    /**
     * A cache for the targets of an cloud.
     * 
     */
    private class TargetsCache implements Runnable {
        
        /**
         * Flat list of each pool followed by its child hosts, then the standalone hosts.
         */
        List<DeploymentTarget> targets;

        // a map of the targets for quick ID-based lookup
        Map<String, DeploymentTarget> targetsMap;


        /**
         * Time of the last successful swap in run.
         */
        Date timeStamp;
        
        /**
         * Default constructor.
         */
        TargetsCache()
        {
            targets = new ArrayList<DeploymentTarget>();
            targetsMap = new HashMap<String, DeploymentTarget>();
            
            // Holds the construction time until the first refresh succeeds.
            timeStamp = new Date();
        }
        
        /**
         * Get the targets in the cloud.
         * 
         * @return the list of targets
         */
        public List<DeploymentTarget> getTargets()
        {
            // a lazy initialization just in case the run is not called yet
            if( targets.isEmpty() ) {
                // Refreshes inline when empty. Callers hold the cache lock, so the remote calls
                // run while other readers wait, and a cloud with no targets refreshes on every
                // read.
                run();
            }
            return targets;
        }
        
        /**
         * Get the time stamp. It is associated with the targets in the cache.
         * 
         * @return the time of the last cache refresh
         */
        public Date getTimeStamp()
        {
            return timeStamp;
        }
        
        /**
         * Get the targets map. This map allows for fast lookup of targets by id.
         * 
         * @return the targets map
         */
        public Map<String,DeploymentTarget> getTargetsMap()
        {
            // a lazy initialization just in case the run is not called yet
            if( targetsMap.isEmpty() ) {
                // The same lazy refresh, triggered when the map is empty.
                run();
            }
            return targetsMap;
        }

        /**
         * Rebuilds the cache into new collections and swaps them in only at the end, so readers
         * see either the old or the new snapshot. If listing pools or hosts fails, it returns
         * early and the previous contents and timestamp stay.
         */
        @Override
        public void run()
        {
            // new lists that will replace the existing cache entries
            List<DeploymentTarget> targetsNew = new ArrayList<DeploymentTarget>();
            Map<String, DeploymentTarget> targetsMapNew = new HashMap<String, DeploymentTarget>();
            
            RESTResourceList<SystemPool> pools = new RESTResourceList();
            RESTResourceList<Host> hosts = new RESTResourceList();
            
            // Pool-to-host summaries, later given to convertPool2Target for its children and
            // hypervisor data.
            Map<SystemPool, List<Host>> poolHostsMap = new HashMap<SystemPool, List<Host>>();
            try {
            	RESTResourceList<Host> hostsInPool = new RESTResourceList();
                pools = vmcontrol.getSystemPools();
                List<Host> tempHostsInPool = null;
                for (SystemPool systemPool : pools) {
                	tempHostsInPool = vmcontrol.getHostsInSystemPool(systemPool.getId());
                	hostsInPool.addAll(tempHostsInPool);
                	poolHostsMap.put(systemPool, tempHostsInPool);
                }
                hosts.addAll(vmcontrol.getHosts());
                
                //minus those hosts in other pools.
                for (Host hostInPool : hostsInPool) {
                	// Removes pool members from the full host list by Host equality, so a host in
                	// a pool is converted only as that pool's child and not also as a standalone
                	// target.
                	hosts.remove(hostInPool);
                }
            } catch (ConnectionFailureException e) {
                logger.warning(MESSAGES.getString("log.warning.vmcontrol.cloud.connection"));
                return;
            } catch (ParserException e) {
                logger.warning(MESSAGES.getString("log.warning.vmcontrol.cloud.parsing"));
                return;
            }

            DeploymentTarget target;
            
            for (SystemPool systemPool : pools) {
                try {
                	// The listed pool is replaced by a new detail fetch, and a failure skips only
                	// this pool. convertPool2Target then looks up poolHostsMap with the refetched
                	// object, which depends on SystemPool equality and hashing across the two
                	// fetched objects.
                	systemPool = vmcontrol.getSystemPool(systemPool.getId());
                } catch (ConnectionFailureException e) {
                    logger.warning(MESSAGES.getString("log.warning.vmcontrol.cloud.connection", new Object[] {systemPool.getId()}));
                    continue;
                } catch (ParserException e) {
                    logger.warning(MESSAGES.getString("log.warning.vmcontrol.cloud.parsing", new Object[] {systemPool.getId()}));
                    continue;
                }
                target = convertPool2Target(systemPool, poolHostsMap);    

                // protect for potential empty
                if( target != null ) {
                    // Name, type and cloud info are set here rather than in convertPool2Target.
                    target.setName( systemPool.getName() );
                    target.setType( VMControlTargetType.SYSTEM_POOL );
                    target.setCloudInfo( cloud.getCloudInfo() ); // assign parent cloud
                    
                    targetsNew.add( target );
                    // Children are added to the flat list and to the map, so hosts in a pool can
                    // also be found by their own ID.
                    targetsNew.addAll( target.getChildrenList() );

                    targetsMapNew.put( target.getId(), target );
                    for( DeploymentTarget dt : target.getChildrenList() ) {
                        targetsMapNew.put( dt.getId(), dt );                                
                    }
                }
            }
            
            for (Host host : hosts) {
                target = convertHost2Target(host);
                if( target != null ) {
                    // Standalone hosts are deployable, unlike hosts inside a pool.
                    target.setDeployable( true );
                    target.setCloudInfo( cloud.getCloudInfo() ); // assign parent cloud
                    targetsNew.add( target );
                    targetsMapNew.put( target.getId(), target );
                }
            }
                    
            // Locks the same monitor that readers use, so the list, map and timestamp change
            // together.
            synchronized( this) {
                targets = targetsNew;
                targetsMap = targetsMapNew;
                timeStamp = new Date();
            }

        }
    }

    
}
