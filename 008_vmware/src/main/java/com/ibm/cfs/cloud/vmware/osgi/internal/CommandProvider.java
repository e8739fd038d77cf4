package com.ibm.cfs.cloud.vmware.osgi.internal;

import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.internal.CloudFactoryImpl;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.VMWareCloud;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.vmware.client.VMWareAPIClient;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;

/**
 * VMWareCommandProvider
 */
public class CommandProvider implements org.eclipse.osgi.framework.console.CommandProvider {
	//
	// Supported commands for VMware access
	//
	private static final String DUMP_ACTION = "dump";
	private static final String LISTCLOUDS_ACTION = "listClouds";
	private static final String SETCLOUD_ACTION = "setCloudId";
	private static final String GETCLOUD_ACTION = "getCloudId";	
	private static final String HELP1_ACTION = "help";
	private static final String HELP2_ACTION = "?";
	
	//
	// Private constants
	//
	private static final String GET_REPLICATOR = "getReplicator";
	/**
	 * Looked up on the replicator as a public method taking two String arguments, matching the two
	 * dump parameters.
	 */
	private static final String REPLICATOR_DUMP_METHOD = "dump";

	//
	// Private fields
	//
	// Cloud resource objects 
	private static String currentCloudId = null;	// VMware cloud resource identifier
		
	
	//
	// CommandProvider API Implementation
	//

	/**
	 * Entry point for all vmware commands.  See getHelpMessage for command usage.
	 * 
	 * @param ci CommandInterpreter for the user request
	 * @throws URISyntaxException 
	 */
	public void _vmware(CommandInterpreter ci) throws URISyntaxException {
		
		// Run and print all errors
		try {
			// Every exception from runAction, including a failed reflective call, is printed to
			// the console here, so a failed command never leaves this method.
			runAction(ci);			
		} catch (Exception e) {
			ci.printStackTrace(e);
		}
	
	}
	
	/**
	 * Run the specified VMware console command
	 * 
	 * @param ci 
	 */
	private void runAction(CommandInterpreter ci) throws Exception {

		// Get the target action
		String action = ci.nextArgument();
		// Running vmware with no action is treated as an error and ends up in the stack trace
		// printed by _vmware.
		if(action == null) {
			throw new Exception("Command not available:" + action);
		}
		
		//
		// Execute the specified target action
		//
		if (DUMP_ACTION.equalsIgnoreCase(action)){
			// Retrieve the dump action arguments 
			String arg1 = ci.nextArgument();
			String arg2 = ci.nextArgument();
			// Both dump arguments are required; if either is missing, nothing is looked up and
			// both values are echoed in the error.
			if (arg1 != null && arg2 != null) {
				// Get the current cloud in focus
				VMWareCloud currentCloud = getCurrentCloud();
				if(currentCloud != null) {
					//  Access the underlying VMware replicator
					VMWareAPIClient clientObj = currentCloud.getVMWareAPIClient();
					if(clientObj == null) {
						throw new Exception("VMware cloud not ready...client is null.");
					} 
					// getDeclaredMethod searches only the client's own runtime class, not its
					// superclasses, and throws NoSuchMethodException if getReplicator is not
					// declared there.
					Method m = clientObj.getClass().getDeclaredMethod(GET_REPLICATOR);
					Object replicator = m.invoke(clientObj);
					if(replicator == null) {
						throw new Exception("VMware cloud not ready...replicator is null. The client does not contain a replicator.");
					} 
					// Retrieve the dump method
					m = replicator.getClass().getMethod(REPLICATOR_DUMP_METHOD, new Class[] {String.class, String.class });
					// Get the VMware current cloud indicator
					String vcenter = "";
					// The current-cloud banner appears only with two or more clouds; with one
					// cloud, vcenter stays empty and a blank line is printed before the dump.
					List<VMWareCloud> clouds = getConfiguredClouds();
					if(clouds != null && clouds.size() > 1) {
						// Only present the current cloud message if there is more than one clouds configured
						vcenter = getCurrentCloudMessage();
					}
					// Dump the replicator
					String s = (String)m.invoke(replicator, new Object[] {arg1, arg2 });
					// Display the dumped cloud
					ci.println(vcenter);
					ci.println(s);					
					// Output the dumped VMware replicator
					Log.getInstance().fine("---------------------- Replicator Dump ---------------------");
					Log.getInstance().fine (vcenter);
					Log.getInstance().fine(s);
					Log.getInstance().fine("------------------------------------------------------------");			
				} else {
					// getCurrentCloud returned null, so this prints the no-clouds message before
					// the error.
					ci.println(getCurrentCloudMessage());
					throw new Exception("No VMware clouds can be found=.");
				}
			} else {
				throw new Exception("Invalid parms for dump command: " + arg1 + " " + arg2);
			}
		} else if(LISTCLOUDS_ACTION.equalsIgnoreCase(action)){
			// List the configured VMware clouds
			ci.println("VMware Clouds:");
			List<VMWareCloud> clouds = getConfiguredClouds();
			// getConfiguredClouds always returns a list, so with no clouds only the header is
			// printed.
			for (VMWareCloud cloud : clouds) {
				ci.println("\tCloudId: " + cloud.getId() + "\t" + getCloudDetailsMessage(cloud));
			}
			ci.println();		
			// Display the current cloud that is set
			getCurrentCloud();
			// getCurrentCloud also sets currentCloudId when it is unset or no longer matches a
			// cloud, so the message reflects that choice.
			ci.println(getCurrentCloudMessage());
		} else if(SETCLOUD_ACTION.equalsIgnoreCase(action)){
			// Set the cloud identifier for use by the VMWare console commands
			String id = ci.nextArgument();
			// A missing id argument arrives as null, which getCloudById treats as not found; the
			// current cloud stays unchanged.
			VMWareCloud cloud = getCloudById(id);
			if (cloud != null) {
				// The selection is kept in a static field, so it is shared by all instances and
				// lasts across commands.
				currentCloudId = cloud.getId();
			} else {
				ci.println("The cloud with identifier '" + id + "' could not be found.");
			}
			ci.println(getCurrentCloudMessage());
		} else if(GETCLOUD_ACTION.equalsIgnoreCase(action)){
			// Display the current cloud
			getCurrentCloud();
			ci.println(getCurrentCloudMessage());
		} else if(HELP1_ACTION.equalsIgnoreCase(action) || HELP2_ACTION.equalsIgnoreCase(action)) {
			// Display the VMware help
			ci.println(getHelpMessage());
		} else {
			// The invalid command was received
			ci.println("Unknown action: " + action);
			// Unknown actions print the help text instead of raising an error.
			ci.println(getHelpMessage());
		}
	}

