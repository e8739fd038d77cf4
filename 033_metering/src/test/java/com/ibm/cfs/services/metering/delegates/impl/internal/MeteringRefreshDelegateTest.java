/*
 * Drives MeteringRefreshDelegate.refresh through a series of runs, using fake deployment,
 * statistics and store services. It watches the events fired, the records added or updated, and
 * the shared MetricCache. Each refresh reads the current deployments and usage maps, so a test
 * changes them between runs to make servers change or disappear. The cache is a singleton that
 * outlives a run: it carries open records from one refresh to the next within a test, and it is
 * emptied before each test.
 */
package com.ibm.cfs.services.metering.delegates.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One metering run over the deployments: a record per virtual server is opened, kept while its
 * values stay the same, replaced when they change and closed once the server is gone.
 */
public class MeteringRefreshDelegateTest {
	/**
	 * Deployments the fake services report; deployment() appends to this list.
	 */
	private final List<Deployment> deployments = new ArrayList<Deployment>();
	/**
	 * Statistics keyed by a server's cloud id; a missing key makes the statistics fake throw.
	 */
	private final Map<String, List<MetricValue>> usage = new HashMap<String, List<MetricValue>>();
	/**
	 * Each metering event, as its action name and the server's object id, in firing order.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records passed to addMetricInfo, in call order.
	 */
	private final List<MetricInfo> added = new ArrayList<MetricInfo>();
	/**
	 * Records passed to any other store method, taken to be updates of open records.
	 */
	private final List<MetricInfo> updated = new ArrayList<MetricInfo>();

	@BeforeClass
	public static void home() throws Exception {
		if (System.getProperty("skc.home") == null) {
			System.setProperty("skc.home", Files.createTempDirectory("skc").toString());
		}
	}

	@Before
	public void emptyCache() {
		// Drops open records left by an earlier test, so each test starts with nothing cached.
		MetricCache.getInstance().clearCache();
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
		// Each call is answered from its method name and arguments alone.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer.apply(m.getName(), a));
	}

	private void refresh(List<String> cloudFilter) {
		// getDeployments returns the whole list. Any other call is taken as a lookup by the id in
		// its first argument and returns null when no deployment matches.
		DeploymentServices services = proxy(DeploymentServices.class, (name, a) -> name.equals("getDeployments") ? deployments
				: deployments.stream().filter(d -> d.getId().equals(a[0])).findFirst().orElse(null));
		// addMetricInfo calls land in added and every other store call in updated; each call
		// returns true.
		MetricStore store = proxy(MetricStore.class, (name, a) -> {
			(name.equals("addMetricInfo") ? added : updated).add((MetricInfo) a[0]);
			return true;
		});
		CloudStats stats = proxy(CloudStats.class, (name, a) -> {
			// An unknown cloud id throws; the second test shows that such a server is still
			// recorded, with NaN readings.
			if (!usage.containsKey(a[0])) {
				throw new IllegalStateException("no stats");
			}
			return usage.get(a[0]);
		});
		EventSource<MeteringEvent> source = new EventSource<MeteringEvent>() {
			public void addEventListener(EventListener<MeteringEvent> listener) {
			}

			public void removeEventListener(EventListener<MeteringEvent> listener) {
			}

			// Only notifications are recorded; registering and removing listeners does nothing.
			public void notifyListeners(MeteringEvent event) {
				events.add(((Enum<?>) event.getAction()).name() + " " + event.getEventSource().getObjectId());
			}
		};
		// A null filter meters every cloud, while a list of cloud group ids limits the run to
		// those clouds, as the last two tests show.
		new MeteringRefreshDelegate(stats, source, store, services, cloudFilter).refresh();
	}

	/**
	 * Builds a deployment owned by bob in project p1. Its cloud group id is the given cloud and
	 * its group name is cloud followed by that id. The deployment is added to deployments.
	 */
	private Deployment deployment(String id, Deployment.State state, String cloud, VirtualServer... servers) {
		Deployment d = new Deployment();
		d.setId(id);
		d.setName("wl" + id);
		d.setState(state);
		d.setCreator(new User("bob"));
		Project project = new Project();
		project.setId("p1");
		project.setName("Public");
		d.setProject(project);
		CloudGroup group = new CloudGroup(cloud, "VMware", null);
		group.setCloudGroupName("cloud" + cloud);
		d.setCloudInfo(group);
		for (VirtualServer vs : servers) {
			d.addVirtualServer(vs);
		}
		deployments.add(d);
		return d;
	}

	private static VirtualServer server(String id, VirtualServer.State state) {
		VirtualServer vs = new VirtualServer();
		vs.setId(id);
		// This cloud id is the key the statistics fake looks up in usage.
		vs.setCloudId("cloud://1/" + id);
		vs.setHostname("host" + id);
		vs.setState(state);
		vs.setArchitecture(VirtualServer.Architecture.x86);
		return vs;
	}

	private static List<MetricValue> stats(double cpu, double memory, double disk) {
		// Three readings, CPU, memory and disk, built with the delegate's own generateMetric.
		return new ArrayList<MetricValue>(Arrays.asList(MeteringRefreshDelegate.generateMetric("CPU", cpu, "usageCPU", null),
				MeteringRefreshDelegate.generateMetric("MEMORY", memory, "usageMemory", null),
				MeteringRefreshDelegate.generateMetric("DISK", disk, "usageDisk", null)));
	}

	private static Double value(MetricInfo info, String name) {
		return MeteringRefreshDelegate.getMetricValueFromList(name, info.getMetricValues()).getResourceValue();
	}

