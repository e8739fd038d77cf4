package com.ibm.cfs.services.billing;

import com.ibm.cfs.core.resources.MetricInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per resource type; within it, entries are keyed by deployment ID.
 */
public class MetricInfoCache {
	private static final Map<String,MetricInfoCache> cache = new HashMap<String,MetricInfoCache>();
	private Map<String,MetricInfo> map = new ConcurrentHashMap<String,MetricInfo>();

	private MetricInfoCache() {
	}
	
	/**
	 * Creates the instance on first request, so a type never yields null.
	 */
	public static synchronized MetricInfoCache getInstance(String type) {
		if (!cache.containsKey(type)) {
			cache.put(type, new MetricInfoCache());
		}
		return cache.get(type);
	}
	
	/**
	 * Retrieves metric info of a resource attached with the given key
	 * @param key the deployment ID
	 * @return metric info of the resource with that is in the cache; null, otherwise
	 */
	public MetricInfo getMetricInfoByKey(String key) {
		// ConcurrentHashMap rejects null keys, so a null key returns null here instead of
		// throwing.
		if (key == null) {
			return null;
		}
		
		return map.get(key);
	}
	
	/**
	 * Stores a metric info
	 * @param key the deployment ID
	 * @param metricInfo
	 */
	public void cacheMetricInfo(String key, MetricInfo metricInfo) {
		// A null key or null value is logged and dropped, because ConcurrentHashMap would throw on
		// either.
		if (metricInfo == null) {
			Log.getInstance().fine("The metrics cache which belong to billing service could not store metrics, the metrics is null.");
			return;
		}
		
		if (key == null) {
			Log.getInstance().fine("The metrics cache which belong to billing service could not store metrics, the key is null.");
			return;
		}
		
		Log.getInstance().fine("The metrics cache store a metrics, its key is: " + key);
		try {
			map.put(key, metricInfo);
		} catch (Exception ex) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.error.billing.services.metricscache.couldnot.put.metricinfo", 
					new Object[] {ex.getMessage()}));
		}
	}
	
	/**
	 * Removes metric info from a cache
	 * @param key the deployment ID whose metrics will be removed
	 * @return the metric info that was removed
	 */
	public MetricInfo removeMetricInfo(String key) {
		// Returns null when nothing was stored for the key. The key must not be null, or
		// ConcurrentHashMap throws.
		MetricInfo metricInfo = map.remove(key);
		Log.getInstance().fine("The metrics cache remove a metrics from cache, its key is: " + key);
		return metricInfo;
	}
	
	
}
