package com.ibm.cfs.director.metrics.client;

import com.ibm.cfs.director.client.common.ClientService;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.exceptions.DirectorClientException;

public interface LiveMetricsClientService extends ClientService {

    /**
     * Creates new live metrics client using a version enum
     * @throws DirectorClientException
     */
    LiveMetricsClient createClient(LiveMetricsClient.LiveMetricsVersion version, String host, String user, String password) throws DirectorClientException;
    
    /**
     * Creates a new live metrics client from an HttpClient.
     */
    public LiveMetricsClient createClient(HttpClient client);

}
