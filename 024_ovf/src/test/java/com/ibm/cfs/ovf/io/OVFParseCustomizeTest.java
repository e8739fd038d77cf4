/*
 * Round-trips a small OVF document. It parses every section into model objects, rejects malformed
 * XML, applies a sparse "changes" OVF through OVFCustomizer, and edits the XML directly through
 * OVFFile. Results are checked by serializing and parsing the output again, so the parser and the
 * writers are tested together.
 */
package com.ibm.cfs.ovf.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.w3c.dom.Document;

import com.ibm.cfs.ovf.Item;
import com.ibm.cfs.ovf.OVF;
import com.ibm.cfs.ovf.ProductSection;
import com.ibm.cfs.ovf.Property;
import com.ibm.cfs.ovf.VirtualHardwareSection;
import com.ibm.cfs.ovf.VirtualSystem;
import com.ibm.cfs.ovf.VirtualSystemCollection;
import com.ibm.cfs.util.XMLUtils;

public class OVFParseCustomizeTest {
	/**
	 * One of each section: a file, a disk, a network, and a collection with system "vs1" holding
	 * an OS, hardware with one item, and a product section with property "port". The ovf, rasd and
	 * vssd namespaces are declared on the envelope.
	 */
	private static final String OVF_XML = "<?xml version=\"1.0\"?>"
			+ "<ovf:Envelope xmlns:ovf=\"http://schemas.dmtf.org/ovf/envelope/1\""
			+ " xmlns:rasd=\"http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData\""
			+ " xmlns:vssd=\"http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData\">"
			+ "<ovf:References><ovf:File ovf:id=\"file1\" ovf:href=\"disk1.img\" ovf:size=\"1024\"/></ovf:References>"
			+ "<ovf:DiskSection><ovf:Info>Disks</ovf:Info>"
			+ "<ovf:Disk ovf:diskId=\"disk1\" ovf:fileRef=\"file1\" ovf:capacity=\"10\" ovf:capacityAllocationUnits=\"byte * 2^30\"/></ovf:DiskSection>"
			+ "<ovf:NetworkSection><ovf:Info>Networks</ovf:Info><ovf:Network ovf:name=\"net1\"><ovf:Description>Public</ovf:Description></ovf:Network></ovf:NetworkSection>"
			+ "<ovf:VirtualSystemCollection ovf:id=\"vsc\"><ovf:VirtualSystem ovf:id=\"vs1\"><ovf:Info>A system</ovf:Info><ovf:Name>web</ovf:Name>"
			+ "<ovf:OperatingSystemSection ovf:id=\"36\"><ovf:Info>OS</ovf:Info><ovf:Description>Linux</ovf:Description></ovf:OperatingSystemSection>"
			+ "<ovf:VirtualHardwareSection><ovf:Info>HW</ovf:Info><ovf:System><vssd:ElementName>sys</vssd:ElementName></ovf:System>"
			+ "<ovf:Item><rasd:InstanceID>1</rasd:InstanceID><rasd:ResourceType>3</rasd:ResourceType><rasd:VirtualQuantity>1</rasd:VirtualQuantity></ovf:Item>"
			+ "</ovf:VirtualHardwareSection>"
			+ "<ovf:ProductSection ovf:class=\"com.example.app\"><ovf:Info>App</ovf:Info>"
			+ "<ovf:Property ovf:key=\"port\" ovf:type=\"string\" ovf:value=\"80\"><ovf:Description>Port</ovf:Description></ovf:Property>"
			+ "</ovf:ProductSection></ovf:VirtualSystem></ovf:VirtualSystemCollection></ovf:Envelope>";

	@Test
	public void parsesEverySection() throws Exception {
		OVF ovf = new OVF(OVF_XML);
		assertEquals("disk1.img", ovf.getReferences().getFiles().get(0).getHref());
		assertEquals("byte * 2^30", ovf.getDiskSection().getDisks().get(0).getCapacityAllocationUnits());
		assertEquals("Public", ovf.getNetworkSection().getNetworks().get(0).getDescription());
		// Virtual systems are looked up in the collection by their ovf:id.
		VirtualSystem vs = ovf.getVirtualSystemCollection().get("vs1");
		assertEquals("web", vs.getName());
		assertEquals("Linux", vs.getOperatingSystemSection().getDescription());
		assertEquals("sys", vs.getVirtualHardwareSection().getSystem().getElementName());
		assertEquals("1", vs.getVirtualHardwareSection().getItems().get(0).getVirtualQuantity());
		Property port = vs.getProductSections().get(0).getProperties().get(0);
		assertEquals("port", port.getKey());
		assertEquals("80", port.getValue());
		assertEquals("Port", port.getDescription());
	}