	/**
	 * Get the indicator for the current cloud that will be used as the focus
	 * of the VMware console operations.
	 * 
	 * @return The current cloud indicator.
	 */
	private String getCurrentCloudMessage() {
		StringBuffer msg = new StringBuffer(50);
		VMWareCloud currentCloud = getCurrentCloud();
		if (currentCloud != null) {
			msg.append("The current cloud identifier is '");
			msg.append(currentCloud.getId());
			msg.append("' (");
			msg.append(getCloudDetailsMessage(currentCloud));
			msg.append(")");
		} else {
			msg.append("Sorry. No VMware clouds found!");
		}
		return msg.toString();
	}
		
	/**
	 * Get details about the specified cloud.
	 * @param cloud The VMware cloud to obtain details for.  The cloud must exist
	 * for this API to provide any obtain information.
	 * 
	 * @return The specified cloud's information.
	 */
	private String getCloudDetailsMessage(VMWareCloud cloud) {
		StringBuffer msg = new StringBuffer(50);
		msg.append("vCenter Server: [");
		if (cloud != null) {
			msg.append(cloud.getCloudInfo().getHostname());
			Integer port = cloud.getCloudInfo().getCloudPort();
			// The port is shown only when set, e.g. "vCenter Server: [vc1:443, userId=admin,
			// state=ACTIVE]" or "[vc1, userId=admin, ...]".
			if(port != null) {
				msg.append(":");
				msg.append(port);
			}
			msg.append(", userId=");
			msg.append(cloud.getCloudInfo().getUsername());
			msg.append(", state=");
			msg.append((cloud.isActive()) ? "ACTIVE" : "INACTIVE");
		} else {
			msg.append("UNKNOWN");
		}
		msg.append("]");
		return msg.toString();
	}

