package com.ibm.cfs.director.v62x.metrics.client.mock;

import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.v62x.metrics.client.http.LiveMetricsByHttp;

/**
 * <p>Factory class to retrieve {@link LiveMetricsMock} instances.</p>
 */
public class LiveMetricsMockClientFactory {


  /**
   * <p>Retrieves a new instance of {@link LiveMetricsMock}</p> 
   * @return a new {@link LiveMetricsMock}
   */
  public static HttpLiveMetricsClient getRawInstance() {
    // Each call builds a fresh mock, and nothing is cached or shared.
    return new LiveMetricsMock();
  }


  /**
   * <p>Retrieves an instance of the LiveMetricsByHttp mocked abstraction bean.</p> 
   * @return An instance of the {@link LiveMetricsByHttp} object which can make calls
   * to a Mocked Director HTTP connection.
   */
  public static LiveMetricsClient getInstance() {
    // Wraps the raw mock so callers use it through the LiveMetricsClient interface.
    return new LiveMetricsByHttp(getRawInstance());
  }
}
