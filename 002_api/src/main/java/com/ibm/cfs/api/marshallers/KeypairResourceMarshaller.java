package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.KeypairResource;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes a key pair as JSON, with the keys KeypairResourceParser reads.
 */
public class KeypairResourceMarshaller implements Marshaller<KeypairResource> {

    @Override
    public String marshal(KeypairResource keypairResource) throws MarshallerException {
        try {
            return toJson(keypairResource).toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }

    static JSONObject toJson(KeypairResource keypairResource) throws JSONException {
        Keypair keypair = keypairResource.getBaseObject();
        JSONObject json = new JSONObject();
        json.put("uri", keypairResource.getUri());
        json.put("id", keypair.getId());
        json.put("name", keypair.getName());
        json.put("cloudId", keypair.getCloudId());
        json.put("publicKey", keypair.getPublicKey());
        json.put("privateKey", keypair.getPrivateKey());
        json.put("fingerprint", keypair.getFingerprint());
        return json;
    }
}
