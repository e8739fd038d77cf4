package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.Pagination;

import java.util.Date;
import java.util.List;

/**
 * Store for metric information. getNullEndTimeMetrics returns the entries that have no end time
 * set. getExpiredMetrics selects the entries that come before the given date, and
 * getMetricsByDateTime selects those within a start and end range.
 */
public interface MetricStore extends Store {
	
	/**
	 * Get metric information by id.
	 * @param id
	 * @return
	 */
	public MetricInfo getMetricInfoByID(String id);
	
	/**
	 * Get metric information before the given date
	 * 
	 * @param date
	 * @return
	 */
	public List<MetricInfo> getExpiredMetrics(Date date);
	
	/**
	 * Get all metric information
	 */
	public List<MetricInfo> getMetrics();
	
	/**
	 * Add metric information to database.
	 * @param metric
	 */
	public void addMetricInfo(MetricInfo metric);
	
	/**
	 * Delete metric information from database
	 * @param id
	 */
	public void deleteMetricInfo(String id);
	
	/**
	 * get metric information by date/time range
	 * @param startDate
	 * @param endDate
	 */
	public List<MetricInfo> getMetricsByDateTime(Date startDate, Date endDate);
	
	/**
	 * get MetricInfo list by MetricInfo object
	 * @param metricinfo
	 * @param pageOption
	 */
	public List<MetricInfo> getMetricsByMetricInfo(MetricInfo metricinfo, Pagination pageOption);
	
	/**
	 * update metric information
	 * @param metric
	 * @return
	 */
	public boolean updateMetricInfo(MetricInfo metric);
	
	 
	/**
	 * get all the metricinfo that has null end time
	 * 
	 */
	public List<MetricInfo> getNullEndTimeMetrics();
	
	
}
