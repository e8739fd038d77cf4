/*
 * Keeps a flavor's extra specs as a changeable map from string keys to string values, backed by a
 * HashMap; each accessor passes straight through to that map.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FlavorExtraSpecs extends OpenStackRESTResource {

    private Map<String, String> extraSpecs = null;

    public FlavorExtraSpecs() {
        extraSpecs = new HashMap<String, String>();
    }

    /**
     * Copies the entries into a new HashMap, so later puts or removes on either object leave the
     * other unchanged; a null argument throws NullPointerException.
     */
    public FlavorExtraSpecs(FlavorExtraSpecs baseExtraSpecs) {
        extraSpecs = new HashMap<String, String>(baseExtraSpecs.extraSpecs);
    }


    /**
     * Returns the value the key held before, or null if the key was absent.
     */
    public String putExtraSpec(String key, String val) {
        return extraSpecs.put(key, val) ;
    }

    public String getExtraSpecVal(String key) {
        return extraSpecs.get(key);
    }

    public String removeExtraSpec(String key) {
        return extraSpecs.remove(key);
    }

    /**
     * Returns the map's live key view, so removing a key from this set also removes its spec.
     */
    public Set<String> getKeySet() {
        return extraSpecs.keySet() ;
    }

    public boolean hasKey(String key) {
        return extraSpecs.keySet().contains(key);
    }

    public int getSpecsNum() {
        return extraSpecs.size();
    }



    @Override
      public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Flavor extra-specs:\n");
        // Lines follow HashMap iteration order, which need not match the order in which specs were
        // put.
        for(String key : extraSpecs.keySet()) {
            buffer.append(key + ": " + extraSpecs.get(key) + "\n");
        }
        buffer.append("]\n");
        return buffer.toString();
      }



}
