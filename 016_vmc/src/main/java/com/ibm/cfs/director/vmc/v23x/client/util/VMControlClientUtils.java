package com.ibm.cfs.director.vmc.v23x.client.util;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.util.AbstractDirectorClientUtils;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.VMControlClientFactory;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * A collection of utility methods for the VMControl client API.
 */
public class VMControlClientUtils extends AbstractDirectorClientUtils
{
    /**
     * Storage pool property for remaining managed space
     */
    private static final String STORAGE_REMAINING_PROP = "RemainingManagedSpace"; //$NON-NLS-1$

    /**
     * Create a new <code>VMControlClientUtils</code>
     * @param directorClient Director client to use for connections
     */
    public VMControlClientUtils(DirectorClient directorClient)
    {
        super(directorClient);
    }

    /**
     * Find the shared storage pool with the most remaining managed space for the specified host.
     * @param hostOID Host OID
     * @return id of the chosen storage container, or <code>null</code> if none was found
     */
    public String findStorageContainerForHost(String hostOID)
    throws ParserException, ConnectionFailureException
    {
        // Must run before the director field is used below.
        validateDirector();

        // Always uses the V2301 client, whatever version the director runs.
        VMControlClient vmc = VMControlClientFactory.getInstance(HttpVMControlClient.VMControlVersion.V2301, director);

        // get all shared storage containers for the host
        RESTResourceList<StorageContainer> storages = 
                vmc.getCommonStorageContainers(new String[]{hostOID});
        // A failed call, no containers and no usable container all return null, so callers see one
        // result for all three.
        if (storages == null || !storages.getResponse().isSuccessful())
        {
            Log.getInstance().fine("Cannot get storage containers for host " + hostOID); //$NON-NLS-1$
            return null;
        }

        // short-circuit if no storage containers found
        if (storages.size() == 0)
        {
            Log.getInstance().fine("No shared storage found on host " + hostOID); //$NON-NLS-1$
            return null;
        }

        // find storage container with the most remaining space
        StorageContainer bestPick = null;
        // Starting at 0 with a strict comparison means a pool is never picked when it reports zero
        // or negative space. On ties the first pool wins. For example, sizes 100, 250, 250 pick
        // the second pool.
        long sizeToBeat = 0;
        for (StorageContainer curStorage : storages)
        {
            // Makes one extra director request per container to read its pool properties.
            DirectorResource storage = director.getResource(DirectorResourceType.StoragePool, curStorage.getId());
            if (storage == null || !storage.getResponse().isSuccessful())
            {
                Log.getInstance().fine("Cannot get resource details for storage " + storage); //$NON-NLS-1$
                continue;
            }

            // get remaining managed space
            Properties storageProps = storage.getProperties();
            // A pool without the remaining-space property is skipped rather than treated as empty.
            if (storageProps == null || storageProps.get(STORAGE_REMAINING_PROP) == null)
            {
                Log.getInstance().fine("Did not find expected resource properties for: " + storage); //$NON-NLS-1$
                continue;
            }

            // make sure remaining managed space is greater than anything we've seen before
            Long curSize = getPropertyAsLong(STORAGE_REMAINING_PROP, storageProps);
            if (curSize == null || curSize <= sizeToBeat)
                continue;

            sizeToBeat = curSize;
            bestPick = curStorage;
        }

        if (bestPick == null)
        {
            Log.getInstance().fine("Unable to find avail storage for host " + hostOID); //$NON-NLS-1$
            return null;
        }
        return bestPick.getId(); 
    }

    /**
     * Read a long value from a <code>Properties</code>
     * @param key Key which identifies property for the value
     * @param properties Properties to read from
     * @return <code>long</code> from properties,
     *         if value not found or is not a number, then <code>null</code> is returned
     */
    private Long getPropertyAsLong(String key, Properties properties)
    {
        // A Number is truncated by longValue, so 12.9 becomes 12. Strings are parsed strictly, so
        // "1.5" or " 12" give null.
        Object val = properties.get(key);
        if (val == null) return null;
        if (val instanceof Number)
            return ((Number)val).longValue();

        // try to convert as String
        try {
            return Long.parseLong(val.toString());
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Create a headers <code>Map</code> from the specified locale by
     * creating the HTTP header entry &quot;Accept-Language&quot; for
     * the input locale.
     * @param locale Locale to create headers for
     * @return headers map
     */
    public static Map<String, String> makeHeadersMap(Locale locale)
    {
        // locale must not be null. toString uses an underscore form such as "en_US".
        Map<String, String> headers = new HashMap<String, String>(5);
        
        // create the Accept-Language header
        String localeStr = locale.toString();
        // Chinese
        if ("zh".equalsIgnoreCase(localeStr)) //$NON-NLS-1$
        {
            // Only a bare "zh" is expanded. Values such as "zh_TW" pass through unchanged.
            localeStr = "zh_CN"; //$NON-NLS-1$
        }
        headers.put("Accept-Language", localeStr); //$NON-NLS-1$
        
        return headers;
    }
}
