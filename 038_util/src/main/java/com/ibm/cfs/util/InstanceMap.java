package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map containing type safe instances. This map keys against type and then
 * against an instance specific key.
 * 
 */
public class InstanceMap
{
	// keyed by Type
	private Map<Class<?>, Map<Object, Object>> instanceMap = new HashMap<Class<?>, Map<Object, Object>>();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private Map<Class<?>, Map<Object, Object>> getMappings()
	{
		return instanceMap;
	}
	
	/**
	 * Add all mappings from conversions into this InstanceMap
	 * @param conversions InstanceMap to copy mappings from
	 */
	public void addAll(InstanceMap conversions) {
		if (conversions == null) {
			return;
		}
		
		// Entries are copied into this map's own inner maps. The values stay shared, and same keys
		// overwrite existing entries.
		Map<Class<?>, Map<Object, Object>> mappings = conversions.getMappings();
		Iterator<Class<?>> types = mappings.keySet().iterator();
		while (types.hasNext()){
			Class<?> type = types.next();
			Map<Object, Object> instanceMap = mappings.get(type);
			this.getInstances(type).putAll(instanceMap);
		}
	}
	
	public boolean instanceExists(Class<?> type, Object key)
	{
		assertType(type);
		assertKey(key);
		// Checked first so a lookup does not create an empty inner map through getInstances.
		if (!typeExists(type)) {
			return false;
		}
		
		return getInstances(type).containsKey(key);
	}
	
	public boolean typeExists(Class<?> type) {
		assertType(type);
		if (instanceMap.get(type) != null) {
			return true;
		}
		return false;
	}
	
	private Map<Object, Object> getInstances(Class<?> type)
	{
		Map<Object, Object> instances = instanceMap.get(type);

		if (instances != null)
		{
			return instances;
		}
		// Created lazily. From now on, typeExists is true for this type even while it is empty.
		instances = new HashMap<Object, Object>();
		instanceMap.put(type, instances);
		return instances;
	}

	public <T> void putInstance(Class<T> type, Object key, T object)
	{
		assertType(type);
		assertKey(key);
		getInstances(type).put(key, object);
	}
	
	/**
	 * Set the instance to null for the specified type and key
	 * @param type the type 
	 * @param key the key for the instance
	 */
	public <T> void invalidateInstance(Class<T> type, Object key) {
		// The key stays present, so instanceExists is still true while getInstance returns null.
		putInstance(type, key, null);
	}

	public <T> T getInstance (Class<T> type, Object key)
	{
		assertType(type);
		assertKey(key);
		if (!instanceExists(type, key)) {
			return null;
		}
		
		Object instance = getInstances(type).get(key);
		if (instance == null) {
			return null;
		}
		// The value was stored as a T by putInstance, and the cast checks it at runtime.
		return type.cast(instance);
	}
	
	private void assertType(Class<?> type) {
		if (type == null) {
			throw new IllegalArgumentException (MESSAGES.getString("exception.illegal.argument.null.type"));
		}
	}
	
	private void assertKey(Object key) {
		if (key == null) {
			throw new IllegalArgumentException (MESSAGES.getString("exception.illegal.argument.null.key"));
		}
	}
}
