package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

/**
 * Writes an image (appliance) as JSON, with the keys ImageResourceParser reads.
 */
public class ImageResourceMarshaller implements Marshaller<ImageResource> {

    @Override
    public String marshal(ImageResource imageResource) throws MarshallerException {
        try {
            return toJson(imageResource, imageResource.getLocale()).toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }

    static JSONObject toJson(ImageResource imageResource, Locale locale) throws JSONException {
        Image image = imageResource.getBaseObject();
        JSONObject json = new JSONObject();
        json.put("uri", imageResource.getUri());
        json.put("id", image.getId());
        json.put("name", image.getName());
        json.put("description", image.getDescription());
        json.put("state", MarshallingUtils.getJsonForLocalizable(image.getState(), locale));
        json.put("cloudId", image.getCloudId());
        json.put("cloudName", image.getCloudName());
        json.put("hypervisor", image.getHypervisor());
        json.put("architecture", image.getArchitecture());
        json.put("revision", image.getRevision());
        json.put("revisionComments", image.getRevisionComments());
        json.put("specificationVersion", image.getSpecificationVersion());
        json.put("changedDate", image.getChangedDate());
        json.put("isPublic", image.isPublic());
        json.put("isMaster", image.isMaster());
        json.put("isBackup", image.isBackup());
        if (image.getCloudInfo() != null) {
            json.put("cloudGroupId", image.getCloudInfo().getId());
            json.put("cloudGroupName", image.getCloudInfo().getCloudGroupName());
        }
        Project project = image.getProject();
        if (project != null) {
            json.put("project", project.getId());
            json.put("projectName", project.getName());
        }
        User user = image.getCreator();
        if (user != null) {
            JSONObject owner = new JSONObject();
            owner.put("username", user.getUsername());
            owner.put("name", user.getName());
            json.put("owner", owner);
        }
        return json;
    }
}
