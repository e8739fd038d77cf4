package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.OpenStackRESTResource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generalized caching of OpenStack resources
 */
public abstract class OpenStackSimpleCache<T extends OpenStackRESTResource> {
        
	private static final float CACHE_MAP_LOAD_FACTOR = 0.75f;
	private static final int CACHE_MAP_NUMBER_OF_UPDATE_THREADS = 2;
	
	// The map of cached items
	protected ConcurrentHashMap<String, T> cacheMap = null; 
	
	// Lock for syncing/critical section 
	protected final Object LOCK = new Object();
	
	/**
	 * Constructor
	 */
	public OpenStackSimpleCache(int initialCapacity) {
		// Unlike OpenStackAbstractCache, there are no timestamps here. Content changes only
		// through initialize, updateResouce, removeResouce and clear.
		cacheMap = new ConcurrentHashMap<String, T>(initialCapacity, 
				CACHE_MAP_LOAD_FACTOR, CACHE_MAP_NUMBER_OF_UPDATE_THREADS);
	}
	
	/**
	 * Clear the cache
	 */
	public void clear() {
		synchronized(LOCK) {
			cacheMap.clear();
		}
	}
	
	/**
	 * Create a deep copy of the specified resource
	 * @param resource The resource to copy
	 * @return The deep copy of the resource
	 */
	protected abstract T copyResource(T resource);
	
	/**
	 * Create a deep copy of the specified resource list
	 * @param resources The resource list to copy
	 * @return The deep copy of the resource list
	 */
	protected abstract List<T> copyResources(List<T> resources);
	
	/**
	 * Retrieve a particular resource from the cached resource map
	 * @param resourceId The ID of the resource to retrieve
	 * @return A copy of the retrieved resource, or null if not found
	 */
	public T getResource(String resourceId) {
		if (resourceId != null) {
			synchronized(LOCK) {
				// A copy is returned so callers cannot change the cached object.
				T cacheEntry = cacheMap.get(resourceId);
				if(cacheEntry != null)
				{
					//return copy
					return copyResource(cacheEntry);
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the resource ID
	 * @param resource The resource to check
	 * @return The resource ID
	 */
	protected abstract String getResourceId(T resource);
	
	/**
	 * Get the list of resources in this cache map
	 * @return The full list of resources, or null if the cache is empty
	 */
	public List<T> getResources() {
		synchronized(LOCK) {
			// An empty cache returns null rather than an empty list, so callers must handle both
			// null and results.
			if(cacheMap.size() == 0) return null;
			List<T> resourceList = new ArrayList<T>();
			// Iterate through all cache entries and return a list of the resources
			Enumeration<T> enumeration = cacheMap.elements();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					T resource = enumeration.nextElement();
					if (resource != null) {
						resourceList.add(resource);
					}
				}
			}
			else
			{
				return null;
			}
			// The copy is made under LOCK, after gathering the stored objects.
			return copyResources(resourceList);
		}
	}
	
	/**
	 * Initializes the cache
	 * @param resources The resources to place in the cache
	 */
	public void initialize (List<T> resources) {
		synchronized(LOCK) {
			// This replaces all content. A null list leaves the cache empty, and a null element or
			// null ID throws a NullPointerException.
			cacheMap.clear();
			if(resources != null){
				for (T resource : resources) {				
					cacheMap.put(getResourceId(resource), resource);
				}
			}
		}
	}
	
	/**
	 * Removes the given resourceID from the cache
	 * @param resourceId The ID of the resource to remove
	 */
	public void removeResouce (String resourceId) {
		if (resourceId != null) {
			// This runs without LOCK. ConcurrentHashMap makes the single remove atomic, and the
			// enumerations in getResources tolerate concurrent changes.
			cacheMap.remove(resourceId);
		}
	}
	
	/**
	 * Adds or replaces the given resource in the cache
	 * @param resource The resource to update in the cache
	 */
	public void updateResouce(T resource) {
		if (resource != null) {
			// The caller's object itself is stored, replacing any entry with the same ID.
			cacheMap.put(getResourceId(resource),resource);
		}
	}
}
