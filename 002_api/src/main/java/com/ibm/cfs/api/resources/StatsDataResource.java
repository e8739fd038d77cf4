/*
 * Wraps a StatsData for the API layer, taking its id from the wrapped object.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.StatsData;

public class StatsDataResource extends Resource<StatsData> {
    public StatsDataResource(StatsData data) {
        super(data);
    }

    @Override
    public String getId() {
        return baseObject.getId();
    };

}
