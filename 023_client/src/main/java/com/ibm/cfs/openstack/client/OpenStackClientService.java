package com.ibm.cfs.openstack.client;

import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;

/**
 * Creates and manages the OpenStack clients.
 */
public interface OpenStackClientService {

    /**
     * Creates an {@link OpenStackClient}.
     * @param iaasGatewayClient
     * @param config
     * @return the client
     * @throws OpenStackClientException 
     */
    public OpenStackClient createClient(final IaaSGatewayClient iaasGatewayClient, final OpenStackClientConfiguration config) 
            throws OpenStackClientException;

    /**
     * Create an {@link IaaSGatewayClient}.
     * @param config
     * @return the IaaSGatewayClient
     * @throws OpenStackClientException 
     */
    public IaaSGatewayClient createIaaSGatewayClient(final OpenStackClientConfiguration config) 
            throws OpenStackClientException;
    
    /**
     * Gets an {@link IaaSGatewayClient}.
     * @return the iaasClient
     */
    public IaaSGatewayClient getIaaSGatewayClient();
    
    /**
     * Destroys an {@link OpenStackClient}.
     * @param config the configuration
     */
    public void destroyClient(final OpenStackClientConfiguration config);

    
}
