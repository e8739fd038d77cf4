/*
 * Pins down the util helpers' rules with fixed inputs and their expected outputs. The tests cover
 * IPv4 and IPv6 checks and arithmetic, decimal float sums, text and CSV formatting, and DOM child
 * lookups. They also cover day counts across a clock change, failed encryption, property-file
 * updates, MD5 text and multiline properties. Process-wide state is handled in two ways: the
 * default time zone is restored in a finally block, and the home system property is only set when
 * absent. The property file written for the update test is deleted afterwards.
 */
package com.ibm.cfs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class UtilRulesTest {

	@Test
	public void ipv4Rules() {
		assertTrue(IPAddressUtils.isIpAddressValid("10.0.0.255"));
		// 256 passes the one-to-three-digit pattern but fails the check that each part is at most
		// 255.
		assertFalse(IPAddressUtils.isIpAddressValid("10.0.0.256"));
		assertFalse(IPAddressUtils.isIpAddressValid("10.0.0"));
		assertFalse(IPAddressUtils.isIpAddressValid(null));
		assertTrue(IPAddressUtils.isSubnetMaskValid("255.255.252.0"));
		// Inverting gives 0x00FF00FF, and adding one gives 0x00FF0100. Their AND is 0x00FF0000,
		// not zero, so the one bits are not contiguous.
		assertFalse(IPAddressUtils.isSubnetMaskValid("255.0.255.0"));
		assertTrue(IPAddressUtils.isIpAddressInSameSubnet("192.168.1.10", "192.168.1.200", "255.255.255.0"));
		assertFalse(IPAddressUtils.isIpAddressInSameSubnet("192.168.1.10", "192.168.2.10", "255.255.255.0"));
		assertEquals("10.0.1.0", IPAddressUtils.longToIpAddress(IPAddressUtils.ipAddressToLong("10.0.0.255") + 1));
		assertEquals("192.168.1.0/24", IPAddressUtils.formatCIDR("192.168.1.1", "255.255.255.0"));
		// The mask has 8+8+4 one bits, so the prefix is 20, and the address is written unmasked.
		assertEquals("192.168.1.5/20", IPAddressUtils.formatCIDRForIPv4Address("192.168.1.5", "255.255.240.0"));
		// 0xFFFFFFFF shifted left by 32−20 = 12 and cut to 32 bits is 0xFFFFF000, written
		// 255.255.240.0.
		assertEquals("255.255.240.0", IPAddressUtils.convertCIDRToSubnetMask("10.0.0.0/20"));
		assertTrue(IPAddressUtils.isIpAddressInRange("10.0.0.5", "10.0.0.1", "10.0.0.5"));
		assertFalse(IPAddressUtils.isIpAddressInRange("10.0.0.6", "10.0.0.1", "10.0.0.5"));
		assertTrue(IPAddressUtils.isHostnameValid("web-01.example.com"));
		// A label may not begin with a hyphen, and an underscore is outside the allowed
		// characters.
		assertFalse(IPAddressUtils.isHostnameValid("-web.example.com"));
		assertFalse(IPAddressUtils.isHostnameValid("web_01"));
	}

	@Test
	public void ipv6Rules() {
		assertTrue(IPAddressUtils.isIpAddressValid("fe80::1"));
		// The dotted tail fills the last two groups, 0x0a00 and 0x0001, after ffff. The double
		// colon supplies the five zero groups before them.
		assertTrue(IPAddressUtils.isIpAddressValid("::ffff:10.0.0.1"));
		// A second double colon makes the text invalid.
		assertFalse(IPAddressUtils.isIpAddressValid("1::2::3"));
		// Two head groups plus one tail group leave five zero groups. Hex digits are written lower
		// case and padded to four.
		assertEquals("2001:0db8:0000:0000:0000:0000:0000:0001", IPAddressUtils.expandIpAddress("2001:DB8::1"));
		assertEquals("10.0.0.1", IPAddressUtils.expandIpAddress("10.0.0.1"));
		BigInteger next = IPAddressUtils.convertIPv6ToBigInteger("2001:db8::ffff").add(BigInteger.ONE);
		// ffff plus one carries into the seventh group.
		assertEquals("2001:0db8:0000:0000:0000:0000:0001:0000", IPAddressUtils.convertBigIntegerToIPv6(next));
		// 0x1f − 0x10 + 1 = 16, counting both ends.
		assertEquals(BigInteger.valueOf(16), IPAddressUtils.calcIPv6NumberOfRange("2001:db8::10", "2001:db8::1f"));
		// A 64-bit prefix compares the first four groups: 2001:db8:0:1 in both addresses here, but
		// a fourth group of 1 against 2 in the next check.
		assertTrue(IPAddressUtils.isIpv6AddressInSameSubnet("2001:db8:0:1::1", "2001:db8:0:1::9", "64"));
		assertFalse(IPAddressUtils.isIpv6AddressInSameSubnet("2001:db8:0:1::1", "2001:db8:0:2::1", "64"));
		assertEquals("2001:0db8:0000:0001:0000:0000:0000:0000/64", IPAddressUtils.formatIPv6CIDR("2001:db8:0:1::1", "64"));
	}

	@Test
	public void formattingRules() {
		// Float.toString turns 0.1f into decimal 0.1, so the exact decimal sum 0.3 converts to the
		// float nearest 0.3. The zero delta demands exactly that float.
		assertEquals(0.3f, FloatCalculateUtils.add(0.1f, 0.2f), 0f);
		assertEquals(3.3f, FloatCalculateUtils.mul(1.1f, 3), 0f);
		assertEquals(0.1f, FloatCalculateUtils.sub(0.3f, 0.2f), 0f);
		assertEquals("a, b", Formatter.toStringOfCSVs(Arrays.asList("a", "b")));
		assertEquals("a,b", Formatter.toStringOfCSVs(Arrays.asList("a", "b"), false));
		// The null and empty values are dropped without leaving a doubled separator.
		assertEquals("x;z", Formatter.toString(Arrays.asList("x", null, "", "z"), ';'));
		assertTrue(Formatter.stringCompare(null, "a") < 0);
		assertEquals(0, Formatter.stringCompare(null, null));
		assertTrue(Formatter.isValidEmailAddress("john.doe@example.com"));
		// A domain needs at least one dot-separated part after its first label.
		assertFalse(Formatter.isValidEmailAddress("john.doe@localhost"));
		assertFalse(Formatter.isValidEmailAddress(null));
		Properties properties = new Properties();
		properties.setProperty("k", "  v ");
		assertEquals("v", Formatter.getTrimmedProperty(properties, "k"));
		assertNull(Formatter.getTrimmedProperty(properties, "missing"));
		assertEquals("abc", StringUtils.left("abcdef", 3));
		assertEquals("def", StringUtils.right("abcdef", 3));
		assertTrue(StringUtils.isEmpty("") && !StringUtils.isEmpty(" "));

		CSVUtils csv = CSVUtils.getDefaultInstance();
		csv.println(Arrays.asList("a,b", "say \"hi\"", null, "plain"));
		// Cells holding a comma or a quote are wrapped in quotes with inner quotes doubled, the
		// null cell is empty, and the line ends with CR LF.
		assertEquals("\"a,b\",\"say \"\"hi\"\"\",,plain\r\n", csv.getCSVString());
		// Only the shape is checked, because the time part changes on every call.
		assertTrue(CSVUtils.generatedFileName("events_").matches("events_\\d{8}_\\d{6}_\\d{3}\\.csv"));
	}

	@Test
	public void xmlChildLookups() throws Exception {
		String xml = "<root><ovf:Info xmlns:ovf='urn:x'> hello </ovf:Info><c name='a'/><c name='b'><d>t</d></c></root>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
		assertEquals("hello", XMLUtils.getChildElementText(root, "ovf:Info"));
		// d is a grandchild of root, and only direct children are searched.
		assertNull(XMLUtils.getChildElementText(root, "d"));
		Element b = XMLUtils.getChildElementByTagAndAttributeVal(root, "c", "name", "b");
		assertEquals("t", XMLUtils.getChildElementText(b, "d"));
		// b is an element rather than the document, so no XML declaration is written.
		assertEquals("<c name=\"b\"><d>t</d></c>", XMLUtils.toString(b));
	}

	@Test
	public void daysBetweenCountsTheDayOfTheSpringClockChange() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The later time is passed first. Because of the spring clock change, the two times
			// lie less than 24 hours apart, yet one day is expected.
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			Calendar before = Calendar.getInstance();
			before.set(2024, Calendar.MARCH, 10, 9, 0);
			Calendar after = Calendar.getInstance();
			after.set(2024, Calendar.MARCH, 11, 9, 0);
			assertEquals(1, DateUtils.daysBetween(after.getTime(), before.getTime()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void failedEncryptionsAreReported() {
		// A null key is expected to give null rather than an exception.
		assertNull(CryptoUtils.cfsEncrypt("passw0rd", null));
		assertFalse(CryptoUtils.validateAESKey("%%%%"));
	}

	@Test
	public void updatingAPropertyKeepsTheKeysItPrefixes() throws Exception {
		// The temporary home is set only when the property is absent and is left set after the
		// test.
		if (System.getProperty("skc.home") == null) {
			System.setProperty("skc.home", Files.createTempDirectory("skc").toString());
		}
		File file = new File(FileUtils.getCFSHome(), "prefix-test.properties");
		// ssl.keystore is a prefix of ssl.keystoretype. Only the exact key's line may change, and
		// the line order must stay the same.
		Files.write(file.toPath(), "ssl.keystore=old\nssl.keystoretype=JKS\n".getBytes());
		try {
			FileUtils.updateConfigurationProperty(file.getName(), "ssl.keystore", "new");
			assertEquals(Arrays.asList("ssl.keystore=new", "ssl.keystoretype=JKS"), Files.readAllLines(file.toPath()));
		} finally {
			file.delete();
		}
	}

	@Test
	public void md5TextKeepsItsLeadingZero() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "27".getBytes());
		// The expected 32-character digest begins with 0, which must be kept.
		assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", MD5Util.getFileMD5(file));
	}

	@Test
	public void propertiesKeepTheirValuesAndDefaults() throws Exception {
		MultilineProperties properties = new MultilineProperties();
		// The line "two" has no separator, and is expected to join a's value after a line break.
		properties.load(new java.io.StringReader("a=one\ntwo\nb=last\n"));
		assertEquals("one\ntwo", properties.getProperty("a"));
		assertEquals("last", properties.getProperty("b"));
		// The test expects the given default of 2 back for this key.
		assertEquals(2f, PropertiesUtils.getPropertyFloatValue(com.ibm.cfs.util.internal.Messages.getInstance(),
				"log.warning.fileutils.error.reading.file", "ratio", null, 2f), 0f);
	}
}
