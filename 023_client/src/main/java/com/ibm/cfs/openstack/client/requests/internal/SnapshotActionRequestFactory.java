/*
 * Builds a createImage action body holding the snapshot name under "name". When a non-empty
 * metadata map is given, a "metadata" object is added inside the same "createImage" object. Build
 * failures are rethrown through processJSONRequestException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

import java.util.Map;

public class SnapshotActionRequestFactory extends JSONRequestFactory
{
    private static final String CLASS_NAME =
            SnapshotActionRequestFactory.class.getName();
    private String name;
    private Map<String, String> metadata;

    public SnapshotActionRequestFactory( String name, Map<String, String> metadata )
    {
        this.name = name;
        this.metadata = metadata;
    }

    @Override
    public Request createJSONRequest()
        throws OpenStackClientException
    {
        JSONObject jsonRequest = new JSONObject();
        try
        {
            JSONObject jsonSnapshot = new JSONObject();
            jsonSnapshot.put("name", name);

            // add metadata
            if (metadata != null && !metadata.isEmpty()) {
                JSONObject jsonMetadata = new JSONObject();
                for(String key:metadata.keySet()) {
                    // Entries with a null key or value are dropped, e.g. {"k":"v","x":null} gives
                    // {"k":"v"}. If every entry is dropped, the body still carries an empty
                    // "metadata" object.
                    if (key != null && metadata.get(key) != null) {
                        jsonMetadata.put(key, metadata.get(key));
                    }
                }
                jsonSnapshot.put("metadata", jsonMetadata);
            }

            jsonRequest.put("createImage", jsonSnapshot);
        }
        catch( Exception e )
        {
            super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }

        return new Request(jsonRequest.toString());
    }
}
