/*
 * Serializes a single deployment target into a JSON string with its identity, localized type and
 * state, hypervisor details, capacity figures and the ids of its children and virtual servers. The
 * locale for localizable fields comes from the resource, and any exception is wrapped as a
 * MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentTargetResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;

public class DeploymentTargetResourceMarshaller implements Marshaller<DeploymentTargetResource> {

    @Override
    public String marshal(DeploymentTargetResource targetResource) throws MarshallerException {
    	try {
			JSONObject jsonTarget = new JSONObject();
			DeploymentTarget target = targetResource.getBaseObject();
			
			jsonTarget.put("id", target.getId());
			jsonTarget.put("name", target.getName());
			
			JSONObject jsonType = MarshallingUtils.getJsonForLocalizable(target.getType(), targetResource.getLocale());
			jsonTarget.put("type", jsonType);
			
			jsonTarget.put("cloudGroupId", target.getCloudGroupId());
			// Only the parent's id is written, as in the list marshaller.
			if (target.getParent() != null) {
				jsonTarget.put("parent", target.getParent().getId());
			}
			// The timestamp is written as the numeric value of getTime(), not as a formatted date.
			jsonTarget.put("timestamp", target.getTimeStamp().getTime());
			
			jsonTarget.put("hypervisor", target.getHypervisorType());
			jsonTarget.put("hypervisorVersion", target.getHypervisorVersion());
			jsonTarget.put("architecture", target.getArchitecture());
			
			// Capacity figures are written as strings through Float.toString, so 4 becomes "4.0"
			// and 2.5 becomes "2.5".
			jsonTarget.put("totalCpu", Float.toString(target.getTotalCPU()));
			jsonTarget.put("usedCpu", Float.toString(target.getUsedCPU()));
			jsonTarget.put("totalMem", Float.toString(target.getTotalMEM()));
			jsonTarget.put("usedMem", Float.toString(target.getUsedMEM()));
			jsonTarget.put("totalDisk", Float.toString(target.getTotalDISK()));
			jsonTarget.put("usedDisk", Float.toString(target.getUsedDISK()));
			jsonTarget.put("physicalCpu", Float.toString(target.getPhysicalCPU()));
			jsonTarget.put("physicalMem", Float.toString(target.getPhysicalMEM()));
			jsonTarget.put("physicalDisk", Float.toString(target.getPhysicalDISK()));
			
			// The state key is omitted when the target has no state.
			if (target.getState() != null) {
				JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(target.getState(),
						targetResource.getLocale());
				jsonTarget.put("state", jsonState);
			}
			
			jsonTarget.put("isDeployable", target.isDeployable());
			
			// Seeding empty arrays keeps children and virtualServers present even when the lists
			// are null or empty. The list marshaller instead drops virtualServers in that case.
			jsonTarget.put("children", new JSONArray());
			List<DeploymentTarget> targets = target.getChildrenList();
			if (targets != null) {
				for (DeploymentTarget childTarget : targets) {
					jsonTarget.append("children", childTarget.getId());
				}
			}
			jsonTarget.put("virtualServers", new JSONArray());
			List<String> vsIds = target.getVirtualServers();
			if (vsIds != null) {
				for (String vsId : vsIds) {
					jsonTarget.append("virtualServers", vsId);
				}
			}
			return jsonTarget.toString();
		} catch (Exception e) {
			// Any exception, runtime ones included, is rethrown with its message under
			// marshalling.error.
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
    }
}
