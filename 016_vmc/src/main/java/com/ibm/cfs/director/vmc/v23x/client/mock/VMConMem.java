/*
 * Simulates a virtual-machine control REST client entirely in memory, implementing VMControlClient
 * on top of the MockDirectorDataModel returned by getInstance. The first constructor call seeds
 * three appliances and a configurable number of workloads. After that, every instance reads and
 * changes the same model, and static counters hand out workload, server, appliance and storage
 * ids. Deploys go through deploySingleWorkload, which records a workload, its server, a boot
 * volume and host links, charges the host's capacity, and schedules a delayed task on the
 * instance's timer. Customization lists come as raw responses from VMConMock and are parsed by a
 * parser chosen from the configured version.
 */
package com.ibm.cfs.director.vmc.v23x.client.mock;

import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.exceptions.NotImplementedException;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.v62x.base.client.mock.MockDirectorDataModel;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.director.vmc.client.resources.Progress;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.CustomizationPropertyListParser;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.WorkloadListParser;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * An in-memory mock VMControlClient implementation.
 */
public class VMConMem implements VMControlClient {
	
	/**
	 * Prefix of the location URIs that the deploy and capture methods return; they append
	 * "/workloads/" or "/virtualAppliances/" plus the new id.
	 */
	private static final String BASE_URI = "http://vmconmem/ibm/director/rest/VMControl/";
	/**
	 * Milliseconds the timer waits before running the WorkloadDeployer for a new workload; 10000L
	 * is ten seconds.
	 */
	private static final long DEPLOY_DELAY = 10000L;
	/**
	 * Milliseconds the timer waits before running the ImageCapturer for a new appliance.
	 */
	private static final long CAPTURE_DELAY = 10000L;
	
	/**
	 * These counters are static and therefore shared by every instance. Ids are unique across
	 * instances and start at 1. The three seeded appliances take appliance ids 1 to 3.
	 */
	private static AtomicInteger workloadId = new AtomicInteger(1);
	private static AtomicInteger virtualServerId = new AtomicInteger(1);
	private static AtomicInteger virtualApplianceId = new AtomicInteger(1);
	/**
	 * Shared by boot volumes created on deploy and by disks added through updateVirtualServer, so
	 * both draw from one sequence.
	 */
	private static AtomicInteger storageId = new AtomicInteger(1);
	
	/**
	 * Every lookup and change below goes through this model object.
	 */
	private MockDirectorDataModel directorDataModel;
	/**
	 * Daemon timer, so pending deploy and capture tasks do not keep the JVM alive. Each instance
	 * has its own timer thread, and the seeded workloads are scheduled on the timer of the first
	 * instance created.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Drives the parser choice for customization lists, the API version mapping and the gate on
	 * suspend and resume.
	 */
	private HttpVMControlClient.VMControlVersion version;
	/**
	 * Derived once in the constructor and only read afterwards, by getISDAPIVersion.
	 */
	private HttpClient.ISDAPIVersion skcISDAPIVersion;
	
	
	/**
	 * Singleton flag for initializing defaults
	 */
	private static AtomicBoolean mockInitialized = new AtomicBoolean(false);

	/**
	 * Seeding runs in a fixed order: appliances first, then workloads. The seeded workloads point
	 * at appliance "1", which is the first appliance the seeding creates.
	 */
	public VMConMem(HttpVMControlClient.VMControlVersion version) {
		this.directorDataModel = MockDirectorDataModel.getInstance();
		this.version = version;
		
		this.skcISDAPIVersion = initISDAPIVersion(version);
		
		// The lock on the static flag makes concurrent constructors seed only once. The flag is
		// set only after both seeding steps finish, so if either throws, the next constructor runs
		// the seeding again.
		synchronized( mockInitialized ) {
			if( !mockInitialized.get() ) {
				initVARepository();
				initDefaultWorkloads();
				mockInitialized.set(true);
			}
		}
	}
	
	/**
	 * Maps the control version to the value getISDAPIVersion reports. V22 and V231X give V62, V24
	 * and V241X give V63, and V242X, V243X and V244X each give their own later value. Any version
	 * not listed here yields null.
	 */
	private HttpClient.ISDAPIVersion initISDAPIVersion(HttpVMControlClient.VMControlVersion version) {
		if(version.equals(HttpVMControlClient.VMControlVersion.V22)){
			return HttpClient.ISDAPIVersion.V62;
		}
		else if(version.equals(HttpVMControlClient.VMControlVersion.V231X) ){
			return HttpClient.ISDAPIVersion.V62;
		}
		else if(version.equals(HttpVMControlClient.VMControlVersion.V24)) {
			return HttpClient.ISDAPIVersion.V63;
		}
		else if(version.equals(HttpVMControlClient.VMControlVersion.V241X)) {
			return HttpClient.ISDAPIVersion.V63;
		}
		else if(version.equals(HttpVMControlClient.VMControlVersion.V242X)) {
			return HttpClient.ISDAPIVersion.V632;
		}
		else if(version.equals(HttpVMControlClient.VMControlVersion.V243X)) {
			return HttpClient.ISDAPIVersion.V633;
		}
		else if(version.equals(HttpVMControlClient.VMControlVersion.V244X)) {
			return HttpClient.ISDAPIVersion.V634;
		}
		return null;
	}

	/**
	 * Adds three appliances with consecutive ids from the shared counter. Only the third gets a
	 * repository set here: KVM_REPOSITORY_ID, the id of the second repository that getRepositories
	 * lists.
	 */
	private void initVARepository() {
		VirtualAppliance capture = MockUtils.newVirtualAppliance(
				"MyApp on SUSE Image",
				"My application running on SUSE 10.");
		capture.setId(""+virtualApplianceId.getAndIncrement());
		directorDataModel.getVirtualAppliances().add(capture);
		
		capture = MockUtils.newVirtualAppliance(
				"MyApp on AIX Image (dual-NIC)",
				"My application running on AIX 6 (dual-NIC).");
		capture.setId(""+virtualApplianceId.getAndIncrement());
		directorDataModel.getVirtualAppliances().add(capture);

		capture = MockUtils.newVirtualAppliance(
				"MyApp on KVM Image",
				"My application running on Linux on KVM.");
		capture.setId(""+virtualApplianceId.getAndIncrement());
		capture.setRepository(MockDirectorDataModel.KVM_REPOSITORY_ID);
		directorDataModel.getVirtualAppliances().add(capture);
	}

