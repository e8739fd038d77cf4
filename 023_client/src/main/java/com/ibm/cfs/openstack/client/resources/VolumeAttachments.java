/*
 * VolumeAttachments holds a list of VolumeAttachment objects as one REST resource, stored and
 * returned by reference with no copying. toString concatenates each attachment's own rendering
 * between the [VolumeAttachments: heading and a closing bracket.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

public class VolumeAttachments extends OpenStackRESTResource {

    private List<VolumeAttachment> volumeAttachments = null;

    /**
     * @return the volumeAttachments
     */
    public List<VolumeAttachment> getVolumeAttachments() {
        return volumeAttachments;
    }

    /**
     * @param volumeAttachments
     *            the volumeAttachments to set
     */
    public void setVolumeAttachments(List<VolumeAttachment> volumeAttachments) {
        this.volumeAttachments = volumeAttachments;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(256);
        buffer.append("[VolumeAttachments:\n");
        List<VolumeAttachment> tmpVAs = this.getVolumeAttachments();
        // With a null list, only the heading and the closing bracket are printed.
        if (tmpVAs != null) {
            for (VolumeAttachment v : tmpVAs) {
                buffer.append(v.toString());
            }
        }
        buffer.append("]\n");

        return buffer.toString();
    }

}
