/*
 * Turns an OpenStack keypair list response into a Keypairs resource: the inherited parse() reads
 * the HTTP body into json, then parseResource walks the "keypairs" array and hands each element to
 * a KeypairParser, which unwraps the inner "keypair" object shown in the example.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A <i>factory</i> for a {@link Keypairs}.
 */
public class KeypairsParser extends OpenStackAbstractParser<Keypairs> {

    /**
     * Constructor
     * @param response an HTTP response
     */
    public KeypairsParser(Response response) {
        super(response);
    }

    /**
     * Runs only after parse() has set json from a successful response; a missing "keypairs" array
     * raises JSONException, which parse() reports as OpenStackClientException.
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {

        /*
         * Example:
        {
            "keypairs": [
                {
                    "keypair": {
                        "name": "mykey",
                        "public_key": "ssh-rsa AAAAB3Nza.....trimmed  Generated-by-Nova"

                    }
                }
            ]
        }
*/
        JSONArray keypairsJSON = json.getJSONArray("keypairs");
        List<Keypair> keypairs = new ArrayList<Keypair>();
        
        for (int i = 0; i < keypairsJSON.length(); i++) {

            JSONObject keypairJSON = keypairsJSON.getJSONObject(i);

            Keypair keypair = new KeypairParser(keypairJSON).parse();
            // The element parser was built from JSON alone, so its keypair carries no response;
            // the outer HTTP response is attached here.
            keypair.setResponse(response);
            
            keypairs.add(keypair);
        }
        resource.setKeypairs(keypairs);
    }

	@Override
	protected Keypairs newResource() {
		return new Keypairs();
	}

}
