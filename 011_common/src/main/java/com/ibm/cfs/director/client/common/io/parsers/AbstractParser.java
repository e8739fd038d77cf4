/*
 * Base for parsers that produce a single RESTResource. Construction from a Response parses its
 * entity into JSON through GenericJSONParser, and subclasses then build the resource in parse.
 */
package com.ibm.cfs.director.client.common.io.parsers;

import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.Parser;
import com.ibm.cfs.rest.client.io.ParserException;

public abstract class AbstractParser<T extends RESTResource> extends GenericJSONParser implements
        Parser<T> {

  public AbstractParser(Response response) throws ParserException {
    super(response);
  }

  public AbstractParser(JSONObject jsonObj) {
    super(jsonObj);
  }

  @Override
  public abstract T parse() throws ParserException;

}
