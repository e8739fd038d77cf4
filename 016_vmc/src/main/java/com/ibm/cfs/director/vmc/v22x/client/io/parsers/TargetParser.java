/*
 * Builds one Target either from a whole response or from a single JSON object passed in by
 * TargetListParser. The object is unwrapped from a "target" key when present, then the uri of the
 * nested customization and system objects and the flat oid, name, type and uri values are copied
 * onto the Target.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class TargetParser extends AbstractParser<Target> {
    public TargetParser(Response response) throws ParserException {
        super(response);
    }

    public TargetParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public Target parse() throws ParserException {
        // Null only when the parser has neither a response nor JSON to read.
        if (response == null && json == null) return null;

        Target target = new Target();
        target.setResponse(response);
        // With a failed response the Target holds only the response and no fields.
        if (response != null && !response.isSuccessful()) return target;

        // The unwrapped object replaces json before any field is read, so wrapped and bare forms
        // give the same fields.
        if (getObject("target") != null) {
            json = getObject("target");
        }
        
        target.setCustomizationUri(getSingleValInObject("customization", "uri"));
        target.setId(getProperty("oid"));
        target.setName(getProperty("name"));
        target.setSystemUri(getSingleValInObject("system", "uri"));
        target.setType(getProperty("type"));
        target.setURI(getProperty("uri"));
        return target;
    }
}