	@Test
	public void badXmlThrows() {
		try {
			// Truncated XML must raise OVFException; fail() runs only if the constructor returns.
			new OVF("<ovf:Envelope");
			fail();
		} catch (OVFException expected) {
		}
	}

	@Test
	public void customizedCopyCarriesTheChanges() throws Exception {
		// The changes object holds only what should differ: item InstanceID "1" with quantity "4",
		// and property "port" set to "8080" under the same product class.
		VirtualSystem vs = new VirtualSystem("vs1");
		VirtualHardwareSection hw = new VirtualHardwareSection();
		Item cpu = new Item();
		cpu.setInstanceID("1");
		cpu.setResourceType("3");
		cpu.setVirtualQuantity("4");
		hw.addItem(cpu);
		vs.setVirtualHardwareSection(hw);
		ProductSection ps = new ProductSection();
		ps.setClazz("com.example.app");
		Property port = new Property();
		port.setKey("port");
		port.setValue("8080");
		ps.addProperty(port);
		vs.addProductSection(ps);
		VirtualSystemCollection vsc = new VirtualSystemCollection();
		vsc.add(vs);
		OVF changes = new OVF();
		changes.setVirtualSystemCollection(vsc);

		// customize returns a DOM Document. It is turned back into a string and parsed again to
		// read the new values.
		Document customized = new OVFCustomizer().customize(OVF_XML, changes);
		VirtualSystem result = new OVF(XMLUtils.toString(customized)).getVirtualSystemCollection().get("vs1");
		assertEquals("4", result.getVirtualHardwareSection().getItems().get(0).getVirtualQuantity());
		assertEquals("8080", result.getProductSections().get(0).getProperties().get(0).getValue());
		// An OVF with no virtual systems yields null rather than an unchanged document.
		assertNull(new OVFCustomizer().customize(OVF_XML, new OVF()));
	}

	@Test
	public void ovfFileAddsPropertyAndFile() throws Exception {
		OVFFile file = new OVFFile(OVF_XML);
		VirtualSystem vs = new VirtualSystem("vs1");
		ProductSection ps = new ProductSection();
		ps.setClazz("com.example.app");
		Property user = new Property();
		user.setKey("user");
		user.setValue("admin");
		// "user" is new, so it is appended after "port" and becomes property index 1. The new file
		// reference likewise lands after file1.
		file.setProperty(user, vs, ps);
		com.ibm.cfs.ovf.File disk2 = new com.ibm.cfs.ovf.File();
		disk2.setId("file2");
		disk2.setHref("disk2.img");
		file.setFileReference(disk2);
		OVF written = new OVF(file.toString());
		assertEquals(2, written.getVirtualSystemCollection().get("vs1").getProductSections().get(0).getProperties().size());
		assertEquals("admin", written.getVirtualSystemCollection().get("vs1").getProductSections().get(0).getProperties().get(1).getValue());
		assertEquals("disk2.img", written.getReferences().getFiles().get(1).getHref());
		// The written XML keeps the ovf prefix on the new property's key attribute.
		assertTrue(file.toString().contains("ovf:key=\"user\""));
	}

	@Test
	public void updatingAPropertyReplacesItsDescription() throws Exception {
		OVFFile file = new OVFFile(OVF_XML);
		ProductSection ps = new ProductSection();
		ps.setClazz("com.example.app");
		Property port = new Property();
		port.setKey("port");
		port.setDescription("HTTP port");
		// Setting only a description on the existing key "port" must replace its description, not
		// add one. The count stays 3 (network, OS and property), and the property's description is
		// the third in document order.
		Document doc = file.setProperty(port, new VirtualSystem("vs1"), ps);
		assertEquals(3, doc.getElementsByTagName("ovf:Description").getLength());
		assertEquals("HTTP port", doc.getElementsByTagName("ovf:Description").item(2).getTextContent());
	}
}
