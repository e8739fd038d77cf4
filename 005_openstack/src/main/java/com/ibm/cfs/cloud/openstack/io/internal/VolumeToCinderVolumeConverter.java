/*
 * Copies a core volume into an OpenStack Cinder volume. It carries over the id, name, description,
 * type and size, and converts the size from MB to GB. Each core attachment is rebuilt as a Cinder
 * attachment. A null input gives a null result.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.openstack.client.resources.CinderVolume;

import java.util.List;

public class VolumeToCinderVolumeConverter implements Converter<Volume, CinderVolume> {

    @Override
    public CinderVolume convert(Volume sceVol) {
        CinderVolume vol = null;

        if (sceVol != null) {
            vol = new CinderVolume();

            // Basic info
            vol.setId(sceVol.getId());
            vol.setName(sceVol.getName());
            vol.setDescription(sceVol.getDescription());
            vol.setType(sceVol.getVolumeType());
            // Dividing by 1024 turns MB into GB; for example, 10240 MB becomes 10 GB.
            vol.setSizeGB(sceVol.getSize() / 1024); //sceVol.getSize() returns MB

            // Attachments
            List<Volume.Attachment> sceAttachments = sceVol.getAttachments();
            // When the volume has no attachment list, the result simply has no attachments.
            if (sceAttachments != null) {
                for (Volume.Attachment sceAttachment : sceAttachments) {
                    // Each attachment is created through the target volume and then added to it
                    // explicitly, so both calls are needed for the attachment to appear.
                    CinderVolume.Attachment attachment = vol.createAttachment();
                    attachment.setId(sceAttachment.getId());
                    attachment.setServerId(sceAttachment.getServerId());
                    attachment.setVolumeId(sceAttachment.getVolumeId());
                    attachment.setDeviceName(sceAttachment.getDeviceName());
                    vol.addAttachment(attachment);
                }
            }
        }

        return vol;
    }

}
