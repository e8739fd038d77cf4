/*
 * Checks rules of the core resource types through their public methods. Stats entries that share a
 * label fold into one entry. A definition takes copies of its target's properties. A server keeps
 * back references to its storages and refuses a disk that shares the first disk's cloud id. A page
 * of a huge IPv6 pool is listed quickly, a multi-deployment's log reads the same twice, and a
 * cloned gateway keeps its trust flag. Each test builds its own objects, so no state passes
 * between them.
 */
package com.ibm.cfs.core.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourceRulesTest {

	@Test
	public void statsEntriesOfOneLabelAreSummedAndNaNSpreads() {
		StatsData data = new StatsData();
		assertTrue(data.addEntry(new StatsEntry("1", "cpu", 0.1)));
		assertTrue(data.addEntry(new StatsEntry("2", "cpu", 0.2)));
		assertTrue(data.addEntry(new StatsEntry("3", "mem", 4.0)));
		// Three entries give a size of two because both "cpu" entries fold into one and "mem" is
		// the second.
		assertEquals(2, data.size());
		// The folded "cpu" entry stays first, in the order its label first appeared.
		assertEquals(Double.valueOf(0.3), data.getList().get(0).getValue());

		// A NaN folded into the existing "mem" entry of 4.0 turns that entry's value into NaN; the
		// return of this addEntry call is not checked.
		data.addEntry(new StatsEntry("4", "mem", Double.NaN));
		assertTrue(data.getList().get(1).getValue().isNaN());
	}

	@Test
	public void settingATargetCopiesItsPropertiesIntoTheDefinition() {
		DeploymentTarget target = new DeploymentTarget("t1");
		target.getAvailableDeploymentProperties().add(new DeploymentProperty("cpu", "1"));
		DeploymentDefinition definition = new DeploymentDefinition();
		definition.setTarget(target);

		// Only the definition's own copy changes to "4". The target's property still reads "1",
		// and the assertion below shows the two are different objects.
		definition.setDeploymentProperty("cpu", "4", true);
		assertEquals("4", definition.getDeploymentProperty("cpu"));
		assertEquals("1", target.getAvailableDeploymentProperties().get(0).getValuesString());
		assertNotSame(target.getAvailableDeploymentProperties().get(0), definition.getDeploymentProperties().findByName("cpu"));
	}

	@Test
	public void serverKeepsBackReferencesAndRejectsTheSameDisk() {
		VirtualServer server = new VirtualServer();
		Storage disk = new Storage("s1", "disk1", 1024);
		disk.setCloudId("c1");
		Storage sameDisk = new Storage("s2", "disk1 again", 1024);
		sameDisk.setCloudId("c1");

		// Adding a storage sets its back reference to the server. The rejected sameDisk gets no
		// back reference.
		assertTrue(server.addStorage(disk));
		assertSame(server, disk.getVirtualServer());
		assertFalse(server.addStorage(sameDisk));
		assertNull(sameDisk.getVirtualServer());

		// Removing the storage clears its back reference and leaves the server's list empty.
		assertTrue(server.removeStorage(disk));
		assertNull(disk.getVirtualServer());
		assertTrue(server.getStorages().isEmpty());
	}

	/**
	 * The range from ::2 up to ::ffff:ffff:ffff:ffff holds 2^64 − 2 addresses, so the first page
	 * of ten must come back within ten seconds.
	 */
	@Test(timeout = 10000)
	public void aPageOfAWholeIpv6SubnetIsListed() {
		CloudNetworkConfiguration network = new CloudNetworkConfiguration("net6");
		network.addAllocationPool("2001:db8::2", "2001:db8::ffff:ffff:ffff:ffff", 6);
		assertEquals(10, network.getMatchingIpAddresses(new Pagination(0, 10)).size());
	}

	@Test
	public void aMultiDeploymentsLogIsTheSameWhenReadTwice() {
		MultiDeployment multi = new MultiDeployment();
		Deployment child = new Deployment();
		child.appendToDeploymentLogs("started");
		multi.addDeployment(child);
		// Comparing two reads fails if reading the log appends to it or consumes it.
		assertEquals(multi.getDeploymentLogs(), multi.getDeploymentLogs());
	}

	@Test
	public void aClonedGatewayKeepsItsTrust() {
		IaasGateway gateway = new IaasGateway();
		gateway.setTrusted(true);
		// The trusted flag set on the original must come through on the clone.
		assertTrue(gateway.clone().isTrusted());
	}
}
