/*
 * Maps one metric onto a Metric, given either a whole response or a single JSON object taken from
 * a list. It copies nine named properties and the nested DataProperties object.
 */
package com.ibm.cfs.director.v62x.metrics.io;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class MetricParser extends AbstractParser<Metric> {

  public MetricParser(Response response) throws ParserException {
    super(response);
  }

  public MetricParser(JSONObject jsonObj) {
    super(jsonObj);
  }

  @Override
  public Metric parse() throws ParserException {
    // With neither source there is nothing to parse; this is the only path where parse returns
    // null.
    if (response == null && json == null) {
      return null;
    }
    Metric metric = new Metric();
    metric.setResponse(response);

    // This check applies only when a response exists. An unsuccessful response returns a Metric
    // with just the response set.
    if (response != null && !response.isSuccessful()) {
      return metric;
    }

    metric.setURI(getProperty("uri"));
    metric.setId(getProperty("MonitorDataID"));
    metric.setDisplayName(getProperty("DisplayName"));
    metric.setResourceOid(getProperty("ResourceOID"));
    metric.setType(getProperty("Type"));
    metric.setValue(getProperty("Value"));
    metric.setTimestamp(getProperty("TimeStamp"));
    metric.setDuration(getProperty("Duration"));
    metric.setStatus(getProperty("Status"));

    // DataProperties is handed whole to the inherited collectJSONProperties helper, not read field
    // by field like the values above.
    JSONObject dataProperties = json.optJSONObject("DataProperties");
    metric.setDataProperties(collectJSONProperties(dataProperties));

    return metric;
  }
}
