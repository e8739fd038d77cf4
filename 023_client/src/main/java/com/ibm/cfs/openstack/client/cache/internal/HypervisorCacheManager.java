package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisor.HypervisorType;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.OpenStackEvent;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Servers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Class to contain the current list of hypervisors and methods
 * to maintain the hypervisor set based on hypervisors' records
 * and to apply hypervisor details to the servers' records
 */
public class HypervisorCacheManager {
	
	/** Trace logger */
	private final static Logger logger = Log.getInstance();
	
	/** The list of current hypervisors */  
	private Map<String, HypervisorType> hypervisorHostnameToTypeMap;
	/**
	 * Types are held as HypervisorType.toString() values so they can be matched directly against
	 * an image's "hypervisor_type" metadata string.
	 */
	private Set<String> currentHypervisorHostnames;
	private Set<String> currentHypervisorTypes;
	
	/** Initial capacity of hypervisor hash map */
    private static final int HASH_MAP_INITIAL_CAPACITY = 16;
    
    /** Load factor of hypervisor hash map */
    private static final float HASH_MAP_LOAD_FACTOR = 0.75f;
    
    /** Concurrency level of hypervisor hash map */
    private static final int HASH_MAP_NUMBER_OF_UPDATE_THREADS = 5;
    
	/** The servers that referenced unknown hypervisor hostnames */
    private ConcurrentHashMap<String, Server> serversUnknownHypervisor;
    
    /** The images that referenced unknown hypervisor type */
    private ConcurrentHashMap<String, Image> imagesUnknownHypervisor;
	
	/** Count of hypervisor list updates */
    private long refreshCount = 0;
    
    /** Lock used to sync hypervisor list refreshes */
    private static final Object LOCK = new Object();

	/**
	 * Create an empty HypervisorCacheManager object
	 */
	public HypervisorCacheManager() {
		// This map is not pruned by refresh, so a hostname may map to a type after it has left the
		// current set. Lookups check currentHypervisorHostnames first.
		hypervisorHostnameToTypeMap = new ConcurrentHashMap<String, HypervisorType>();
		currentHypervisorHostnames = Collections.synchronizedSet(new HashSet<String>());
		currentHypervisorTypes = Collections.synchronizedSet(new HashSet<String>());
		// These maps hold servers and images parked until a matching hostname or type appears. A
		// later refresh turns each match into an event and removes it.
		serversUnknownHypervisor = new ConcurrentHashMap<String, Server>(
				HASH_MAP_INITIAL_CAPACITY, HASH_MAP_LOAD_FACTOR, HASH_MAP_NUMBER_OF_UPDATE_THREADS);
		imagesUnknownHypervisor = new ConcurrentHashMap<String, Image>(
				HASH_MAP_INITIAL_CAPACITY, HASH_MAP_LOAD_FACTOR, HASH_MAP_NUMBER_OF_UPDATE_THREADS);
	}
	
	/**
	 * Clear all hypervisor sets
	 */
	public void clear() {
		hypervisorHostnameToTypeMap.clear();
		currentHypervisorHostnames.clear();
		currentHypervisorTypes.clear();
	}
	
	/**
	 * Update our hypervisor sets based on information in the hypervisors list
	 * @param hypervisors The current list of all hypervisors
	 * @return The list of hypervisor events if we detect an update
	 */
	public List<OpenStackEvent> refresh(Hypervisors hypervisors) {
		List<OpenStackEvent> hypervisorEvents = new ArrayList<OpenStackEvent>();
		
		boolean hostnamesUpdated = false;
		boolean typesUpdated = false;
		boolean periodicUpdate = false;
		// LOCK is static, so refreshes are serialized across every HypervisorCacheManager
		// instance, not just this one.
		synchronized(LOCK) {
			refreshCount++;
			// Every 15th refresh (counts 15, 30, 45, ...) rebuilds events even with no detected
			// change, so parked servers and images are rechecked.
			periodicUpdate = (0 == refreshCount % 15);
			
			if (hypervisors != null &&
				hypervisors.getHypervisors() != null &&
				hypervisors.getHypervisors().size() > 0) {
				// This must be read before the loop adds to the set. On the first non-empty load,
				// retainAll removes nothing and returns false, and this flag is what forces the
				// update.
				boolean noPreviousHypervisors = currentHypervisorHostnames.isEmpty();
				
				HashSet<String> newHypervisorHostnames = 
						new HashSet<String>(hypervisors.getHypervisors().size());
				HashSet<String> newHypervisorTypes = 
						new HashSet<String>(hypervisors.getHypervisors().size());
				// Iterate through the new hypervisors to set the data structures
				for (Hypervisor hypervisor : hypervisors.getHypervisors()) {
					// Entries without a hostname or type are skipped and count as absent, so
					// retainAll drops them from the current sets.
					if (hypervisor != null && hypervisor.getHypervisorHostname() != null &&
							hypervisor.getHypervisorType() != null) {
						newHypervisorHostnames.add(hypervisor.getHypervisorHostname());
						newHypervisorTypes.add(hypervisor.getHypervisorType().toString());
						hypervisorHostnameToTypeMap.put(
								hypervisor.getHypervisorHostname(), hypervisor.getHypervisorType());
						// Adding before retainAll keeps existing names in place. retainAll reports
						// only removals, so an addition alone is caught by the first-load or
						// periodic pass.
						currentHypervisorHostnames.add(hypervisor.getHypervisorHostname());
						currentHypervisorTypes.add(hypervisor.getHypervisorType().toString());
					}
				}
				// Remove hypervisors from current list that no longer exist
				hostnamesUpdated = currentHypervisorHostnames.retainAll(newHypervisorHostnames);
				typesUpdated = currentHypervisorTypes.retainAll(newHypervisorTypes);	
				if (noPreviousHypervisors) {
					hostnamesUpdated = true;
					typesUpdated = true;
				}
			}
			else {
				// Clear hypervisor sets
				hostnamesUpdated = !currentHypervisorHostnames.isEmpty();
				typesUpdated = !currentHypervisorTypes.isEmpty();
				currentHypervisorHostnames.clear();
				currentHypervisorTypes.clear();
			}	
			if (hostnamesUpdated || typesUpdated || periodicUpdate) {
				// This runs under LOCK, so the sets cannot change while parked entries are
				// matched.
				buildHypervisorEvents(hypervisorEvents);
			}
		}
		return hypervisorEvents;
	}
	
