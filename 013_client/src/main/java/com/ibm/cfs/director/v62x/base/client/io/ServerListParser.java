/*
 * Turns a REST response listing servers into a RESTResourceList of Server objects by handing each
 * element of the "resources" array to ServerParser. A null response gives null, and a failed one
 * gives an empty list that still carries the response.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Server;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class ServerListParser extends AbstractListParser<RESTResourceList<Server>> {

    public ServerListParser(Response response) throws ParserException {
        super(response);
    }
    public RESTResourceList<Server> parse() throws ParserException {
        if (response == null)
            return null;

        RESTResourceList<Server> servers = new RESTResourceList<Server>();
        servers.setResponse(response);
        if (!response.isSuccessful())
            return servers;

        // Servers sit under "resources", not under a key named for the type as jobs do; a missing
        // array gives an empty list.
        JSONArray array = json.optJSONArray("resources");
        if (array == null)
            return servers;

        for (int i = 0; i < array.length(); i++) {
            JSONObject sObj = null;
            try {
                // A non-object element makes getJSONObject throw, which is rethrown as a
                // ParserException and abandons the rest of the list.
                sObj = array.getJSONObject(i);
            } catch (JSONException e1) {
                throw new ParserException(e1, MESSAGES, "exception.parser", //$NON-NLS-1$
                        new Object[] { e1.getMessage() });
            }
            // The element parser has no response, so it treats the JSON as successful and fills
            // every field.
            ServerParser parser = new ServerParser(sObj);
            Server server = parser.parse();
            if (server != null)
                servers.add(server);
        }
        return servers;
    }
}
