/*
 * Tests the VMControl version parsing and the lookups made in VMControl resources. Every version
 * constant parses back from its upper-cased text, while unknown text and null give null. A virtual
 * server takes its host id from its URI. Customization properties are found by exact name and
 * workloads by id.
 */
package com.ibm.cfs.director.vmc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;

import org.junit.Test;

/**
 * The version a client is asked for, and the lookups the cloud code makes in VMControl resources.
 */
public class VMControlResourcesTest {

	@Test
	public void everyVersionParsesBackAndOthersGiveNull() {
		for (VMControlVersion version : VMControlVersion.values()) {
			// Each constant's toString, upper-cased, parses back to the same constant.
			assertSame(version, VMControlVersion.parse(version.toString().toUpperCase()));
		}
		// A version that is not listed and a null both give null rather than throwing.
		assertNull(VMControlVersion.parse("2.4.2.1"));
		assertNull(VMControlVersion.parse(null));
	}

	@Test
	public void virtualServerNamesItsHostFromItsUri() {
		VirtualServer vs = new VirtualServer();
		// The host id is the segment after "hosts", even in a full URL. A URI without "hosts"
		// gives null.
		vs.setURI("https://localhost:8422/ibm/director/rest/VMControl/hosts/1234/virtualServers/5678");
		assertEquals("1234", vs.getHostId());
		vs.setURI("/ibm/director/rest/VMControl/virtualServers/5678");
		assertNull(vs.getHostId());
	}

	@Test
	public void propertiesAndWorkloadsAreFoundByNameAndId() {
		CustomizationPropertyList list = new CustomizationPropertyList();
		CustomizationProperty disks = new CustomizationProperty();
		disks.setName("assigneddisks");
		CustomizationPropertyOption first = new CustomizationPropertyOption();
		first.setSingleSelection("hdisk0");
		CustomizationPropertyOption second = new CustomizationPropertyOption();
		second.setSingleSelection("hdisk1");
		// The property's value is that of the first option added, "hdisk0".
		disks.addValue(first);
		disks.addValue(second);
		CustomizationProperty memory = new CustomizationProperty();
		memory.setName("memory");
		list.addCustomizationProperty(memory);
		list.addCustomizationProperty(disks);

		// The lookup is by exact name: a different case or a null name gives null, and the list
		// order does not matter.
		assertSame(disks, list.getCustomizationPropertyByName("assigneddisks"));
		assertEquals("hdisk0", list.getCustomizationPropertyByName("assigneddisks").getValue());
		assertNull(list.getCustomizationPropertyByName("AssignedDisks"));
		assertNull(list.getCustomizationPropertyByName(null));

		WorkloadList workloads = new WorkloadList();
		for (String id : new String[] { "7", "8" }) {
			Workload w = new Workload();
			w.setId(id);
			workloads.add(w);
		}
		// A workload is found by id, and an id that is not present gives null.
		assertEquals("8", workloads.getWorkloadById("8").getId());
		assertNull(workloads.getWorkloadById("9"));
	}
}
