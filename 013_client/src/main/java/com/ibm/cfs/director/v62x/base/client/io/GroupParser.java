/*
 * Builds a Group from a Director response or from one JSON object, as GroupListParser does for
 * each array element. parse returns null with no source, and a group holding only the response
 * when that response failed. Otherwise it returns one filled from DisplayName, GroupID, OID,
 * Resources and uri.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Group;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * GroupParser takes a Response from a Director applaince and creates a Group object
 */
public class GroupParser extends AbstractParser<Group> {

    public GroupParser(Response response) throws ParserException {
        super(response);
    }

    public GroupParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public Group parse() throws ParserException {
        if (response == null && json == null)
            return null;

        Group group = new Group();
        group.setResponse(response);

        if (response != null && !response.isSuccessful())
            return group;

        group.setDisplayName(getProperty("DisplayName"));
        group.setGroupId(getProperty("GroupID"));
        group.setId(getProperty("OID"));
        // Resources is read as one property value, not parsed as a list.
        group.setResources(getProperty("Resources"));
        group.setURI(getProperty("uri"));

        return group;
    }

}
