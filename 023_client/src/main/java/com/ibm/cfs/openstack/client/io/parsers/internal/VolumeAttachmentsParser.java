/*
 * Reads the "volumeAttachments" array of a response and turns each element into a VolumeAttachment
 * through VolumeAttachmentParser. The results are collected in array order into a
 * VolumeAttachments container.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.VolumeAttachment;
import com.ibm.cfs.openstack.client.resources.VolumeAttachments;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class VolumeAttachmentsParser extends OpenStackAbstractParser<VolumeAttachments>
{
    public VolumeAttachmentsParser(Response response)
    {
        super(response);
    }

    public VolumeAttachmentsParser(JSONObject json)
    {
        super(json);
    }

    protected void parseResource()
        throws OpenStackClientException, JSONException
    {
        // The key is fetched with getJSONArray, so the array is required rather than optional.
        JSONArray volumeAttachsJSON = json.getJSONArray("volumeAttachments");

        List<VolumeAttachment> attachs = new ArrayList<VolumeAttachment>();
        for (int i = 0; i < volumeAttachsJSON.length(); i++)
        {
            JSONObject attchJSON = volumeAttachsJSON.getJSONObject(i);
            VolumeAttachment va = new VolumeAttachmentParser(attchJSON).parse();
            // Attaches the list's response to each attachment, because the JSON-only constructor
            // received none.
            va.setResponse(response);
            attachs.add(va);
        }
        resource.setVolumeAttachments(attachs);
    }

    protected VolumeAttachments newResource()
    {
        return new VolumeAttachments();
    }
}
