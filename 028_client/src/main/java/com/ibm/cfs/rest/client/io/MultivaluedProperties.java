package com.ibm.cfs.rest.client.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Extension of Properties to allow for multiple values associated to a single key.
 */
public class MultivaluedProperties extends Properties {

    private static final long serialVersionUID = -4611947937675765127L;

    /**
     * Empty constructor
     */
    public MultivaluedProperties() {
    }

    /**
     * Constructor taking in Properties
     *
     * @param properties - Properties
     */
    public MultivaluedProperties(Properties properties) {
        // A MultivaluedProperties source is re-added value by value. A plain Properties goes
        // through putAll, which calls put once per entry, so each value is wrapped in a
        // one-element list.
        if (properties instanceof MultivaluedProperties) {
            Set<Object> keys = properties.keySet();
            for (Object key : keys) {
                List<Object> values = ((MultivaluedProperties) properties).getList(key);
                for (Object value : values) {
                    put(key, value);
                }
            }
            return;
        }
        putAll(properties);
    }

    /**
     * Adds each entry through put, so every value is wrapped in a list (Properties.putAll does
     * not call put).
     */
    @Override
    public synchronized void putAll(Map<?, ?> t) {
        for (Map.Entry<?, ?> e : t.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Add a value to a key in the added Properties. A null value removes the key.
     *
     * @param key
     * @param value
     * @return Object - The old values of the key, or null if this is a new key
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        // getList returns a copy, so the stored list is replaced through super.put rather than
        // changed in place.
        List<Object> values = getList(key);
        List<Object> oldValues = null;
        if (values == null) { /* Either adding a new pair, or nothing to remove! */
            values = new ArrayList<Object>();
        }
        else { /* Store the old values being replaced, so we can return them */
            oldValues = new ArrayList<Object>(values);
        }

        // A null value removes the key with all its values. Hashtable itself rejects null values.
        if (value == null) {
            /* Remove this as a possible thing to add.  Don't add null values */
            super.remove(key);
        }
        else {
            values.add(value); /* Add in the new values */
            super.put(key, values);
        }

        // Returns a copy of the values held before this call, or null for a new key.
        return oldValues;
    }

    /**
     * Returns the list of values associated with the key
     * @param key
     * @return a copy of the list of values, or null
     */
    @Override
    public synchronized Object get(Object key) {
        // Always a List copy or null, never a single value.
        return getList(key);
    }

    /*
     * Returns the first value in the list
     */
    @Override
    public String getProperty(String key, String defaultValue) {
        List<Object> values = getList(key);
        if (values == null) {
            return defaultValue;
        }
        // Only the first value is returned. Lists stored through put hold at least one value.
        return values.get(0).toString();
    }

    /*
     * Returns the first value in the list
     */
    @Override
    public String getProperty(String key) {
        List<Object> values = getList(key);
        return values == null ? null : values.get(0).toString();
    }

    /**
     * Returns the de-referenced list of values associated with the key
     *
     * @param key
     * @return List<Object>
     */
    public List<Object> getList(Object key) {
        // Every value stored through put is a List.
        List<Object> values = (List<Object>) super.get(key);
        return values == null ? null : new ArrayList<Object>(values); /* De-referenced for local change */
    }

    /**
     * Converts the MultivaluedProperties' values to proper properties.
     * Only the first value provided will be put in the converted Properties object.
     *
     * @return Properties - Only one Property per key
     */
    public Properties toProperties() {
        // Keys whose list is empty are left out.
        Properties properties = new Properties();
        Set<Object> keys = keySet();
        for (Object key : keys) {
            List<Object> values = getList(key);
            Iterator iterator = values.iterator();
            if (iterator.hasNext()) {
                Object value = iterator.next();
                properties.put(key, value);
            }
        }
        return properties;
    }

}
