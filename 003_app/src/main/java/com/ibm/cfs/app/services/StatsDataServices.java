package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.StatsException;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;

import java.util.List;

/**
 * The interface for the stats data services
 */
public interface StatsDataServices {

	/**
	 * @return MetricValue object which has the value of all the resource being used
	 * @throws StatsException
	 */
	public List<MetricValue> getResourcesUsage() throws StatsException;

	/**
	 * @param userId
	 * @return MetricValue of resource used by the user
	 * @throws StatsException
	 */
	public List<MetricValue> getResourcesUsageByUserId(String userId) throws StatsException;
	
	/**
	 * @param resource 
	 * @return MetricValue of resource used by the Resource passed in
	 * @throws StatsException
	 */
	public List<MetricValue> getResourcesUsageByVirtualServer(VirtualServer resource) throws StatsException;

	/**
	 * @return MetricValue for total number of resource in the system
	 * @throws StatsException
	 */
	public List<MetricValue> getTotalResources() throws StatsException;	
	
	/**
	 * @return MetricValue for total number of resource left in the system
	 * @throws StatsException
	 */
	public List<MetricValue> getFreeResources() throws StatsException;
	
	/**
	 * Returns the same List<MetricValue> type as getTotalResources.
	 */
	public List<MetricValue> calculateTotalResources() throws StatsException;

	public List<MetricValue> calculateResourcesUsage() throws StatsException;
	
	public List<MetricValue> calculateResourcesUsageByUserId(String userId) throws StatsException;
	
	/**
	 * Per-cloud form of getFreeResources.
	 */
	public List<MetricValue> getFreeResourcesByCloud(String cloudId) throws StatsException;
	
	public List<MetricValue> getTotalResourcesByCloud(String cloudId) throws StatsException;
	
	/**
	 * Per-cloud form of calculateTotalResources.
	 */
	public List<MetricValue> calculateTotalResourcesByCloud(String cloudId) throws StatsException;


	public List<MetricValue> getResourcesUsageByCloud(String cloudId) throws StatsException;
	 
	public List<MetricValue> calculateResourcesUsageByCloud(String cloudId) throws StatsException;

	/**
	 * Combines the per-user and per-cloud forms.
	 */
	public List<MetricValue> getResourcesUsageByUserIdByCloud(String userId,
			String cloudId) throws StatsException;

	public List<MetricValue> calculateResourcesUsageByUserIdByCloud(
			String userId, String cloudId) throws StatsException;

	public List<MetricValue> getResourcesUsageByVirtualServerByCloud(VirtualServer vm,
			String cloudId) throws StatsException;

	/**
	 * Clears the stats cache for one cloud ID.
	 */
	public void cleanCache(String cloudId);	
}
