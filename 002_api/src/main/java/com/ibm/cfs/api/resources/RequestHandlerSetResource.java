/*
 * Groups a list of request handlers for one owner, named by type and id, with a map from action id
 * to an enabled flag that callers fill after construction.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.requests.RequestHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestHandlerSetResource extends Resource<List<RequestHandler>>
{

    @Override
    public String getId()
    {
        return "";
    }
    private String ownerId;
    private String ownerType;
    private Map<String, Boolean> actionId2EnabledMap;

    public RequestHandlerSetResource(String ownerType, String ownerId, List<RequestHandler> handlers)
    {
        super(handlers);
        this.ownerType = ownerType;
        this.ownerId = ownerId;
        // Starts empty; getActionId2EnabledMap returns this live map, so callers add entries
        // through it.
        this.actionId2EnabledMap = new HashMap<String,Boolean>();
    }

    /**
     * @return the ownerId
     */
    public String getOwnerId()
    {
        return ownerId;
    }

    /**
     * @return the actionId2EnabledMap
     */
    public Map<String, Boolean> getActionId2EnabledMap()
    {
        return actionId2EnabledMap;
    }

    /**
     * @return the ownerType
     */
    public String getOwnerType()
    {
        return ownerType;
    }
}
