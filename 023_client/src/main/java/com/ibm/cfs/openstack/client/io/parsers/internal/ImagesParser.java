/*
 * Builds an Images container from an image-list response body, parsing each object in the images
 * array with ImageParser and recording whether this page ends a paginated listing.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to parse a {@link Images}.
 */
public class ImagesParser extends OpenStackAbstractParser<Images> {
    
    /**
     * Initializes the Images parser with the response body.
     * 
     * @param response The response to parse.
     */
    public ImagesParser(final Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        // getJSONArray makes the images array mandatory; an empty array yields an empty list.
        JSONArray imagesJSON = json.getJSONArray("images");
        
        List<Image> images = new ArrayList<Image>();
        for (int i = 0; i < imagesJSON.length(); i++) {
            JSONObject imageJSON = imagesJSON.getJSONObject(i);
            Image image = new ImageParser(imageJSON).parse();
            // Each item is tagged with the response this list parser holds.
            image.setResponse(response);
            images.add(image);
        }
        // handle pagination
        resource.setEndOfCollection(isEndOfResourceCollection(json.optJSONArray("images_links")));
        // The end-of-collection flag set just above depends only on images_links, which is null
        // when absent, and not on how many images this page held.
        resource.setImages(images);
    }

    @Override
    protected Images newResource() {
        return new Images();
    }
}
