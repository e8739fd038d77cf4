/*
 * Maps one volume attachment object, wrapped under "volumeAttachment" or bare, onto a
 * VolumeAttachment by copying its id, device, server id and volume id. It serves both a
 * single-attachment response and, through the JSONObject constructor, each element that
 * VolumeAttachmentsParser passes in.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.VolumeAttachment;
import com.ibm.cfs.rest.client.Response;

public class VolumeAttachmentParser extends OpenStackAbstractParser<VolumeAttachment>
{
    public VolumeAttachmentParser(Response response)
    {
        super(response);
    }

    public VolumeAttachmentParser(JSONObject json)
    {
        super(json);
    }

    protected void parseResource()
        throws OpenStackClientException, JSONException
    {
        JSONObject volumeAttachmentJSON = json;

        // The wrapper key here is "volumeAttachment". A bare object is used as it is.
        JSONObject tmpVolumeJSON = volumeAttachmentJSON.optJSONObject("volumeAttachment");
        if (tmpVolumeJSON != null)
        {
            volumeAttachmentJSON = tmpVolumeJSON;
        }

        // All four fields use opt lookups, so an attachment that lacks one of them still parses.
        resource.setId(volumeAttachmentJSON.optString("id"));
        resource.setDevice(volumeAttachmentJSON.optString("device"));
        resource.setServerId(volumeAttachmentJSON.optString("serverId"));
        resource.setVolumeId(volumeAttachmentJSON.optString("volumeId"));
    }

    protected VolumeAttachment newResource()
    {
        return new VolumeAttachment();
    }
}
