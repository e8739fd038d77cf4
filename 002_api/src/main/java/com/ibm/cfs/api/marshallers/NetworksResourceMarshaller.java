package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.NetworkResource;
import com.ibm.cfs.api.resources.NetworksResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class NetworksResourceMarshaller implements Marshaller<NetworksResource> {

    /**
     * Marshall the given NetworksResource into a JSON String representation
     * 
     * @param networks
     *            The NetworksResource representation gets from services layer
     * @return The JSON string representation of the networks
     * @throws MarshallerException
     */
    public String marshal(NetworksResource networks) throws MarshallerException {
        try {

            NetworkResourceMarshaller marshaller = new NetworkResourceMarshaller();
            JSONObject jsonNetworks = new JSONObject();
            jsonNetworks.put("networks", new JSONArray());

            for (NetworkResource networkResource : networks.getResources()) {

                JSONObject jsonNetwork = new JSONObject(marshaller.marshal(networkResource));

                jsonNetworks.append("networks", jsonNetwork);
            }

            return jsonNetworks.toString();

        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
        }
    }

}
