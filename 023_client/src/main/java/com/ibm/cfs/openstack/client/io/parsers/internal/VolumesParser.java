/*
 * Builds a Volumes container from the required "volumes" array of a response, parsing each element
 * through VolumeParser and keeping array order. Unlike the other list parsers shown, it offers
 * only a Response constructor.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class VolumesParser extends OpenStackAbstractParser<Volumes>
{
    public VolumesParser(Response response)
    {
        super(response);
    }

    protected void parseResource()
        throws OpenStackClientException, JSONException
    {
        JSONArray volumesJSON = json.getJSONArray("volumes");

        List<Volume> volumes = new ArrayList<Volume>();
        for (int i = 0; i < volumesJSON.length(); i++)
        {
            JSONObject volumeJSON = volumesJSON.getJSONObject(i);
            Volume volume = new VolumeParser(volumeJSON).parse();
            // The element parser has only the JSON object, so the list's response is attached to
            // each volume here.
            volume.setResponse(response);
            volumes.add(volume);
        }
        resource.setVolumes(volumes);
    }

    protected Volumes newResource()
    {
        return new Volumes();
    }
}
