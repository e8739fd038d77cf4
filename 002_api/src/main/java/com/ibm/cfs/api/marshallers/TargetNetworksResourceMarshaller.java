/*
 * Serializes target networks into a JSON object holding a total and a "networks" array of name,
 * networkType and networkId entries. Missing type or id values are written as empty strings, so
 * clients always see both keys.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.TargetNetworkResource;
import com.ibm.cfs.api.resources.TargetNetworksResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class TargetNetworksResourceMarshaller implements Marshaller<TargetNetworksResource> {
	
	@Override
	public String marshal(TargetNetworksResource networks) throws MarshallerException {
		try {
			// Add the networks and total to a json object
			JSONObject jsonImages = new JSONObject();
			// The total is stored as a string: a total of 3 is written as "3", not as a number.
			jsonImages.put("total",  ""+networks.getTotal());
			jsonImages.put("networks", new JSONArray());
			for(TargetNetworkResource network : networks.getResources())
			{
				// tmp lets each getter be called once while its result is tested for null.
				String tmp = null;
				JSONObject jsonImage = new JSONObject();
				jsonImage.put("name", network.getBaseObject().getName());
				jsonImage.put("networkType",
						(tmp = network.getBaseObject().getResourceType()) == null ? "" : tmp);
				jsonImage.put("networkId",
						(tmp = network.getBaseObject().getNetworkId()) == null ? "" : tmp);
				jsonImages.append("networks", jsonImage);
			}
			
			return jsonImages.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}
}
