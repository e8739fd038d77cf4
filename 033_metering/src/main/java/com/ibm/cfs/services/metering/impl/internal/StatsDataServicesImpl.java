/*
 * Computes CPU, memory and disk metrics (total, free and used) for deployment clouds, grouped by
 * processor architecture, at several scopes: all clouds, one cloud, one user and one virtual
 * server. The get methods that use StatsCache all follow one pattern. Under a lock on the cache's
 * data map they return the cached list, or else call the matching calculate method and store its
 * result; localized display names are then set on the list. Totals and free values come from each
 * cloud group's CloudStats plugin: disk values are folded into the Power entry, then sumResources
 * adds them up per architecture. Used values come either from HOST deployment targets or from the
 * plugin's usage per virtual server, with duplicates combined by mergeMetricInList.
 */
package com.ibm.cfs.services.metering.impl.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.DeploymentTargetServices;
import com.ibm.cfs.app.services.DeploymentTargetServicesFactory;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.StatsException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTarget.TargetType;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.Metric.MetricsName;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.VirtualServer.Architecture;
import com.ibm.cfs.core.resources.util.DeploymentTargetRequest;
import com.ibm.cfs.services.metering.StatsCache;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.util.FloatCalculateUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible for calculating the total resources and free
 * resources in the specified cloud.
 */
public class StatsDataServicesImpl implements StatsDataServices {

	/**
	 * Localized message bundle shared by the log calls and by every StatsException thrown here.
	 */
	protected final static LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Starting value for the running sums in sumResources and the value of the placeholder metrics
	 * built by initMetricsList.
	 */
	private final static Double ZERO_VALUE = 0d;
	/**
	 * Decimal places kept when BigDecimal sums are rounded HALF_UP; for example 3.456 becomes 3.46
	 * and 3.454 becomes 3.45.
	 */
	private final static int VALUE_SCALE = 2;

	/**
	 * Supplies the locale for plugin lookups, log messages and display names; the two service
	 * objects below are also created for this context.
	 */
	private CFSContext context;
	private CloudManager cloudManager;
	private DeploymentServices deploymentServices;
	private DeploymentTargetServices targetServices;
	/**
	 * Stats plugin of the default deployment cloud, looked up once in the constructor; it stays
	 * null when there is no such cloud or plugin. Several methods throw StatsException when it is
	 * null, and getResourcesUsageByVirtualServer queries it directly.
	 */
	private CloudStats cloudStats;

	/**
	 * Maps each metric name to the type string given to zero-valued placeholders; the strings
	 * match those passed to generateMetric for used resources.
	 */
	private EnumMap<Metric.MetricsName, String> metricsMap;
	
	/**
	 * The cloud type of IaaS gateway, whose clouds are skipped when collecting cloud ids.
	 */
	private String cloudType_iaasGW = "IaaSGateway";

	/**
	 * Builds both service objects from their factories, whose exceptions propagate, then resolves
	 * the default plugin and the type map.
	 */
	public StatsDataServicesImpl(CFSContext context, CloudManager cloudManager,
			DeploymentServicesFactory deploymentServicesFactory,
			DeploymentTargetServicesFactory targetServicesFactory)
			throws DeploymentException, DeploymentTargetException {
		this.context = context;
		this.cloudManager = cloudManager;
		this.deploymentServices = deploymentServicesFactory
				.newDeploymentServices(context);
		this.targetServices = targetServicesFactory
				.newDeploymentTargetServices(context);

		// Must run after context and cloudManager are assigned, because getCloudStats reads both.
		this.cloudStats = getCloudStats();

		initialMetricsMap();
	}

	/**
	 * Only CPU, MEMORY and DISK are mapped, so any other MetricsName value would get a null type
	 * in initMetricsList.
	 */
	private void initialMetricsMap() {
		metricsMap = new EnumMap<MetricsName, String>(MetricsName.class);
		metricsMap.put(MetricsName.CPU, "usageCPU");
		metricsMap.put(MetricsName.MEMORY, "usageMemory");
		metricsMap.put(MetricsName.DISK, "usageDisk");
	}

	public List<MetricValue> getResourcesUsage() throws StatsException {
		List<MetricValue> usages = null;
		// The check, calculate and store steps share the lock used by every other cache access in
		// this class, so two callers here cannot both compute and store a missing entry at once.
		synchronized (StatsCache.getInstance().getStatsDataMap()) {
			usages = StatsCache.getInstance().getResourcesUsage();
			// A null from the cache means nothing is stored yet; only then is the usage of all
			// HOST targets recomputed.
			if (usages == null) {
				usages = calculateResourcesUsage();
				StatsCache.getInstance().cacheResourcesUsage(usages);
			}
		}
		// Display names are set after the lock is released; a null or empty list comes back as a
		// new empty list.
		return addDisplayNameForMetrics(usages);
	}
	