	/**
	 * Reads com.ibm.cfs.cloud.mock.initialDeploymentCount from cloud.properties, defaulting to 1
	 * when the key is absent or not an integer. It then deploys that many workloads of appliance
	 * "1" to target "1"; a count of zero or less deploys nothing.
	 */
	private void initDefaultWorkloads() {
		Properties p = FileUtils.readPropertiesFile("cloud.properties");
		String initialDeploymentCountString = p.getProperty("com.ibm.cfs.cloud.mock.initialDeploymentCount", "1");
		
		int initialDeploymentCount;
		try {
			initialDeploymentCount = Integer.parseInt(initialDeploymentCountString);
		} catch( NumberFormatException e ) {
			Log.getInstance()
					.severe(new StringBuilder()
					  .append("Value for com.ibm.cfs.cloud.mock.initialDeploymentCount '")
					  .append(initialDeploymentCountString)
					  .append("' does not appear to be a number.  Defaulting to 1 deployment")
					  .toString());
			initialDeploymentCount = 1;
		
		}
		for( int index = 0; index < initialDeploymentCount; index++ ) {
			String fourthOctet = String.valueOf((index % 253) + 1);
			String thirdOctet = String.valueOf((index / 253) + 1);
			Properties customization = new Properties();
			customization.put("product.AIX1.com.ibm.ovf.vim.1.system.hostname", "Fake VM");
			customization.put(new StringBuilder()
			  .append("product.AIX1.com.ibm.ovf.vim.1.networkport.1.ip")
			  .toString(), new StringBuilder("9.9.")
					 .append(thirdOctet)
					 .append(".")
					 .append(fourthOctet)
					 .toString());

			// deploySingleWorkload reads these keys: cpushu and cpushared become the processor
			// reservation and virtual quantity, memsize becomes the memory quantity and the host
			// memory charge, and cpu is read only for a kvm host.
			customization.put("cpu", "2");
			customization.put("cpushared", "2");
			customization.put("cpushu", "1");
			customization.put("memsize", "512");
			
			// Goes through the synchronized public overload, which wraps the Properties in
			// MultivaluedProperties.
			deployVirtualAppliance("1", "1", "My Workload", customization);
		}
	}

