/*
 * Keeps one process-wide cache of metric value lists keyed by string, backed by a
 * ConcurrentHashMap. Each cache method builds a key from a fixed prefix plus optional cloud and
 * user ids, and the matching get method rebuilds that key and returns the stored list or null.
 * Storing replaces any earlier list under the key, and null lists are skipped. cleanCache drops
 * the two global entries and every key ending in an underscore followed by the given cloud id.
 */
package com.ibm.cfs.services.metering;

import com.ibm.cfs.app.services.exceptions.StatsException;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache for new stats data(resources and usage).
 *
 */
public class StatsCache {
    private final static StatsCache instance = new StatsCache();

    public static final String TOTAL_RESOURCES = "TotalResources";
    public static final String RESOURCES_USAGE = "ResourcesUsage";
    public static final String TOTAL_RESOURCES_BY_CLOUD = "TotalResources_";
    public static final String USAGE_RESOURCES_BY_CLOUD = "UsageResources_";
    public static final String USER_ID = "UserID_";
    
    /**
     * Every caller shares this map through the singleton. ConcurrentHashMap rejects null keys and
     * values, so cacheResources filters out null lists before storing.
     */
    private Map<String, List<MetricValue>> map = new ConcurrentHashMap<String, List<MetricValue>>();

    private StatsCache(){
    }

    public static StatsCache getInstance() {
        return instance;
    }
    
    /**
     * Get the cached stats data keys.
     * @return
     */
    public Set<String> getCachedStatsKeys(){
        // Returns the map's live key view, so removing a key through it also removes the entry.
        // Iterating it while entries change does not throw ConcurrentModificationException.
        return map.keySet();
    }
    
    /**
     * Get whole cached stats data.
     * @return the statsDataMap
     */
    public Map<String, List<MetricValue>> getStatsDataMap() {
        // Returns the live map itself, not a copy, so changes a caller makes alter the cache
        // directly.
        return map;
    }

    public void cacheTotalResources(List<MetricValue> metrics) {
        cacheResources(TOTAL_RESOURCES, metrics);
    }
    
    public List<MetricValue> getTotalResources() throws StatsException {
        return getResources(TOTAL_RESOURCES);
    }
    
    public void cacheResourcesUsage(List<MetricValue> metrics) {
        cacheResources(RESOURCES_USAGE, metrics);
    }
    
    public List<MetricValue> getResourcesUsage() {
        return getResources(RESOURCES_USAGE);
    }
    
    public void cacheResourcesUsageByUserId(String userID, List<MetricValue> metrics) {
        // The user id alone is the key, with no prefix, so it shares one key space with the
        // prefixed entries.
        cacheResources(userID, metrics);
    }
    
    public List<MetricValue> getResourcesUsageByUserId(String userID) {
        return getResources(userID);
    }
    
    public List<MetricValue> removeResource(String key) {
        List<MetricValue> metrics = map.remove(key);
        Log.getInstance().fine("com.ibm.cfs.services.metering.StatsCache.removeResource, Key:"+key);
        return metrics;
    }
    
    private void cacheResources(String key, List<MetricValue> metrics) {
        if (metrics==null){
            Log.getInstance().fine("com.ibm.cfs.services.metering.StatsCache.cacheResources,statsData is null. Key:"+key);
            return;
        }
        Log.getInstance().fine("com.ibm.cfs.services.metering.StatsCache.cacheResources, Key:"+key);
        try{
            // A null key, which only a null userID can produce, makes put throw
            // NullPointerException; the exception is caught and logged at severe level.
            map.put(key,metrics);
        }catch (Exception e) {
            Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get." +
                    "totalresources"));
        }
    }
    
    private List<MetricValue> getResources(String key) {
        // Returns null when nothing is cached under the key.
        List<MetricValue> metrics = map.get(key);
        Log.getInstance().fine("com.ibm.cfs.services.metering.StatsCache.getResources, Key:"+key);
        return metrics;
    }
    
    //By Cloud
    public void cacheTotalResourcesByCloud(String cloudId, List<MetricValue> metrics) {
        cacheResources(TOTAL_RESOURCES_BY_CLOUD+cloudId, metrics);
    }
    
    public List<MetricValue> getTotalResourcesByCloud(String cloudId) throws StatsException {
        return getResources(TOTAL_RESOURCES_BY_CLOUD+cloudId);
    }
    
    public void cacheResourcesUsageByCloud(String cloudId, List<MetricValue> metrics) {
        cacheResources(USAGE_RESOURCES_BY_CLOUD+cloudId, metrics);
    }
    
    public List<MetricValue> getResourcesUsageByCloud(String cloudId) {
        return getResources(USAGE_RESOURCES_BY_CLOUD+cloudId);
    }
    
    public void cacheResourcesUsageByUserIdByCloud(String cloudId, String userID, List<MetricValue> metrics) {
        // For example, userID u7 and cloudId c1 give the key UserID_u7_c1, whose _c1 suffix lets
        // cleanCache find it.
        cacheResources(USER_ID+userID+"_"+cloudId, metrics);
    }
    
    public List<MetricValue> getResourcesUsageByUserIdByCloud(String cloudId, String userID) {
        return getResources(USER_ID+userID+"_"+cloudId);
    }
    
    //This method clean all the cached data for a specific cloudId.
    public void cleanCache(String cloudId){
        // The global entries carry no cloud id, so they are removed outright for whichever cloud
        // is cleaned.
        removeResource(RESOURCES_USAGE);
        removeResource(TOTAL_RESOURCES);
        Set<String> keys = getCachedStatsKeys();
        for (String key:keys){
            // For cloudId c1 this removes TotalResources_c1, UsageResources_c1 and every
            // UserID_..._c1 key. Removing entries while iterating the concurrent key view is
            // allowed.
            if (key.endsWith("_"+cloudId)){
                removeResource(key);
            }
        }
    }
}
