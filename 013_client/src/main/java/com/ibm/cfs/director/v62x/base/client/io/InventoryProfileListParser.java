/*
 * Turns a Director response into a RESTResourceList of InventoryProfile objects. parse reads the
 * inventoryprofiles array from the json field, runs an InventoryProfileParser over each element as
 * a JSON object, and adds each non-null profile in array order. The list carries the response, and
 * a failed response returns it with no items before any JSON is read.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.InventoryProfile;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * InventoryProfileListParser takes a Response from a Director applaince and creates a
 * list of InventoryProfile objects
 */
public class InventoryProfileListParser extends AbstractListParser<RESTResourceList<InventoryProfile>> {

    public InventoryProfileListParser(Response response) throws ParserException {
        super(response);
    }

    public RESTResourceList<InventoryProfile> parse() throws ParserException {
        // Only the response is checked, since no JSON constructor exists here.
        if (response == null)
            return null;

        RESTResourceList<InventoryProfile> profiles = new RESTResourceList<InventoryProfile>();
        profiles.setResponse(response);

        if (!response.isSuccessful())
            return profiles;

        // A null from optJSONArray leaves the list empty.
        JSONArray array = json.optJSONArray("inventoryprofiles");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject pObj = null;

                try {
                    pObj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // A non-object element aborts the whole list rather than being skipped.
                    throw new ParserException(e, MESSAGES,
                                              "exception.parser",
                                              new Object[] { e.getMessage() });
                }
                InventoryProfileParser parser = new InventoryProfileParser(pObj);
                InventoryProfile profile = parser.parse();

                if (profile != null) {
                    profiles.add(profile);
                }
            }
        }

        return profiles;
    }
}
