/*
 * Serializes a collection of deployment timestamp resources into a JSON string holding a
 * timestamps array, with one entry per resource, followed by the collection uri.
 * buildJSONObjectAdapter builds each entry from the deployment name and four times, and sanitize
 * writes any missing time as -1. Any exception is wrapped as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentTimestampsResource;
import com.ibm.cfs.api.resources.DeploymentsTimestampsResource;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class DeploymentTimestampsResourceMarshaller implements Marshaller<DeploymentsTimestampsResource> {

	@Override
	public String marshal(DeploymentsTimestampsResource timestampsResources) throws MarshallerException {
		try {
			JSONObject topJson = new JSONObject();
			topJson.put("timestamps", new JSONArray());

			for (DeploymentTimestampsResource resource : timestampsResources.getResources()) {
				DeploymentTimestamps timestamp = resource.getBaseObject();
				JSONObject deplTimestamps = buildJSONObjectAdapter(resource.getDeploymentName(),
						timestamp.getExecutionStart(), timestamp.getExecutionEnd(), timestamp.getExecutionDuration(),
						timestamp.getUptime());
				topJson.append("timestamps", deplTimestamps);
			}
			topJson.put("uri", timestampsResources.getUri());
			return topJson.toString();

		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
					new Object[]{e.getMessage()});
		}
	}

	/**
	 * Maps the deployment name to workload, execution start and end to started and completed, and
	 * execution duration to deployTime. For example, a run with no end time yet gives completed
	 * -1.
	 */
	private JSONObject buildJSONObjectAdapter(String deployment, Long started, Long completed, Long elapsed,
			Long uptime) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("workload", deployment);
		json.put("started", sanitize(started));
		json.put("completed", sanitize(completed));
		json.put("deployTime", sanitize(elapsed));
		json.put("uptime", sanitize(uptime));
		return json;
	}

	/**
	 * Replaces a null time with -1.
	 */
	private Long sanitize(Long value) {
		return value == null ? -1L : value;
	}
}
