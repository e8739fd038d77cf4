package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.OpenStackRESTResource;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generalized caching of OpenStack resources
 */
public abstract class OpenStackAbstractCache<T extends OpenStackRESTResource> {
        
    private static final float CACHE_MAP_LOAD_FACTOR = 0.75f;
    private static final int CACHE_MAP_NUMBER_OF_UPDATE_THREADS = 2;
	/**
	 * Map from resource ID to entry. An entry may hold only event times and a null resource when
	 * it was created by update before any refresh filled it.
	 */
	private ConcurrentHashMap<String, CacheEntry<T>> cacheMap = null;
	private List<T> cachedResourceList = null;
	/**
	 * All times are epoch milliseconds from Date.getTime(). Event times passed to update are
	 * compared with them directly, so they must be on the same clock.
	 */
	private long newResourceTime = 0;
	private long pendingRefreshTime = 0;
	private long lastRefreshTime = 0;
	private long latestResourceEventTime = 0;
	private final Object LOCK = new Object();

	// Statistics data
	private long cacheHits = 0;
	private long cacheMisses = 0;
	private long cacheRefreshes = 0;
	private long cacheClears = 0;
	
	/**
	 * Internal class definition for cache entries
	 *
	 */
	private class CacheEntry<S extends OpenStackRESTResource> {
		/** The resource representing this cache entry */
		private S resource = null;
		/** The time that this entry was retrieved from OpenStack */
		private long refreshTime = 0;
		/** The time of the latest event notification for this entry */
		private long lastEventTime = 0;
		
		public CacheEntry() {
		}
		
		public S getResource() {
			return resource;
		}
		
		public void setResource(S resource) {
			this.resource = resource;
		}
		
		public long getRefreshTime() {
			return refreshTime;
		}
		
		public void setRefreshTime(long refreshTime) {
			this.refreshTime = refreshTime;
		}
		
		public long getLastEventTime() {
			return lastEventTime;
		}
		
		public void setLastEventTime(long lastEventTime) {
			// Only a later event moves this forward, so out-of-order notifications cannot make an
			// entry look fresher.
			if (lastEventTime > this.lastEventTime) {
				this.lastEventTime = lastEventTime;
			}
		}
		
