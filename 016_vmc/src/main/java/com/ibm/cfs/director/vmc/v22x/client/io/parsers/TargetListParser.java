/*
 * Turns a REST response into a list of Target resources by reading the array held under "target"
 * inside the "targets" object and passing each element to TargetParser's JSON-object constructor.
 * The response is attached to the list before any JSON is read, so a caller can check the outcome
 * even when no body is parsed.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class TargetListParser extends AbstractListParser<RESTResourceList<Target>> {
    public TargetListParser(Response response) throws ParserException {
        super(response);
    }

    @Override
    public RESTResourceList<Target> parse() throws ParserException {
        // With no response the result is null, not an empty list, so callers must check for it.
        if (response == null) return null;

        RESTResourceList<Target> targets = new RESTResourceList<Target>();
        targets.setResponse(response);
        // A failed response still returns the list, empty but carrying the response.
        if (!response.isSuccessful()) return targets;

        JSONObject targetsObj = getObject("targets");
        // A body without a "targets" object gives an empty list rather than an error.
        if (targetsObj == null) return targets;
        JSONArray array = targetsObj.optJSONArray("target");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj;
                try {
                    obj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // One element that cannot be read as an object ends the whole parse, and
                    // targets built so far are dropped.
                    throw new ParserException(e, MESSAGES, "exception.parser", new Object[]{e.getMessage()});
                }
                TargetParser parser = new TargetParser(obj);
                Target target = parser.parse();
                // Null results are skipped, so the list can be shorter than the array.
                if (target != null)
                    targets.add(target);
            }
        }
        return targets;
    }
}
