/*
 * Turns a Director response into a RESTResourceList of DirectorResourceDefinition objects. parse
 * reads the resourcedefinitions array from the json field and gives each element to a new
 * DirectorResourceDefinitionParser built on that JSON object, so the elements carry no response of
 * their own. The list itself carries the response, and a failed response yields that list with no
 * items.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.DirectorResourceDefinition;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * DirectorResourceDefinitionListParser takes a Response from a Director applaince and creates a
 * list of DirectorResourceDefinition objects
 */
public class DirectorResourceDefinitionListParser extends AbstractListParser<RESTResourceList<DirectorResourceDefinition>> {

    public DirectorResourceDefinitionListParser(Response response) throws ParserException {
        super(response);
    }

    public RESTResourceList<DirectorResourceDefinition> parse() throws ParserException {
        // Only the response is checked, since this parser can be built only from a response.
        if (response == null)
            return null;

        RESTResourceList<DirectorResourceDefinition> defs = new RESTResourceList<DirectorResourceDefinition>();
        defs.setResponse(response);

        if (!response.isSuccessful())
            return defs;

        // A null from optJSONArray skips the loop and returns an empty list.
        JSONArray array = json.optJSONArray("resourcedefinitions");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject dObj = null;
                try {
                    dObj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // One element that is not a JSON object fails the whole parse instead of being
                    // skipped.
                    throw new ParserException(e, MESSAGES,
                                              "exception.parser",
                                              new Object[] { e.getMessage() });
                }
                DirectorResourceDefinitionParser parser = new DirectorResourceDefinitionParser(dObj);
                DirectorResourceDefinition def = parser.parse();

                if (def != null) {
                    defs.add(def);
                }
            }
        }

        return defs;
    }
}
