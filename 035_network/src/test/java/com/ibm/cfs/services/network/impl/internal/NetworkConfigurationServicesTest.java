/*
 * Runs NetworkConfigurationServicesImpl over a real network-configuration store in embedded Derby.
 * The cloud, network and image services are fakes that give empty or fixed answers. start rebuilds
 * the service from that store and a list of pool property sets, so pools persist across restarts
 * within the class. Tests create pools, hand out and return addresses, try deletions and submit
 * pools that break validation rules, and they listen for the events the service fires.
 */
package com.ibm.cfs.services.network.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.app.services.exceptions.ConfigurationServicesException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.SimpleIPAddress;
import com.ibm.cfs.core.resources.SimpleNetworkConfiguration;
import com.ibm.cfs.core.resources.events.NetworkConfigurationEvent;
import com.ibm.cfs.persistence.factories.jpa.internal.NetworkConfigurationStoreFactoryImpl;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.stores.ImageStore;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IP address pools kept in the embedded database: created with their addresses, handed out and
 * given back, and refused when a rule is broken. No cloud manages networks here.
 */
public class NetworkConfigurationServicesTest {

	/**
	 * Events as action name and pool name, in firing order; the list outlives restarts within a
	 * test, because each start registers a fresh listener that appends to it.
	 */
	private final List<String> events = new ArrayList<String>();
	private NetworkConfigurationServicesImpl services;

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@BeforeClass
	public static void setUpHome() throws Exception {
		File home = Files.createTempDirectory("skc").toFile();
		Files.write(new File(home, "database.properties").toPath(), "database.type=embeddedDerby\n".getBytes());
		System.setProperty("skc.home", home.getAbsolutePath());
	}

	@AfterClass
	public static void shutDown() {
		Database.shutdown();
	}

	private void start(List<Properties> fromFiles) {
		// Resets static state held by the implementation before a new instance is built.
		NetworkConfigurationServicesImpl.reset();
		final CloudNetworkService network = fake(CloudNetworkService.class, (p, m, a) -> Collections.emptyList());
		final Cloud cloud = fake(Cloud.class, (p, m, a) -> m.getName().equals("getNetworkService") ? network : null);
		// getDeploymentCloud returns the cloud fake, and every other call answers false.
		CloudManager clouds = fake(CloudManager.class, (p, m, a) -> m.getName().equals("getDeploymentCloud") ? cloud : false);
		ImageStore images = fake(ImageStore.class, (p, m, a) -> Collections.emptyList());
		// The store is a real JPA store, so pools written by one instance are read back by the
		// next.
		services = new NetworkConfigurationServicesImpl(new NetworkConfigurationStoreFactoryImpl().newNetworkConfigurationStore(),
				images, fromFiles, true, clouds, CFSContext.SYSTEM_CONTEXT);
		services.addEventListener(new EventListener<NetworkConfigurationEvent>() {
			public void notify(NetworkConfigurationEvent event) {
				events.add(event.getAction().name() + " " + event.getEventSource().getName());
			}

			public Class<NetworkConfigurationEvent> getEventClass() {
				return NetworkConfigurationEvent.class;
			}
		});
	}

	@Before
	public void setUp() {
		// No pools come from files unless a test restarts with its own list.
		start(new ArrayList<Properties>());
	}

	private static SimpleNetworkConfiguration pool(String name) {
		SimpleNetworkConfiguration pool = new SimpleNetworkConfiguration(name);
		pool.setSubnet("255.255.255.0");
		pool.setGateway1("10.0.0.1");
		pool.setDns1("10.0.0.2");
		return pool;
	}

	private static List<IPAddress> ips(String... addresses) {
		List<IPAddress> ips = new ArrayList<IPAddress>();
		for (String address : addresses) {
			// Both flags are false here; the used-and-blocked case passes them as true.
			ips.add(new SimpleIPAddress(address, null, false, false));
		}
		return ips;
	}

	private void refused(NetworkConfiguration pool, List<IPAddress> ips) {
		try {
			services.addNetworkConfiguration(pool, ips);
			fail("created " + pool.getName() + " with " + ips);
		} catch (ConfigurationServicesException expected) {
			// A refused pool must leave nothing stored under its name.
			assertNull(pool.getName(), services.getNetworkConfigurationByName(pool.getName()));
		}
	}