	/**
	 *  
	 * @return True if vmc version is <= 2.2, 2.3.0.1, 2.3.1.0, 2.4, 2.4.1.0; otherwise, return false
	 */
	private boolean isVmcBeforeV242x() {
		// Any other version, including V242X, V243X and V244X, gives false, which lets
		// suspendWorkload and resumeWorkload go ahead.
		if(version.equals(HttpVMControlClient.VMControlVersion.V22) 
				|| version.equals(HttpVMControlClient.VMControlVersion.V2301)
				|| version.equals(HttpVMControlClient.VMControlVersion.V231X)
				|| version.equals(HttpVMControlClient.VMControlVersion.V24)
				|| version.equals(HttpVMControlClient.VMControlVersion.V241X)) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized Response 
			deployVirtualAppliance(
					String virtualApplianceOID, 
					String targetOID,
					String workloadName,
					Properties customization)
			throws ConnectionFailureException {
		
		// Converts the plain Properties so that both overloads share one code path.
		return deployVirtualAppliance(virtualApplianceOID, targetOID, workloadName, 
				new MultivaluedProperties(customization));		
	}
	
	@Override
	public synchronized Response 
			deployVirtualAppliance(
					String virtualApplianceOID, 
					String targetOID,
					String workloadName,
					MultivaluedProperties customization)
			throws ConnectionFailureException {
		
		String workloadId = deploySingleWorkload(virtualApplianceOID, targetOID, workloadName, customization);
		// For example, workload id 5 gives BASE_URI followed by "/workloads/5".
		return new Response(new StringBuilder().append(BASE_URI).append("/workloads/").append(workloadId).toString()); 
	}
	
	/**
	 * Every caller is synchronized, so this runs under the instance lock. Steps in order: workload
	 * record, server built from the customization, boot volume, links to workload and host, host
	 * capacity charge, then the delayed deploy task. The customization argument is changed in
	 * place: derived Processor, Memory, Vendorinfo and Addinfo keys are added before toProperties
	 * builds the server's properties from it.
	 */
	private String deploySingleWorkload(String virtualApplianceOID,
										String targetOID,
										String workloadName,
										MultivaluedProperties customization) {
		
		Workload workload = new Workload();
		// Ids are the decimal string of the shared counter, so they never repeat within the JVM.
		String id = new StringBuilder().append(workloadId.getAndIncrement()).toString();
		workload.setId(id);
		// New workloads start as Deploying with state id "23". getWorkloadProgress adds its OK
		// message once the state is no longer Deploying.
		workload.setState("Deploying");
		workload.setStateId("23");
		workload.setName(workloadName);
		workload.setDescription("Workload description.");
		// Only the appliance id goes into this URI. The appliance is not looked up, so an unknown
		// id still deploys.
		workload.setVirtualApplianceUri(new StringBuilder()
		  .append("https://mockhost:8422/ibm/director/rest/VMControl/virtualAppliances/")
		  .append(virtualApplianceOID)
		  .toString());
		workload.setSuspendCapable(true);
		directorDataModel.getWorkloads().add(workload);
		
		VirtualServer virtualServer = new VirtualServer();
		// The key patterns use unescaped dots, which match any character, and \d+ for the instance
		// and port numbers. Each match overwrites the earlier one, so with several port keys the
		// last one the key set yields sets the IP.
		Set<Object> keys = customization.keySet();
		for( Object key : keys) {
			String value = customization.getProperty(key.toString());
			if( Pattern.matches("product.AIX1.com.ibm.ovf.vim.\\d+.system.hostname", key.toString())) {
				virtualServer.setName(value);
			} else if( Pattern.matches("product.AIX1.com.ibm.ovf.vim.\\d+.networkport.\\d+.ip", key.toString())) {
				virtualServer.setIpAddress(value);
			}
		}

		// Copies input values onto the resource keys that other methods read. For example, cpushu
		// "1", cpushared "2" and memsize "512" become Processor.Reservation "1",
		// Processor.VirtualQuantity "2" and Memory.VirtualQuantity "512".
		customization.put("Processor.Reservation", customization.getProperty("cpushu"));
		customization.put("Processor.VirtualQuantity",customization.getProperty("cpushared"));
		customization.put("Memory.VirtualQuantity", customization.getProperty("memsize"));
		customization.put("Vendorinfo.ResourceType", "HMC");
		customization.put("Addinfo.Pinned", "yes");
		
		virtualServer.setProperties(customization.toProperties());
		// The server starts as Creating. The timer task scheduled at the end receives it together
		// with the workload.
		virtualServer.setState("Creating");
		virtualServer.setStateId("3");
		virtualServer.setId(new StringBuilder()
		  .append(virtualServerId.getAndIncrement())
		  .toString());

		// Boot volume size: 2097152 blocks of 512 bytes is 1073741824 bytes, one GiB.
		DirectorResource bootVolume = new DirectorResource();
		Properties props = new Properties();
		props.put("NumberOfBlocks", "2097152");
		props.put("BlockSize", "512");
		bootVolume.setId(new StringBuilder()
		  .append(storageId.getAndIncrement())
		  .toString());
		bootVolume.setName("Root volume");
		bootVolume.setProperties(props);
		directorDataModel.getStorageVolumes().add(bootVolume);
		// Volumes are kept per server in a map keyed by server id. Here the id is new, so the
		// lookup misses and a list is created; updateVirtualServer uses the same get-or-create
		// form to append more disks.
		RESTResourceList<DirectorResource> storageVolumesInVS = 
				directorDataModel.getStroageVolumesInVS().get(virtualServer.getId());
		if( storageVolumesInVS == null ) {
			storageVolumesInVS = new RESTResourceList<DirectorResource>();
		}
		storageVolumesInVS.add(bootVolume);
		directorDataModel.getStroageVolumesInVS().put(virtualServer.getId(), 
				storageVolumesInVS);
		
		// Associate VS with workload
		directorDataModel.getVirtualServers().add(virtualServer);
		// Keyed by workload id. getVirtualServersInWorkload and the workload power methods read
		// this entry, and deleteWorkload removes it.
		RESTResourceList<VirtualServer> vssInWorkload =
				directorDataModel.getVirtualServersInWorkload().get(workload.getId());
		if (vssInWorkload == null) {
			vssInWorkload = new RESTResourceList<VirtualServer>();
		}
		vssInWorkload.add(virtualServer);
		directorDataModel.getVirtualServersInWorkload().put(workload.getId(), vssInWorkload);
		
		// Simulate a host deployment
		Host host = null;
		// Host choice: when targetOID names a known target, the host with that same id is used, or
		// else the first host of a system pool with that id. When it is not a target, the first
		// host of that system pool is used. If neither yields a host, the first host in the model
		// is charged.
		Target target = directorDataModel.getTargets().findById(targetOID);
		if( target != null ) {
			// This was a host target
			host = directorDataModel.getHosts().findById(targetOID);
			if( host == null) {
				host = directorDataModel.getHostsInSystempool(targetOID).get(0);
			}
		} else {
			host = directorDataModel.getHostsInSystempool(targetOID).get(0);
		}
		
		if( host == null ) {
			host = directorDataModel.getHosts().get(0);
		}
		Properties pros = host.getProperties();
		// A KVM host (one naming its vendor) reserves the virtual processors and memory of KVM, and
		// its servers carry its host type instead of the HMC resource type.
		boolean kvm = pros.containsKey("Vendorinfo.VendorName");
		// KVM memory comes in the table form "[MB]=vmemsize:2048".
		String memsize = kvm ? customization.getProperty("memminvu").replaceAll(".*:", "") : customization.getProperty("memsize");
		// These writes go into the server's properties set above, so the earlier
		// Processor.VirtualQuantity taken from cpushared is replaced by cpu, and the memory
		// quantity by the parsed memminvu value.
		if (kvm) {
			virtualServer.getProperties().remove("Vendorinfo.ResourceType");
			virtualServer.getProperties().setProperty("Vendorinfo.HostType", pros.getProperty("Vendorinfo.HostType"));
			virtualServer.getProperties().setProperty("Processor.VirtualQuantity", customization.getProperty("cpu"));
			virtualServer.getProperties().setProperty("Memory.VirtualQuantity", memsize);
		}
		//Reframe the reservation ( idle processing units)
		String cpuProperty;
		// The reserved amount is chosen this way: a kvm host always uses cpu. Otherwise cpumode
		// exactly "DEDICATED" (case-sensitive) selects cpudedicated, and any other or missing mode
		// selects cpushu.
		if (kvm) {
			cpuProperty = customization.getProperty("cpu");
		// If cpumode is dedicated, reserve processing units of cpudedicated
		} else if ("DEDICATED".equals(customization.getProperty("cpumode"))){
			cpuProperty = customization.getProperty("cpudedicated");
		} else {
			cpuProperty = customization.getProperty("cpushu");
		}
			
		// Capacity is charged by subtraction and written back as a Float string. A host at "8.0"
		// processors with cpushu "1" becomes "7.0", and memory "4096" less memsize "512" becomes
		// "3584.0". A missing or non-numeric value on either side makes parseFloat throw.
		Float cpuValue = Float.parseFloat(pros.getProperty("Processor.MaximumAllocation")) - Float.parseFloat(cpuProperty); 
		pros.setProperty("Processor.MaximumAllocation", cpuValue.toString());
		Float memValue = Float.parseFloat(pros.getProperty("Memory.MaximumAllocation")) - Float.parseFloat(memsize);
		pros.setProperty("Memory.MaximumAllocation", memValue.toString());		
	
		RESTResourceList<VirtualServer> vssInHost = directorDataModel.getVirtualServersInHost().get(host.getId());
		if( vssInHost == null ) {
			vssInHost = new RESTResourceList<VirtualServer>();
		}
		
		// For example, host 1 and server 4 give
		// /ibm/director/rest/VMControl/hosts/1/virtualServers/4. getVirtualServerInHost finds
		// servers through the same host-keyed map.
		virtualServer.setURI(new StringBuilder()
		  .append("/ibm/director/rest/VMControl/hosts/")
		  .append(host.getId())
		  .append("/virtualServers/")
		  .append(virtualServer.getId())
		  .toString());
		
		vssInHost.add(virtualServer);
		directorDataModel.getVirtualServersInHost().put(host.getId(), vssInHost);
		
		// Simulate delay for deployment
		timer.schedule(new WorkloadDeployer(workload, virtualServer), DEPLOY_DELAY);
		
		return workload.getId();
	}

	@Override
	public synchronized RESTResourceList<VirtualAppliance> getVirtualAppliances()
			throws ConnectionFailureException, ParserException {
		// Returns what the model getter gives, without setting a response on it, unlike most list
		// lookups here.
		return directorDataModel.getVirtualAppliances();
	}

	/**
	 * Lookup pattern used throughout: build a 404 and a 200 response, search the model by id, and
	 * on a miss return a new empty object carrying the 404. Callers therefore test the response,
	 * or a null id, instead of testing for null.
	 */
	@Override
	public synchronized VirtualAppliance 
			getVirtualAppliance(
					   String oid)
			throws ConnectionFailureException, ParserException {
		
		// Hardcode responses, since we mock...
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("VA ")
				  .append(oid)
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"VA found.");

		VirtualAppliance va = directorDataModel.getVirtualAppliances().findById(oid);
		if( va == null ) {
			va = new VirtualAppliance();
			va.setResponse(notFound);
		} else {
			va.setResponse(found);
		}
		
		return va;
	}

	/**
	 * On a miss this returns an empty Workload with a 404 and a null id. getWorkloadProgress
	 * relies on the null id; suspendWorkload, resumeWorkload and the workload power methods set
	 * state on whatever object comes back.
	 */
	@Override
	public synchronized Workload 
			getWorkload(
					String oid)
			throws ConnectionFailureException, ParserException {
		
		// Hardcode responses, since we mock...
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("Workload ")
				  .append(oid)
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"Workload found.");

