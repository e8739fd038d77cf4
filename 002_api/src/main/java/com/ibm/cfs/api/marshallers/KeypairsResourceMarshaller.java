package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.KeypairResource;
import com.ibm.cfs.api.resources.KeypairsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes key pairs as JSON under "keypairs".
 */
public class KeypairsResourceMarshaller implements Marshaller<KeypairsResource> {

    @Override
    public String marshal(KeypairsResource keypairs) throws MarshallerException {
        try {
            JSONObject json = new JSONObject();
            json.put("uri", keypairs.getUri());
            JSONArray list = new JSONArray();
            for (KeypairResource keypair : keypairs.getResources()) {
                list.put(KeypairResourceMarshaller.toJson(keypair));
            }
            json.put("keypairs", list);
            return json.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }
}
