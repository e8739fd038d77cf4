package com.ibm.cfs.director.v62x.metrics.client.mock;

import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;
import com.ibm.cfs.director.v62x.metrics.client.Log;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;

/**
 * <p>Mocked implementation of the {@link HttpLiveMetricsClient} interface.</p>
 */
public class LiveMetricsMock extends AbstractHttpMock
  implements HttpLiveMetricsClient {

  public static final String DIRECTOR_VERSION = "6.1.2";

  // Saves the ISD API version of the Mock
  private HttpClient.ISDAPIVersion skcISDAPIVersion = HttpClient.ISDAPIVersion.V62;

  public LiveMetricsMock() {
    Log.getInstance().fine("Created mock " + BrandingInfo.getInstance().getDirectorName() + " Metrics " + DIRECTOR_VERSION + " client.");
  }

  /**
   * Retrieves the current Director agent version of this Mock
   * @return a String representing the version of this client
   */
  @Override
  public String getDirectorVersion() {
    return DIRECTOR_VERSION;
  }


  /**
   * <p>Mock implementation of getMetrics.</p> 
   * {@inheritDoc}
   */
  @Override
  public Response getMetrics(DirectorResourceType resourceType, String oid) throws ConnectionFailureException {
    Log.getInstance().fine(String.format("> GET http:/%s%s/%s/%s%s", "/ibm/director/rest", "/resources", resourceType.toString(), oid, "/monitorviews/AllMetrics/monitordata"));
    // The same getMetrics.response file is served for every resource type and oid.
    return prepareResponse("getMetrics");
  }

  /**
   * Nothing to release, since no connection is ever opened.
   */
  @Override
  public void close() {
  }

  /**
   * Returns null since this client does not have a connection open
   */
  @Override
  public HttpConnection getConnection() {
    return null;
  }

  /**
   * Retrieves the ISDAPIVersion enumerator that represents the ISD Agent
   * @return ISDAPIVersion
   */
  public HttpClient.ISDAPIVersion getISDAPIVersion () {
    return skcISDAPIVersion;
  }

  @Override
  public boolean isMockConnection() {
    // Lets callers tell this client apart from one backed by a real HTTP connection.
    return true;
  }
}
