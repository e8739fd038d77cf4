package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.api.resources.ImagesResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes a page of images as JSON under "images", with a string "total", as the deployments are.
 */
public class ImagesResourceMarshaller implements Marshaller<ImagesResource> {

    @Override
    public String marshal(ImagesResource images) throws MarshallerException {
        try {
            JSONObject json = new JSONObject();
            json.put("total", images.getTotal() + "");
            JSONArray list = new JSONArray();
            for (ImageResource image : images.getResources()) {
                list.put(ImageResourceMarshaller.toJson(image, images.getLocale()));
            }
            json.put("images", list);
            return json.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }
}