	/**
	 * Get the VMware cloud that is being use as the current focus of the
	 * VMware console operations.
	 * 
	 * @return The current VMware cloud, or null if none is configured.
	 */
	private VMWareCloud getCurrentCloud() {
		VMWareCloud cloud = null;
		// With no id chosen yet, the first configured cloud becomes current and is remembered for
		// later commands.
		if (currentCloudId == null) {
			// No current cloud identifier is set yet, so use the first configured cloud
			List<VMWareCloud> clouds = getConfiguredClouds();
			if (clouds != null && !clouds.isEmpty()) {
				cloud = clouds.iterator().next();
				currentCloudId = cloud.getId();
			}
		} else {
			// Get the VMware cloud by the current cloud identifier
			cloud = getCloudById(currentCloudId);
			// If the stored id no longer matches a cloud, focus moves to the first configured one;
			// with none left, the old id is kept and null is returned.
			if(cloud == null) {
				// The current cloud no longer map to a VMware cloud
				List<VMWareCloud> clouds = getConfiguredClouds();
				if (!clouds.isEmpty()) {
					cloud = clouds.iterator().next();
					currentCloudId = cloud.getId();
				}
			}
		}
		return cloud;
	}
	
	/**
	 * Obtain a VMwareCloud based on its resource identifier.
	 * 
	 * @param id The cloud resource identifier.
	 * @return A VMwareCloud, or null if none matches.
	 */
	private VMWareCloud getCloudById(String id) {
		VMWareCloud theCloud = null;
		if (id != null) {
			// Obtain the configured VMware clouds
			Collection<VMWareCloud> clouds = CloudFactoryImpl.getVMWareClouds();
			// Iterator through the clouds searching for the one that maps to the specified identifier
			for (VMWareCloud cloud : clouds) {
				// The first cloud with an equal id wins; a null id returns null without searching.
				if(id.equals(cloud.getId())) {
					theCloud = cloud;
					break;
				}
			}
		} 
		return theCloud;
	}
	/**
	 * Get the VMWare clouds that are present in the current cloud pattern
	 * 
	 * @return A list of the VMWare clouds found. 
	 */
	private List<VMWareCloud> getConfiguredClouds() {
		List<VMWareCloud> vmwareClouds = new ArrayList<VMWareCloud>();
		List<CloudGroup> cloudGroups = VMWareServiceDependencies.getCloudGroups();
		if(cloudGroups != null) {
			for (CloudGroup cloudGroup : cloudGroups) {
				// Locate the VMware clouds
				if(cloudGroup.getCloudType().equals("VMware")) {
					VMWareCloud vmwareCloud = getCloudById(cloudGroup.getId());
					if(vmwareCloud != null)
						vmwareClouds.add(vmwareCloud);
				} 
			}
		} 
		return vmwareClouds; 
	}
	
	/**
	 * Get the VMware command help
	 */
	private String getHelpMessage() {
		StringBuffer msg = new StringBuffer(50);
		msg.append("VMware adapter command line\n");
		msg.append("\n");
		msg.append("Command\t\t\tDescription\n");
		msg.append("----------\t\t-------------\n");
		msg.append("?\t\t\tYou're reading it.\n");
		msg.append("help\t\t\tYou're reading it.\n");
		msg.append("listClouds\t\tList the configured VMware clouds\n");
		msg.append("getCloudId\t\tGet the current cloud's identifier\n");
		msg.append("setCloudId <id>\t\tSet the current cloud's identifier\n");
		msg.append("dump <arg1> <arg2>\tDump out the specified contents of the replicator\n");
		msg.append("\t\t<arg1>\tType of resource object to be dumped out: {\n");
		msg.append("\t      \t\tClusterComputeResource, ComputeResource, Datastore,\n");
		msg.append("\t      \t\tDistributedVirtualPortgroup, HostSystem, ResourcePool,\n");
		msg.append("\t      \t\tVirtualMachine, VirtualMachineSnapshot}.\n\n");
		msg.append("\t      \t\tA type of 'vcenter' will dump out the vCenter\n");
		msg.append("\t      \t\tserver configuration information.\n");
		msg.append("\t\t<arg2>\tThe managed object reference 'id' of a specific object.\n\n");
		msg.append("\t      \t\tThe keyword 'all' can be used to dump out all of the objects\n");
		msg.append("\t      \t\tof the specified type.\n\n");
		msg.append("\t      \t\tThe keyword 'list' can be used to dump out just the 'ids' of\n");
		msg.append("\t      \t\tthe objects of a particular type. If the type is specified as\n");
		msg.append("\t      \t\t'all', then just the resource type values will be listed.\n");
		
		return msg.toString();
	}
	
	/** 
	 * Return the command usage
	 */
	public String getHelp() {
		// Nothing is added to the framework console's general help; usage is shown through "vmware
		// help" or "vmware ?".
		return "";
	}	
}
