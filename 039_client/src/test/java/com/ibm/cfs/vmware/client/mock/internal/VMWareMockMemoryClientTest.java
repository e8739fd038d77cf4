/*
 * Exercises the in-memory mock VMware client, which the factory returns for a '.mock' host. Each
 * test gets a client, reads images and hosts, and clones an image with that image's own
 * customizations. It then checks the clone and destroys it. The tests cover a linked clone's power
 * cycle, refusals to clone from a non-template or an unknown source, and an interrupt that must
 * still be pending after a clone.
 */
package com.ibm.cfs.vmware.client.mock.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.impl.internal.VMWareAPIClientFactoryService;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.List;

import org.junit.Test;

/** The VMware jobs on the in-memory mock client that a '.mock' host name selects. */
public class VMWareMockMemoryClientTest {

	/**
	 * Asks the factory for a client and fails at once if the '.mock' host name gives any other
	 * client type.
	 */
	private VMWareAPIClient client() throws VMWareAPIClientException {
		VMWareAPIClient client = new VMWareAPIClientFactoryService()
				.createClient(new VMWareAPIClientConfiguration("vcenter.example.mock", "admin", "pw", 443));
		assertTrue(client instanceof VMWareMockMemoryClient);
		return client;
	}

	@Test
	public void deployLinkedClonePowerOffOnAndDelete() throws Exception {
		VMWareAPIClient client = client();
		client.pingCloud();
		List<VirtualMachine> images = client.getImages(null);
		assertFalse(images.isEmpty());
		// The first image returned for a null argument serves as the clone source in every test
		// here.
		VirtualMachine image = images.get(0);
		List<Host> hosts = client.getHosts();
		assertFalse(hosts.isEmpty());
		assertFalse(client.getHostNetworks(hosts.get(0).getId()).isEmpty());
		// The hosts must have networks, and the image needs at least one compatible target, before
		// a clone is attempted.
		assertFalse(client.getCompatibleVMWareTargets(image.getUuid()).isEmpty());

		LinkedCloneSettings linked = new LinkedCloneSettings();
		linked.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_CURRENT_STATE_OF_SOURCE);
		VMWareTarget target = hosts.get(0);
		// Clones onto the first host with null for the three arguments after the target, the
		// image's customizations, linked-clone settings, and the flags true and false.
		String uuid = client.cloneVM(image.getUuid(), "workload1", target, null, null, null,
				client.getVirtualMachineCustomizations(image), linked, true, false);
		VirtualMachine vm = client.getVirtualMachine(uuid);
		assertEquals("workload1", vm.getName());
		assertFalse(vm.isTemplate());
		// A Host serves as the VMWareTarget, so the clone's host id must match that host's id.
		assertEquals(target.getId(), vm.getHostId());

		// Powering off and then on must each show up in a fresh lookup of the virtual machine.
		client.powerOffVirtualMachine(uuid);
		assertEquals(VirtualMachine.PowerState.POWERED_OFF, client.getVirtualMachine(uuid).getPowerState());
		client.powerOnVirtualMachine(uuid);
		assertEquals(VirtualMachine.PowerState.POWERED_ON, client.getVirtualMachine(uuid).getPowerState());

		client.destroyVirtualMachine(uuid);
		// After destroy, a lookup is expected to answer null rather than throw.
		assertNull(client.getVirtualMachine(uuid));
	}

	@Test
	public void cloningAVirtualMachineAsTemplateIsRefused() throws Exception {
		VMWareAPIClient client = client();
		VirtualMachine image = client.getImages(null).get(0);
		// The first clone has no linked-clone settings and comes out as a plain virtual machine,
		// which then serves as a source that isn't a template.
		String uuid = client.cloneVM(image.getUuid(), "workload2", client.getHosts().get(0), null, null, null,
				client.getVirtualMachineCustomizations(image), null, true, false);
		try {
			client.cloneVM(uuid, "workload3", client.getHosts().get(0), null, null, null,
					client.getVirtualMachineCustomizations(image), null, true, false);
			fail("a virtual machine is no template");
		} catch (VMWareAPIClientException e) {
			// Reads the message in English so the assertion holds under any default locale.
			assertEquals("Virtual machine template required", e.getLocalizedMessage(java.util.Locale.ENGLISH));
		} finally {
			// Removes the first clone whether or not the second clone throws.
			client.destroyVirtualMachine(uuid);
		}
	}

	@Test
	public void cloningAnUnknownSourceIsRefused() throws Exception {
		VMWareAPIClient client = client();
		try {
			// The customizations and other optional arguments are null, yet the test expects the
			// unknown-uuid error.
			client.cloneVM("no-such-vm", "workload4", client.getHosts().get(0), null, null, null, null, null, false, false);
			fail("there is no such source");
		} catch (VMWareAPIClientException e) {
			assertEquals("No virtualmachine with uuid: no-such-vm", e.getLocalizedMessage(java.util.Locale.ENGLISH));
		}
	}

	@Test
	public void anInterruptDuringACloneIsKeptForTheCaller() throws Exception {
		VMWareAPIClient client = client();
		VirtualMachine image = client.getImages(null).get(0);
		VMWareTarget host = client.getHosts().get(0);
		Customizations customizations = client.getVirtualMachineCustomizations(image);
		// Sets the interrupt flag before the clone; the clone must still complete and leave the
		// flag set.
		Thread.currentThread().interrupt();
		String uuid = client.cloneVM(image.getUuid(), "workload5", host, null, null, null, customizations, null, true, false);
		// Thread.interrupted reads and clears the flag so it can't leak into later tests. The
		// clone is destroyed before the assertion, so a failing test leaves no clone behind.
		boolean interrupted = Thread.interrupted();
		client.destroyVirtualMachine(uuid);
		assertTrue(interrupted);
	}
}
