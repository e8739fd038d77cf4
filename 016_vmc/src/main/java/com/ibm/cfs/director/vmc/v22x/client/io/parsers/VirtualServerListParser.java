/*
 * Turns a REST response into a list of VirtualServer resources by reading the "virtualServers"
 * array off json and parsing each element through VirtualServerParser's JSON-object constructor.
 * The response is set on the list first, so every return path after the null check carries it.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class VirtualServerListParser extends AbstractListParser<RESTResourceList<VirtualServer>> {
    public VirtualServerListParser(Response response) throws ParserException {
        super(response);
    }

    @Override
    public RESTResourceList<VirtualServer> parse() throws ParserException {
        // No response means null rather than an empty list.
        if (response == null) return null;

        RESTResourceList<VirtualServer> vsList = new RESTResourceList<VirtualServer>();
        vsList.setResponse(response);

        // On failure the list is returned empty with the response attached.
        if (!response.isSuccessful()) return vsList;

        JSONArray array = json.optJSONArray("virtualServers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj;
                try {
                    obj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // An element that is not an object stops the parse; servers already built are
                    // lost.
                    throw new ParserException(e, MESSAGES, "exception.parser", new Object[]{e.getMessage()});
                }
                VirtualServerParser parser = new VirtualServerParser(obj);
                VirtualServer vs = parser.parse();
                // Null results from the item parser are dropped, so the list may be shorter than
                // the array.
                if (vs != null)
                    vsList.add(vs);
            }
        }
        return vsList;
    }
}
