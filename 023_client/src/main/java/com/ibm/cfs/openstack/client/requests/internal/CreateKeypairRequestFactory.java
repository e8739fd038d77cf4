/*
 * Builds the JSON body for a keypair, nesting the stored name and public key as {"keypair":
 * {"name": ..., "public_key": ...}}.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

/**
 * Create keypair request factory
 */
public class CreateKeypairRequestFactory extends JSONRequestFactory {
    private static final String CLASS_NAME = CreateKeypairRequestFactory.class.getName();

    private String name;
    private String publicKey;

    /**
     * Neither argument is checked. Both are written with put, so the JSON library's handling of a
     * null value, such as a missing public key, decides what is sent or whether the handler is
     * called.
     */
    public CreateKeypairRequestFactory(String name, String publicKey) {
        this.name = name;
        this.publicKey = publicKey;
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory#createJSONRequest()
     */
    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject jsonKeypair = new JSONObject();
            jsonKeypair.put("name", name);
            jsonKeypair.put("public_key", publicKey);
            jsonRequest.put("keypair", jsonKeypair);
        } catch (Exception e) {
            processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }
        return new Request(jsonRequest.toString());
    }
}
