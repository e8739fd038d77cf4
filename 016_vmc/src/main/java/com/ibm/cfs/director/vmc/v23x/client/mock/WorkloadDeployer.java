/*
 * A TimerTask that completes a simulated deployment when run. It either sets the workload and its
 * virtual server to Started or marks only the workload Failed, with the odds read from a system
 * property on every run.
 */
package com.ibm.cfs.director.vmc.v23x.client.mock;

import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;

import java.util.TimerTask;

public class WorkloadDeployer extends TimerTask {

	private static final String SUCCESS_RATE_PROPERTY = "com.ibm.cfs.director.vmc.mock.deploy.success.rate";
	private static final double DEFAULT_SUCCESS_RATE = 95.0;
	
	private Workload workload;
	private VirtualServer virtualServer;
	
	public WorkloadDeployer(Workload workload, VirtualServer virtualServer) {
		this.workload = workload;
		this.virtualServer = virtualServer;
	}
	
	public void run() {
		// The percent is turned into a probability: 95 gives 0.95, so Math.random() in [0,1)
		// passes about 95% of the time; 100 or more always passes, 0 or less never does.
		if (Math.random() < getSuccessRate() /100) {
			workload.setState("Started");
			workload.setStateId("8");
			virtualServer.setState("Started");
			virtualServer.setStateId("8");
		} else {
			workload.setStateId("27");
			workload.setState("Failed");
		}
		Log.getInstance().info("Workload " + workload.getId() + " deployed [" + workload.getState() + "].");
	}

	/*
	 * Get the success rate of a workload deployment, in percent
	 */
	private static double getSuccessRate() {
		// Read on each call, so changing the property affects later runs; an unparsable value logs
		// a warning and keeps 95.
		String rateString = System.getProperty(SUCCESS_RATE_PROPERTY, Double.toString(DEFAULT_SUCCESS_RATE));
		double successRate = DEFAULT_SUCCESS_RATE;
		try {
			successRate = Double.parseDouble(rateString);
		} catch (NumberFormatException e) {
			Log.getInstance().warning("Invalid deployment success rate given in system property " + SUCCESS_RATE_PROPERTY + ": " + rateString);
		}
		return successRate;
	}
}
