/*
 * Builds a flat map of network entries from the cloud's network map, optionally limited to one
 * cloud id. Keys starting with "cloudId" carry an owning id that is stripped off, and such an
 * entry is kept only if that id matches the requested one or no filter is set; other keys are
 * always kept.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.NetworkServices;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.base.AbstractServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkServicesImpl extends AbstractServices implements NetworkServices {
    private Cloud cloud;

    public NetworkServicesImpl(CFSContext context, Cloud cloud) {
        super(context);
        this.cloud = cloud;
    }

    public Map<String, String> getNetworks(String cloudGroupId) {
        Map<String, String> multipleCloudNetworks = cloud.getNetworks();
        Map<String, String> cloudNetworks = new HashMap<String, String>();
        Iterator<Map.Entry<String, String>> iterator = multipleCloudNetworks.entrySet().iterator();
        String cloudId = null;
        String key = null;
        String substring = null;
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // keys of the form "cloudId[<id>]<network>" belong to a specific cloud
            if (entry.getKey().startsWith("cloudId")) {
                // Skips "cloudId" plus the next character; for "cloudId[c1]net-a" this leaves
                // "c1]net-a", giving cloudId "c1" and key "net-a". A ']' must follow the id, or
                // substring throws.
                substring = entry.getKey().substring(8);
                cloudId = substring.substring(0, substring.indexOf("]"));
                key = substring.substring(substring.indexOf("]") + 1);
                // A null, blank or "*" group id disables filtering; because keys lose their
                // prefix, two clouds with the same network name leave only the value put last.
                if (cloudGroupId != null && !"".equals(cloudGroupId.trim()) && !"*".equals(cloudGroupId)) {
                    if (cloudGroupId.equals(cloudId)) {
                        cloudNetworks.put(key, entry.getValue());
                    }
                } else {
                    cloudNetworks.put(key, entry.getValue());
                }
            } else {
                cloudNetworks.put(entry.getKey(), entry.getValue());
            }

        }
        return cloudNetworks;
    }
}
