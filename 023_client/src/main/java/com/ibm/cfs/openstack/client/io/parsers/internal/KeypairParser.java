package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.rest.client.Response;

/**
 * A parser for an {@link Keypair} resource. This parser can parse
 * responses from OpenStack where a single keypair is returned.
 */
public class KeypairParser extends OpenStackAbstractParser<Keypair> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public KeypairParser(Response response) {
        super(response);
    }

    /**
     * Constructor with a JSON object.
     * @param json a JSON object with the keypair
     */
    public KeypairParser(JSONObject json) {
        super(json);
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource() throws JSONException {
     
        // Accepts a bare keypair object or one wrapped as {"keypair": {...}}, the form the list
        // response uses; the inner object is read when present.
        JSONObject keypairJSON = json;

        JSONObject tmpKeypairJSON = keypairJSON.optJSONObject("keypair");
        if (tmpKeypairJSON != null) {
            keypairJSON = tmpKeypairJSON;
        }
        // Absent fields take optString's default instead of throwing, so a list entry with only
        // name and public_key still parses.
        resource.setName(keypairJSON.optString("name"));
        resource.setFingerPrint(keypairJSON.optString("fingerprint"));
        resource.setPublicKey(keypairJSON.optString("public_key"));
        resource.setPrivateKey(keypairJSON.optString("private_key"));
        
    }

	@Override
	protected Keypair newResource() {
		return new Keypair();
	}

}
