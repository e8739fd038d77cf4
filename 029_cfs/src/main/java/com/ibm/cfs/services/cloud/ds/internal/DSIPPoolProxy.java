package com.ibm.cfs.services.cloud.ds.internal;

import com.ibm.cfs.app.services.NetworkConfigurationServicesFactory;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.cloud.internal.Messages;

import java.util.List;

/**
 * <p>
 * Proxy to service providing ip address pools to use.
 * </p>
 */
public class DSIPPoolProxy implements ServiceProxy<List<NetworkConfiguration>>
{
    /* ------------------------------------------------------------- */
    /** ip pools configuration services member */
    private static NetworkConfigurationServicesFactory configurationServices;
    
    /* ------------------------------------------------------------- */
    /**
     * @param configurationServices A <code>NetworkConfigurationServicesFactory</code>
     */
    public void setConfigurationServices(final NetworkConfigurationServicesFactory configurationServices) {
        // This instance setter writes a static field, so proxies created later with new, as in the
        // processors, see the same factory.
        DSIPPoolProxy.configurationServices = configurationServices;
    }

    /* ------------------------------------------------------------- */
    /** Assert that an IP Address pool services has been provided */
    public void assertIPAddressPools( )
    {
        if( configurationServices == null )
            throw new IllegalStateException( Messages.getInstance().getString( "illegal.state.no.ip.pools.available") ); //$NON-NLS-1$
    }

    /* ------------------------------------------------------------- */
    /** 
     * @see com.ibm.cfs.app.services.ServiceProxy#getService()
     */
    @Override
    public List<NetworkConfiguration> getService() {
        // Fails with IllegalStateException when no factory has been configured.
        assertIPAddressPools();
        // A new services object is created on every call, under the system context.
        return configurationServices.newNetworkConfigurationServices(CFSContext.SYSTEM_CONTEXT).getNetworkConfigurations();
    }
}
