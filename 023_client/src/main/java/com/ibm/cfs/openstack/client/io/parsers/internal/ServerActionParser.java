package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.ServerActionResource;
import com.ibm.cfs.rest.client.Response;

import java.util.Map;

/**
 * <i>Parser</i> for a {@link ServerActionResource}.
 */
public class ServerActionParser extends OpenStackAbstractParser<ServerActionResource> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public ServerActionParser(Response response) {
        super(response);
    }
    
    /**
     * Constructor with a JSON object.
     * @param json a JSON object
     */
    public ServerActionParser(JSONObject json) {
        super(json);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        // The id is the last path segment of the Location header
        Map<String, String> headers = response != null ? response.getHeaders() : null;
        // Only the header is read, never the body. With the JSON constructor there is no response
        // and the id stays unset. Example: ".../images/1234" gives "1234"; with no "/" the whole
        // value is used.
        if (headers != null && headers.get("Location") != null) {
            String imageURL = headers.get("Location");
            resource.setId(imageURL.substring(imageURL.lastIndexOf("/") + 1));
        }
    }

	@Override
	protected ServerActionResource newResource() {
		return new ServerActionResource();
	}
}
