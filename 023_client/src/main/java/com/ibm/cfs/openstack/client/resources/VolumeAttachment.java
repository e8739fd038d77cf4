/*
 * Holds one volume-to-server attachment as four strings, each null until its setter runs. toString
 * gives a bracketed, multi-line text form.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A volume attached to a server (Nova os-volume_attachments).
 */
public class VolumeAttachment extends OpenStackRESTResource {

    private String id = null;
    private String device = null;
    private String serverId = null;
    private String volumeId = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        // Writes one field per line inside brackets. A null field prints as "null" because
        // StringBuilder.append(String) writes that word for null. For example, id "a1" starts the
        // text with "[VolumeAttachment (a1)".
        buffer.append("[VolumeAttachment (").append(id).append(")\n");
        buffer.append("device:").append(device).append("\n");
        buffer.append("serverId:").append(serverId).append("\n");
        buffer.append("volumeId:").append(volumeId).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
