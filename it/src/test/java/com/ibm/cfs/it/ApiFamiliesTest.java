/*
 * Drives the running program through its REST API as admin and checks status codes and bodies for
 * the less-used families. Nearly every request goes through call, which asserts the expected
 * status. The few that need their own headers or no login use program.call directly. Tests create
 * what they need and mostly delete it again. One test also checks that deleting a cloud with its
 * workloads leaves no new 'pool-' threads running.
 */
package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web service families that the other tests don't call: a cloud and its IaaS gateway updated and
 * deleted by PUT and DELETE on their ids, the OpenStack and admin pass-throughs, the licence API, the
 * remaining families, and the readers' error paths.
 */
public class ApiFamiliesTest {
	/**
	 * An OpenStack cloud on a '.mock' host; the same JSON serves as the body for creating the
	 * cloud and for updating the gateway.
	 */
	private static final String CLOUD = "{\"name\":\"os1\",\"cloudType\":\"OpenStack\",\"hostname\":\"os1.mock\",\"port\":\"5000\","
			+ "\"username\":\"admin\",\"password\":\"secret\",\"version\":\"v3\"}";
	private static Program program;

	@BeforeClass
	public static void start() throws Exception {
		program = Program.get();
	}


	/**
	 * Sends a request as admin and asserts the status, with the method, path and answer in the
	 * failure message, then returns the answer for body checks.
	 */
	private static Program.Answer call(int status, String method, String path, String body) throws Exception {
		Program.Answer a = program.admin(method, path, body);
		assertEquals(method + " " + path + " " + a, status, a.status);
		return a;
	}

	@Test
	public void aCloudAndItsGatewayAreUpdatedAndDeletedByTheirIds() throws Exception {
		String cloud = Program.field(call(201, "POST", "/cloud/api/clouds", CLOUD).body, "id");
		// The gateway id is the first id in the gateway list read after the OpenStack cloud is
		// created.
		String gateway = Program.field(call(200, "GET", "/cloud/api/iaasgateways", null).body, "id");
		assertTrue(call(200, "GET", "/cloud/api/iaasgateways/" + gateway, null).body.contains("\"cloudType\":\"IaaSGateway\""));
		// test=true makes the update report a connection status, expected here as ok.
		assertTrue(call(200, "PUT", "/cloud/api/iaasgateways/" + gateway + "?test=true", CLOUD).body.contains("\"status\":\"Cloud state ok\""));
		// Putting 9 in front of the id makes an unknown id, and the 400 answer must name it.
		assertTrue(call(400, "PUT", "/cloud/api/iaasgateways/9" + gateway, CLOUD).body.contains(": 9" + gateway));
		// The gateway stays while an OpenStack cloud uses it.
		assertTrue(call(400, "DELETE", "/cloud/api/iaasgateways/" + gateway, null).body.contains(": " + cloud));

		call(200, "PUT", "/cloud/api/clouds/" + cloud, "{\"name\":\"renamed\",\"regionName\":\"RegionOne\"}");
		assertEquals("renamed", Program.field(call(200, "GET", "/cloud/api/clouds/" + cloud, null).body, "name"));
		// An update that names no cloud type may still change the version.
		call(200, "PUT", "/cloud/api/clouds/" + cloud, "{\"version\":\"v2\",\"regionName\":\"RegionOne\"}");
		assertEquals("v2", Program.field(call(200, "GET", "/cloud/api/clouds/" + cloud, null).body, "version"));
		assertTrue(call(200, "GET", "/cloud/api/clouds/" + cloud + "/certificate", null).body.contains("\"issuedTo\":\"server.mock\""));
		// Testing an untrusted cloud's update leaves its certificate untrusted.
		String vmware = "{\"name\":\"vc9\",\"cloudType\":\"VMware\",\"hostname\":\"vcenter9.mock\",\"username\":\"u\",\"password\":\"p\",\"port\":\"443\"}";
		// trust=false creates the cloud without trusting its certificate.
		String untrusted = Program.field(call(201, "POST", "/cloud/api/clouds?trust=false", vmware).body, "id");
		call(200, "PUT", "/cloud/api/clouds/" + untrusted + "?test=true", vmware);
		assertTrue(call(200, "GET", "/cloud/api/clouds/" + untrusted + "/certificate", null).body.contains("\"trusted\":false"));
		call(200, "DELETE", "/cloud/api/clouds/" + untrusted, null);
		// The new cloud must show up as a migration target under its own id.
		assertTrue(call(200, "GET", "/cloud/api/targets/migration", null).body.contains("\"cloudGroupId\":\"" + cloud + "\""));
		assertTrue(call(200, "GET", "/cloud/api/openstack/" + cloud + "/endpoints", null).body
				.contains("/cloud/api/openstack/" + cloud + "/services/v2\""));
		assertTrue(call(200, "GET", "/cloud/admin/" + cloud + "/compute/flavors", null).body.contains("\"flavors\""));
		// The compute servers pass-through is expected to refuse with a 'not support' message.
		assertTrue(call(400, "GET", "/cloud/admin/" + cloud + "/compute/servers", null).body.contains("not support"));
		// An image upload without a name is refused for the missing name.
		Program.Answer upload = program.call("POST", "/cloud/admin/" + cloud + "/image/v1/images", null,
				Map.of("Authorization", Program.basic("admin", "passw0rd"), "Content-Type", "application/octet-stream"), "x");
		assertTrue(upload.toString(), upload.status == 400 && upload.body.contains("image name) is missing"));

		call(200, "DELETE", "/cloud/api/clouds/" + cloud, null);
		// Once the cloud is deleted, a GET and a second delete both answer 404. The gateway, no
		// longer in use, can then be deleted, which leaves its list empty.
		call(404, "GET", "/cloud/api/clouds/" + cloud, null);
		call(404, "DELETE", "/cloud/api/clouds/" + cloud + "?deleteWorkloads=true", null);
		call(200, "DELETE", "/cloud/api/iaasgateways/" + gateway, null);
		assertEquals("{\"clouds\":[]}", call(200, "GET", "/cloud/api/iaasgateways", null).body);
	}

