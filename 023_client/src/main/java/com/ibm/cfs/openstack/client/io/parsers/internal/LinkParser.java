package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Link;
import com.ibm.cfs.rest.client.Response;

/**
 * A parser for a {@link Link} resource.
 */
public class LinkParser extends OpenStackAbstractParser<Link> {
    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public LinkParser(Response response) {
        super(response);
    }

    /**
     * Constructor.
     * @param json a JSON object with the link
     */
    public LinkParser(JSONObject json) {
        super(json);
    }

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
	 */
	@Override
	protected void parseResource() throws OpenStackClientException, JSONException {
		
		// Accepts a bare link object or one wrapped as {"link": {...}}.
		JSONObject linkJSON = json;

        JSONObject tmpLinkJSON = linkJSON.optJSONObject("link");
        if (tmpLinkJSON != null) {
            linkJSON = tmpLinkJSON;
        }
        // Both fields are optional; a missing href or rel never throws here.
        resource.setHref(linkJSON.optString("href"));
        resource.setRel(linkJSON.optString("rel"));
	}

	@Override
	protected Link newResource() {
		return new Link();
	}
}
