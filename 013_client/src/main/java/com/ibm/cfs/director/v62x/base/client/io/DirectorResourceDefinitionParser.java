/*
 * Builds a DirectorResourceDefinition from a Director response or from one JSON object, the form
 * DirectorResourceDefinitionListParser uses for each array element. parse returns null with no
 * source, and a definition holding only the response when that response failed. Otherwise it
 * returns one filled from the Category array, MCType, ObjectType and uri.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.DirectorResourceDefinition;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * DirectorResourceDefinitionParser takes a Response from a Director applaince and creates a
 * DirectorResourceDefinition object
 */
public class DirectorResourceDefinitionParser extends AbstractParser<DirectorResourceDefinition> {

    public DirectorResourceDefinitionParser(Response response) throws ParserException {
        super(response);
    }

    public DirectorResourceDefinitionParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public DirectorResourceDefinition parse() throws ParserException {
        if (response == null && json == null)
            return null;

        DirectorResourceDefinition def = new DirectorResourceDefinition();
        def.setResponse(response);

        // From the JSON constructor the response is null, so the fields are always read.
        if (response != null && !response.isSuccessful())
            return def;

        def.setCategories(getArrayProperty("Category"));
        def.setMcType(getProperty("MCType"));
        def.setObjectType(getProperty("ObjectType"));
        def.setURI(getProperty("uri"));

        return def;
    }

}
