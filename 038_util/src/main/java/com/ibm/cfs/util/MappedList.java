/*
 * Unsynchronized multimap keeping each key's values in an ArrayList inside a HashMap. put creates
 * a key's list on first use, get gives a read-only list (empty for unknown keys), remove(key)
 * drops only keys that have values, and remove(key, value) deletes the first equal element.
 */
package com.ibm.cfs.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MappedList<K, V>
{
    private final Map<K, List<V>> items;
    
    public MappedList() {
        super();
        this.items = new HashMap<K, List<V>>();
    }
    
    public void put(final K key, final V additionalValue) {
        List<V> values = this.items.get(key);
        if (values == null) {
            values = new ArrayList<V>();
            this.items.put(key, values);
        }
        values.add(additionalValue);
    }
    
    public boolean remove(final K key) {
        final List<V> values = get(key);
        if (values.isEmpty()) {
            return false;
        }
        if (this.items.remove(key) != null) {
            return true;
        }
        return false;
    }
    
    public List<V> get(final K key) {
        List<V> list = this.items.get(key);
        if (list == null) {
            list = new ArrayList<V>();
        }
        // The view tracks the live list, so later puts show through it.
        return Collections.unmodifiableList((List<? extends V>)list);
    }
    
    public boolean remove(final K key, final V value) {
        final List<V> values = this.items.get(key);
        return values != null && values.remove(value);
    }
}
