/*
 * Decides whether the first virtual server of a deployment can be captured and, where it cannot
 * yet, brings it to that state through the Director and VMControl REST clients taken from the
 * cloud. areComplete answers from a process-wide set of capture candidates, reloading it from
 * VMControl when this instance's cache ID differs from the last ID loaded. complete finds the
 * server's operating system by IP, running discovery when none is found. It then requests access
 * with the server's credentials, waits for the runson relationship and collects inventory, logging
 * each step into a per-instance Results object. checkNIMPrerequisite runs only the lookup,
 * discovery and access steps and returns a boolean.
 */
package com.ibm.cfs.cloud.vmc.util.internal;

import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.SnapshotPrerequisites;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.HttpDirectorClient;
import com.ibm.cfs.director.base.client.resources.AccessStatus;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.resources.DiscoveryStatus;
import com.ibm.cfs.director.base.client.resources.Job;
import com.ibm.cfs.director.base.client.util.DirectorClientUtils;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Checks and completes the prerequisites for capturing a Deployment.
 */
public class VMControlCapturePrereqs implements SnapshotPrerequisites {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String RUNSON_RELATIONSHIP = "runson";
	private static final String ACCESS_UNLOCKED = "Unlocked";
	private static final String IPV4_ADDRESS_PROPERTY = "IPv4Address";
	/**
	 * The timeouts are in minutes and the poll intervals in seconds, and they are passed in that
	 * order to the DirectorClientUtils wait methods below.
	 */
	private static final int DISCOVERY_POLL_SECONDS = 10;
	private static final int DISCOVERY_TIMEOUT_MINUTES = 10;
	private static final int RUNSON_RELATIONSHIP_TIMEOUT_MINUTES = 3;
	private static final int RUNSON_RELATIONSHIP_POLL_SECONDS = 10;
	private static final int ACCESS_POLL_SECONDS = 10;
    private static final int ACCESS_TIMEOUT_MINUTES = 3;
    private static final int INVENTORY_POLL_SECONDS = 20;
    private static final int INVENTORY_TIMEOUT_MINUTES = 10;
    /**
     * Shared by every instance in the process and backed by a concurrent map, so lookups may run
     * without the lock. A refresh (clear, then addAll) runs only while holding the set's monitor.
     */
    private static final Set<Target> CAPTURABLES = Collections.newSetFromMap(new ConcurrentHashMap<Target, Boolean>());
    /**
     * Static, so it records which cache ID last loaded the shared set. It is read and written only
     * inside the synchronized block in areComplete.
     */
    private static String oldCacheId = null;
	private VMControlClient vmcontrol;
    private DirectorClient director;
    private DirectorClientUtils directorUtils;
    /**
     * One Results per instance. Every complete call, and the helpers it reaches, appends to these
     * same logs.
     */
    private Results results;
    private String newCacheId;
    private Locale locale;
    
    /**
     * Creates a new 'VMControlCapturePrereqs' instance, using the current default locale.
     * 
     * @param vmcontrolCloud The VMControl cloud that this capture prereqs object will be using.
     */
    public VMControlCapturePrereqs(VMControlCloud vmcontrolCloud) {
    	this(vmcontrolCloud, Locale.getDefault());
    }
    