	private static String identifier(MetricInfo info, String name) {
		return MeteringRefreshDelegate.getMetricValueFromList(name, info.getMetricValues()).getIdentifierValue();
	}

	@Test
	public void aServerIsMeteredFromItsFirstRunUntilItIsGone() {
		deployment("d1", Deployment.State.OK, "1", server("vs1", VirtualServer.State.RUNNING));
		usage.put("cloud://1/vs1", stats(2, 1024, 10));
		refresh(null);
		assertEquals(Arrays.asList("METERING_START vs1"), events);
		// The record opened on the first run carries the user, the cloud name and the workload
		// name from the deployment, and the CPU from the statistics.
		MetricInfo first = added.get(0);
		assertEquals("bob", first.getUserId());
		assertEquals("cloud1", first.getCloudName());
		assertEquals("wld1", identifier(first, "WORKLOAD_NAME"));
		assertEquals(Double.valueOf(2), value(first, "CPU"));
		assertNotNull(first.getStartDateTime());

		// Unchanged values keep the open record.
		usage.put("cloud://1/vs1", stats(2, 1024, 10));
		refresh(null);
		assertEquals(1, events.size());
		assertEquals(1, added.size());

		// Changed values close it and open the next one.
		usage.put("cloud://1/vs1", stats(4, 1024, 10));
		refresh(null);
		assertEquals(Arrays.asList("METERING_START vs1", "METERING_UPDATE_END vs1", "METERING_UPDATE_BEGIN vs1"), events);
		// The open record is updated in place with an end time; it is the same object that was
		// added, not a copy.
		assertTrue(updated.get(0) == first && first.getEndDateTime() != null);
		assertEquals(Double.valueOf(4), value(added.get(1), "CPU"));

		// A server no longer found is closed for good.
		deployments.clear();
		// With no deployments left the server is not found, so its open record is ended, saved as
		// an update and dropped from the cache.
		refresh(null);
		assertEquals("METERING_END vs1", events.get(3));
		assertTrue(updated.get(1) == added.get(1));
		assertTrue(MetricCache.getInstance().getAllCachedKey().isEmpty());
	}

	@Test
	public void stoppedServersUseNoProcessorOrMemoryAndUnreadableStatsAreNotANumber() {
		// vs2 is stopped and has statistics; vs3 is running but has no usage entry, so reading its
		// statistics throws.
		deployment("d2", Deployment.State.STOPPED, "1", server("vs2", VirtualServer.State.STOPPED), server("vs3", VirtualServer.State.RUNNING));
		usage.put("cloud://1/vs2", stats(2, 1024, 10));
		refresh(null);
		assertEquals(Arrays.asList("METERING_START vs2", "METERING_START vs3"), events);
		MetricInfo stopped = added.get(0);
		// The stopped server reports 0 CPU and 0 memory although its statistics say 2 and 1024,
		// while its disk of 10 is kept.
		assertEquals(Double.valueOf(0), value(stopped, "CPU"));
		assertEquals(Double.valueOf(0), value(stopped, "MEMORY"));
		assertEquals(Double.valueOf(10), value(stopped, "DISK"));
		assertEquals("STOPPED", identifier(stopped, "STATE"));
		assertTrue(value(added.get(1), "CPU").isNaN() && value(added.get(1), "DISK").isNaN());
	}

	@Test
	public void onlyReadyDeploymentsOfTheFilteredCloudsAreMetered() {
		deployment("d4", Deployment.State.OK, "1", server("vs4", VirtualServer.State.RUNNING));
		// d5 is FAILED, so it gets no record although its server runs and has statistics.
		deployment("d5", Deployment.State.FAILED, "1", server("vs5", VirtualServer.State.RUNNING));
		usage.put("cloud://1/vs4", stats(1, 1, 1));
		usage.put("cloud://1/vs5", stats(1, 1, 1));
		refresh(null);
		assertEquals(Arrays.asList("METERING_START vs4"), events);

		// A cloud outside the filter keeps its open records and opens no new one.
		deployment("d6", Deployment.State.OK, "1", server("vs6", VirtualServer.State.RUNNING));
		usage.put("cloud://1/vs4", stats(2, 2, 2));
		// Filter 2 excludes cloud 1. vs4's changed values fire no event and its record stays
		// cached, and the new vs6 is never opened.
		refresh(Arrays.asList("2"));
		assertEquals(1, events.size());
		assertTrue(MetricCache.getInstance().isCached("vs4"));
		assertNull(MetricCache.getInstance().getMetricInfo("vs6"));
	}

	@Test
	public void aDeploymentWithoutCloudInfoIsMetered() {
		// setCloudInfo(null) after registering leaves d7 with no cloud group at all.
		deployment("d7", Deployment.State.OK, "1", server("vs7", VirtualServer.State.RUNNING)).setCloudInfo(null);
		usage.put("cloud://1/vs7", stats(1, 1, 1));
		refresh(null);
		assertEquals(Arrays.asList("METERING_START vs7"), events);

		// A refresh of one cloud leaves it out, keeps its record open and meters the cloud's own.
		deployment("d8", Deployment.State.OK, "1", server("vs8", VirtualServer.State.RUNNING));
		usage.put("cloud://1/vs8", stats(1, 1, 1));
		// Filter 1 skips d7, which has no cloud to match. vs7 gets no second start, and only vs8
		// is opened.
		refresh(Arrays.asList("1"));
		assertEquals(Arrays.asList("METERING_START vs7", "METERING_START vs8"), events);
	}
}
