/*
 * Reports a workload's deployment progress text, fetched from VMControl and converted by
 * ProgressConverter, until the deployment reaches the OK state. At that point the latest text is
 * frozen in a static cache keyed by workload id, and that call returns null. Later calls answer
 * from the cache without contacting VMControl.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.cloud.vmc.io.internal.Converter;
import com.ibm.cfs.cloud.vmc.io.internal.ProgressConverter;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Progress;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;

public class ProgressFinder {

	/**
	 * Stored in place of a null progress, because a null value in the map could not be told apart
	 * from a missing entry.
	 */
	private static final String NOT_AVAILABLE_ANYMORE_MARKER = "NOT_AVAILABLE_ANYMORE";
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static final Map<String /* workload id */, String /* progress */> CACHE = new HashMap<String, String>();

	private VMControlCloud cloud;
	
	private Deployment deployment;

	public ProgressFinder(VMControlCloud cloud, Deployment deployment) {
		this.cloud = cloud;
		this.deployment = deployment;
	}
	
	public String getProgress(String workloadId) {
		String progressString = CACHE.get(workloadId);
		if (progressString != null) {
			if (progressString.equals(NOT_AVAILABLE_ANYMORE_MARKER)) {
				progressString = null;
			}
			// A cached real progress string is returned as it is. Only the first call after the
			// deployment turns OK returns null for it; later calls return that string again.
			return progressString;
		}
		
		VMControlClient vmcontrol = cloud.getVMControlClient();
		Progress progress;
		try {
			progress = vmcontrol.getWorkloadProgress(workloadId);
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.workload.progress");
		}
		// An unsuccessful response leaves the progress null instead of raising an error.
		if (progress.getResponse().isSuccessful()) {
			Converter<Progress, String> progressConverter = new ProgressConverter();
			progressString = progressConverter.convert(progress);
		}
		
		// once the deployment is OK, cache the last progress (or the marker)
		// and report no progress
		if (this.deployment.getState()==Deployment.State.OK) {
			if (progressString==null) {
				progressString = NOT_AVAILABLE_ANYMORE_MARKER;
			}
			CACHE.put(workloadId, progressString);
			progressString = null;
		}
		
		return progressString;	
	}
}