		Workload workload = directorDataModel.getWorkloads().findById(oid);
		if( workload == null ) {
			workload = new Workload();
			workload.setResponse(notFound);
		} else {
			workload.setResponse(found);
		}
		return workload;
	}

	@Override
	public synchronized WorkloadList 
			getWorkloads()
			throws ConnectionFailureException, ParserException {
		
		// Leave out failed workloads
		WorkloadList workloads = new WorkloadList(); 
		for(Workload workload : directorDataModel.getWorkloads() ) {
			// Only a state exactly equal to "Failed" is skipped; Deploying, Stopped, SUSPEND and
			// other states are returned.
			if( workload.getState().equals("Failed")) continue;
			workloads.add(workload);
		}
		
		workloads.setResponse(new Response(200, null));
		return 		workloads;
	}
	
	@Override
	public synchronized RESTResourceList<Target> getDeploymentTargets(
			String virtualApplianceOID)
			throws ConnectionFailureException, ParserException {
		// The appliance id is ignored; every target in the model is offered for any appliance.
		return directorDataModel.getTargets();
	}

	@Override
	public synchronized CustomizationPropertyList 
			getDeploymentCustomization(
					String vaOID, 
					String targetOID)
			throws ConnectionFailureException, ParserException {
		// Uses the JVM's default locale and no URL parameters.
		return getDeploymentCustomization(vaOID, targetOID, Locale.getDefault(), null);
	}

	/**
	 * Unlike most methods here, this one is not synchronized. The raw response is parsed by the
	 * pre-2.4 parser for V22, V2301 and V231X, and by the v24x parser for V24 through V244X. The
	 * parsed list must contain a deploymentplanid property, because its options are replaced
	 * below, and a targetSpecificProperty of type ovf carrying targetOID is appended.
	 */
	@Override
	public CustomizationPropertyList 
			getDeploymentCustomization(
					String vaOID, 
					String targetOID,
					Locale locale,
					Properties urlParms) 
			throws ConnectionFailureException,
			   ParserException {
		VMConMock rawClient = new VMConMock(getVMControlVersion());
		Response response = rawClient.getDeploymentCustomization(vaOID, targetOID, locale, urlParms);
		
		AbstractParser<CustomizationPropertyList> parser = null;
        switch (getVMControlVersion()) {
			case V22 :
			case V2301 :
			case V231X :
			{
				parser = new CustomizationPropertyListParser(response);
				break;
			}
			case V24 :
			case V241X:	
			case V242X:
			case V243X:
			case V244X:
			{
				parser = new com.ibm.cfs.director.vmc.v24x.client.io.parsers.
						CustomizationPropertyListParser(response);
				break;
			}
			default : {
			  break;
			  }
		  }
		
		CustomizationPropertyList customization = 
				parser.parse();
		
		// Add an autogenerated deployment plan
		CustomizationProperty deploymentPlan = 
				customization.getCustomizationPropertyByName(
					"deploymentplanid");
		List<CustomizationPropertyOption> values = new ArrayList<CustomizationPropertyOption>();
		CustomizationPropertyOption selection = new CustomizationPropertyOption();
		CustomizationPropertyOption option = selection;
		option.setSingleSelection(new StringBuilder("autogenerated-")
		  .append(new Date().getTime())
		  .toString());
		values.add(option);
		deploymentPlan.setValues(values);
		
		// Add the target
		CustomizationProperty property = new CustomizationProperty();
		property.setName("targetSpecificProperty");
		property.setDescription("Target Specific Property");
		property.setType("ovf");
		CustomizationPropertyOption value = new CustomizationPropertyOption();
		value.setSingleSelection(targetOID);
		property.addValue(value);
		customization.addCustomizationProperty(property);
		
		return customization;
	}
	
	/**
	 * The first message is always present. A second one is added once the state is anything but
	 * Deploying, including Stopped or Failed. A workload unknown to the model gives a 404 with no
	 * messages.
	 */
	@Override
	public synchronized Progress
			getWorkloadProgress(
					     String oid)
			throws ConnectionFailureException, ParserException {
		
		// Always report progress for det. testing purposes.
		Progress progress = new Progress();
		Workload workload = getWorkload(oid);
		if( workload.getId() == null ) {
			progress.setResponse(new Response(404, "Workload not found"));
			return progress;
		}
		
		progress.addMessage("Workload is deploying...");
		if( !workload.getState().equals("Deploying")) {
			progress.addMessage("Workload deployment OK.");
		}
		progress.setResponse(new Response(200, "OK"));
		return 	progress;
	}
	
	/**
	 * A workload never deployed, or one removed through deleteWorkload, has no entry and yields an
	 * empty list with a 404.
	 */
	@Override
	public synchronized RESTResourceList<VirtualServer>
			getVirtualServersInWorkload(
					          String workloadOID)
			throws ConnectionFailureException, ParserException {
		RESTResourceList<VirtualServer> vssInWorkload =
				directorDataModel.getVirtualServersInWorkload().get(workloadOID);
		if (vssInWorkload == null) {
			vssInWorkload = new RESTResourceList<VirtualServer>();
			vssInWorkload.setResponse(new Response(404, "Workload not found"));
		} else {
			vssInWorkload.setResponse(new Response(200, "OK"));
		}
		
		return vssInWorkload;
	}

	@Override
	public synchronized RESTResourceList<VirtualServer>
			getAllVirtualServers()
			throws ConnectionFailureException, ParserException {
		// Returns what the model getter gives, with no response set here.
		return directorDataModel.getVirtualServers();
	}
	
	/**
	 * Same miss convention as getWorkload: an empty VirtualServer with a 404 and a null id.
	 */
	@Override
	public synchronized VirtualServer 
			getVirtualServer(
					 String oid)
			throws ConnectionFailureException, ParserException {
		
		// Hardcode responses, since we mock...
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("VS ")
				  .append(oid)
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"VS found.");
		
		VirtualServer vs = directorDataModel.getVirtualServers().findById(oid);
		if( vs == null ) {
			vs = new VirtualServer();
			vs.setResponse(notFound);
		} else {
			vs.setResponse(found);
		}
		return vs;
	}

	/**
	 * Checks only that the appliance exists. It reports "Image captured." at once, even before
	 * CAPTURE_DELAY has passed.
	 */
	@Override
	public synchronized Progress 
			getVirtualApplianceProgress(
					        String virtualApplianceOID)
			throws ConnectionFailureException, ParserException {
		
		// Always report progress for det. testing purposes.
		Progress progress = new Progress();
		VirtualAppliance workload = getVirtualAppliance(virtualApplianceOID);
		if( workload.getId() == null ) {
			progress.setResponse(new Response(404, "Workload not found"));
			return progress;
		}
		
		progress.addMessage("Image captured.");
		progress.setResponse(new Response(200, "OK"));
		return 	progress;
	}

	/**
	 * Sets the state on the object that getVirtualServer returns and answers 200. The catch turns
	 * a ParserException into a 500 carrying its message.
	 */
	@Override
	public synchronized Response 
			powerOffVirtualServer(
					       String vsOID)
			throws ConnectionFailureException {
		
		Response response = null;
		
		VirtualServer vs = null;
		try {
			vs = getVirtualServer(vsOID);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		vs.setState("Stopped");
		vs.setStateId("5");
		response = new Response(200, "VS powering off.");
		
		return response;
	}

	/**
	 * Mirror of powerOffVirtualServer, with state Started and state id "8", the same id that
	 * powerOnWorkload and resumeWorkload set.
	 */
	@Override
	public synchronized Response 
			powerOnVirtualServer(
					       String vsOID)
			throws ConnectionFailureException {
		
		Response response = null;
		
		VirtualServer vs = null;
		try {
			vs = getVirtualServer(vsOID);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		vs.setState("Started");
		vs.setStateId("8");
		response = new Response(200, "VS powering on.");
		
		return response;
	}

	/**
	 * An unknown server returns the 404 from getVirtualServer unchanged. There are two modes: a
	 * "storage" key adds a new disk to the server, and otherwise each entry is written into the
	 * server's properties after renaming.
	 */
	@Override
	public synchronized Response 
			updateVirtualServer(
					       String oid,
					       Properties properties)
			throws ConnectionFailureException {
		
		Response response = null;
		VirtualServer vs = null;
		try {
			vs = getVirtualServer(oid);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		
		// Update the props
		if( !vs.getResponse().isSuccessful() ) return vs.getResponse();
		
		// This is actually a storage update in disguise
		if(properties.containsKey("storage")) {
			// Removes the key from the caller's own Properties object, so the caller no longer
			// sees it after the call.
			properties.remove("storage");
			response = new Response(202, "VS updating");
			String storageName = properties.getProperty("virtualDiskName");
			String storageSize = properties.getProperty("virtualDiskSize");
			DirectorResource newStorage = new DirectorResource();
			newStorage.setId(Integer.toString(storageId.getAndIncrement()));
			newStorage.setName(storageName);
			Properties props = new Properties();
			// virtualDiskSize is whole megabytes, and each megabyte is 2048 blocks of 512 bytes.
			// "10" gives 20480 blocks, stored as "20480.0" because the count passes through a
			// float. A missing or non-integer size throws NumberFormatException.
			int sizeInMB = Integer.parseInt(storageSize);
			float blocks = sizeInMB*2048;
			props.put("NumberOfBlocks", Float.toString(blocks));
			props.put("BlockSize", "512");
			newStorage.setProperties(props);
			directorDataModel.getStorageVolumes().add(newStorage);
			RESTResourceList<DirectorResource> storageVolumesInVS = 
					directorDataModel.getStroageVolumesInVS().get(vs.getId());
			if(storageVolumesInVS == null) {
				storageVolumesInVS = new RESTResourceList<DirectorResource>();
			}
			storageVolumesInVS.add(newStorage);
			directorDataModel.getStroageVolumesInVS().put(vs.getId(), storageVolumesInVS);
			
			// Must send a valid job URL for the client to handle
			response.addHeader("Location", "http://director/rest/jobs/1/activation/1");
			return response;
		}
		
		Set<Map.Entry<Object, Object>> propertySet = properties.entrySet();
		for(Map.Entry<Object, Object> entry : propertySet) {
			// Keys and values are cast to String, so the Properties must hold only strings. The
			// renames match the names deploySingleWorkload stores: cpushare becomes cpushu, cpu
			// becomes cpushared, and pinned becomes Addinfo.Pinned. Any other name is written
			// unchanged, adding a new key when it is absent.
			String propertyName = (String) entry.getKey();
			String propertyValue = (String) entry.getValue();
			if ("cpushare".equals(propertyName)){
				propertyName="cpushu";
			}else if("cpu".equals(propertyName)){
				propertyName="cpushared";
			}else if("pinned".equals(propertyName)){
				//VMC's customization is pinned with true/false but the VS properties
				//is pinned with yes/no. we have to transform it
				propertyName="Addinfo.Pinned";
				// Only the exact text "true" becomes "yes"; "TRUE", "1" or a missing value all
				// become "no".
				if("true".equals(propertyValue)){
					propertyValue="yes";
				}else{
					propertyValue="no";
				}
			}
			vs.getProperties().setProperty(propertyName,propertyValue);
		}
		// Both branches answer 202 with the same fixed job location.
		response = new Response(202, "VS updating");
		
		// Must send a valid job URL for the client to handle
		response.addHeader("Location", "http://director/rest/jobs/1/activation/1");
		
		return response;
	}

	/**
	 * Powers off each server listed for the workload, then marks the workload Stopped with state
	 * id "5". For an unknown workload the server list is empty, so the loop does nothing. The
	 * per-server responses are not inspected.
	 */
	@Override
	public synchronized Response 
			powerOffWorkload(
					  String workloadOID)
			throws ConnectionFailureException {
		
		Response response = null;
		
		RESTResourceList<VirtualServer> vss = null;
		try {
			vss = getVirtualServersInWorkload(workloadOID);
		} catch (ParserException e) {
			e.printStackTrace();
			response = new Response(500, e.getMessage());
			return response;
		}
		for(VirtualServer virtualServer : vss ) {
			powerOffVirtualServer(virtualServer.getId());
		}
		
		Workload wl = null;
		try {
			wl = getWorkload(workloadOID);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		wl.setState("Stopped");
		wl.setStateId("5");
		return new Response(200, "Workload powering off");
	}

	/**
	 * Mirror of powerOffWorkload, setting each server and the workload to Started with state id
	 * "8".
	 */
	@Override
	public synchronized Response 
			powerOnWorkload(
					  String workloadOID)
			throws ConnectionFailureException {
		
		Response response = null;
		
		RESTResourceList<VirtualServer> vss = null;
		try {
			vss = getVirtualServersInWorkload(workloadOID);
		} catch (ParserException e) {
			e.printStackTrace();
			response = new Response(500, e.getMessage());
			return response;
		}
		for(VirtualServer virtualServer : vss ) {
			powerOnVirtualServer(virtualServer.getId());
		}
		
		Workload wl = null;
		try {
			wl = getWorkload(workloadOID);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		wl.setState("Started");
		wl.setStateId("8");
		return new Response(200, "Workload powering on");
	}

	/**
	 * A miss returns the 404 from getWorkload. Only the workload record and its workload-to-server
	 * entry are removed; its servers stay in the model's server list, host lists and volume map.
	 */
	@Override
	public synchronized Response 
			deleteWorkload(
					String oid)
			throws ConnectionFailureException {
		Response response = null;
		
		Workload workload = null;
		try {
			workload = getWorkload(oid);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		response = workload.getResponse();
		if( !response.isSuccessful() ) return response;
		
		directorDataModel.getWorkloads().remove(workload);
		directorDataModel.getVirtualServersInWorkload().remove(workload.getId());
		return new Response(200, "Workload deleted.");
	}

	/**
	 * hostOID and deleteStorage are not consulted. The server is removed from the model's main
	 * server list only, and the answer is 200.
	 */
	@Override
	public synchronized JobActivation 
			deleteVirtualServer(
					    String vsOID,
					    String hostOID,
					    boolean deleteStorage)
			throws ConnectionFailureException,
			   ParserException {
		
		VirtualServer vs = getVirtualServer(vsOID);
		directorDataModel.getVirtualServers().remove(vs);
		JobActivation job = new JobActivation();
		job.setResponse(new Response(200, "Virtual server is being deleted"));
		return job;
	}

	/**
	 * The raw response always comes from a VMConMock built for V2301, but it is parsed with the
	 * parser for this instance's version. Each parsed property value is then overwritten with the
	 * server's stored value under the matching key.
	 */
	@Override
	public synchronized CustomizationPropertyList 
			getExistingVirtualServerCustomization(String vsOID)
			throws ConnectionFailureException,
			   ParserException {
		
		VirtualServer vs = getVirtualServer(vsOID);
		if( vs.getResponse().getStatus() == 404 ) {
			CustomizationPropertyList customization = new CustomizationPropertyList();
			customization.setResponse(new Response(500, "VS does not exist. VMC 2.3 returns a 500, this should be 404, but mock replicating bugs for accuracy purposes."));
			return customization;
		}
		
		VMConMock rawClient = new VMConMock(HttpVMControlClient.VMControlVersion.V2301);
		Response response = rawClient.getExistingVirtualServerCustomization(vsOID);
		
		AbstractParser<CustomizationPropertyList> parser = null;
        switch (getVMControlVersion()) {
			case V22 :
			case V2301 :
			case V231X :
			{
				parser = new CustomizationPropertyListParser(response);
				break;
			}
			case V24 :
			case V241X:	
			case V242X:
			case V243X:
			case V244X:
			{
				parser = new com.ibm.cfs.director.vmc.v24x.client.io.parsers.
						CustomizationPropertyListParser(response);
				break;
			}
			default : {
			  break;
			  }
		  }
		
		CustomizationPropertyList customization = 
				parser.parse();
		
		// Replace the values with those of the VS.
		for(CustomizationProperty customizationProp : customization.getCustomizationProperties() ) {
			String propertyName = customizationProp.getName();
			// Translates the same two names that updateVirtualServer renames, so a value written
			// as cpu is read back from cpushared. Properties with no stored value keep their
			// parsed defaults.
			String lookupName = propertyName;
			if ("cpushare".equals(propertyName)){
				lookupName="cpushu";
			}else if("cpu".equals(propertyName)){
				lookupName="cpushared";
			} 
			
			if( vs.getProperties().containsKey(lookupName) ) {
				for( CustomizationPropertyOption val : customizationProp.getValues() ) {
					// A single-selection option takes the value directly. Otherwise every
					// sub-property of a multiple selection gets that same value.
					if( val.getSelectionType() == CustomizationPropertyOption.SelectionType.SINGLE ) {
						val.setSingleSelection(vs.getProperties().getProperty(lookupName));						
					} else {
						for(CustomizationPropertyOption.MultipleSelectionOptionProperty multiVal : val.getProperties() ) {
							multiVal.setValue(vs.getProperties().getProperty(lookupName));
						}
					}
				}
			}
		}
		
		return customization;
	}

	@Override
	public synchronized RESTResourceList<Target>
			getVirtualApplianceCandidates()
			throws ConnectionFailureException, ParserException {
		
		// Each virtual server becomes a candidate carrying its id
		RESTResourceList<Target> candidates = new RESTResourceList<Target>();
		// One candidate per server in the model, in the model's order, carrying only the server
		// id.
		for(VirtualServer vs : directorDataModel.getVirtualServers()) {
			Target candidate = new Target();
			candidate.setId(vs.getId());
			candidates.add(candidate);
		}
		
		candidates.setResponse(new Response(200, "OK"));
		return candidates;
	}

	@Override
	public synchronized RESTResourceList<ImageRepository> getRepositories()
			throws ConnectionFailureException,
			   ParserException {
		
		// The NIM repository "1", to which captured appliances are assigned, and the KVM one.
		RESTResourceList<ImageRepository> repositories = new RESTResourceList<ImageRepository>();
		// A new list is built on each call, so setting responses on it affects no other caller.
		ImageRepository repository = new ImageRepository();
		repository.setId("1");
		repository.setType("1");
		repository.setName("Some NIM repo.");
		repositories.add(repository);
		repository = new ImageRepository();
		repository.setId(MockDirectorDataModel.KVM_REPOSITORY_ID);
		repository.setType("1");
		repository.setName("Some KVM repo.");
		repositories.add(repository);
		repositories.setResponse(new Response(200, "OK"));
		return repositories;
	}

	@Override
	public synchronized ImageRepository 
			getRepository(
				   String repositoryOID)
			throws ConnectionFailureException,
			   ParserException {
		
		// Searches the fixed list from getRepositories, so only "1" and KVM_REPOSITORY_ID are ever
		// found.
		RESTResourceList<ImageRepository> repos = getRepositories();
		ImageRepository repo = repos.findById(repositoryOID);
		if( repo == null ) {
			repo = new ImageRepository();
			repo.setResponse(new Response(404, "Repository not found"));
		} else {
			repo.setResponse(new Response(200, "OK "));
		}
		
		return repo;
	}

	/**
	 * Simulate a capture
	 */
	@Override
	public synchronized Response
			createVirtualAppliance(
					        String wlOID,
		                            String reposOID,
					        String vaName,
					        String vaDesc,
						Properties vaProps)
			throws ConnectionFailureException {
		
		// Do not consider most params for now...
		VirtualAppliance capture = new VirtualAppliance();
		// wlOID, reposOID and vaProps are not used. The appliance always goes to repository "1"
		// with fixed appliance and trunk ids and takes the next id from the shared counter, for
		// example 4 after the three seeded ones when nothing else has been captured.
		String id = new StringBuilder().append(virtualApplianceId.getAndIncrement()).toString();
		capture.setId(id);
		capture.setName(vaName);
		capture.setRepository("1");
		capture.setDescription(vaDesc);
		capture.setApplianceID("this-is-a-fake-appliance-id");
		capture.setTrunkID("UNDEFINED");
		directorDataModel.getVirtualAppliances().add(capture);
		
		// Simulate VA object creation delay
		timer.schedule(new ImageCapturer(capture), CAPTURE_DELAY);
		
		return new Response(new StringBuilder()
		  .append(BASE_URI)
		  .append("/virtualAppliances/")
		  .append(capture.getId())
		  .toString());
	}

	public HttpVMControlClient.VMControlVersion getVMControlVersion() {
		return version;
	}
	
	@Override
	public WorkloadList getWorkloadsInSystemPool(String systemPoolOID) 
			throws ConnectionFailureException, 
			ParserException {
		// Uses VMControlMockClientFactory.DEFAULT_MOCK_VMC_VERSION instead of this instance's
		// version and always parses with the v23x WorkloadListParser. The pool id is only passed
		// through to VMConMock.
		VMConMock rawClient = new VMConMock(VMControlMockClientFactory.DEFAULT_MOCK_VMC_VERSION);
		Response response = rawClient.getWorkloadsInSystemPool(systemPoolOID);
		return new WorkloadListParser(response).parse();
		
	}
	
	@Override
	public void close() {
		throw new NotImplementedException();
	}

	@Override
	public HttpConnection getConnection() {
		// No connection object stands behind this client, so callers get null.
		return null;
	}

	@Override
	public Response createVirtualServer(String hostOID, Properties vsProps)
		throws ConnectionFailureException {
		throw new NotImplementedException();
	}

	@Override
	public RESTResourceList<StorageContainer> getCommonStorageContainers(String... hostOIDs)
		throws ConnectionFailureException, ParserException {
		// Host ids are ignored; the model's storage list is returned as the getter gives it.
		return directorDataModel.getStorages();
	}

	@Override
	public Target getDeploymentTarget(String virtualApplianceOID, String targetOID)
		throws ConnectionFailureException, ParserException {
		// virtualApplianceOID is ignored. An unknown target gives whatever findById returns, which
		// other callers here treat as null.
		return directorDataModel.getTargets().findById(targetOID);
	}

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(
		String hostOID, String vsOID) throws ConnectionFailureException, ParserException {
		throw new NotImplementedException();
	}

	/**
	 * Same lookup pattern as getVirtualServer, over the model's hosts.
	 */
	@Override
	public Host getHost(String oid) throws ConnectionFailureException, ParserException {

		// Hardcode responses, since we mock...
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("Host ")
				  .append(oid)
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"Host found.");

		Host host = directorDataModel.getHosts().findById(oid);
		if( host == null ) {
			host = new Host();
			host.setResponse(notFound);
		} else {
			host.setResponse(found);
		}

		return host;
	}

	@Override
	public CustomizationPropertyList getHostCustomization(String hostOID)
		throws ConnectionFailureException, ParserException {
		throw new NotImplementedException();
	}

	@Override
	public RESTResourceList<Host> getHosts() throws ConnectionFailureException, ParserException {
		return directorDataModel.getHosts();
	}

	@Override
	public RESTResourceList<Host> getHostsInSystemPool(String systemPoolOID) throws ConnectionFailureException, ParserException {
		// When the model has no list for the pool, an empty list carrying a 404 is returned. A
		// list that is found gets its response set to 200 before it is returned.
		RESTResourceList<Host> hosts = directorDataModel.getHostsInSystempool(systemPoolOID);
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("Host in systemPool: ")
				  .append(systemPoolOID)					  
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"Hosts found.");
		if( hosts != null ) {
			hosts.setResponse(found);
		} else {
			hosts = new RESTResourceList<Host>();
			hosts.setResponse(notFound);
		}
		return hosts;
	}

	@Override
	public CustomizationPropertyList getNewVirtualServerCustomization(String hostOID)
		throws ConnectionFailureException, ParserException {
		throw new NotImplementedException();
	}

	@Override
	public HttpVMControlClient getRawClient() {
		throw new NotImplementedException();
	}

	@Override
	public SystemPool getSystemPool(String systemPoolOID) 
			throws ConnectionFailureException, ParserException {
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("SystemPool ")
				  .append(systemPoolOID)
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"SystemPool found.");
		// Same lookup pattern as getHost, over the model's system pools.
		SystemPool sp = directorDataModel.getSystemPools().findById(systemPoolOID);
		if( sp == null ) {
			sp = new SystemPool();
			sp.setResponse(notFound);
		} else {
			sp.setResponse(found);
		}
		return sp;
	}

	@Override
	public RESTResourceList<SystemPool> getSystemPools() throws ConnectionFailureException, ParserException {
		return directorDataModel.getSystemPools();
	}

	@Override
	public Target getVirtualApplianceCandidate(String candidateOID) throws ConnectionFailureException, ParserException {
		throw new NotImplementedException();
	}

	@Override
	public CustomizationPropertyList getVirtualApplianceCandidateCustomization(String candidateOID, String repositoryOID)
		throws ConnectionFailureException, ParserException {
		// Always asks VMConMock with the default mock version and always parses with the v24x
		// parser, whatever this instance's version is.
		VMConMock rawClient = new VMConMock(VMControlMockClientFactory.DEFAULT_MOCK_VMC_VERSION);
		Response response = rawClient.getVirtualApplianceCandidateCustomization(candidateOID, repositoryOID);
		
		com.ibm.cfs.director.vmc.v24x.client.io.parsers.CustomizationPropertyListParser parser = new 
				com.ibm.cfs.director.vmc.v24x.client.io.parsers.
				CustomizationPropertyListParser(response);

		return parser.parse();
	}

	@Override
	public RESTResourceList<Target> getVirtualApplianceCandidateVirtualServers()
		throws ConnectionFailureException, ParserException {
		throw new NotImplementedException();
	}

	@Override
	public Response getVirtualApplianceOvf(String virtualApplianceOID) throws ConnectionFailureException {
		throw new NotImplementedException();
	}

	@Override
	public VirtualServer getVirtualServerInHost(String hostOID, String vsOID)
		throws ConnectionFailureException, ParserException {
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("Virtual Server ")
				  .append(vsOID)
				  .append(" in host ")
				  .append(hostOID)
				  .append(" does not exist.")
				  .toString());
			Response found = new Response(
				200,
				"Virtual Server found.");
		// Searches only the servers that deploySingleWorkload recorded under hostOID, comparing
		// ids with equals. The first match is returned with 200; an unknown host or server gives a
		// new empty VirtualServer with a 404.
		RESTResourceList<VirtualServer> vssInHost = directorDataModel.getVirtualServersInHost().get(hostOID);
		if (vssInHost != null) {
			for (VirtualServer vs: vssInHost) {
				if (vs.getId().equals(vsOID)) {
					vs.setResponse(found);
					return vs;
				}
			}
		}
		VirtualServer vs = new VirtualServer();
		vs.setResponse(notFound);
		return vs;
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInHost(String hostOID)
		throws ConnectionFailureException, ParserException {
		// Read from the same host-keyed map that deploySingleWorkload fills, so a host with no
		// deployments yields a 404 even if the host exists.
		RESTResourceList<VirtualServer> vssInHost = directorDataModel.getVirtualServersInHost().get(hostOID);
		if( vssInHost == null ) {
			vssInHost = new RESTResourceList<VirtualServer>();
			vssInHost.setResponse(new Response(404, "Host not found"));
		} else {
			vssInHost.setResponse(new Response(200, "OK"));
		}

		return vssInHost;
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInSystemPool(String systemPoolOID)
		throws ConnectionFailureException, ParserException {
		// A null result from the model becomes an empty list with a 404.
		RESTResourceList<VirtualServer> vssInSP = directorDataModel.getVirtualServersInSystemPool(systemPoolOID);
		if( vssInSP == null ) {
			vssInSP = new RESTResourceList<VirtualServer>();
			vssInSP.setResponse(new Response(404, "VirtualServers not found"));
		} else {
			vssInSP.setResponse(new Response(200, "OK"));
		}
		return vssInSP;
	}

	@Override
	public Response deleteWorkload(
			String oid,
			boolean deleteVirtualServers,
			boolean deleteStorage
			) throws ConnectionFailureException {
		// Both flags are ignored; this behaves exactly like deleteWorkload(oid).
		return deleteWorkload(oid);
	}

	@Override
	public RESTResourceList<Host> getWorkloadHosts(String oid) throws ConnectionFailureException, ParserException {
		// The workload id is ignored; the list always holds just the first host in the model.
		Host host = directorDataModel.getHosts().get(0);
		RESTResourceList<Host> hostList = new RESTResourceList<Host>();
		hostList.add(host);
		return hostList;                                                           
	}

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(String vsId, Locale locale)
		throws ConnectionFailureException, ParserException {
		// The locale is ignored.
		return getExistingVirtualServerCustomization(vsId);
	}
	@Override
	public Map<String, String> getNetworks() {
		// Returns a new empty map on every call.
		return new HashMap<String, String>();
	}

	@Override
	public HttpClient.ISDAPIVersion getISDAPIVersion() {
		return this.skcISDAPIVersion;
	}
	
	@Override
	public Response deleteBackup(String backID) throws ConnectionFailureException {
		// Removal goes through the list's remove with a new object that carries only the id.
		// Whether an entry is removed depends on that list matching entries by id, and the answer
		// is 202 with the fixed job location in either case.
		VirtualAppliance backup = new VirtualAppliance();
		backup.setId(backID);
		directorDataModel.getVirtualAppliances().remove(backup);

		// Must send a valid job URL for the client to handle
		Response rsps = new Response(202, "deleting backup image ");
		rsps.addHeader("Location", "http://director/rest/jobs/1/activation/1");
		return rsps;
	}

	@Override
	public RESTResourceList<StorageContainer> getStoragePools(String... hostOIDs) throws ConnectionFailureException, ParserException {
		// Host ids are ignored, and the 200 response is set on whatever list the model getter
		// returns.
		RESTResourceList<StorageContainer> storagePools  =  directorDataModel.getStorages();
		storagePools.setResponse(new Response(200, "OK"));
		return storagePools;
	}

	@Override
	public StorageContainer getStoragePool(String storagePoolOID) throws ConnectionFailureException, ParserException {
		Response notFound = new Response(
				404,
				new StringBuilder()
				  .append("Storge pool ")
				  .append(storagePoolOID)
				  .append(" does not exist.")
				  .toString());
		Response found = new Response(
				200,
				"Storage pool found.");
		 
		// Linear scan by id with equals. The default container with the 404 is returned when no
		// pool matches.
		RESTResourceList<StorageContainer> storagePools  =  directorDataModel.getStorages();
		StorageContainer storageContainer = new StorageContainer();
		storageContainer.setResponse(notFound);
		for(StorageContainer storagePool : storagePools) {
		  	if(storagePool.getId().equals(storagePoolOID)) {
		  		storageContainer = storagePool;
		  		storageContainer.setResponse(found);
		  		break;
		  	}
		}
		return storageContainer;
	}

	@Override
	public boolean isMockConnection() {
		return true;
	}

	@Override
	public Response suspendWorkload(String workloadOID) throws ConnectionFailureException {
		// For example, a client built for V241X throws NotImplementedException naming V242X, while
		// V242X and later reach the state change. An unknown id gets the empty placeholder from
		// getWorkload, and the answer is still 200.
		if( isVmcBeforeV242x() ) {
			throw new NotImplementedException("VMControl " + HttpVMControlClient.VMControlVersion.V242X);
		}
		
		Workload wl = null;
		try {
			wl = getWorkload(workloadOID);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		wl.setState("SUSPEND");
		wl.setStateId("17");
		return new Response(200, "Workload suspend");
	}

	@Override
	public Response resumeWorkload(String workloadOID) throws ConnectionFailureException {
		// Same version gate as suspendWorkload. Resuming sets state "OK" with state id "8".
		if( isVmcBeforeV242x() ) {
			throw new NotImplementedException("VMControl " + HttpVMControlClient.VMControlVersion.V242X);
		}
		
		Workload wl = null;
		try {
			wl = getWorkload(workloadOID);
		} catch (ParserException e) {
			e.printStackTrace();
			return new Response(500, e.getMessage());
		}
		wl.setState("OK");
		wl.setStateId("8");
		return new Response(200, "Workload resumed");
	}


	@Override
	public CustomizationPropertyList getTargetlessDeploymentCustomization(
		String vaOID, Locale locale) throws ConnectionFailureException, ParserException {
		// Same version-based parser choice as getDeploymentCustomization, but without the
		// deployment-plan and target additions.
		VMConMock rawClient = new VMConMock(getVMControlVersion());
		Response response = rawClient.getTargetlessDeploymentCustomization(vaOID, locale);
		
		AbstractParser<CustomizationPropertyList> parser = null;
		switch (getVMControlVersion()) {
			case V22 :
			case V2301 :
			case V231X :
			{
				parser = new CustomizationPropertyListParser(response);
				break;
			}
			case V24 :
			case V241X:	
			case V242X:
			case V243X:
			case V244X:
			{
				parser = new com.ibm.cfs.director.vmc.v24x.client.io.parsers.
						CustomizationPropertyListParser(response);
				break;
			}
			default : {
				break;
			}
		}
		
		return parser.parse();
	}
	@Override
	public Response updateWorkloadPriority(String workloadOID, String priority) throws ConnectionFailureException {
		// Returns null without touching the model.
		return null;
	}

	@Override
	public synchronized Response deployMultiDeployment(String imageId, String targetId, String workloadName, boolean isSuspendCapable,
			List<MultivaluedProperties> customizationList) {
		// Deploys one workload per customization, all with the same name, image and target, and
		// joins their ids with commas in list order. With the counter at 7, three entries give
		// BASE_URI plus "/workloads/7,8,9". Each entry charges host capacity and schedules its own
		// deploy task. isSuspendCapable is not read, and an empty list gives an empty id part.
		StringBuilder workloadIdStr = new StringBuilder();
		Iterator<MultivaluedProperties> it = customizationList.iterator();
		while(it.hasNext()) {
			MultivaluedProperties customization = it.next();
			workloadIdStr = workloadIdStr.append(deploySingleWorkload(imageId, targetId, workloadName, customization));
			if(it.hasNext()) {
				workloadIdStr.append(",");
			}
		}
		return new Response(new StringBuilder().append(BASE_URI).append("/workloads/")
				.append(workloadIdStr).toString());
	}
	
	@Override
	public Response pinDeployment(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		// pinDeployment, unpinDeployment, renameWorkload, getHostsOfWorkload and
		// updateResilientForDeployment all return null without touching the model.
		return null;
	}

	@Override
	public Response unpinDeployment(String workloadOID, String virtualServerOID) throws ConnectionFailureException {
		return null;
	}

	@Override
	public Response renameWorkload(String workloadOID, String workloadName) throws ConnectionFailureException {
		return null;
	}

	@Override
	public RESTResourceList<Host> getHostsOfWorkload(String workloadId) throws ConnectionFailureException, 
		ParserException {
		return null;
	}

	@Override
	public Response updateResilientForDeployment(String workloadOID, String resilient, boolean isKVM)
			throws ConnectionFailureException {
		return null;
	}
	
	@Override
	public List<StorageContainer> getStorages(String targetId){
		// Returns null, while getStoragePools returns the model's storage list.
		return null;
	}

	@Override
	public Map<String, String> getNetworks(String targetId) {
		return null;
	}
	
	@Override
	public RESTResourceList<ImageRepository> getCandidateRepositories(String candidateID) 
	throws ConnectionFailureException, ParserException {
		// The candidate id is ignored; every candidate gets the same two repositories.
		return getRepositories();
	}
	
	@Override
	public RESTResourceList<StorageContainer> getStorageSystemPools(String... hostOIDs) throws ConnectionFailureException, ParserException {
		// Same as getStoragePools: host ids are ignored and the response is set to 200.
		RESTResourceList<StorageContainer> storagePools  =  directorDataModel.getStorages();
		storagePools.setResponse(new Response(200, "OK"));
		return storagePools;
	}
}