	@Test
	public void aCloudDeletedWithItsWorkloadsLeavesNoThreadBehind() throws Exception {
		String cloud = Program.field(call(201, "POST", "/cloud/api/clouds?trust=false", "{\"name\":\"vc8\",\"cloudType\":\"VMware\",\"hostname\":\"vcenter8.mock\","
				+ "\"username\":\"u\",\"password\":\"p\",\"port\":\"443\"}").body, "id");
		// Taken right before the delete, so only threads started after this point are counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		call(200, "DELETE", "/cloud/api/clouds/" + cloud + "?deleteWorkloads=true", null);
		Set<Thread> left = new HashSet<>();
		// Polls up to 20 times, 500 ms apart, which is about 10 s, for new threads named 'pool-'
		// to end. The first pass always runs, and later passes run only while such threads remain.
		for (int i = 0; i < 20 && (i == 0 || !left.isEmpty()); i++, Thread.sleep(500)) {
			left = new HashSet<>(Thread.getAllStackTraces().keySet());
			left.removeAll(before);
			left.removeIf(t -> !t.getName().startsWith("pool-"));
		}
		assertTrue(left.toString(), left.isEmpty());
		call(404, "GET", "/cloud/api/clouds/" + cloud, null);
	}

	@Test
	public void aPoolAddressIsMarkedUsedAndAnLdapCertificateIsReadBack() throws Exception {
		// The id from the pool's creation answer forms the base path for its addresses.
		String pool = "/cloud/api/configuration/ipAddressPools/" + Program.field(call(201, "POST", "/cloud/api/configuration/ipAddressPools",
				"{\"name\":\"pool1\"}").body, "id") + "/ipAddresses";
		call(201, "POST", pool, "[{\"ipAddress\":\"192.0.2.5\"}]");
		// Marks the added address as used, and the GET must then report isUsed true.
		call(200, "PUT", pool + "/192.0.2.5", "{\"isUsed\":true}");
		assertEquals("true", Program.field(call(200, "GET", pool + "/192.0.2.5", null).body, "isUsed"));

		KeyStore mock = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(program.home.resolve("mock.keystore"))) {
			mock.load(in, null);
		}
		// Wraps the certificate stored under alias 'mock' in mock.keystore, from the program's
		// home folder, as PEM for upload.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(mock.getCertificate("mock").getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
		// The PEM goes up as a raw octet-stream body, so it uses program.call with explicit
		// headers.
		Program.Answer put = program.call("PUT", "/cloud/api/configuration/ldapCert", null,
				Map.of("Authorization", Program.basic("admin", "passw0rd"), "Content-Type", "application/octet-stream"), pem);
		assertEquals(put.toString(), 200, put.status);
		String lines = call(200, "GET", "/cloud/api/configuration/ldapCert", null).body;
		assertTrue(lines, lines.startsWith("Alias: ") && lines.contains("Certificate: "));
	}

	@Test
	public void aNetworkConfigurationAnswersItsDomainPasswordMasked() throws Exception {
		Program.Answer created = call(201, "POST", "/cloud/api/networkConfigurations", "{\"name\":\"net1\",\"windowsDomainPassword\":\"s3cret\"}");
		// The new configuration's id is the last path segment of the Location header.
		String net = created.header("Location").replaceAll(".*/", "");
		// Both the create answer and a later GET are checked, so the password must be masked in
		// each.
		String body = created.body + call(200, "GET", "/cloud/api/networkConfigurations/" + net, null).body;
		assertTrue(body, body.contains("\"value\":\"********\"") && !body.contains("s3cret"));
		call(200, "DELETE", "/cloud/api/networkConfigurations/" + net, null);
	}

	@Test
	public void theOtherFamiliesTheLicenceApiAndTheReadersErrorsAnswer() throws Exception {
		// Each of these families only has to answer 200 to a plain GET.
		for (String path : new String[] { "/virtualServers", "/udrfiles", "/billing/cloudProducts", "/billing/delinquencyPolicies",
				"/billing/paymentAuthorizers", "/stats/usage" }) {
			call(200, "GET", "/cloud/api" + path, null);
		}
		// Without a key the licence API answers that no valid key is installed.
		assertTrue(call(400, "GET", "/cloud/api/licensing", null).body.contains("\"message\":\"No valid license key is installed for this product.\""));
		// Its unsecured status API sits behind the licence filter; with the filter's registration left out it answers itself.
		assertEquals("{\"entitled\":false}", program.call("GET", "/unsecured/cloud/licensing/api", null, null).body);

		// Truncated JSON and XML bodies must each get a 400 with the matching parse error.
		assertTrue(call(400, "POST", "/cloud/api/workloads", "{\"appliance\":").body.contains("Error parsing json request"));
		Program.Answer xml = program.call("PUT", "/cloud/api/configuration/ldap.xml", null,
				Map.of("Authorization", Program.basic("admin", "passw0rd"), "Content-Type", "text/xml"), "<ldap");
		assertEquals(xml.toString(), 400, xml.status);
		assertTrue(xml.body, xml.body.contains("Error parsing xml request"));
	}
}
