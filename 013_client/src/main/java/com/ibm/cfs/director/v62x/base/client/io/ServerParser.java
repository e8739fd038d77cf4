/*
 * Builds one Server from a response or from a raw JSON object out of a server list, copying fixed
 * keys and gathering the nested Properties object.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Server;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class ServerParser extends AbstractParser<Server> {

    public ServerParser(Response response) throws ParserException {
        super(response);
    }

    public ServerParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    public Server parse() throws ParserException {
        if (response == null && json == null)
            return null;

        Server server = new Server();
        // The response is attached before the success check, so a failed call still returns a
        // Server that exposes its status.
        server.setResponse(response);
        // if it's examining raw json, it will be considered successful
        if (response != null && !response.isSuccessful())
            return server;
        
        server.setURI(getProperty("uri"));
        server.setId(getProperty("OID")); //$NON-NLS-1$
        server.setName(getProperty("Name")); //$NON-NLS-1$
        server.setObjectType(getProperty("ObjectType")); //$NON-NLS-1$

        // optJSONObject is used so that a missing Properties object does not stop the parse; the
        // nested object is passed as is to collectJSONProperties.
        server.setProperties(collectJSONProperties(json.optJSONObject("Properties")));

        return server;
    }
}