	/**
	 * Same cache pattern as getResourcesUsage, keyed by the owner id.
	 */
	public List<MetricValue> getResourcesUsageByUserId(String ownerId) throws StatsException {
		List<MetricValue> usage = null;
		synchronized(StatsCache.getInstance().getStatsDataMap()) {
			usage = StatsCache.getInstance().getResourcesUsageByUserId(ownerId);
			if (usage == null) {
				usage = calculateResourcesUsageByUserId(ownerId);
				StatsCache.getInstance().cacheResourcesUsageByUserId(ownerId, usage);
			}
		}
		return addDisplayNameForMetrics(usage);
	}
	
	@Override
	public List<MetricValue> getResourcesUsageByVirtualServer(VirtualServer vs) throws StatsException {
		List<MetricValue> usageResources = new ArrayList<MetricValue>();
		if (this.cloudStats == null) {
			Log.getInstance().fine(MESSAGES.getString("log.exception.metering.services.statsdataservices.adapter.unsupported"));
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}

		try {
			usageResources.addAll(mergeMetricInList(this.cloudStats.usage(vs.getCloudId())));
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage(context.getLocale(), "log.warning.metering.virtual.server.id.not.correct"));
		}
		// Reached when the plugin returned nothing or the lookup failed. The placeholders have no
		// architecture, so a later sumResources drops them.
		if (usageResources.isEmpty()) {
			usageResources.addAll(initMetricsList());
		}
		return addDisplayNameForMetrics(usageResources);
	}
	
	/**
	 * Same cache pattern, wrapping calculateTotalResources.
	 */
	public List<MetricValue> getTotalResources() throws StatsException {
		List<MetricValue> usage = null;
		synchronized(StatsCache.getInstance().getStatsDataMap()) {
			usage = StatsCache.getInstance().getTotalResources();
			if (usage == null) {
				usage = calculateTotalResources();
				StatsCache.getInstance().cacheTotalResources(usage);
			}
		}
		return addDisplayNameForMetrics(usage);
	}
	
	/**
	 * Not cached: every call queries each cloud group's plugin again. The default plugin only
	 * serves as a gate here; the numbers come from the per-cloud plugins.
	 */
	public List<MetricValue> getFreeResources() throws StatsException {

		if (this.cloudStats == null) {
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}
		List<MetricValue> freeResource = new ArrayList<MetricValue>();
		List<String> ids = getCloudIds();

		// Any cloud whose plugin is missing, or whose free list is null, aborts the whole call
		// with StatsException; partial sums are discarded.
		for(String id : ids){
			List<MetricValue> temp = null;
			Cloud cloud = cloudManager.getDeploymentCloud(id);
			CloudStats cs = cloud.getCloudStats(context.getLocale());
			if (cs == null) {
				throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
			}
			temp = cs.free();
			if (temp == null) {
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.freeresources"));
				throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.freeresources");
			}
			/*
			 * Sum disk resources to Power
			 */
			sumDiskResourceToPower(temp);
			// Folding happens per cloud, before the lists are pooled. When a cloud reports disk
			// for more than one architecture, its non-Power disk entries are already NaN, so the
			// summed x86 disk entry becomes NaN as well.
			freeResource.addAll(temp);
		}

		// Pools all clouds into at most one CPU, MEMORY and DISK entry per architecture, adding
		// the values with plain double arithmetic.
		freeResource = sumResources(freeResource);

		if (freeResource == null) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.freeresources"));
			throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.freeresources");
		}

		return addDisplayNameForMetrics(freeResource);
	}
	
	/**
	 * @return ids of all cloud groups except IaaS gateway ones
	 */
	private List<String> getCloudIds() {
		// Cloud types are compared case-insensitively, so "iaasgateway" is skipped too; groups are
		// returned in the order the cloud manager lists them.
		List<String> ids = new ArrayList<String>();
		List<CloudGroup> cloudGroup = cloudManager.getCloudGroups();
		for (CloudGroup cg : cloudGroup) {
			if(cg.getCloudType().equalsIgnoreCase(cloudType_iaasGW)){
				continue;
			}
			String id = cg.getId();
			ids.add(id);
		}
		return ids;
	}
	
	/**
	 * Hands the cloud id to StatsCache under the same lock the readers use, so no get method here
	 * can be halfway through a lookup or store for that cloud at the same time.
	 */
	public void cleanCache(String cloudId) {
		synchronized(StatsCache.getInstance().getStatsDataMap()) {
			StatsCache.getInstance().cleanCache(cloudId);
		}
	}

	@Override
	public List<MetricValue> calculateTotalResources() throws StatsException {
		
		List<MetricValue> totalResource = new ArrayList<MetricValue>();
		List<String> ids = getCloudIds();
		
		for(String id : ids){
			List<MetricValue> temp = null;
			Cloud cloud = cloudManager.getDeploymentCloud(id);
			CloudStats cs = cloud.getCloudStats(context.getLocale());
			if (cs == null) {
				throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
			}
			temp = cs.total();
			
			/*
			 * Sum disk resources to Power
			 */
			sumDiskResourceToPower(temp);
			
			totalResource.addAll(temp);
		}
		
		// For example, x86 CPU totals of 8 from one cloud and 16 from another give a single x86
		// CPU entry of 24.0.
		totalResource = sumResources(totalResource);
		return totalResource;
	}
	
	@Override
	public List<MetricValue> calculateResourcesUsage() throws StatsException {
		if (this.cloudStats == null) {
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}

		List<MetricValue> usageResourceList = new ArrayList<MetricValue>();

		try {
			// Any exception from here to the end of the try block, including one thrown while
			// fetching targets, is replaced by a StatsException with the usage message; the
			// original exception is not logged.
			List<DeploymentTarget> targets = targetServices.getAllDeploymentTargets();

			float x86UsedCPU = 0f;
			float x86UsedMEM = 0f;
			float x86UsedDisk = 0f;
			float powerUsedCPU = 0f;
			float powerUsedMEM = 0f;
			float powerUsedDisk = 0f;

			for (DeploymentTarget target : targets) {

				// Compares the enum names, which matches the HOST constant exactly.
				if (target.getType().name().equals(TargetType.HOST.name())) {

					if (target.getArchitecture().equals(
									Architecture.x86)) {
						// A negative used value counts as unknown and leaves the sum unchanged;
						// for example, hosts reporting 2.5, -1 and 1.5 CPUs give 4.0.
						x86UsedCPU = target.getUsedCPU() < 0 ? x86UsedCPU : FloatCalculateUtils.add(x86UsedCPU, target.getUsedCPU());
						x86UsedMEM = target.getUsedMEM() < 0 ? x86UsedMEM : FloatCalculateUtils.add(x86UsedMEM, target.getUsedMEM());
						x86UsedDisk = target.getUsedDISK() < 0 ? x86UsedDisk : FloatCalculateUtils.add(x86UsedDisk, target.getUsedDISK());
					} else if (target.getArchitecture().equals(
									Architecture.Power)) {
						powerUsedCPU = target.getUsedCPU() < 0 ? powerUsedCPU : FloatCalculateUtils.add(powerUsedCPU, target.getUsedCPU());
						powerUsedMEM = target.getUsedMEM() < 0 ? powerUsedMEM : FloatCalculateUtils.add(powerUsedMEM, target.getUsedMEM());
						powerUsedDisk = (target.getUsedDISK() < 0 ? powerUsedDisk : FloatCalculateUtils.add(powerUsedDisk, target
										.getUsedDISK()));
					}
				}
			}
			// The float sums are widened to double here, so a value such as 0.1f shows up as
			// 0.10000000149011612.
			usageResourceList.add(generateMetric(
					MetricsName.CPU.name(), x86UsedCPU, "usageCPU",
					Architecture.x86));
			usageResourceList.add(generateMetric(
					MetricsName.CPU.name(), powerUsedCPU, "usageCPU",
					Architecture.Power));
			usageResourceList.add(generateMetric(
					MetricsName.MEMORY.name(), x86UsedMEM, "usageMemory",
					Architecture.x86));
			usageResourceList.add(generateMetric(
					MetricsName.MEMORY.name(), powerUsedMEM, "usageMemory",
					Architecture.Power));
			usageResourceList.add(generateMetric(
					MetricsName.DISK.name(), x86UsedDisk, "usageDisk",
					Architecture.x86));
			usageResourceList.add(generateMetric(
					MetricsName.DISK.name(), powerUsedDisk, "usageDisk",
					Architecture.Power));
		} catch (Exception e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.usageresources"));
			throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.usageresources");
			
		}
		
		// Each architecture and name pair appears once at this point, so this step mainly reorders
		// the list into x86 CPU, MEMORY and DISK followed by Power CPU, MEMORY and DISK.
		usageResourceList = sumResources(usageResourceList);
		
		return usageResourceList;
	}
	
	@Override
	public List<MetricValue> calculateResourcesUsageByUserId(String ownerId) throws StatsException {
		List<MetricValue> usageStats = new ArrayList<MetricValue>();
		if (this.cloudStats == null) {
			Log.getInstance().fine(MESSAGES.getString("log.exception.metering.services.statsdataservices.adapter.unsupported"));
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}

		// No pagination is passed, and the creator and state filters below are applied in memory.
		List<Deployment> deployments = deploymentServices.getDeployments(null);
		for (Deployment deployment : deployments) {
			if (isDeploymentCreator(ownerId, deployment)
					&& (isDeploymentReadyForCollecting(deployment))) {
				List<VirtualServer> vss = deployment.getVirtualServers();
				for (VirtualServer vs : vss) {
					// Each call uses the default cloud's plugin and sets display names on its own
					// entries; the merge below keeps the first object of each pair, including its
					// display name.
					usageStats.addAll(getResourcesUsageByVirtualServer(vs));
				}
			}
		}
		/*
		 * merge metrics in usageStats
		 */
		usageStats = mergeMetricInList(usageStats);
		usageStats = sumResources(usageStats);
		return usageStats;
	}


	/**
	 * Sum the disk resources of all architectures into the Power disk metric;
	 * the other disk metrics are set to NaN.
	 * 
	 * @param resource the metrics to update
	 */
	private void sumDiskResourceToPower(List<MetricValue> resource) {
		if(resource==null){
			return;
		}
		List<MetricValue> diskResource = new ArrayList<MetricValue>();
		for (MetricValue diskMetric : resource) {
			if (diskMetric.getMetricName().equals(MetricsName.DISK.name())) {
				diskResource.add(diskMetric);
			}
		}

		// Nothing changes unless at least two disk entries exist. For example, x86 disk 100.5 and
		// Power disk 200.25 leave Power at 300.75 and x86 at NaN. Without a Power entry, the
		// non-Power entries still become NaN and the sum is discarded.
		if (diskResource.size() > 1) {
			MetricValue powerDiskMetric = null;
			BigDecimal diskSize = BigDecimal.ZERO;
			for (MetricValue diskMetric : diskResource) {
				// Each disk value must be finite: building a BigDecimal from the text of NaN or
				// Infinity throws NumberFormatException.
				BigDecimal value = new BigDecimal(diskMetric.getResourceValue()
						.toString());
				diskSize = diskSize.add(value);
				if (diskMetric.getArchitecture().equals(
						Architecture.Power)) {
					powerDiskMetric = diskMetric;
				} else {
					diskMetric.setResourceValue(Double.NaN);
				}
			}
			if (powerDiskMetric != null) {
				// Only the sum is rounded, to two places HALF_UP; the individual values are added
				// exactly.
				Double size = diskSize.setScale(VALUE_SCALE, RoundingMode.HALF_UP).doubleValue();
				powerDiskMetric.setResourceValue(size);
			}
		}
	}
	
	/**
	 * Gets the stats plugin to use with the cfs provider deployment cloud
	 * instance.
	 * 
	 * @return a stats plugin
	 */
	private CloudStats getCloudStats() {
		// Uses the cloud manager's default deployment cloud. Both missing cases are logged at fine
		// level only, and the caller receives null.
		Cloud cloud = cloudManager.getDeploymentCloud();
		if (cloud == null) {
			Log.getInstance().fine(Messages.getInstance().getString("log.info.metering.services.statsdataservices.adapter.unsupported"));
			return null;
		}

		CloudStats cloudStats = cloud.getCloudStats(context.getLocale());
		if (cloudStats == null) {
			Log.getInstance().fine(Messages.getInstance().getString("log.info.metering.services.statsdataservices.adapter.unsupported"));
		}
		return cloudStats;
	}
	
	/**
	 * If the deployment is ready for metering service to collect data.
	 * 
	 * @param deployment
	 * @return true if the deployment is OK, STOPPED or RESIZING
	 */
	private boolean isDeploymentReadyForCollecting(Deployment deployment) {
		State state = deployment.getState();
		// Any other state, such as a deployment still being created or failed, is left out of the
		// usage figures.
		if (state.equals(State.OK) || state.equals(State.STOPPED)
				|| state.equals(State.RESIZING)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * if the deployment is created by the given user.
	 * 
	 * @param userId
	 * @param deployment
	 * @return true if the creator's id equals userId
	 */
	private boolean isDeploymentCreator(String userId, Deployment deployment) {
		// A deployment without a creator never matches, whatever userId is given.
		User creater = deployment.getCreator();
		if (creater == null) {
			return false;
		} else if (creater.getId().equals(userId)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * init this user metrics list, all the resourceValues of it are zero.
	 * 
	 * @return one zero-valued metric per metric name
	 */
	private List<MetricValue> initMetricsList() {
		List<MetricValue> metrics = new ArrayList<MetricValue>();

		// One entry per MetricsName constant. No architecture is set, so sumResources skips these
		// entries and mergeMetricInList groups them under a null key.
		for (Metric.MetricsName metric : Metric.MetricsName.values()) {
			MetricValue value = new MetricValue();
			value.setMetricName(metric.name());
			value.setType(metricsMap.get(metric));
			value.setResourceValue(ZERO_VALUE);
			metrics.add(value);
		}

		return metrics;
	}
	
	/**
	 * merge metrics which has the same architecture and name.
	 * 
	 * @param beforeList
	 * @return the merged metrics
	 */
	private List<MetricValue> mergeMetricInList(List<MetricValue> beforeList) {
		// Combines entries that share an architecture and a metric name by summing them with
		// BigDecimal and rounding to two places; the first object seen for each pair is kept and
		// changed in place. The output follows HashMap iteration order, not the input order; null
		// or empty input gives a new empty list.
		List<MetricValue> afterList = new ArrayList<MetricValue>();
		if (beforeList == null || beforeList.isEmpty()) {
			return afterList;
		}
		Map<Architecture, Map<String, MetricValue>> metricArchitectureMap = new HashMap<Architecture, Map<String, MetricValue>>();
		for (MetricValue metric : beforeList) {
			if (metricArchitectureMap.containsKey(metric.getArchitecture())) {
				Map<String, MetricValue> metricMap = metricArchitectureMap.get(metric.getArchitecture());
				if (metricMap.containsKey(metric.getMetricName())) {
					
					MetricValue oldMetric = metricMap.get(metric.getMetricName());
					// Double.equals compares bit patterns, so NaN equals NaN here, which == would
					// not do. One NaN operand makes the merged value NaN; for example, NaN plus
					// 5.0 gives NaN.
					if(metric.getResourceValue().equals(Double.NaN) || oldMetric.getResourceValue().equals(Double.NaN)){
						oldMetric.setResourceValue(Double.NaN);
					}else{
						BigDecimal value = new BigDecimal(metric.getResourceValue().toString());
						BigDecimal oldValue = new BigDecimal(oldMetric.getResourceValue().toString());
						// For example, 1.234 plus 2.1 gives 3.334, which is stored as 3.33.
						Double newValue = oldValue.add(value).setScale(VALUE_SCALE, RoundingMode.HALF_UP).doubleValue();
						oldMetric.setResourceValue(newValue);
					}
					
				}else{
					// A name first seen under an architecture that is already present is rounded
					// on insertion. The very first entry of each architecture, stored in the
					// branch below, keeps its unrounded value unless a later duplicate is merged
					// into it.
					if(!metric.getResourceValue().equals(Double.NaN)){
						BigDecimal bd = new BigDecimal(metric.getResourceValue().toString());
						Double resourceValue = bd.setScale(VALUE_SCALE, RoundingMode.HALF_UP).doubleValue();
						metric.setResourceValue(resourceValue);
					}
					
					metricMap.put(metric.getMetricName(), metric);
				}
			} else {
				Map<String, MetricValue> metricMap = new HashMap<String, MetricValue>();
				metricMap.put(metric.getMetricName(), metric);
				metricArchitectureMap.put(metric.getArchitecture(), metricMap);
			}
		}
		for(Architecture architecture: metricArchitectureMap.keySet()){
			Map<String, MetricValue> metricMap = metricArchitectureMap.get(architecture);
			for(Map.Entry<String, MetricValue> entry: metricMap.entrySet()){
				afterList.add(entry.getValue());
			}
		}
		return afterList;
	}
	
	/**
	 * add display names for metrics.
	 * 
	 * @param metricList
	 */
	private List<MetricValue> addDisplayNameForMetrics(List<MetricValue> metricList) {
		// Sets display names on the given objects in place and returns the same list. An entry
		// whose name matches no MetricsName constant keeps whatever display name it had.
		if (metricList == null || metricList.isEmpty()) {
			return new ArrayList<MetricValue>();
		}
		Locale locale = context.getLocale();
		for (MetricValue metric : metricList) {
			for (MetricsName metricName : MetricsName.values()) {
				if (metric.getMetricName().equals(metricName.name())) {
					// The localized label depends on the context locale, so cached lists are
					// relabeled on every read.
					metric.setDisplayName(metricName.toLocalizedString(locale));
				}
			}
		}
		return metricList;
	}
	
	/**
	 * Gets the stats plugin to use with the deployment cloud of the given
	 * cloud id.
	 * 
	 * @return a stats plugin
	 */
	private CloudStats getCloudStatsByCloudId(String cloudId) {
		// Same lookup as getCloudStats, but for the deployment cloud of the given id; a missing
		// cloud or plugin gives null, logged at fine level.
		Cloud cloud = cloudManager.getDeploymentCloud(cloudId);
		if (cloud == null) {
			Log.getInstance().fine(Messages.getInstance().getString("log.info.metering.services.statsdataservices.adapter.unsupported"));
			return null;
		}

		CloudStats cloudStats = cloud.getCloudStats(context.getLocale());
		if (cloudStats == null) {
			Log.getInstance().fine(Messages.getInstance().getString("log.info.metering.services.statsdataservices.adapter.unsupported"));
		}
		return cloudStats;
	}
	

	public List<MetricValue> getFreeResourcesByCloud(String cloudId) throws StatsException {
		// Not cached. The plugin's free list is returned after disk folding and without
		// sumResources, so entries are not combined per architecture.
		CloudStats cloudStatsById = getCloudStatsByCloudId(cloudId);
		if (cloudStatsById == null) {
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}
		
		List<MetricValue> freeResourceByCloud = cloudStatsById.free();

		if (freeResourceByCloud == null) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.freeresources"));
			throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.freeresources");
		}
		
		/*
		 * Sum disk resources to Power
		 */
		sumDiskResourceToPower(freeResourceByCloud);
		return addDisplayNameForMetrics(freeResourceByCloud);
	}
	
	
	public List<MetricValue> getTotalResourcesByCloud(String cloudId) throws StatsException {
		
		List<MetricValue> totalByCloud = null;
		
		// Same cache pattern, keyed by cloud id, wrapping calculateTotalResourcesByCloud.
		synchronized (StatsCache.getInstance().getStatsDataMap()) {
			totalByCloud = StatsCache.getInstance().getTotalResourcesByCloud(cloudId);
			if (totalByCloud == null) {
				totalByCloud = calculateTotalResourcesByCloud(cloudId);
				StatsCache.getInstance().cacheTotalResourcesByCloud(cloudId, totalByCloud);
			}
		}
		
		// Disk folding runs on every call, after the lock, on the very list object the cache
		// returned.
		sumDiskResourceToPower(totalByCloud);
		return addDisplayNameForMetrics(totalByCloud);
	}
	
	@Override
	public List<MetricValue> calculateTotalResourcesByCloud(String cloudId) throws StatsException {
		
		// Returns the plugin's raw total list without folding or summing; folding is left to
		// getTotalResourcesByCloud.
		CloudStats cloudStatsById = getCloudStatsByCloudId(cloudId);
		if (cloudStatsById == null) {
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}
		
		List<MetricValue> totalResourceByCloud = cloudStatsById.total();
		if(totalResourceByCloud == null){
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.totalresources"));
			throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.totalresources");
		}
		return totalResourceByCloud;
	}
	
	public List<MetricValue> getResourcesUsageByCloud(String cloudId) throws StatsException {

		// Not cached. Sums the used values of the HOST targets in one cloud group and reports only
		// the architectures that have at least one such host. For example, a cloud with x86 hosts
		// only yields three x86 entries and no Power entries. Any exception is reported as a
		// StatsException.
		List<MetricValue> usagesByCloud = new ArrayList<MetricValue>();
		
		try {
			
			DeploymentTargetRequest request = DeploymentTargetRequest.getBuilder()
					.buildCloudGroupIdFilter(cloudId).buildGetTargetsRequest();
			// The request built above restricts targets to the given cloud group id.
			List<DeploymentTarget> targets = targetServices.getDeploymentTargets(request);
			
			float x86UsedCPU = 0f;
			float x86UsedMEM = 0f;
			float x86UsedDisk = 0f;
			float powerUsedCPU = 0f;
			float powerUsedMEM = 0f;
			float powerUsedDisk = 0f;
			Boolean hasPower = false;
			Boolean hasX86 = false;
			

			for (DeploymentTarget target : targets) {

				if (target.getType().name().equals(TargetType.HOST.name())) {

					if (target.getArchitecture().equals(
									Architecture.x86)) {
						x86UsedCPU = target.getUsedCPU() < 0 ? x86UsedCPU : FloatCalculateUtils.add(x86UsedCPU, target.getUsedCPU());
						x86UsedMEM = target.getUsedMEM() < 0 ? x86UsedMEM : FloatCalculateUtils.add(x86UsedMEM, target.getUsedMEM());
						x86UsedDisk = target.getUsedDISK() < 0 ? x86UsedDisk : FloatCalculateUtils.add(x86UsedDisk, target.getUsedDISK());
						// Set even when every value of the host was negative and skipped, so the
						// architecture is still reported, with zero sums.
						hasX86 = true;
					} else if (target.getArchitecture().equals(
									Architecture.Power)) {
						powerUsedCPU = target.getUsedCPU() < 0 ? powerUsedCPU : FloatCalculateUtils.add(powerUsedCPU, target.getUsedCPU());
						powerUsedMEM = target.getUsedMEM() < 0 ? powerUsedMEM : FloatCalculateUtils.add(powerUsedMEM, target.getUsedMEM());
						powerUsedDisk = (target.getUsedDISK() < 0 ? powerUsedDisk : FloatCalculateUtils.add(powerUsedDisk, target
										.getUsedDISK()));
						hasPower = true;
					}
				}
			}
			if (hasX86) {
				usagesByCloud.add(generateMetric(MetricsName.CPU.name(), x86UsedCPU, "usageCPU", Architecture.x86));
				usagesByCloud.add(generateMetric(MetricsName.MEMORY.name(), x86UsedMEM, "usageMemory", Architecture.x86));
				usagesByCloud.add(generateMetric(MetricsName.DISK.name(), x86UsedDisk, "usageDisk", Architecture.x86));
			}
			if (hasPower) {
				usagesByCloud.add(generateMetric(MetricsName.CPU.name(), powerUsedCPU, "usageCPU", Architecture.Power));
				usagesByCloud.add(generateMetric(MetricsName.MEMORY.name(), powerUsedMEM, "usageMemory", Architecture.Power));
				usagesByCloud.add(generateMetric(MetricsName.DISK.name(), powerUsedDisk, "usageDisk", Architecture.Power));
			}
			
		} catch (Exception e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.usageresources"));
			throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.usageresources");
		}
		
		return addDisplayNameForMetrics(usagesByCloud);
		
	}
	
	@Override
	public List<MetricValue> calculateResourcesUsageByCloud(String cloudId) throws StatsException {
		// Returns the plugin's usage() list for the whole cloud unchanged; a null list is turned
		// into a StatsException.
		CloudStats cloudStatsById = getCloudStatsByCloudId(cloudId);
		if (cloudStatsById == null) {
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}
		List<MetricValue> usageResourceListByCloud = cloudStatsById.usage();
		if(usageResourceListByCloud == null){
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.error.metering.services.statsdataservices.couldnot.get.usageresources"));
			throw new StatsException(MESSAGES, "log.error.metering.services.statsdataservices.couldnot.get.usageresources");
		}
		return usageResourceListByCloud;
	}
	
	public List<MetricValue> getResourcesUsageByUserIdByCloud (String ownerId, String cloudId) throws StatsException {

		List<MetricValue> usageByCloud = null;
		synchronized(StatsCache.getInstance().getStatsDataMap()) {
			// The cache key is passed as cloud id then owner id, the reverse of this method's
			// parameter order; the store call below uses the same order.
			usageByCloud = StatsCache.getInstance().getResourcesUsageByUserIdByCloud(cloudId,ownerId);
			if (usageByCloud == null) {
				usageByCloud = calculateResourcesUsageByUserIdByCloud(ownerId, cloudId);
				StatsCache.getInstance().cacheResourcesUsageByUserIdByCloud(cloudId,ownerId,usageByCloud);
			}
		}
		return addDisplayNameForMetrics(usageByCloud);
	}
	
	@Override
	public List<MetricValue> calculateResourcesUsageByUserIdByCloud(String ownerId, String cloudId)
			throws StatsException {
		
		List<MetricValue> usageStats = new ArrayList<MetricValue>();
		CloudStats cloudStatsById = getCloudStatsByCloudId(cloudId);
		if (cloudStatsById == null) {
			Log.getInstance().fine(MESSAGES.getString("log.exception.metering.services.statsdataservices.adapter.unsupported"));
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}
		
		Pagination pagination = new Pagination();
		pagination.addFilter(Deployment.Attribute.CLOUDGROUPID, cloudId);
		List<Deployment> deployments = deploymentServices.getDeployments(pagination);
		for (Deployment deployment : deployments) {
			if (isDeploymentCreator(ownerId, deployment)
				&& (isDeploymentReadyForCollecting(deployment))) {
				List<VirtualServer> vss = deployment.getVirtualServers();
				for (VirtualServer vs : vss) {
					// The plugin for this cloud is looked up again for every virtual server, and
					// that call throws if the plugin is missing.
					usageStats.addAll(getResourcesUsageByVirtualServerByCloud(vs, cloudId));
				}
			}
		}
		usageStats = mergeMetricInList(usageStats);
		
		if(usageStats.isEmpty()){
			usageStats.addAll(initMetricsList());
		}
		
		return usageStats;
	}
	
	public List<MetricValue> getResourcesUsageByVirtualServerByCloud(VirtualServer vs, String cloudId)
			throws StatsException {
		// Same steps as getResourcesUsageByVirtualServer, except that the plugin of the named
		// cloud answers instead of the default one.
		List<MetricValue> usageResources = new ArrayList<MetricValue>();
		CloudStats cloudStatsById = getCloudStatsByCloudId(cloudId);
		if (cloudStatsById == null) {
			Log.getInstance().fine(MESSAGES.getString("log.exception.metering.services.statsdataservices.adapter.unsupported"));
			throw new StatsException(MESSAGES, "log.exception.metering.services.statsdataservices.adapter.unsupported");
		}

		try {
			usageResources.addAll(mergeMetricInList(cloudStatsById.usage(vs.getCloudId())));
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage(context.getLocale(), "log.warning.metering.virtual.server.id.not.correct"));
		}
		if (usageResources.isEmpty()) {
			usageResources.addAll(initMetricsList());
		}
		return addDisplayNameForMetrics(usageResources);
	}
	
	private List<MetricValue> sumResources(List<MetricValue> resource) {
		// Holds one slot per architecture and metric pair for x86, Power and z. A slot counts as
		// empty while its metric name is null. The first matching input object becomes the slot
		// itself, reset to zero and then added to, so the input entries are changed. Entries with
		// no architecture are skipped. For example, x86 CPU entries of 2.0 and 3.5 give one x86
		// CPU entry of 5.5, with plain double addition and no rounding.
		List<MetricValue> result = new ArrayList<MetricValue>();
		if (resource == null || resource.size() ==0) {
			return result;
		}
		MetricValue CPUForPower = new MetricValue();
		MetricValue CPUForX86 = new MetricValue();
		MetricValue CPUForZ = new MetricValue();
		MetricValue MEMORYForPower = new MetricValue();
		MetricValue MEMORYForX86 = new MetricValue();
		MetricValue MEMORYForZ = new MetricValue();
		MetricValue DISKForPower = new MetricValue();
		MetricValue DISKForX86 = new MetricValue();
		MetricValue DISKForZ = new MetricValue();
		for (MetricValue metricValue : resource) {
			double temp = metricValue.getResourceValue();
			if (metricValue.getArchitecture() == null) {
				continue;
			}
			if (metricValue.getArchitecture().name().equals(Architecture.x86.name())) {
				if (metricValue.getMetricName().equals(MetricsName.CPU.name())) {
					if (CPUForX86.getMetricName() == null) {
						CPUForX86 = metricValue;
						CPUForX86.setResourceValue(ZERO_VALUE);
					}
					CPUForX86.setResourceValue(CPUForX86.getResourceValue() + temp);
				} else if (metricValue.getMetricName().equals(MetricsName.MEMORY.name())) {
					if (MEMORYForX86.getMetricName() == null) {
						MEMORYForX86 = metricValue;
						MEMORYForX86.setResourceValue(ZERO_VALUE);
					}
					MEMORYForX86.setResourceValue(MEMORYForX86.getResourceValue() + temp);
				} else if (metricValue.getMetricName().equals(MetricsName.DISK.name())) {
					if (DISKForX86.getMetricName() == null) {
						DISKForX86 = metricValue;
						DISKForX86.setResourceValue(ZERO_VALUE);
					}

					DISKForX86.setResourceValue(DISKForX86.getResourceValue() + temp);
				}
			} else if (metricValue.getArchitecture().name().equals(Architecture.Power.name())) {
				if (metricValue.getMetricName().equals(MetricsName.CPU.name())) {
					if (CPUForPower.getMetricName() == null) {
						CPUForPower = metricValue;
						CPUForPower.setResourceValue(ZERO_VALUE);
					}

					CPUForPower.setResourceValue(CPUForPower.getResourceValue() + temp);
				} else if (metricValue.getMetricName().equals(MetricsName.MEMORY.name())) {
					if (MEMORYForPower.getMetricName() == null) {
						MEMORYForPower = metricValue;
						MEMORYForPower.setResourceValue(ZERO_VALUE);
					}

					MEMORYForPower.setResourceValue(MEMORYForPower.getResourceValue() + temp);
				} else if (metricValue.getMetricName().equals(MetricsName.DISK.name())) {
					if (DISKForPower.getMetricName() == null) {
						DISKForPower = metricValue;
						DISKForPower.setResourceValue(ZERO_VALUE);
					}

					DISKForPower.setResourceValue(DISKForPower.getResourceValue() + temp);
				}
			}else if (metricValue.getArchitecture().name().equals(Architecture.z.name())) {
				if (metricValue.getMetricName().equals(MetricsName.CPU.name())) {
					if (CPUForZ.getMetricName() == null) {
						CPUForZ = metricValue;
						CPUForZ.setResourceValue(ZERO_VALUE);
					}

					CPUForZ.setResourceValue(CPUForZ.getResourceValue() + temp);
				} else if (metricValue.getMetricName().equals(MetricsName.MEMORY.name())) {
					if (MEMORYForZ.getMetricName() == null) {
						MEMORYForZ = metricValue;
						MEMORYForZ.setResourceValue(ZERO_VALUE);
					}

					MEMORYForZ.setResourceValue(MEMORYForZ.getResourceValue() + temp);
				} else if (metricValue.getMetricName().equals(MetricsName.DISK.name())) {
					if (DISKForZ.getMetricName() == null) {
						DISKForZ = metricValue;
						DISKForZ.setResourceValue(ZERO_VALUE);
					}

					DISKForZ.setResourceValue(DISKForZ.getResourceValue() + temp);
				}
			}
		}
		// Whether an architecture's three slots are added is decided by its CPU slot alone, and
		// the MEMORY and DISK slots are added as they stand.
		if (CPUForX86.getMetricName() != null) {
			result.add(CPUForX86);
			result.add(MEMORYForX86);
			result.add(DISKForX86);
		}
		if (CPUForPower.getMetricName() != null) {
			result.add(CPUForPower);
			result.add(MEMORYForPower);
			result.add(DISKForPower);
		}
		if (CPUForZ.getMetricName() != null) {
			result.add(CPUForZ);
			result.add(MEMORYForZ);
			result.add(DISKForZ);
		}
		return result;
	}

	private MetricValue generateMetric(String metricName, double value, String type, Architecture architecture) {
		// Builds a new metric from the given values. The value parameter is a double, so callers
		// passing float sums have them widened here.
		MetricValue metric = new MetricValue();
		metric.setMetricName(metricName);
		metric.setResourceValue(value);
		metric.setType(type);
		metric.setArchitecture(architecture);

		return metric;
	}
}
