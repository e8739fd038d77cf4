package com.ibm.cfs.services.metering.listeners;

import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.StatsDataServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.impl.internal.MeteringRefreshDelegate;
import com.ibm.cfs.services.metering.factories.impl.interal.MeteringServicesFactoryImpl;
import com.ibm.cfs.services.metering.factories.impl.interal.StatsDataServicesFactoryImpl;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringTask;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Performs Metering functions related to Deployment Events.
 */
public class DeploymentEventListener implements EventListener<DeploymentEvent> {

	/** The Constant MESSAGES. */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/** The Constant METERING_FACTORY. */
	private static final MeteringServicesFactory METERING_FACTORY = new MeteringServicesFactoryImpl();

	/** The Constant STATS_DATA_FACTORY. */
	private static final StatsDataServicesFactory STATS_DATA_FACTORY = new StatsDataServicesFactoryImpl();

	/** The cache instance. */
	private static final MetricCache cache = MetricCache.getInstance();

	/**
	 * Instantiates a new deployment event listener.
	 */
	public DeploymentEventListener() {
		super();
	}
	
	@Override
	public void notify(DeploymentEvent event) {

		// With metering off the event is dropped entirely, and the metric cache is not written to
		// file either.
		if (!MeteringUtil.isMeteringEnabled()) {
			return;
		}

		// The event source is cast without a type check, so a non-Deployment source fails here,
		// outside the try block.
		Deployment deployment = event.getEventSource();

		if (deployment == null) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.listener.event.resource.invalid"));
			return;
		}

