/*
 * Turns a REST response into a list of metrics. The response's "monitordata" array is walked
 * element by element, and each JSON object goes to MetricParser. The results are gathered into one
 * RESTResourceList that also carries the response.
 */
package com.ibm.cfs.director.v62x.metrics.io;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class MetricListParser extends AbstractListParser<RESTResourceList<Metric>> {

  public MetricListParser (Response response) throws ParserException {
    super(response);
  }

  public RESTResourceList<Metric> parse() throws ParserException {
    if (response == null) {
      return null;
    }

    RESTResourceList<Metric> metrics = new RESTResourceList<Metric>();
    metrics.setResponse(response);

    // A failed response still yields a list, empty but with the response attached, so callers can
    // read its status.
    if (!response.isSuccessful()) {
      return metrics;
    }
    
    JSONArray array = json.optJSONArray("monitordata");
    // A missing "monitordata" array leaves the list empty rather than failing.
    if (array != null) {
      for (int i=0; i<array.length(); i++) {
        JSONObject sObj = null;
        try {
          sObj = array.getJSONObject(i);
        }
        catch (JSONException e) {
          // An element that is not a JSON object aborts the whole parse.
          throw new ParserException(e, MESSAGES, "exception.parser", new Object[]{e.getMessage()});
        }
        
        
        MetricParser cp = new MetricParser(sObj);
        Metric c = cp.parse();
        if (c != null) {
          metrics.add(c);
        }
      }
    }
    return metrics;
  }
}
