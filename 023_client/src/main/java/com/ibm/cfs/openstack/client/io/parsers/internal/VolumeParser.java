/*
 * Fills a Volume from an object that may be wrapped under "volume". It copies scalar fields,
 * converts the status string to the VolumeStatus enum, gathers metadata properties, and builds one
 * Volume.Attachment for each object in the optional "attachments" array. Every lookup is an opt
 * call, so absent keys do not stop parsing.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.rest.client.Response;

public class VolumeParser extends OpenStackAbstractParser<Volume>
{
    public VolumeParser(Response response)
    {
        super(response);
    }

    public VolumeParser(JSONObject json)
    {
        super(json);
    }

    protected void parseResource()
        throws JSONException
    {
        JSONObject volumeJSON = json;

        JSONObject tmpVolumeJSON = volumeJSON.optJSONObject("volume");
        if (tmpVolumeJSON != null)
        {
            volumeJSON = tmpVolumeJSON;
        }

        resource.setId(volumeJSON.optString("id"));
        resource.setName(volumeJSON.optString("displayName"));
        resource.setDescription(volumeJSON.optString("displayDescription"));
        resource.setCreated(volumeJSON.optString("createdAt"));
        // The raw status text is handed to Volume.VolumeStatus.getEnumValueFromString for
        // conversion.
        resource.setStatus(Volume.VolumeStatus.getEnumValueFromString(volumeJSON.optString("status")));
        resource.setAvailabilityZone(volumeJSON.optString("availabilityZone"));

        // volumeType and snapshotId are set only when the value is a JSON string, so a JSON null
        // or a number leaves the field untouched.
        Object typeObj = volumeJSON.opt("volumeType");
        if (typeObj instanceof String)
        {
            resource.setType((String) typeObj);
        }

        Object snapshotIdObj = volumeJSON.opt("snapshotId");
        if (snapshotIdObj instanceof String)
        {
            resource.setSnapshotId((String) snapshotIdObj);
        }

        resource.setSizeGB(volumeJSON.optInt("size"));
        // The metadata object may be absent; it is passed to the inherited collectJSONProperties
        // as it is.
        resource.setMetadata(collectJSONProperties(volumeJSON.optJSONObject("metadata")));

        JSONArray jsonAttachments = volumeJSON.optJSONArray("attachments");
        if (jsonAttachments != null)
        {
            for (int i = 0; i < jsonAttachments.length(); i++)
            {
                JSONObject jsonAttachment = jsonAttachments.getJSONObject(i);
                // Null entries are skipped. Each remaining entry is created by the volume and then
                // added to it, with the JSON "device" key stored as the device name.
                if (jsonAttachment != null)
                {
                    Volume.Attachment attachment = resource.createAttachment();
                    attachment.setId(jsonAttachment.optString("id"));
                    attachment.setServerId(jsonAttachment.optString("serverId"));
                    attachment.setVolumeId(jsonAttachment.optString("volumeId"));
                    attachment.setDeviceName(jsonAttachment.optString("device"));
                    resource.addAttachment(attachment);
                }
            }
        }
    }

    protected Volume newResource()
    {
        return new Volume();
    }
}
