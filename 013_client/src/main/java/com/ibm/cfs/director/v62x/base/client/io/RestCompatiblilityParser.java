/*
 * Reads a REST compatibility response into a RestCompatibilities object made of a top-level
 * Compatible flag plus one Compatibility entry per object in the "restcompatibilities" array.
 * parse attaches the response first. Then, only for a successful response or raw JSON, it fills
 * the flag and delegates the array to parseCompatibility.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Compatibility;
import com.ibm.cfs.director.base.client.resources.RestCompatibilities;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class RestCompatiblilityParser extends AbstractParser<RestCompatibilities> {
    public RestCompatiblilityParser(Response response) throws ParserException {
        super(response);
    }

    public RestCompatiblilityParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    public RestCompatibilities parse()  throws ParserException {


        // Returns null only when there is neither a response nor JSON to read.
        if (response == null && json == null)
            return null;

        RestCompatibilities restCompatibility = new RestCompatibilities();
        restCompatibility.setResponse(response);

        // if it's examining raw json, it will be considered successful
        if (response != null && !response.isSuccessful()){
            return restCompatibility;
        }else{
            // parseBoolean is true only for the text true in any letter case, so a missing value
            // or "yes" gives false, while "TRUE" gives true.
            restCompatibility.setCompatible(Boolean.parseBoolean(getProperty("Compatible")));
            restCompatibility.setCompatibilities(parseCompatibility());
        }
        return restCompatibility;
    }

    /**
     * Parses the json array and creates a list of Compatibility object
     * @return List<Compatibility> list of CompatiblityObjects
     */
    private List<Compatibility> parseCompatibility(){

        JSONArray array = json.optJSONArray("restcompatibilities");
        List<Compatibility> componentCompatibilities = new ArrayList<Compatibility>();

        // A missing array yields an empty list, never null, so callers can iterate without a
        // check.
        if (array == null)
            return componentCompatibilities;

        for (int i = 0; i < array.length(); i++) {
            // Entries for which optJSONObject gives null are skipped rather than failing the
            // parse, unlike the list parsers, which throw on such entries.
            JSONObject jsonCompatibility = array.optJSONObject(i);
            if(jsonCompatibility != null){
                Compatibility compatibility = new Compatibility();
                compatibility.setURI(jsonCompatibility.optString("uri"));
                compatibility.setComponentID(jsonCompatibility.optString("ComponentID"));
                compatibility.setCompatible(jsonCompatibility.optBoolean("Compatible"));
                compatibility.setInstalledVersion(jsonCompatibility.optString("InstalledVersion"));
                compatibility.setCompatibleISDAPIVersion(jsonCompatibility.optString("CompatibleISDAPIVersion"));

                componentCompatibilities.add(compatibility);
            }
        }
        return componentCompatibilities;
    }
}
