/*
 * Base class for metric collecting steps: subclasses implement collectOnKVM and collectOnPower and
 * build on the helpers here. The helpers create MetricValue objects, read numeric properties from
 * hosts and virtual servers, look up storage containers through a VMControlClient, and read live
 * host metrics. The value readers never throw for a missing or bad value; they log a warning and
 * return Float.NaN. The storage and live-metric helpers turn ConnectionFailureException into
 * CouldNotConnectToCloudException and ParserException into CloudException. Every warning is
 * localized with the shared locale field, which this class never sets.
 */
package com.ibm.cfs.cloud.vmc.metering;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

public abstract class AbstractCollectingStep implements CollectingStep {

	protected Locale locale;
	protected boolean kvmEnable = true;
	public static final LocalizedMessages MESSAGES = Messages.getInstance();

	abstract protected List<MetricValue> collectOnKVM();
	
	abstract protected List<MetricValue> collectOnPower();
	
	protected MetricValue generateMetric(String metricName, double value, 
			String type, VirtualServer.Architecture architecture){
		MetricValue metric = new MetricValue();
		metric.setMetricName(metricName);
		metric.setResourceValue(value);
		metric.setType(type);
		metric.setArchitecture(architecture);
		return metric;
	}
	
	/**
	 * Returns the host property parsed as a float, or Float.NaN after a warning in three cases:
	 * the host has no properties, the key is absent, or the text does not parse. For example "2.5"
	 * gives 2.5f and "abc" gives NaN. Callers must test with Float.isNaN, because NaN never equals
	 * itself.
	 */
	protected float getValueFromHost(Host host, String prop) {
		Properties hostProps = host.getProperties();
		if (hostProps == null) {
			Log.getInstance().warning(
					AbstractCollectingStep.MESSAGES.getDetailedMessage(locale,
							"log.warning.illegal.host", new Object[] { host.getName(),
							BrandingInfo.getInstance().getVMControlName() }));
			return Float.NaN;
		}

		Object rawValue = hostProps.get(prop);
		if (rawValue == null) {
			Log.getInstance().warning(
					AbstractCollectingStep.MESSAGES.getDetailedMessage(locale,
							"log.warning.wrong.value.in.host",
							new Object[] { host.getName(), rawValue }));
			return Float.NaN;
		}

		Float value;
		try {
			// Float.parseFloat trims surrounding whitespace and also accepts "NaN" and "Infinity",
			// so those strings pass without a warning.
			value = Float.parseFloat(rawValue.toString());
			return value;
		} catch (NumberFormatException e) {
			Log.getInstance().warning(
					AbstractCollectingStep.MESSAGES.getDetailedMessage(locale,
							"log.warning.wrong.value.in.host",
							new Object[] { host.getName(), rawValue.toString() }));
			return Float.NaN;
		}
	}

	/**
	 * Works like getValueFromHost but takes the director client's VirtualServer, which is a
	 * different type from the core VirtualServer imported above, and logs with the virtual-server
	 * message keys.
	 */
	protected float getValueFromVS(com.ibm.cfs.director.vmc.client.resources.VirtualServer vs, String prop) {
		Properties vsProps = vs.getProperties();
		if (vsProps == null) {
			Log
					.getInstance()
					.warning(
							AbstractCollectingStep.MESSAGES
									.getDetailedMessage(
											locale,
											"log.warning.illeagal.virtualserver",
											new Object[] { vs.getName(),
											BrandingInfo.getInstance()
													.getVMControlName() }));
			return Float.NaN;
		}

		Object rawValue = vsProps.get(prop);
		if (rawValue == null) {
			Log.getInstance().warning(
					AbstractCollectingStep.MESSAGES.getDetailedMessage(locale,
							"log.warning.wrong.value.in.vs",
							new Object[] { vs.getName(), rawValue }));
			return Float.NaN;
		}

		Float value;
		try {
			value = Float.parseFloat(rawValue.toString());
			return value;
		} catch (NumberFormatException e) {
			Log.getInstance().warning(
					AbstractCollectingStep.MESSAGES.getDetailedMessage(locale,
							"log.warning.wrong.value.in.vs",
							new Object[] { vs.getName(), rawValue.toString() }));
			return Float.NaN;
		}
	}