	@Test
	public void addressesAreHandedOutAndMustBeReturnedBeforeThePoolGoes() throws Exception {
		String id = services.addNetworkConfiguration(pool("pool-a"), ips("10.0.0.10", "10.0.0.11"));
		NetworkConfiguration pool = services.getNetworkConfigurationByID(id);
		assertEquals(2, pool.size());
		// Addresses are handed out in the order given, starting with 10.0.0.10.
		assertEquals("10.0.0.10", pool.nextIP());
		try {
			services.deleteNetworkConfiguration(id);
			fail("deleted a pool with an address in use");
		} catch (ConfigurationServicesException expected) {
			// Deletion is refused while an address is out, and the used count stays 1.
			assertEquals(1, pool.usedCount());
		}
		assertTrue(pool.returnIP("10.0.0.10"));
		// Returning the same address a second time gives false.
		assertFalse(pool.returnIP("10.0.0.10"));
		services.deleteNetworkConfiguration(id);
		assertNull(services.getNetworkConfigurationByID(id));
		// Restarting reads the store again, and the deleted pool stays gone.
		start(new ArrayList<Properties>());
		assertNull(services.getNetworkConfigurationByName("pool-a"));
		// The refused deletion fired no event, so only the creation and the final deletion are
		// seen.
		assertEquals(Arrays.asList("NETWORK_CONFIGURATION_CREATION pool-a", "NETWORK_CONFIGURATION_DELETION pool-a"), events);
	}

	@Test
	public void poolsBreakingARuleAreNotCreated() throws Exception {
		services.addNetworkConfiguration(pool("pool-b"), ips("10.0.0.20"));
		try {
			// A second pool with an existing name is refused, and the first pool keeps its single
			// address.
			services.addNetworkConfiguration(pool("pool-b"), ips("10.0.0.21"));
			fail("two pools of one name");
		} catch (ConfigurationServicesException expected) {
			assertEquals(1, services.getNetworkConfigurationByName("pool-b").size());
		}
		refused(pool("twice"), ips("10.0.0.10", "10.0.0.10"));
		refused(pool("other-subnet"), ips("10.0.0.10", "10.0.1.10"));
		// The pool's only address equals its gateway, 10.0.0.1.
		refused(pool("gateway-is-ip"), ips("10.0.0.1"));
		SimpleNetworkConfiguration far = pool("gateway-outside");
		far.setGateway1("10.9.0.1");
		refused(far, ips("10.0.0.10"));
		SimpleNetworkConfiguration sameDns = pool("same-dns");
		// The second DNS equals the first.
		sameDns.setDns2("10.0.0.2");
		refused(sameDns, ips("10.0.0.10"));
		SimpleNetworkConfiguration badDomain = pool("bad-domain");
		badDomain.setDomain("localhost");
		refused(badDomain, ips("10.0.0.10"));
		refused(pool("used-and-blocked"), Arrays.<IPAddress>asList(new SimpleIPAddress("10.0.0.10", null, true, true)));
	}

	@Test
	public void cloudRangeBecomesAtMost513AddressesAndMustAscend() throws Exception {
		CloudNetworkConfiguration range = new CloudNetworkConfiguration("range");
		range.setSubnet("255.255.252.0");
		range.setStartAllocation("10.2.0.1");
		range.setEndAllocation("10.2.3.200");
		String id = services.addNetworkConfiguration(range, new ArrayList<IPAddress>());
		NetworkConfiguration pool = services.getNetworkConfigurationByID(id);
		assertEquals(513, pool.size());
		assertTrue(pool.containsIP("10.2.2.1"));
		assertFalse(pool.containsIP("10.2.2.2"));

		CloudNetworkConfiguration down = new CloudNetworkConfiguration("down");
		down.setStartAllocation("10.3.0.9");
		down.setEndAllocation("10.3.0.9");
		// A range whose start equals its end is refused, so the end must lie strictly above the
		// start.
		refused(down, new ArrayList<IPAddress>());
	}

	@Test
	public void firstPoolFromTheFilesIsTheDefaultAndStays() throws Exception {
		Properties first = new Properties();
		first.setProperty("source", "/pools/first.properties");
		first.setProperty("name", "from-file");
		first.setProperty("subnet", "255.0.255.0");
		Properties clash = new Properties();
		clash.setProperty("source", "/pools/second.properties");
		clash.setProperty("name", "from-file");
		// Both property sets share the name from-file; the first one read becomes the default
		// pool.
		start(Arrays.asList(first, clash));

		NetworkConfiguration pool = services.getNetworkConfigurationByName("from-file");
		assertTrue(pool.isDefaultNetworkConfiguration());
		assertEquals("255.255.255.0", pool.getSubnet());
		try {
			services.deleteNetworkConfiguration(pool.getId());
			fail("deleted the default pool");
		} catch (ConfigurationServicesException expected) {
			// A refused deletion leaves the default pool listed.
			assertTrue(services.getNetworkConfigurations().contains(pool));
		}
	}
}