    /**
     * Creates a new 'VMControlCapturePrereqs' instance.
     * 
     * @param vmcontrolCloud The VMControl cloud that this capture prereqs object will be using.
     * @param locale The locale.
     */
    public VMControlCapturePrereqs(VMControlCloud vmcontrolCloud, Locale locale) {
    	vmcontrol = vmcontrolCloud.getVMControlClient();
    	director = vmcontrolCloud.getDirectorClient();
    	directorUtils = new DirectorClientUtils(director);
    	this.locale = locale;
    	// Created once here and returned from complete on every path, so callers get this
    	// instance's accumulated log.
    	results = new Results();

    	// The cache ID comes from the "vmc.clear.caches" system property, or is unique
    	// to this instance when the property is not set. If the ID doesn't match the one
    	// from the previous refresh then the capturables cache is refreshed
        newCacheId = System.getProperty("vmc.clear.caches", new Object().toString());
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.cloud.SnapshotPrerequisites#areComplete(com.ibm.cfs.core.resources.Deployment)
     */
    @Override
    public boolean areComplete(Deployment deployment) {
    	Log.getInstance().finest(new StringBuilder("Checking capture prereqs for deployment: ").append(deployment).toString()); //$NON-NLS-1$
    	// Only the first virtual server is checked. An empty server list would throw here rather
    	// than return false.
    	if (deployment.getVirtualServers().get(0).getCloudId() == null) {
    		Log.getInstance().finer(new StringBuilder("Virtual Server cloud ID is null for deployment ").append(deployment.getCloudName()).append(", capture pre-reqs are not complete.").toString());     //$NON-NLS-1$ //$NON-NLS-2$
    		return false;
    	}
    	// Checking if the virtual server is in capture candidates list
    	String capturableId = deployment.getVirtualServers().get(0).getCloudId();
    	// A fresh Target carrying only the ID is used as the lookup key, so set membership depends
    	// on how Target defines equality for that ID.
    	Target vmToCapture = new Target();
    	vmToCapture.setId(capturableId);

    	// If the VM is in the capturables set then we don't need to go any further
    	if (CAPTURABLES.contains(vmToCapture)) {
    		// Fast path without locking: a hit never triggers a refresh, even if this instance's
    		// cache ID is new.
    		return true;
    	}

    	try {
    		// The ID comparison and the reload run under one lock, so concurrent callers with the
    		// same new ID reload only once. The second caller sees oldCacheId already updated.
    		synchronized (CAPTURABLES) {
    		// Without the system property each instance's ID is unique, so the first miss on a new
    		// instance reloads the set. With the property set, all instances share one ID and the
    		// set loads once per process until the property's value changes.
    		if (!newCacheId.equals(oldCacheId)) {
    			// If the cache ID has changed then we need to refresh the contents of the capturables cache
    			Log.getInstance().finest("Request to clear the capturables cache. The cache will be refreshed from VMC."); //$NON-NLS-1$

    			CAPTURABLES.clear();

    			RESTResourceList<Target> candidates = vmcontrol.getVirtualApplianceCandidates();
    			CAPTURABLES.addAll(candidates);
    			// Updated only after candidates load and are added. If the REST call throws,
    			// oldCacheId keeps its old value and the next miss retries the reload.
    			oldCacheId = newCacheId;
    		}
    		}
    	} catch (ConnectionFailureException e) {
    		throw new CouldNotConnectToCloudException(e);
    	} catch (ParserException e) {
    		throw new CloudException(e, MESSAGES, "couldexception.vmcontrolcaptureprereqs.error.parsing.va.capture.candidates"); //$NON-NLS-1$
    	}

    	// Rechecked after any reload. A server that is still absent is not a candidate, even if
    	// the set was just refreshed.
    	if (!CAPTURABLES.contains(vmToCapture)) {
    		Log.getInstance().finer(MESSAGES.getString("log.info.vmcontrolcaptureprereqs.deployment.not.candidate", deployment.getName(), BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
    		return false;
    	}

    	return true;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.cloud.SnapshotPrerequisites#complete(com.ibm.cfs.core.resources.Deployment)
     */
    @Override
    public Results complete(Deployment deployment) {
		VirtualServer vs = deployment.getVirtualServers().get(0);
		List<String> ipAddresses = vs.getIpAddresses();
		
		// A missing first IP ends the run with only this message logged, and success stays false.
		if (ipAddresses.isEmpty() || ipAddresses.get(0) == null) {
			String shortName = ProductInfo.getInstance().getShortname();
			results.log(MESSAGES.getDetailedMessage(locale, "log.result.vmcontrolcaptureprereqs.unknown.ip", shortName)); //$NON-NLS-1$
			return results;
		}
		
		Credentials credentials = vs.getCredentials();
		String oid = getOperatingSystemOID(ipAddresses);
		if (oid == null) {
			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.discovering.os", ipAddresses)); //$NON-NLS-1$
			if (!discoverOperatingSystem(ipAddresses)) {
				return results;
			}
		}
		
		// The lookup runs again even when the first call already found an OID. After discovery,
		// this call picks up the newly found OS.
		oid = getOperatingSystemOID(ipAddresses);
		if (oid == null) {
			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.could.not.find.os.with.ip", ipAddresses.get(0), BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
			return results;
		}
		
		// A failed access request is retried once. Each attempt logs its own messages, so a double
		// failure leaves both sets in results.
		if (!requestAccess(oid, credentials)) {
			// Retry the access request once
			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.reattempting.access")); //$NON-NLS-1$
			if (!requestAccess(oid, credentials)) {
				return results;
			}
		}
		
		try {
			// Blocks until Director reports that this OS runs on the virtual server's cloud ID,
			// waiting up to 3 minutes and polling every 10 seconds. Only parser and connection
			// failures are turned into exceptions here.
			directorUtils.waitForRelatedResource(DirectorResourceType.OperatingSystem, oid, RUNSON_RELATIONSHIP, vs.getCloudId(), RUNSON_RELATIONSHIP_TIMEOUT_MINUTES, RUNSON_RELATIONSHIP_POLL_SECONDS);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "exception.vmcontrolcaptureprereqs.error.parsing.relatedresource"); //$NON-NLS-1$
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		}
		
		if (!collectInventory(oid)) {
			return results;
		}
		
		// Success drops all progress messages gathered so far, leaving the completion message as
		// the only log entry.
		results.getLogs().clear();
		results.log(MESSAGES.getString(locale, "log.info.vmcontrolcaptureprereqs.instance.completed.prereq", deployment.getName(), BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
		results.setSuccess(true);
		return results;
    }
    
    /**
     * Starts an OS-only network discovery over all of the server's IPs and waits up to 10 minutes,
     * polling every 10 seconds. It returns true only when the final discovery status is exactly
     * "Ok".
     */
    private boolean discoverOperatingSystem(List<String> ipAddresses) {
		if (ipAddresses.isEmpty() || ipAddresses.get(0) == null) {
			String shortName = ProductInfo.getInstance().getShortname();
			results.log(MESSAGES.getDetailedMessage(locale, "log.result.vmcontrolcaptureprereqs.unknown.ip", shortName)); //$NON-NLS-1$
			return false;
		}
		
    	try {
    		Collection<String> ips = new ArrayList<String>();
    		for (int i = 0; i < ipAddresses.size(); i++) {
    			ips.add(ipAddresses.get(i));
    		}
    		Collection<DirectorResourceType> types = new ArrayList<DirectorResourceType>();
    		types.add(DirectorResourceType.OperatingSystem);
    		DiscoveryStatus discovery = director.discoverNetworkResources(ips, types);
    		Log.getInstance().finer(new StringBuilder("Created discovery: ").append(discovery).toString()); //$NON-NLS-1$
    		Log.getInstance().fine(new StringBuilder("Waiting ").append(DISCOVERY_TIMEOUT_MINUTES).append(" minute(s) for discovery completion...").toString()); //$NON-NLS-1$ //$NON-NLS-2$
    		discovery = directorUtils.waitForDiscoveryCompletion(discovery.getDiscoveryId(), DISCOVERY_TIMEOUT_MINUTES, DISCOVERY_POLL_SECONDS);
    		if (!"Ok".equals(discovery.getStatus())) { //$NON-NLS-1$
    			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.could.not.complete.discovery", ipAddresses, BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
    			return false;
    		}
    		results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.discovered.os", ipAddresses)); //$NON-NLS-1$
    		return true;
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "couldexception.vmcontrolcaptureprereqs.error.parsing.vs.discovery.status"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Lists every OperatingSystem resource with only its IPv4Address property fetched. It returns
	 * the ID of the first OS whose address array contains the VM's first IP, or null when none
	 * matches. Resources whose property is not a String array are skipped.
	 */
	private String getOperatingSystemOID(List<String> vmIpAddresses) {
		if (vmIpAddresses == null || vmIpAddresses.isEmpty()) {
			Log.getInstance().finer("The ip addresses number is invalid."); //$NON-NLS-1$
			return null;
		}
		String ipAddress = vmIpAddresses.get(0);
		Collection<String> props = new ArrayList<String>();
		props.add(IPV4_ADDRESS_PROPERTY);
		try {
			RESTResourceList<DirectorResource> operatingSystems = director.getResourcesByType(DirectorResourceType.OperatingSystem, props);
			for (DirectorResource operatingSystem : operatingSystems) {
				Properties properties = operatingSystem.getProperties();
				Object ipV4AddressesProperty = properties.get(IPV4_ADDRESS_PROPERTY);
				if (!(ipV4AddressesProperty instanceof String[])) {
					continue;
				}
				String[] ipAddresses = (String[]) ipV4AddressesProperty;
				Arrays.sort(ipAddresses); // binarySearch requires the array be sorted
				if (Arrays.binarySearch(ipAddresses, ipAddress) >= 0) {
					String oid = operatingSystem.getId();
					Log.getInstance().finer(new StringBuilder("Found Operating System with OID \"").append(oid).append("\" for Virtual Machine with IP [").append(ipAddress).append("].").toString());     //$NON-NLS-1$ //$NON-NLS-2$
					return oid;
				}
			}
			return null;
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "couldexception.vmcontrolcaptureprereqs.error.parsing.vs.os"); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Gets access for the target OS.
	 */
	private boolean requestAccess(String oid, Credentials credentials) {
		// Returns false with a logged reason when credentials are unusable or access does not end
		// in "OK". Connection and parse errors are thrown as cloud exceptions instead.
		try {
			// Both the username and the password must be present and not blank
			if (credentials == null || credentials.getUsername() == null || credentials.getPassword() == null || credentials.getPassword().trim().equals("") || credentials.getUsername().trim().equals("")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.missing.credentials")); //$NON-NLS-1$
				return false;
			}
			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.requesting.os.using.credentials", credentials)); //$NON-NLS-1$
			Log.getInstance().finer(new StringBuilder("Waiting ").append(ACCESS_TIMEOUT_MINUTES).append(" minute(s) for access request completion...").toString());     //$NON-NLS-1$ //$NON-NLS-2$
			AccessStatus access = director.requestSystemAccess(oid, credentials.getUsername(), credentials.getPassword());
			// An OS that is already unlocked needs no wait. The method returns at once with the
			// "previously granted" message and skips the final "granted" log.
			if (ACCESS_UNLOCKED.equals(access.getAccessState())) {
				results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.os.access.previously.granted")); //$NON-NLS-1$
				return true;
			}
    		// The request ID from the initial response identifies which access job to poll, for up
    		// to 3 minutes at 10-second intervals.
    		access = directorUtils.waitForAccessCompletion(DirectorResourceType.OperatingSystem, oid, access.getId(), ACCESS_TIMEOUT_MINUTES, ACCESS_POLL_SECONDS);
    		if (!"OK".equals(access.getCompletionStatus())) { //$NON-NLS-1$
    			results.log(MESSAGES.getDetailedMessage(locale, "log.result.vmcontrolcaptureprereqs.os.access.denied", BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
    			return false;
    		}
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "couldexception.vmcontrolcaptureprereqs.error.requesting.access.os"); //$NON-NLS-1$
		}
		results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.os.access.granted")); //$NON-NLS-1$
		return true;
	}
	
	/**
	 * Collects inventory for the target OS.
	 */
    private boolean collectInventory(String oid) {
		try {
			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.begin.inventory.collection")); //$NON-NLS-1$
			Job job = director.collectResourceInventory(DirectorResourceType.OperatingSystem, HttpDirectorClient.DefaultInventoryProfile.ALL, oid);

			// A job with no ID cannot be waited on, so the method returns false without adding any
			// message to results.
			if (job.getId() == null) {
				return false;
			}
			
			Log.getInstance().finer(new StringBuilder("Waiting ").append(INVENTORY_TIMEOUT_MINUTES).append(" minute(s) for inventory completion...").toString());     //$NON-NLS-1$ //$NON-NLS-2$

			long waitStart = System.currentTimeMillis();
			job = directorUtils.waitForJobCompletion(job.getId(), INVENTORY_TIMEOUT_MINUTES, INVENTORY_POLL_SECONDS);
			// Dividing milliseconds by 60 and then converting to seconds gives whole minutes. For
			// example, 600000 ms becomes 10000, and then 10, which equals the timeout and selects
			// the "did not finish" message.
			long elapsedMinutes = TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - waitStart) / 60);

			if (!"Complete".equals(job.getStatus())) { //$NON-NLS-1$
				if (elapsedMinutes >= INVENTORY_TIMEOUT_MINUTES) {
	    			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.inventory.collection.did.not.finish", BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
				} else {
	    			results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.inventory.collection.completed.with.status", job.getStatus(), BrandingInfo.getInstance().getVMControlName())); //$NON-NLS-1$
				}
    			return false;
    		}
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "couldexception.vmcontrolcaptureprereqs.error.parsing.inventory.collection.job"); //$NON-NLS-1$
		}
		results.log(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.inventory.collection.completed")); //$NON-NLS-1$
		return true;
	}

	@Override
	public boolean checkNIMPrerequisite(Deployment deployment) {
		VirtualServer vs = deployment.getVirtualServers().get(0);
		List<String> ipAddresses = vs.getIpAddresses();
		Credentials credentials = vs.getCredentials();
		String oid = getOperatingSystemOID(ipAddresses);
		if (oid == null) {
			Log.getInstance().fine(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.discovering.os", ipAddresses));
			if (!discoverOperatingSystem(ipAddresses)) {
				return false;
			}
			// Rechecked only after a successful discovery. A still-missing OS gives false without
			// any message of its own.
			oid = getOperatingSystemOID(ipAddresses);
			if (oid == null) {
				return false;
			}
		}
		
		if (!requestAccess(oid, credentials)) {
			// Retry the access request once
			Log.getInstance().fine(MESSAGES.getString(locale, "log.result.vmcontrolcaptureprereqs.reattempting.access"));
			if (!requestAccess(oid, credentials)) {
				return false;
			}
			return true;
		}
		return true;
	}
}