	/**
	 * Get all storages for the specific hosts.
	 * 
	 * @param hosts
	 * @param vmcontrolClient
	 * @return list of storages
	 * @throws CouldNotConnectToCloudException
	 * @throws CloudException
	 */
	@SuppressWarnings("unchecked")
	protected List<StorageContainer> getStorages(List<Host> hosts,
			VMControlClient vmcontrolClient) {

		// The result is a RESTResourceList even on the early return, so callers always get the
		// same list type; with no hosts it is empty and no request is sent.
		List<StorageContainer> allStorages = new RESTResourceList<StorageContainer>();

		if (hosts.isEmpty())
			return allStorages;

		List<String> hostIdList = new ArrayList<String>();
		for (Host host : hosts)
			hostIdList.add(host.getId());
		// All host ids go into one batched request first; the per-host requests below run only if
		// that batch fails or returns nothing.
		String[] hostIDS = hostIdList.toArray(new String[hostIdList.size()]);

		RESTResourceList<StorageContainer> storages;
		try {
			HttpVMControlClient.VMControlVersion version = vmcontrolClient
					.getVMControlVersion();
			storages = new RESTResourceList<StorageContainer>();

			// Before version 2.4 the common storage containers are queried. From 2.4 on, the
			// storage pools for the hosts are fetched and any pool that is also a storage system
			// pool is removed.
			if (version.lessThanVMC24()) {
				storages = vmcontrolClient.getCommonStorageContainers(hostIDS);
			} else {
				RESTResourceList<StorageContainer> storagePools = vmcontrolClient
						.getStoragePools(hostIDS);
				RESTResourceList<StorageContainer> systemStoragePools = vmcontrolClient
						.getStorageSystemPools(new String[0]);
				storages = excludeSystemStorageFromPools(storagePools,
						systemStoragePools);
			}
			// The batched result is used only when it succeeded and is non-empty. Otherwise each
			// host is queried on its own and the non-empty results are appended. With three hosts
			// on 2.4 or later, that fallback sends three pool requests and three system-pool
			// requests.
			if (storages.getResponse().isSuccessful() && !storages.isEmpty()) {
				return storages;
			} else {
				RESTResourceList<StorageContainer> singleHostStorage = new RESTResourceList<StorageContainer>();
				for (Host host : hosts) {
					if (version.lessThanVMC24())
						singleHostStorage = vmcontrolClient
								.getCommonStorageContainers(new String[] { host
										.getId() });
					else {
						RESTResourceList<StorageContainer> storagePools = vmcontrolClient
								.getStoragePools(new String[] { host.getId() });
						RESTResourceList<StorageContainer> systemStoragePools = vmcontrolClient
								.getStorageSystemPools(new String[0]);
						singleHostStorage = excludeSystemStorageFromPools(
								storagePools, systemStoragePools);
					}
					if (!singleHostStorage.isEmpty())
						allStorages.addAll(singleHostStorage);
				}
				return allStorages;
			}

		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(
					e,
					AbstractCollectingStep.MESSAGES,
					"exception.vmcontrolcloudstats.parsing.resource.metrics",
					new Object[] { e.getLocalizedMessage() });
		}
	}

	/**
	 * Returns a copy of storagePools that carries the same response, minus every pool whose id
	 * matches a system pool. Pools {A,B,C} and system pools {B} give {A,C}. If the pools response
	 * failed, the copy is returned empty but still carries that failed response, so the caller's
	 * isSuccessful check sees the failure.
	 */
	private RESTResourceList<StorageContainer> excludeSystemStorageFromPools(
			RESTResourceList<StorageContainer> storagePools,
			RESTResourceList<StorageContainer> systemStoragePools) {

		RESTResourceList<StorageContainer> storages = new RESTResourceList<StorageContainer>();
		storages.setResponse(storagePools.getResponse());
		if (storages.getResponse().isSuccessful()) {
			storages.addAll(storagePools);
			// For each system pool, the scan stops at the first pool with the same id and moves on
			// to the next system pool, so each system pool removes at most one entry.
			outerloop: for (StorageContainer ssp : systemStoragePools) {
				Iterator iterator = storagePools.iterator();
				while (iterator.hasNext()) {
					StorageContainer sp = (StorageContainer) iterator.next();
					if (ssp.getId().equals(sp.getId())) {
						storages.remove(sp);
						continue outerloop;
					}
				}
			}
			return storages;
		} else
			return storages;
	}

