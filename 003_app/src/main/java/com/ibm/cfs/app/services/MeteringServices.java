package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.MeteringException;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.Pagination;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * The interface for the accounting data services
 */
public interface MeteringServices {

	/**
	 * Retrieves the UDR file names
	 * 
	 * @return the list of UDR file names
	 * @throws MeteringException
	 */
	List<File> getUDRlist(String dirName) throws MeteringException;

	/**
	 * Unlike getUDRlist, takes no directory name and returns File entries for the UDR directories rather
	 * than for individual UDR files.
	 */
	List<File> getUDRDirctoryList() throws MeteringException;

	/**
	 * Get the UDR object of the file name passed in
	 * 
	 * @param filename
	 *            the file name, the file should belong to the system
	 * @return File object
	 * @throws MeteringException
	 */
	File getUDRfileByName(String filename) throws MeteringException;

	/**
	 * Requests the metering service to reload the collected metering data for the system
	 */
	void refresh();

	/**
	 * Volume counterpart of refresh(); it covers the whole system, not a chosen set of clouds.
	 */
	void refreshVolume();

	/**
	 * Snapshot counterpart of refresh(); it covers the whole system.
	 */
	void refreshSnapshot();

	/**
	 * Requests the metering service to reload the collected metering data for the given clouds
	 * @param cloudIds
	 */
	void refreshOnClouds(List<String> cloudIds);
	
	/**
	 * Per-cloud form of refreshVolume(), limited to the cloud IDs in the list.
	 */
	void refreshVolumeOnClouds(List<String> cloudIds);
	   
	/**
	 * Per-cloud form of refreshSnapshot(), limited to the cloud IDs in the list.
	 */
	void refreshSnapshotOnClouds(List<String> cloudIds);
	
	/**
	 * Get metrics by user name &/or cloud name, each of them is used to query both instances and block storages.
	 * It can support filtering cloudanyjob by below setting:
	 * 
	 * If both username and cloudname are not presented, it will retrieve all metrics.
	 * If username is null, but cloudname is presented, it will retrieve metrics for instance/account within cloudname.
	 * If username is presented, but cloudname is null, it will retrieve metrics of accounting for username.
	 * If both username and cloudname are presented, it will retrieval metrics of instance/account within cloudname for username. 
	 * 
	 * If query/filter object contain id, then id is used first to filter data, the rest of filter field doesn't work.
	 * 
	 * @param filter
	 * 			
	 * @param pagination
	 * @throws com.ibm.cfs.app.services.exceptions.MeteringException
	 * 			throw MeteringException when exceptions happen during the process retrieving metric for user &/or cloud.
	 * @return Metrics
	 * 
	 */
	List<MetricInfo> getMetrics(MetricInfo filter, Pagination pagination)
			throws MeteringException;

	/**
	 * Single-metric lookup by ID. getMetrics also gives an ID in its filter priority over every
	 * other field.
	 */
	MetricInfo getMetric(String id) throws MeteringException;

	/**
	 * queryResourceStatus sets whether the status of the metered resource is also queried when the
	 * metric is stored.
	 */
	void addMetricInfo(MetricInfo metric, boolean queryResourceStatus);
	
	/**
	 * Takes the same queryResourceStatus flag as addMetricInfo.
	 */
	void updateMetricInfo(MetricInfo metricInfo, boolean queryResourceStatus);

	/**
	 * Metering data older than expirationDate is the target of removal.
	 */
	void removeExpiredMeteringData(Date expirationDate);

	/**
	 * Takes no destination and returns nothing, so the output file is chosen by the
	 * implementation.
	 */
	void exportToFile();
}
