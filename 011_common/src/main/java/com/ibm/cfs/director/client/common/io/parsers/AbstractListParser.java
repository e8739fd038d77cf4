/*
 * Base for parsers that build a RESTResourceList. GenericJSONParser either parses a Response
 * entity into JSON, failing with ParserException, or takes a ready JSONObject. Each subclass
 * implements parse.
 */
package com.ibm.cfs.director.client.common.io.parsers;

import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.Parser;
import com.ibm.cfs.rest.client.io.ParserException;

public abstract class AbstractListParser<T extends RESTResourceList<?>> extends GenericJSONParser
        implements Parser<T> {

  public AbstractListParser(Response response) throws ParserException {
    super(response);
  }

  public AbstractListParser(JSONObject jsonObj) {
    super(jsonObj);
  }

  @Override
  public abstract T parse() throws ParserException;

}
