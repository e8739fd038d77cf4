/*
 * Lists the classes stored directly in one package of the current OSGi bundle and loads them
 * through that bundle. The result for each package name is cached, so later calls for that name
 * return the same list without searching the bundle again.
 */
package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.CFSProxy;
import com.ibm.cfs.api.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;

public class PackageUtils {

	/**
	 * Holds one list per package name; the list is shared with every caller that asks for that
	 * name.
	 */
	private static final Map<String, List<Class<?>>> CACHE = new HashMap<String, List<Class<?>>>();
	
	/**
	 * Synchronized so that checking and filling CACHE happen as one step for concurrent callers.
	 */
	public static synchronized List<Class<?>> getClasses(String packageName) {
		
		List<Class<?>> classes = CACHE.get(packageName);

		if (classes != null) {
			return classes;
		}
		
		Log.getInstance().finest(new StringBuilder("Introspecting package: ").append(packageName).append(" ...").toString());
		
		classes = new ArrayList<Class<?>>();

		Bundle bundle = CFSProxy.getBundle();

		String path = packageName.replace('.', '/');
		// The false argument limits the search to the package folder itself, so classes in
		// subpackages are not included.
		Enumeration<?> enumeration = bundle.findEntries(path, "*.class", false);
		
		if (enumeration == null) {
			Log.getInstance().finest(new StringBuilder("Failed getting marshaller bundle entries from ").append(path).toString());
			// When the package path has no entries, the same path under /target/classes/ is tried
			// instead.
			enumeration = bundle.findEntries(new StringBuilder("/target/classes/").append(path).toString(), "*.class", false);
			if (enumeration == null) {
				Log.getInstance().finest(new StringBuilder("Failed getting marshaller bundle entries from /target/classes/").append(path).toString());
			}
		}
		
		if (enumeration != null) {
			
			while (enumeration.hasMoreElements()) {
				
				String classURL = ((URL) enumeration.nextElement()).toString();
				// The class name is the last URL segment without ".class", so ".../api/Foo.class"
				// in package com.x gives "com.x.Foo".
				String className = classURL.substring(classURL.lastIndexOf('/') + 1);
				className = new StringBuilder(packageName).append(".").append(className.replace(".class", "")).toString();
				
				Log.getInstance().finest(new StringBuilder("Loading class: ").append(className).append(" ...").toString());
				
				Class<?> clazz = null;
				try {
					clazz = bundle.loadClass(className);
				} catch (ClassNotFoundException e) {
					// Skip entries that cannot be loaded
					e.printStackTrace();
					continue;
				}
				classes.add(clazz);
				
				Log.getInstance().finest(new StringBuilder("Loaded class: ").append(className).append(" ...").toString());
			}
		}

		// An empty list is cached too, so a package with no entries is not searched again.
		CACHE.put(packageName, classes);
		
		return classes;
	}
	
}
