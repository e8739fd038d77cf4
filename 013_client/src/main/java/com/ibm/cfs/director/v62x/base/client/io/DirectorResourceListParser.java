/*
 * Turns a Director response into a RESTResourceList of DirectorResource objects. parse reads the
 * resources array from the json field and passes each element to a DirectorResourceParser built on
 * that JSON object, keeping each non-null result in array order. The returned list carries the
 * response. When the response failed, the list is returned before the JSON is read and holds no
 * items.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * DirectorResourceListParser takes a Response from a Director applaince and creates a list of
 * DirectorResource objects
 */
public class DirectorResourceListParser extends AbstractListParser<RESTResourceList<DirectorResource>> {

    public DirectorResourceListParser(Response response) throws ParserException {
        super(response);
    }

    public RESTResourceList<DirectorResource> parse() throws ParserException {
        if (response == null)
            return null;

        RESTResourceList<DirectorResource> resources = new RESTResourceList<DirectorResource>();
        resources.setResponse(response);

        if (!response.isSuccessful())
            return resources;

        // When optJSONArray gives null, the loop is skipped and the list is empty.
        JSONArray array = json.optJSONArray("resources");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject rObj = null;

                try {
                    rObj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // An element that is not a JSON object aborts the whole parse, with its JSON
                    // error message passed as the message argument.
                    throw new ParserException(e, MESSAGES,
                                              "exception.parser",
                                              new Object[] { e.getMessage() });
                }

                DirectorResourceParser parser = new DirectorResourceParser(rObj);
                DirectorResource obj = parser.parse();

                if (obj != null) {
                    resources.add(obj);
                }
            }
        }

        return resources;
    }
}