	/**
	 * Check unknown hypervisor servers and images lists to build the list of OpenStackEvents
	 */
	private void buildHypervisorEvents(List<OpenStackEvent> hypervisorEvents) {
		if (!serversUnknownHypervisor.isEmpty()) {
			// Removing from a ConcurrentHashMap while iterating its values() does not throw
			// ConcurrentModificationException. Each server is keyed by the same non-null ID used
			// here.
			for (Server server : serversUnknownHypervisor.values()) {
				if (currentHypervisorHostnames.contains(server.getHypervisorHostname())) {
					logger.fine("Hypervisor event generated for server: " + server);
					
					OpenStackEvent event = new OpenStackEvent(
							server.getId(), server.getTenantId(), OpenStackEvent.EventType.COMPUTE_INSTANCE_UPDATE);
					hypervisorEvents.add(event);
					// Server should match -- remove from unknown hypervisor map
					serversUnknownHypervisor.remove(server.getId());
				}
			}
		}
		
		if (!imagesUnknownHypervisor.isEmpty()) {
			for (Image image : imagesUnknownHypervisor.values()) {
				if (currentHypervisorTypes.contains(
						image.getMetadataPropertyValue("hypervisor_type"))) {
					logger.fine("Hypervisor event generated for image: " + image);
	
					OpenStackEvent event = new OpenStackEvent(
							image.getId(), image.getOwner(), OpenStackEvent.EventType.IMAGE_UPDATE);
					hypervisorEvents.add(event);
					// Image should match -- remove from unknown hypervisor map
					imagesUnknownHypervisor.remove(image.getId());
				}
			}		
		}
	}
	
	/**
	 * Set the hypervisor details for a particular server from the list of hypervisor details
	 * @param server The server that needs to apply hypervisor details.
	 * Note that server may get added to unknownHypervisor list
	 */
	public void setServerHypervisorDetails(Server server) {
		if (server != null) {
			// A server with no hostname gets UNKNOWN and is not parked, because it could never
			// match later.
			HypervisorType hypervisorType = null;
			String hypervisorHostname = server.getHypervisorHostname();
			if (hypervisorHostname != null) {
				if (currentHypervisorHostnames.contains(hypervisorHostname)) {
					hypervisorType = hypervisorHostnameToTypeMap.get(hypervisorHostname);
				}
				else {
					logger.fine("Hypervisor hostname " + hypervisorHostname + 
							" not found for server: " + server.getId());
					// ConcurrentHashMap rejects null keys, so servers without an ID are only
					// logged.
					if (server.getId() != null) {
						serversUnknownHypervisor.put(server.getId(), server);
					}
				}
			}
			// The type is always overwritten, with UNKNOWN when the hostname is not current.
			server.setHypervisorType(hypervisorType != null ? hypervisorType : HypervisorType.UNKNOWN);
		}
	}
	
	/**
	 * Set the hypervisor details for all servers from the list of hypervisor details
	 * @param servers The list of servers
	 */
	public void setServersHypervisorDetails(Servers servers) {
		if (servers != null && servers.getServers() != null) {
			for (Server server : servers.getServers()) {
				this.setServerHypervisorDetails(server);
			}		
		}
	}
	
	/**
	 * Check if an particular hypervisor type exists in the list of hypervisors.
	 * @param hypervisorType The hypervisor type to check
	 * @return Indicates if the hypervisor exists
	 */
	public boolean hypervisorExists(String hypervisorType) {
		if (hypervisorType != null) {
			return currentHypervisorTypes.contains(hypervisorType);
		}
		return false;
	}
	
	/**
	 * Check if an image should be added to the unknownHypervisor list
	 * @param image The image to check
	 */
	public void checkImageHypervisorDetails(Image image) {
		if (image != null) {
			boolean imageHypervisorExists = false;
			String imageHypervisorType = image.getMetadataPropertyValue("hypervisor_type");
			if (imageHypervisorType != null) {
				imageHypervisorExists = this.hypervisorExists(imageHypervisorType);		
			}
			else {
				// Default to true -- field is optional
				imageHypervisorExists = true;
			}
			if (!imageHypervisorExists) {
				logger.fine("Hypervisor type " + imageHypervisorType + 
						" not found for image: " + image.getId());
				// Only images whose type string resolves to a HypervisorType other than UNKNOWN
				// are parked. The null-ID check avoids a ConcurrentHashMap NullPointerException.
				if (image.getId() != null && HypervisorType.UNKNOWN !=
					HypervisorType.getEnumValueFromString(imageHypervisorType)) {
					imagesUnknownHypervisor.put(image.getId(), image);
				}
			}
		}
	}
}
