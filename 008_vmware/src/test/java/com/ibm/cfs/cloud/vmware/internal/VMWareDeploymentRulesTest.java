/*
 * Checks VMware cloud rules against the mock client the factory makes for the vcenter.mock host.
 * First, which host names count as mock: surrounding spaces are allowed, but a longer domain or
 * null is not. Second, that an AddDisks request is validated: an oversized size gets an exact
 * English message and a non-numeric size gets a message with a known start. Third, that repeated
 * calls to the cloud stats give the same total and free figures.
 */
package com.ibm.cfs.cloud.vmware.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmware.internal.metering.VMWareCloudStats;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.impl.internal.VMWareAPIClientFactoryService;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class VMWareDeploymentRulesTest {

	@Test
	public void mockHostnamesSelectTheMockClient() {
		assertTrue(VMWareCloud.isMockHostname(" vcenter.mock "));
		assertFalse(VMWareCloud.isMockHostname("vcenter.mock.example.com"));
		assertFalse(VMWareCloud.isMockHostname(null));
	}

	/**
	 * Builds a property set holding only an AddDisks property whose values are the given strings,
	 * in order.
	 */
	private static DeploymentProperties addDisks(String... values) {
		DeploymentProperty addDisks = new DeploymentProperty("AddDisks", (String) null);
		for (String v : values) {
			addDisks.addValue(v);
		}
		DeploymentProperties props = new DeploymentProperties();
		props.add(addDisks);
		return props;
	}

	@Test
	public void addDisksRequestIsValidatedBeforeCloning() throws Exception {
		VMWareAPIClient client = new VMWareAPIClientFactoryService()
				.createClient(new VMWareAPIClientConfiguration("vcenter.mock", "admin", "pw", 443));
		String image = client.getImages(null).get(0).getUuid();
		// A valid request returns without throwing.
		StorageCustomizer.validateAddDisksRequest(client, image, addDisks("2048:true"));
		try {
			// 99999999 is above the 1,024,000 MB limit that the message quotes, so a
			// CloudException is expected.
			StorageCustomizer.validateAddDisksRequest(client, image, addDisks("99999999"));
			fail("a disk larger than the maximum is refused");
		} catch (CloudException e) {
			assertEquals("The request to add the disk 99999999 is not valid: a disk must be from 1 to 1,024,000 MB,"
					+ " and a virtual machine can have at most 3 disks.", e.getLocalizedMessage(Locale.ENGLISH));
		}
		try {
			StorageCustomizer.validateAddDisksRequest(client, image, addDisks("big"));
			fail("a disk size that is no number is refused");
		} catch (CloudException e) {
			assertTrue(e.getLocalizedMessage(Locale.ENGLISH).startsWith("The request to add the disk big is not valid"));
		}
	}

	@Test
	public void statsGiveTheSameFiguresOnEveryCall() throws Exception {
		VMWareAPIClient client = new VMWareAPIClientFactoryService()
				.createClient(new VMWareAPIClientConfiguration("vcenter.mock", "admin", "pw", 443));
		VMWareCloudStats stats = new VMWareCloudStats(client, Locale.ENGLISH);
		// The metric lists are compared through their joined resource values rather than as lists.
		assertEquals(values(stats.total()), values(stats.total()));
		assertEquals(values(stats.free()), values(stats.free()));
	}

	/**
	 * Appends each metric's resource value followed by a space. Two lists give equal strings only
	 * when their values match in the same order.
	 */
	private static String values(List<MetricValue> metrics) {
		StringBuilder b = new StringBuilder();
		for (MetricValue m : metrics) {
			b.append(m.getResourceValue()).append(' ');
		}
		return b.toString();
	}
}
