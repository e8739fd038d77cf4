package com.ibm.cfs.web.impl;

import com.ibm.cfs.web.resource.WebConfiguration;
import com.ibm.cfs.web.widget.Module;
import com.ibm.cfs.web.widget.Pod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pod collector is responsible for managing pods read from configuration file
 */
public class PodCollector implements com.ibm.cfs.web.widget.PodCollector {
	private List<Pod> pods;
	private static WebConfiguration configInstance;
	private Object semaphore;
	

	/**
	 * web.properties is read once through WebConfiguration and the pod list is fixed here. After
	 * construction, addPod is the only way to change it.
	 */
	public PodCollector() throws InstantiationException {
		configInstance = WebConfiguration.getInstance();
		pods = new ArrayList<Pod>();
		semaphore = new Object();
		initPodsFromConfigFile();
	}

	public void addPod(Pod pod) {
		synchronized (semaphore) {
			pods.add(pod);
		}
	}

	/**
	 * Returns an unmodifiable snapshot copied under the lock, so later addPod calls are not
	 * reflected in it.
	 */
	public List<Pod> getList() {
		List<Pod> copiedList = null;

		if (pods == null) {
			return copiedList;
		}
		synchronized (semaphore) {
			copiedList = Collections.unmodifiableList(new ArrayList<>(this.pods));
		}
		return copiedList;
	}
	
	
	/**
	 * Get default pods map : cloudstatus, workloadstatus, resourceusagestatus, recentevents 
	 * @throws InstantiationException
	 */
	private Map<String, Pod> getDefaultPodsMap() throws InstantiationException{
		// Insertion order is the fallback display order. Keys are lower-case to match the trimmed,
		// lower-cased names used for config lookups.
		Map<String, Pod> podsMap = new LinkedHashMap<String, Pod>();
				
		Module m = new Module("cfs.base", "/cloud/web/cfs/base");
		
		//cloud status pod
		Pod cloudPod = new Pod(m, "CloudStatus", "CloudStatus", true);
		podsMap.put("CloudStatus".toLowerCase(), cloudPod);
		
		//workloadstatus pod
		Pod workloadsStatusPod = new Pod(m, "WorkloadsStatus", "WorkloadStatus");
		podsMap.put("WorkloadsStatus".toLowerCase(), workloadsStatusPod);
		
		//resourceusagestatus pod
		Pod resourceUsagePod = new Pod(m, "ResourceUsageStatus", "ResourceUsageStatus", true);
		podsMap.put("ResourceUsageStatus".toLowerCase(), resourceUsagePod);
		
		//RecentEvents pod
		Pod eventsPod = new Pod(m, "RecentEvents", "RecentEvents");
		podsMap.put("RecentEvents".toLowerCase(), eventsPod);
		
		return podsMap;
	}
	
	
	/**
	 * Init pods in terms of configuration file settings.
	 * 
	 * @throws InstantiationException
	 */
	private void initPodsFromConfigFile() throws InstantiationException {
		Map<String, Pod> podsMap = getDefaultPodsMap(); // default pods
		
		// get pod names and their order
		String[] podsOrderNamesArray = configInstance.getOrderPodsName();
		
		// if config file is empty or some trouble related to config file, pods would
		// be showed in order of default pods map
		if (configInstance.isConfigFileInvalid()) {
			// With no usable config, all four defaults are shown in map order, and closed and
			// interval are left untouched.
			for (String name : podsMap.keySet()) {
				pods.add(podsMap.get(name));
			}
			return;
		}
		
		if (podsOrderNamesArray != null) {
			for (String name : podsOrderNamesArray) {
				// Trimming and lower-casing let " CloudStatus" from the order list match the key
				// "cloudstatus". Unknown names are skipped.
				String pureName = name.trim().toLowerCase();
				// check if pod is enabled or not
				if (configInstance.getPodEnabled(pureName)) {
					Pod pod = podsMap.get(pureName);
					if (pod != null) {
						pod.setClosed(configInstance.getPodClosed(pureName));
						// Config holds seconds and the pod takes milliseconds: the default 30
						// becomes 30000.
						pod.setRefreshInterval(configInstance.getPodRefreshInterval(pureName) * 1000);
						pods.add(pod);
					}
				}
			}
		}

		// pods missing from the ordered names list but still enabled
		// are appended at the end of the pods queue
		if (pods.size() < podsMap.size()) {
			// Appended pods keep their default closed state and refresh interval. A pod left out
			// of the order list is still shown unless it is explicitly disabled.
			for (String name : podsMap.keySet()) {
				if (pods.contains(podsMap.get(name))) {
					continue;
				}

				if (configInstance.getPodEnabled(name)) {
					pods.add(podsMap.get(name));
				}
			}
		}
	}
}
