/*
 * Builds an InventoryProfile from a Director response or from one JSON object, as
 * InventoryProfileListParser does for each array element. parse returns null with no source, and a
 * profile holding only the response when that response failed. Otherwise it returns one filled
 * from DisplayName, ProfileID and uri.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.InventoryProfile;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * InventoryProfileParser takes a Response from a Director applaince and creates a InventoryProfile object
 */
public class InventoryProfileParser extends AbstractParser<InventoryProfile> {

    public InventoryProfileParser(Response response) throws ParserException {
        super(response);
    }

    public InventoryProfileParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public InventoryProfile parse() throws ParserException {
        if (response == null && json == null)
            return null;

        InventoryProfile profile = new InventoryProfile();
        profile.setResponse(response);

        if (response != null && !response.isSuccessful())
            return profile;

        profile.setDisplayName(getProperty("DisplayName"));
        // ProfileID feeds both the generic id and the profile id, so the two always match.
        profile.setId(getProperty("ProfileID"));
        profile.setProfileId(getProperty("ProfileID"));
        profile.setURI(getProperty("uri"));

        return profile;
    }

}
