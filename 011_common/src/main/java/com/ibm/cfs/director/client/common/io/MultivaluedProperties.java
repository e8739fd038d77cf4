/*
 * Properties whose keys each map to a list of values. put appends instead of overwriting, get
 * returns a copy of the list, and getProperty returns the first value as a string. The copy
 * constructor replays every value of a multivalued source, and toProperties flattens back to the
 * first value per key.
 */
package com.ibm.cfs.director.client.common.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MultivaluedProperties extends Properties {

  private static final long serialVersionUID = -4611947937675765127L;

  public MultivaluedProperties() {
    super();
  }
  
  public MultivaluedProperties(Properties properties) {
    super();
    // A multivalued source is replayed value by value, so each list keeps all its entries instead
    // of being nested as one element.
    if (properties instanceof MultivaluedProperties) {
      Set<Object> keys = properties.keySet();
      for (Object key : keys) {
        List<Object> values = ((MultivaluedProperties)properties).getList(key);
        for (Object value : values) {
          this.put(key, value);
        }
      }
    } else {
      this.putAll(properties);
    }
  }
  
  @Override
  public synchronized Object put(Object key, Object value) {
    // getList returns a copy, so the value is appended to a new list, which is then stored with
    // super.put.
    List<Object> values = getList(key);
    List<Object> oldValues = null;
    if (values == null) {
      values = new ArrayList<Object>();
    } else {
      oldValues = new ArrayList<Object>(values);
    }
    // A null value removes the key and all its values. The return is a snapshot of the previous
    // list, or null, never a single old value.
    if (value == null) {
      super.remove(key);
    } else {
      values.add(value);
      super.put(key, values);
    }
    return oldValues;
  }

  /**
   * Adds each entry through put, so every value is wrapped in a list (Properties.putAll does not
   * call put).
   */
  @Override
  public synchronized void putAll(Map<?, ?> t) {
    for (Map.Entry<?, ?> e : t.entrySet()) {
      put(e.getKey(), e.getValue());
    }
  }

  @Override
  public synchronized Object get(Object key) {
    return getList(key);
  }
  
  @Override
  public String getProperty(String key, String defaultValue) {
    List<Object> values = getList(key);
    // get(0) is safe because put never stores an empty list.
    return values == null ? defaultValue : values.get(0).toString();
  }

  @Override
  public String getProperty(String key) {
    List<Object> values = getList(key);
    return values == null ? null : values.get(0).toString();
  }

  @SuppressWarnings("unchecked")
  public List<Object> getList(Object key) {
    List<Object> values = (List<Object>)super.get(key);    
    // A copy is returned so callers cannot change the stored list.
    return values == null ? null : new ArrayList<Object>(values);
  }
  
  public Properties toProperties() {
    Properties properties = new Properties();
    Set<Object> keys = this.keySet();
    for (Object key : keys) {
      List<Object> values = this.getList(key);
      // only the first value of each key is kept
      Iterator iterator = values.iterator();
      if (iterator.hasNext()) {
        Object value = iterator.next();
        properties.put(key, value);
      }
    }
    return properties;
  }
}
