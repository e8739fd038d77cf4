/*
 * Parses a JSON request body into an advanced features resource and keeps only the enabled flag,
 * ignoring any other keys. optBoolean yields false when the key is absent, so {} parses as
 * disabled. Malformed JSON raises a JSONException, which is rethrown as a ParserException that
 * carries the raw input.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.AdvancedFeaturesResource;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class AdvancedFeaturesResourceParser implements Parser<AdvancedFeaturesResource> {

    @Override
    public AdvancedFeaturesResource parse(String json) throws ParserException {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean enabled = jsonObject.optBoolean("enabled");

            AdvancedFeaturesResource advancedFeaturesResource = new AdvancedFeaturesResource();
            advancedFeaturesResource.setEnabled(enabled);
            return advancedFeaturesResource;
        } catch (JSONException je) {
            throw new ParserException(je, Messages.getInstance(), "error.parsing.json.request", json);
        }
    }

}
