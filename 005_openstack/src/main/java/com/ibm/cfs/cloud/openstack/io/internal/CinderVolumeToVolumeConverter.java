/*
 * Turns one Cinder volume record into the core Volume resource. It copies the descriptive fields,
 * converts the size from gigabytes to megabytes and maps the Cinder status onto the core status
 * enum. It also copies each attachment and records the owning user and tenant as placeholder User
 * and Project objects that carry only their cloud ids. The cloud is optional: without it the
 * result has no cloud info, and a null input yields null.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.openstack.internal.OpenStackCloud;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.openstack.client.resources.CinderVolume;

import java.util.List;

/**
 * Converts a CinderVolume into a Volume.
 */
public class CinderVolumeToVolumeConverter implements Converter<CinderVolume, Volume>
{
    /**
     * Stays null when the no-arg constructor is used, in which case convert leaves the volume's
     * cloud info unset.
     */
    private OpenStackCloud cloud;
    
    public CinderVolumeToVolumeConverter()
    {
    }
    
    public CinderVolumeToVolumeConverter(OpenStackCloud cloud)
    {
        this.cloud = cloud;
    }
    
    @Override
    public Volume convert(CinderVolume cinderVol)
    {
        // Remains null for a null input, so callers must check the result.
        Volume vol = null;

        if (cinderVol != null)
        {
            vol = new Volume();
            
            // The Cinder id is used both as the volume's own id and as its cloud id.
            vol.setId(cinderVol.getId());
            vol.setCloudId(cinderVol.getId());
            // Guarded because the no-arg constructor leaves cloud null.
            if (cloud != null) {
                vol.setCloudInfo(cloud.getCloudInfo());
            }
            vol.setName(cinderVol.getName());
            vol.setDescription(cinderVol.getDescription());
            // The Cinder size is in gigabytes and the core volume keeps megabytes, so a 10 GB
            // volume is stored as 10240.
            vol.setSize(cinderVol.getSizeGB() * 1024); // gb to mb
            vol.setVolumeType(cinderVol.getType());
            vol.setAvailabilityZone(cinderVol.getAvailabilityZone());
            vol.setHost(cinderVol.getHost());
            vol.setMetadata(cinderVol.getMetadata());
            vol.setSourceVolId(cinderVol.getSourceVolid());
            vol.setSnapshotId(cinderVol.getSnapshotId());
            vol.setCreated(cinderVol.getCreated());

            // Each listed Cinder status maps to the core status of the same name. Anything not
            // listed, including a null status, falls through to UNKNOWN.
            CinderVolume.VolumeStatus status = cinderVol.getStatus();

            if (status == CinderVolume.VolumeStatus.AVAILABLE)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.AVAILABLE);
            }
            else if (status == CinderVolume.VolumeStatus.CREATING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.CREATING);
            }
            else if (status == CinderVolume.VolumeStatus.IN_USE)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.IN_USE);
            }
            else if (status == CinderVolume.VolumeStatus.DELETING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.DELETING);
            }
            else if (status == CinderVolume.VolumeStatus.ATTACHING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ATTACHING);
            }
            else if (status == CinderVolume.VolumeStatus.DETACHING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.DETACHING);
            }
            else if (status == CinderVolume.VolumeStatus.UPLOADING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.UPLOADING);
            }
            else if (status == CinderVolume.VolumeStatus.DOWNLOADING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.DOWNLOADING);
            }
            else if (status == CinderVolume.VolumeStatus.EXTENDING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.EXTENDING);
            }
            else if (status == CinderVolume.VolumeStatus.ERROR)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ERROR);
            }
            else if (status == CinderVolume.VolumeStatus.ERROR_DELETING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ERROR_DELETING);
            }
            else if (status == CinderVolume.VolumeStatus.ERROR_ATTACHING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ERROR_ATTACHING);
            }
            else if (status == CinderVolume.VolumeStatus.ERROR_DETACHING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ERROR_DETACHING);
            }
            else if (status == CinderVolume.VolumeStatus.ERROR_RESTORING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ERROR_RESTORING);
            }
            else if (status == CinderVolume.VolumeStatus.ERROR_EXTENDING)
            {
                vol.setVolumeStatus(Volume.VolumeStatus.ERROR_EXTENDING);
            }
            else
            {
                // Reached for a null status or any Cinder status value not handled above.
                vol.setVolumeStatus(Volume.VolumeStatus.UNKNOWN);
            }
            
            List<CinderVolume.Attachment> cinderAttachments = cinderVol.getAttachments();
            // A null or empty attachment list leaves the volume with no attachments.
            if (cinderAttachments != null && cinderAttachments.size() > 0) {
                for (CinderVolume.Attachment cinderAttachment : cinderAttachments) {
                	// Each Cinder attachment is copied field by field into an attachment obtained
                	// from the volume and then added to it.
                	Volume.Attachment attachment = vol.createAttachment();
                	attachment.setDeviceName(cinderAttachment.getDeviceName());
                	attachment.setId(cinderAttachment.getId());
                	attachment.setServerId(cinderAttachment.getServerId());
                	attachment.setVolumeId(cinderAttachment.getVolumeId());
                	vol.addAttachment(attachment);
                }
            }

            // user ID, then project ID...
            User usr = new User();
            // Only the cloud-side user id is known here, so the User carries nothing else and the
            // owner must be resolved elsewhere if more is needed.
            usr.setCloudId(cinderVol.getUserId());
            vol.setOwner(usr);
            
            Project prj = new Project();
            // The Cinder tenant id becomes the project's cloud id, likewise with no other project
            // data.
            prj.setCloudId(cinderVol.getTenantId());
            vol.setProject(prj);
        }

        return vol;
    }
}
