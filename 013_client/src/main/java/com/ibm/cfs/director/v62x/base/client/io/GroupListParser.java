/*
 * Turns a Director response into a RESTResourceList of Group objects. parse reads the groups array
 * from the json field, runs a GroupParser over each element as a JSON object and adds each
 * non-null Group in array order. The list carries the response, and a failed response returns it
 * with no items before any JSON is read.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Group;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * GroupListParser takes a Response from a Director applaince and creates a
 * list of Group objects
 */
public class GroupListParser extends AbstractListParser<RESTResourceList<Group>> {

    public GroupListParser(Response response) throws ParserException {
        super(response);
    }

    public RESTResourceList<Group> parse() throws ParserException {
        // Only the response is checked, because this parser can be built only from one.
        if (response == null)
            return null;

        RESTResourceList<Group> groups = new RESTResourceList<Group>();
        groups.setResponse(response);

        if (!response.isSuccessful())
            return groups;

        JSONArray array = json.optJSONArray("groups");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject gObj = null;

                try {
                    gObj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // A non-object element aborts the whole list with a ParserException.
                    throw new ParserException(e, MESSAGES,
                                              "exception.parser",
                                              new Object[] { e.getMessage() });
                }
                GroupParser parser = new GroupParser(gObj);
                Group g = parser.parse();

                if (g != null) {
                    groups.add(g);
                }
            }
        }

        return groups;
    }
}