		try {

			// Every handler below takes the ProcessMeteringTask semaphore and releases it in a
			// finally block, so the lock is freed even when a handler throws. Actions not listed
			// fall to the default case and change nothing.
			switch (event.getAction()) {
				case DEPLOYMENT_EXECUTION_SUCCESSFUL :
				case DEPLOYMENT_START_UP :
				case DEPLOYMENT_RESUME :
				case DEPLOYMENT_SUSPEND :
				case DEPLOYMENT_STOP :
				case DEPLOYMENT_IN_ERROR :
				case DEPLOYMENT_CONNECTED :
				case DEPLOYMENT_DISCONNECTED :
				case VIRTUAL_SERVER_START_UP :
				case VIRTUAL_SERVER_STOP :
				case VIRTUAL_SERVER_ERROR :
				case VIRTUAL_SERVER_DELETION :
				case VIRTUAL_SERVER_CONNECTED :
				case VIRTUAL_SERVER_DISCONNECTED :
					ProcessMeteringTask.acquireSemaphore();
					try {
						deploymentStateChange(deployment);
					} finally {
						ProcessMeteringTask.releaseSemaphore();
					}
					break;
				case DEPLOYMENT_FAIL :
				case DEPLOYMENT_DELETION :
				case DEPLOYMENT_NOT_FOUND :
					ProcessMeteringTask.acquireSemaphore();
					try {
						deploymentDelete(deployment);
					} finally {
						ProcessMeteringTask.releaseSemaphore();
					}
					break;
				case DEPLOYMENT_RESIZE :
				case STORAGE_ATTACH :
				case STORAGE_DETACH :
				case STORAGE_UPDATE :
				case STORAGE_DELETE :
					ProcessMeteringTask.acquireSemaphore();
					try {
						deploymentResourceChange(deployment);
					} finally {
						ProcessMeteringTask.releaseSemaphore();
					}
					break;
				case DEPLOYMENT_DISCOVERY :
					ProcessMeteringTask.acquireSemaphore();
					try {
						createAndCacheMetricInfo(deployment);
					} finally {
						ProcessMeteringTask.releaseSemaphore();
					}
					break;
				case DEPLOYMENT_UPDATE_PROPERTY_CHANGE :
				case VIRTUAL_SERVER_PROPERTIES_UPDATE :
					ProcessMeteringTask.acquireSemaphore();
					try {
						deploymentPropertyChange(deployment);
					} finally {
						ProcessMeteringTask.releaseSemaphore();
					}
					break;
				case DEPLOYMENT_UPDATE_PROJECT_CHANGE :
					ProcessMeteringTask.acquireSemaphore();
					try {
						deploymentProjectChange(deployment);
					} finally {
						ProcessMeteringTask.releaseSemaphore();
					}
					break;
				default :
					break;
			}

		} catch (DeploymentException de) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
			return;
		} catch (Exception e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.listener.event.store.error", new Object[]{e.getLocalizedMessage()}));
			return;
		}

		// This is reached only when the handler finished without throwing.
		cache.cacheToFile();

	}

	/**
	 * Updates the records related to a metric info.
	 *
	 * @param metricInfo the metric info
	 * @param deploymentDeleted the deployment deleted
	 * @throws DeploymentException the deployment exception
	 */
	private void updateMetricInfo(MetricInfo metricInfo, boolean deploymentDeleted)
			throws DeploymentException {

		// This persists the closed record, then drops it from the cache. A caller that wants the
		// virtual server tracked again must store a new record afterwards.
		MeteringServices meteringServices = METERING_FACTORY.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
		meteringServices.updateMetricInfo(metricInfo, deploymentDeleted);
		cache.unCache(metricInfo.getObjectId());
	}

	/**
	 * Persists the records related to a metric info.
	 *
	 * @param metricInfo the metric info
	 * @param deploymentCreated the deployment created
	 * @throws DeploymentException the deployment exception
	 */
	private void storeMetricInfo(MetricInfo metricInfo, boolean deploymentCreated)
			throws DeploymentException {

		// The ids are cleared so that addMetricInfo saves this object as a new record, even when
		// it is a reused cached instance.
		clearMetricInfoId(metricInfo);
		MeteringServices meteringServices = METERING_FACTORY.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
		/* Set the records start date time */
		metricInfo.setStartDateTime(new Date(System.currentTimeMillis()));
		// The record is added with no end date. The end date set after the add is kept only on the
		// cached copy and is written later by updateMetricInfo.
		metricInfo.setEndDateTime(null);
		/* Add a new metric info */
		meteringServices.addMetricInfo(metricInfo, deploymentCreated);
		metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
		cache.cache(metricInfo.getObjectId(), metricInfo);

	}

	/**
	 * Init the metric value list that contains the metrics used by OS (CPU, disk
	 * and memory).
	 *
	 * @param virtualServer the VS
	 * @return the list
	 * @throws DeploymentException the deployment exception
	 * @throws DeploymentTargetException the deployment target exception
	 */
	private List<MetricValue> initMetricValueList(VirtualServer virtualServer) throws DeploymentException, DeploymentTargetException {

		// On success this empty list is replaced by the service result.
		List<MetricValue> metricValues = new ArrayList<MetricValue>();
		StatsDataServices statsDataServices = STATS_DATA_FACTORY.newStatsDataServices(CFSContext.SYSTEM_CONTEXT);

		try {
			metricValues = statsDataServices.getResourcesUsageByVirtualServer(virtualServer);
		} catch (Exception e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.metering.listener.get.stats.error", new Object[]{e.getMessage()}));
			metricValues.add(MeteringRefreshDelegate.generateMetric(Metric.MetricsName.CPU.name(), Double.NaN, "usageCPU", virtualServer.getArchitecture()));
			metricValues.add(MeteringRefreshDelegate.generateMetric(Metric.MetricsName.MEMORY.name(), Double.NaN, "usageMemory", virtualServer.getArchitecture()));
			metricValues.add(MeteringRefreshDelegate.generateMetric(Metric.MetricsName.DISK.name(), Double.NaN, "usageDisk", virtualServer.getArchitecture()));
		}

		return metricValues;
	}


	/**
	 * Creates the metric info metered objects on a deployment discovery event.
	 *
	 * @param deployment the deployment
	 * @throws DeploymentException the deployment exception
	 * @throws DeploymentTargetException the deployment target exception
	 */
	private void createAndCacheMetricInfo(Deployment deployment) throws DeploymentException, DeploymentTargetException {

		// A virtual server that is already cached is skipped, and the virtual servers after it
		// are still examined.
		for (VirtualServer virtualServer : deployment.getVirtualServers()) {

			if (cache.isCached(virtualServer.getId())) {
				continue;
			}
			/* Only creates a new metric info if the deployment is ready for collecting */
			if (MeteringRefreshDelegate.isDeploymentReadyForCollecting(deployment)) {
				MetricInfo metricInfo = MeteringRefreshDelegate.createVSMetricInfo(
						virtualServer, deployment, initMetricValueList(virtualServer));
				storeMetricInfo(metricInfo, true);
			}
		}

	}

	/**
	 * Checks if is there any changes in a deployment related to the project name or id and if so updates the related records.
	 *
	 * @param deployment the deployment
	 * @throws DeploymentException the deployment exception
	 * @throws DeploymentTargetException the deployment target exception
	 */
	private void deploymentProjectChange(Deployment deployment) throws DeploymentException, DeploymentTargetException {

		for (VirtualServer virtualServer : deployment.getVirtualServers()) {

			if (cache.isCached(virtualServer.getId())) {

				MetricInfo cacheMetricInfo = cache.getMetricInfo(virtualServer.getId());
				MetricValue cacheMetricValueID = MeteringRefreshDelegate.getMetricValueFromList(MetricInfo.Identifier.PROJECT_ID.name(), cacheMetricInfo.getMetricValues());
				MetricValue cacheMetricValueName = MeteringRefreshDelegate.getMetricValueFromList(MetricInfo.Identifier.PROJECT_NAME.name(), cacheMetricInfo.getMetricValues());
				// The end date is updated on the cached object before the comparison, so it moves
				// forward even when nothing changed.
				cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
				// If both the project id and the project name match, this virtual server is
				// skipped, and the remaining virtual servers are still examined.
				if (cacheMetricValueID.getIdentifierValue().equals(deployment.getProject().getId()) && cacheMetricValueName.getIdentifierValue().equals(deployment.getProject().getName())) {
					continue;
				}
				// The old record is closed first. The same object is then given the new project
				// values and stored again as a new record, because storeMetricInfo clears its ids.
				updateMetricInfo(cacheMetricInfo, false);
				cacheMetricValueID = MeteringRefreshDelegate.getMetricValueFromList(MetricInfo.Identifier.PROJECT_ID.name(), cacheMetricInfo.getMetricValues());
				cacheMetricValueID.setIdentifierValue(deployment.getProject().getId());
				cacheMetricValueName = MeteringRefreshDelegate.getMetricValueFromList(MetricInfo.Identifier.PROJECT_NAME.name(), cacheMetricInfo.getMetricValues());
				cacheMetricValueName.setIdentifierValue(deployment.getProject().getName());
				storeMetricInfo(cacheMetricInfo, false);

			} else {
				MetricInfo metricInfo = MeteringRefreshDelegate.createVSMetricInfo(virtualServer, deployment, initMetricValueList(virtualServer));
				storeMetricInfo(metricInfo, true);
			}
		}

	}

	/**
	 * Checks if is there any changes in a deployment related to the state and if so updates the related records.
	 *
	 * @param deployment the deployment
	 * @throws DeploymentException the deployment exception
	 * @throws DeploymentTargetException the deployment target exception
	 */
	private void deploymentStateChange(Deployment deployment) throws DeploymentException, DeploymentTargetException {

		for (VirtualServer virtualServer : deployment.getVirtualServers()) {

			/* Check if there is any changes related to the deployment */
			if (cache.isCached(virtualServer.getId())) {

				MetricInfo cacheMetricInfo = cache.getMetricInfo(virtualServer.getId());
				MetricValue cacheMetricValue = MeteringRefreshDelegate.getMetricValueFromList(MetricInfo.Identifier.STATE.name(), cacheMetricInfo.getMetricValues());
				cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
				// The STATE identifier is compared with the name of the virtual server's current
				// state. If they match, this virtual server is skipped and the remaining virtual
				// servers are still examined.
				if (cacheMetricValue.getIdentifierValue().equals(virtualServer.getState().name())) {
					continue;
				}
				// The old record is closed with deploymentDeleted set to false, and a freshly
				// built record replaces it.
				updateMetricInfo(cacheMetricInfo, false);
				MetricInfo metricInfo = MeteringRefreshDelegate.createVSMetricInfo(virtualServer, deployment, initMetricValueList(virtualServer));
				storeMetricInfo(metricInfo, false);

			} else {
				MetricInfo metricInfo = MeteringRefreshDelegate.createVSMetricInfo(virtualServer, deployment, initMetricValueList(virtualServer));
				storeMetricInfo(metricInfo, true);
			}
		}

	}

	/**
	 * Closes the records related to a given deployment.
	 *
	 * @param deployment the deployment
	 * @throws DeploymentException the deployment exception
	 */
	private void deploymentDelete(Deployment deployment) throws DeploymentException {

		for (VirtualServer virtualServer : deployment.getVirtualServers()) {

			/* Only virtual servers with a cached metric info have records to close */
			if (cache.isCached(virtualServer.getId())) {
				MetricInfo cacheMetricInfo = cache.getMetricInfo(virtualServer.getId());
				cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
				// Passing true marks the deployment as deleted. This also removes the record from
				// the cache, so later events for this virtual server start a new record.
				updateMetricInfo(cacheMetricInfo, true);
			}
		}

	}

	/**
	 * Checks if is there any changes in a deployment related to the deployment 
	 * properties and if so updates the related records.
	 *
	 * @param deployment the deployment
	 * @throws DeploymentException the deployment exception
	 * @throws DeploymentTargetException the deployment target exception
	 */
	private void deploymentPropertyChange(Deployment deployment) throws DeploymentException, DeploymentTargetException {

		for (VirtualServer virtualServer : deployment.getVirtualServers()) {

			// A new metric info, including a usage stats call, is built for every virtual server
			// before the cache is checked, even when the values turn out unchanged.
			MetricInfo metricInfo = MeteringRefreshDelegate.createVSMetricInfo(virtualServer, deployment, initMetricValueList(virtualServer));

			/* Check if there is any changes related to the deployment properties */
			if (!cache.isCached(virtualServer.getId())) {
				storeMetricInfo(metricInfo, true);
			} else {
				MetricInfo cacheMetricInfo = cache.getMetricInfo(virtualServer.getId());
				// The old record is closed and the new one stored only when the metric values
				// differ from the cached ones.
				if (!MeteringUtil.isMetricValuesEqual(metricInfo, cacheMetricInfo)) {
					cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
					updateMetricInfo(cacheMetricInfo, false);
					storeMetricInfo(metricInfo, false);
				};
			}
		}

	}

	/**
	 * Checks for any changes in a deployment related to the deployment or storage changes.
	 *
	 * @param deployment the deployment
	 * @throws DeploymentException the deployment exception
	 * @throws DeploymentTargetException the deployment target exception
	 */
	private void deploymentResourceChange(Deployment deployment) throws DeploymentException, DeploymentTargetException {

		// Resize and storage events are handled exactly like property updates.
		deploymentPropertyChange(deployment);

	}

	/**
	 * Clears the id of the metric info metered object
	 *
	 * @param metricInfo the metric info
	 */
	private void clearMetricInfoId(MetricInfo metricInfo) {

		// The ids of the record and of each of its metric values are all cleared, so none of the
		// existing rows are reused on add.
		metricInfo.setId(null);
		for (MetricValue metricValue : metricInfo.getMetricValues()) {
			metricValue.setId(null);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.core.events.EventListener#getEventClass()
	 */
	@Override
	public Class<DeploymentEvent> getEventClass() {
		return DeploymentEvent.class;
	}

}
