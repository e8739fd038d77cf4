package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.MetricValue;

import java.util.List;

/**
 * An interface that defines statistics about a cloud instance.
 * <p>
 * The cloud component statistics will be grouped per monitored
 * domain (cpu, mem or storage) and reported as MetricValue instances.
 * </p>
 */
public interface CloudStats {
	
	/**
	 * Returns metric values indicating the total capacity for the Cloud.
	 * <p>
	 * The following metric domains and respective units are supported:
	 * <p>
	 * <ul>
	 *    <li>CPUs (count)</li>
	 *    <li>GHz (capacity)</li>
	 *    <li>RAM (MB)</li>
	 *    <li>Storage (MB)</li>
	 * </ul>
	 * 
	 * @return a List of capacity related metric values.
	 */
	public List<MetricValue> total();
	
	/**
	 * Returns metric values indicating the total available (free) capacity for
	 * the Cloud.
	 * <p>
	 * The following metric domains and respective units are supported:
	 * <p>
	 * <ul>
	 *    <li>CPUs (count)</li>
	 *    <li>GHz (capacity)</li>
	 *    <li>RAM (MB)</li>
	 *    <li>Storage (MB)</li>
	 * </ul>
	 * 
	 * @return a List of capacity related metric values.
	 */
	public List<MetricValue> free();
	
	/**
	 * Returns metric values indicating the total used capacity for
	 * the Cloud.
	 * <p>
	 * The following metric domains and respective units are supported:
	 * <p>
	 * <ul>
	 *    <li>CPUs (count)</li>
	 *    <li>GHz (capacity)</li>
	 *    <li>RAM (MB)</li>
	 *    <li>Storage (MB)</li>
	 * </ul>
	 * 
	 * @return a List of capacity related metric values.
	 */
	public List<MetricValue> usage();
	
	/**
	 * Returns metric values indicating the used capacity for an associated 
	 * Deployment for the Cloud.
	 * 
	 * @param uuid - Identifier for the Deployment of interest.
	 * 
	 * @return a List of capacity related metric values.
	 */
	public List<MetricValue> usage(String uuid);

}