	/**
	 * Get the StorageSystemPool or StoragePool for a specific system pool
	 * 
	 * @param systemPool
	 * @param hosts
	 * @param vmcontrolClient
	 * @return list contains StoragePool / StorageSystemPool
	 * @throws CouldNotConnectToCloudException
	 * @throws CloudException
	 */
	protected List<StorageContainer> getStoragesForSystemPool(
			SystemPool systemPool, List<Host> hosts,
			VMControlClient vmcontrolClient) {
		
		// An empty list is returned when there is no system pool or it has no storage pool id. For
		// versions outside the four listed below, no direct lookup is made and the code goes
		// straight to the host-based fallback.
		List<StorageContainer> allStorages = new RESTResourceList<StorageContainer>();
		if (systemPool == null || StringUtils.isEmpty(systemPool.getStoragePoolId()) )
			return allStorages;
		
		try {
			HttpVMControlClient.VMControlVersion version = vmcontrolClient.getVMControlVersion();
			RESTResourceList<StorageContainer> storages = new RESTResourceList<StorageContainer>();
			// in 24x later versions, 2 id are OID
			if (version == HttpVMControlClient.VMControlVersion.V24 
					|| version == HttpVMControlClient.VMControlVersion.V241X 
					|| version == HttpVMControlClient.VMControlVersion.V242X
					|| version == HttpVMControlClient.VMControlVersion.V243X
					) {
				// The id must be all digits. An empty id would also match, but the check above has
				// already returned for it. A non-numeric id is only logged at fine level, and the
				// host-based fallback is used.
				Pattern pattern = Pattern.compile("[0-9]*");
				// check the Id number
				if (pattern.matcher(systemPool.getStoragePoolId()).matches()) {
					// For any storage type other than STORAGEPOOL, all storage system pools are
					// listed and the first one with the matching id is kept. The response is
					// attached only when a match is found, so a miss leaves the response unset and
					// the check below falls back.
					if (systemPool.getStorageType() != SystemPool.StoragePoolType.STORAGEPOOL) {
						RESTResourceList<StorageContainer> stors = vmcontrolClient
								.getStorageSystemPools(new String[0]);
						for (StorageContainer s : stors)
							if (s.getId().equals(systemPool.getStoragePoolId())) {
								storages.add(s);
								break;
							}
						if (storages.size() > 0)
							storages.setResponse(stors.getResponse());
					} else {
						// A STORAGEPOOL type is fetched directly by its id, and that container's
						// own response is used as the list's response.
						StorageContainer storage = vmcontrolClient
								.getStoragePool(systemPool.getStoragePoolId());
						storages.add(storage);
						storages.setResponse(storage.getResponse());
					}
				} else
					Log.getInstance().fine(
							"Both storagePoolOid and storageSystemPoolOid" +
							" are 'Not Applicable'");
			}

			// The null check is needed because the list keeps no response when no direct lookup
			// ran or no match was found. Any such case, a failure or an empty result falls back to
			// getStorages for the given hosts.
			if (storages.getResponse() != null
					&& storages.getResponse().isSuccessful()
					&& !storages.isEmpty())
				return storages;
			else
				return getStorages(hosts, vmcontrolClient);
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(
					e,
					AbstractCollectingStep.MESSAGES,
					"exception.vmcontrolcloudstats.parsing.resource.metrics",
					new Object[] { e.getLocalizedMessage() });
		}
	}

	/**
	 * Reads one live metric for a host. It fetches every Server metric for the host id and looks
	 * for the metric whose id is the host id followed by monitorDataID. For host "123" and
	 * MONITOR_DATA_ID_CPU_UTILIZATION, it looks for
	 * "123;[com.ibm.director.vsm.services.VSMMetricProvider][VSMSystem,cpupercentused]".
	 */
	protected float getHostMetricsDataByMonitorID(Host host,
			LiveMetricsClient liveMetricsClient, String monitorDataID) {
		try {
			RESTResourceList<Metric> metrics = liveMetricsClient.getMetrics(
					DirectorResourceType.Server, host.getId());
			for (Metric m : metrics) {
				String oneMonitorDataID = new StringBuilder().append(host.getId()).append(monitorDataID).toString();
				if (oneMonitorDataID.equals(m.getId())){
					Object rawValue = m.getValue(); 
					float value = Float.NaN;
					
					// A matching metric with a null value ends the search with NaN. An unparsable
					// value is logged and the loop goes on, so a later match can still return a
					// number; if none does, the method returns NaN.
					if (rawValue == null) {
						Log.getInstance().warning(
								AbstractCollectingStep.MESSAGES.getString(
										locale,
										"log.warning.wrong.value.in.host",
										new Object[] { host.getName(), rawValue }));
						return Float.NaN;
					}
					try {
						value = Float.parseFloat(rawValue.toString());
						return value;
					} catch (NumberFormatException e) {
						Log.getInstance().warning(
								AbstractCollectingStep.MESSAGES.getString(
										locale,
										"log.warning.wrong.value.in.host",
										new Object[] { host.getName(), rawValue.toString() }));
					}
				}
			}
			return Float.NaN;
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e,
					AbstractCollectingStep.MESSAGES,
					"exception.parsing.deployment.target.metrics");
		}
	}
}
