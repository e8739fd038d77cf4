/*
 * Turns a job activation into Results: success is set to true only when the status is exactly
 * "Complete", matching case, and each log message is copied in order with a newline appended.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.JobActivationLog;

import java.util.ArrayList;
import java.util.List;

public class JobActivationConverter implements Converter<JobActivation, Results> {
	public Results convert(JobActivation activation) {
		Results updateLogs = new Results();
		// The literal comes first, so a null status skips setting success instead of throwing.
		if ("Complete".equals(activation.getStatus())) {
			updateLogs.setSuccess(true);
		}
		List<JobActivationLog> logs = activation.getLogs();
		List<String> logStrings = new ArrayList<String>(logs.size());
		for (JobActivationLog log : logs) {
			logStrings.add(log.getMessage() + "\n");
		}
		updateLogs.getLogs().addAll(logStrings);
		return updateLogs;
	}
}