        @Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			buffer.append("[CacheEntry: ");
			buffer.append("refreshTime=" + getRefreshTime());
			buffer.append(", lastEventTime=" + getLastEventTime());
			buffer.append(", resource=" + getResource());
			buffer.append("]\n");
			return buffer.toString();
		}
	}

	/**
	 * Create an empty cache object
	 */
	public OpenStackAbstractCache(int initialCapacity) {
		cacheMap = new ConcurrentHashMap<String, CacheEntry<T>>(initialCapacity, 
				CACHE_MAP_LOAD_FACTOR, CACHE_MAP_NUMBER_OF_UPDATE_THREADS);
	}
	
	/**
	 * Retrieve a particular resource from the cached resource map
	 * @param resourceId The ID of the resource to retrieve
	 * @return The retrieved resource, or null if not found
	 */
	public T getResource(String resourceId) {
		if (resourceId != null) {
			CacheEntry<T> cacheEntry = cacheMap.get(resourceId);
			// The entry is served only if the last committed refresh is strictly after its latest
			// event. An event at the same millisecond as the refresh still misses.
			if (cacheEntry != null &&
				lastRefreshTime > cacheEntry.getLastEventTime()) {
				// We will return resources that have never been updated due to an event
				T resource = cacheEntry.getResource();
				if (resource != null) {
					// Once any event has been seen, only entries stored by an earlier refresh are
					// served. For example, with lastRefreshTime 8000, an entry stamped 8000 misses
					// and one stamped 5000 hits.
					if (0 == latestResourceEventTime ||
						// Reconcile mode -- resource could have been updated before refresh
						cacheEntry.getRefreshTime() < lastRefreshTime) {     
						cacheHits++;
						// A copy is returned so callers cannot change the cached resource.
						return copyResource(resource);
					}
				}
			}
		}
		cacheMisses++;
		return null;
	}
	
	/**
	 * Get the list of resources in this cache map
	 * @return The full list of resources, or null if the cache is invalid.
	 */
	public List<T> getResources() {
		synchronized(LOCK) {
			// The list is invalid if any event or new resource is at or after the last refresh.
			// Before the first refresh all three are 0, so this returns null.
			if (lastRefreshTime <= latestResourceEventTime ||
				lastRefreshTime <= newResourceTime) {
				// Cache has an event update and is no longer valid
				cacheMisses++;
				return null;
			}
			List<T> resourceList = null;
			// The built list is kept until the next refresh or clear sets it to null.
			if (cachedResourceList != null) {
				resourceList = cachedResourceList;
			}
			else {
				resourceList = new ArrayList<T>();
				// Iterate through all cache entries and return a list of the resources
				Enumeration<CacheEntry<T>> enumeration = cacheMap.elements();
				if (enumeration != null) {
					while (enumeration.hasMoreElements()) {
						T resource = enumeration.nextElement().getResource();
						if (resource != null) {
							resourceList.add(resource);
						}
					}
				}
				cachedResourceList = resourceList;
			}
			cacheHits++;
			// The list is copied on every return so the kept list is never exposed to callers.
			return copyResources(resourceList);
		}
	}
	
	/**
	 * Reset the new resource time - used when a new resource is added to a list of resources, the list cache is out of date
	 */
	public synchronized void newResourceCreated() { 
		// Stamping now makes getResources return null until a refresh commits a later time.
		newResourceTime = (new Date()).getTime();
	}
	
	/**
	 * Refresh a set of resources in the cache
	 * @param resources The list of resources to update in the cache
	 */
	public void refresh(List<T> resources) {
		List<Map.Entry<String, T>> resourcesToUpate = null;
		List<String> resourcesToRemove = null;
		// Entries are sorted outside LOCK. A null or empty list changes no entries but still
		// commits lastRefreshTime below.
		if (resources != null && !resources.isEmpty()) {
			cacheRefreshes++;
			resourcesToUpate = new ArrayList<Map.Entry<String, T>>();
			resourcesToRemove = new ArrayList<String>();
			for (T resource : resources) {				
				if (resource != null) {
					if (isResourceDeleted(resource)) {
						resourcesToRemove.add(getResourceId(resource));
					}
					else {
						resourcesToUpate.add(
								new AbstractMap.SimpleEntry<String, T>(getResourceId(resource), resource));
					}
				}
			}
		}
		synchronized(LOCK) {
			if (resourcesToUpate != null) {
				cachedResourceList = null;
				for (Map.Entry<String, T> resourceToUpdate : resourcesToUpate) {
					String resourceId = resourceToUpdate.getKey();
					T resource = resourceToUpdate.getValue();
					// An existing entry is reused so its lastEventTime survives. Its refreshTime
					// takes the pending time that lastRefreshTime is about to get.
					CacheEntry<T> cacheEntry = addEntryIfAbsent(resourceId);
					cacheEntry.setRefreshTime(pendingRefreshTime);
					cacheEntry.setResource(resource);
				}
			}
			if (resourcesToRemove != null) {
				cachedResourceList = null;
				for (String resourceToRemove : resourcesToRemove) {
					cacheMap.remove(resourceToRemove);
				}
			}
			// pendingRefreshTime is set only by getLastRefreshTime. Without that call first, it is
			// 0 (initially or after clear) and the cache stays invalid.
			lastRefreshTime = pendingRefreshTime;
		}
	}
	
	/** 
	 * Clear the cache
	 */
	public void clear() {
		synchronized(LOCK) {
			cachedResourceList = null;
			// latestResourceEventTime is not reset, so after a clear getResource stays in the
			// strict refreshTime comparison.
			newResourceTime = 0;
			pendingRefreshTime = 0;
			lastRefreshTime = 0;
			cacheClears++;
			cacheMap.clear();
		}
	}
	
	/**
	 * Get the last time the cache was refreshed
	 * @return The last refresh time, or null if cache was never refreshed
	 */
	public String getLastRefreshTime() {
		String lastRefreshTimeFormatted = null;
		// Returns null until a refresh has committed a time, including after clear.
		if (0 != lastRefreshTime) {
			Date date = new Date(lastRefreshTime);
			// A new SimpleDateFormat is created per call because the class is not thread safe. The
			// output is UTC with a literal 'Z'.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			lastRefreshTimeFormatted = sdf.format(date);
		}
		// This call also sets the time the next refresh will commit, 2 s before now. A call at
		// 10000 sets 8000, so an event at 9000 still counts as newer than that refresh.
		pendingRefreshTime = (new Date()).getTime();
		pendingRefreshTime -= 2000; // Subtract 2 seconds from the current time
		return lastRefreshTimeFormatted;
	}
	
	/**
	 * Update the time of the latest event notification and mark the cache invalid the event time is after the last refresh
	 * @param resourceId The ID of the resource that is being updated by an event
	 * @param lastEventTime The time of the most recent event
	 */
	public void update(String resourceId, long lastEventTime) {
		// resourceId must not be null, because ConcurrentHashMap rejects null keys. A missing
		// entry is created empty and misses until a refresh fills it.
		CacheEntry<T> cacheEntry = addEntryIfAbsent(resourceId);
		if (cacheEntry != null) {
			cacheEntry.setLastEventTime(lastEventTime);
		}
		synchronized(LOCK) {
			if (lastEventTime > latestResourceEventTime) {
				latestResourceEventTime = lastEventTime;
			}
		}
	}

	/**
	 * Adds a new entry to the map only if the key is not already defined
	 * @param resourceId - the key
	 */
	private CacheEntry<T> addEntryIfAbsent(String resourceId) {
		// A fresh entry is allocated on every call but stored only if none exists. Reading back
		// the mapped value makes concurrent callers share the winning entry.
		CacheEntry<T> cacheEntry = new CacheEntry<T>();
		// Use "putIfAbsent" so that this is thread safe
		cacheMap.putIfAbsent(resourceId, cacheEntry);
		
		// Get the mapped value versus using the local variable since that is how the mapping
		// stays in sync for repeated calls to this method
		return cacheMap.get(resourceId);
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
	 * Determine if the specified resource represents a deletion
	 * @param resource The resource to check
	 * @return Indicates if this resource represents a deletion
	 */
	protected abstract boolean isResourceDeleted(T resource);
	
	/**
	 * Get the resource ID
	 * @param resource The resource to check
	 * @return The resource ID
	 */
	protected abstract String getResourceId(T resource);
	
    /**
     * Return printable version of members for debugging purpose.
     * NOTE: All data is not printed, just cached type & statistics data.
     */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[OpenStackAbstractCache: ");
		buffer.append("newResourceTime=" + newResourceTime);
		buffer.append(", pendingRefreshTime=" + pendingRefreshTime);
		buffer.append(", lastRefreshTime=" + lastRefreshTime);
		buffer.append(", latestResourceEventTime=" + latestResourceEventTime);
		buffer.append(", cacheHits=" + cacheHits);
		buffer.append(", cacheMisses=" + cacheMisses);
		buffer.append(", cacheRefreshes=" + cacheRefreshes);
		buffer.append(", cacheClears=" + cacheClears);
		buffer.append("]\n");
		return buffer.toString();
	}
}
