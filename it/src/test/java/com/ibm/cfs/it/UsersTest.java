package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The users' jobs through the REST API: users and projects, password recovery by e-mail, a request
 * waiting for approval, the web service families, the readers' error paths and, last (it restarts
 * the program with LDAP log-in), an LDAP user's log-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UsersTest {
	private static final Map<String, String> FORM = Map.of("Content-Type", "application/x-www-form-urlencoded");
	private static Program program;
	private static GreenMail smtp;

	@BeforeClass
	public static void start() throws Exception {
		program = Program.get();
		smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		pointMailAtSmtp();
	}

	/**
	 * email.properties names the relay host alone (JavaMail's port 25): the e-mail part's live SMTP
	 * settings are pointed at the test server's port.
	 */
	private static void pointMailAtSmtp() throws Exception {
		Class<?> defaults = bundle("com.ibm.cfs.email").loadClass("com.ibm.cfs.email.DefaultEmailProperties");
		Method instance = defaults.getMethod("getInstance");
		instance.setAccessible(true);
		Method smtpProperties = defaults.getMethod("getSmtpProperties");
		smtpProperties.setAccessible(true);
		((Properties) smtpProperties.invoke(instance.invoke(null))).put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterClass
	public static void stop() {
		smtp.stop();
	}

	private static Bundle bundle(String name) {
		for (Bundle b : program.framework.getBundleContext().getBundles()) {
			if (name.equals(b.getSymbolicName())) {
				return b;
			}
		}
		throw new IllegalStateException(name);
	}


	private static Program.Answer login(String user, String password) throws Exception {
		return program.call("POST", "/unsecured/cloud/api/auth", null, FORM, "username=" + user + "&password=" + password);
	}

	@Test
	public void a_userAndProjectAreCreatedListedAndDeleted() throws Exception {
		Program.Answer created = program.admin("POST", "/cloud/api/users",
				"{\"username\":\"alice\",\"name\":\"Alice\",\"password\":\"secret1\",\"email\":\"alice@example.com\"}");
		assertEquals(created.toString(), 201, created.status);
		assertTrue(program.admin("GET", "/cloud/api/users", null).body.contains("\"alice\""));
		String events = program.admin("GET", "/cloud/api/events?all=true", null).body;
		assertTrue(events, events.contains("\"message\":\"User ${0} was created.\""));
		assertEquals(200, login("alice", "secret1").status);
		assertEquals(401, login("alice", "wrong").status);
		assertEquals(401, program.call("GET", "/cloud/api/users/alice", null, Map.of("Authorization", Program.basic("alice", "wrong"))).status);

		Program.Answer project = program.admin("POST", "/cloud/api/projects", "{\"name\":\"Apollo\",\"description\":\"a project\"}");
		assertEquals(project.toString(), 201, project.status);
		String id = Program.field(project.body, "id");
		assertTrue(program.admin("GET", "/cloud/api/projects", null).body.contains("Apollo"));
		assertEquals(200, program.admin("DELETE", "/cloud/api/projects/" + id, null).status);
		assertFalse(program.admin("GET", "/cloud/api/projects", null).body.contains("Apollo"));

		assertEquals(200, program.admin("DELETE", "/cloud/api/users/alice", null).status);
		assertFalse(program.admin("GET", "/cloud/api/users", null).body.contains("\"alice\""));
		assertEquals(401, login("alice", "secret1").status);
	}

	@Test
	public void b_passwordRecoverySendsItsMailAndTheLinkSetsANewPassword() throws Exception {
		assertEquals(201, program.admin("POST", "/cloud/api/users",
				"{\"username\":\"bob\",\"name\":\"Bob\",\"password\":\"secret1\",\"email\":\"bob@example.com\"}").status);
		smtp.purgeEmailFromAllMailboxes();
		Program.Answer reminder = program.call("GET", "/unsecured/cloud/api/auth/reminder?user=bob&email=bob@example.com", null, null);
		assertEquals(reminder.toString(), 200, reminder.status);
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage mail = smtp.getReceivedMessagesForDomain("bob@example.com")[0];
		String body = GreenMailUtil.getBody(mail);
		Matcher key = Pattern.compile("key=([0-9a-f-]+)").matcher(body);
		assertTrue(body, key.find());
		assertEquals(200, program.call("GET", "/unsecured/cloud/api/passwordRecovery/passwordRequests?user=bob&requestid=" + key.group(1), null, null).status);
		Program.Answer closed = program.call("PUT", "/unsecured/cloud/api/passwordRecovery/passwordRequests",
				"{\"key\":\"" + key.group(1) + "\",\"password\":\"secret2\"}", null);
		assertEquals(closed.toString(), 200, closed.status);
		assertEquals(200, login("bob", "secret2").status);
		assertEquals(401, login("bob", "secret1").status);
		assertEquals(400, program.call("GET", "/unsecured/cloud/api/auth/reminder?user=bob&email=other@example.com", null, null).status);
	}

	@Test
	public void c_anAccessRequestWaitsForApprovalAndIsApproved() throws Exception {
		Program.Answer asked = program.call("POST", "/unsecured/cloud/api/auth/registration",
				"{\"username\":\"carol\",\"name\":\"Carol\",\"password\":\"secret1\",\"email\":\"carol@example.com\"}", null);
		assertEquals(asked.toString(), 202, asked.status);
		assertFalse(asked.body, asked.body.contains("!approval.required.exception."));
		String request = asked.header("Location").replaceAll(".*/requests/", "");
		assertEquals(401, login("carol", "secret1").status);
		Program.Answer pending = program.admin("GET", "/cloud/api/requests/" + request, null);
		assertTrue(pending.toString(), pending.body.contains("\"state\":{\"id\":\"PENDING\""));
		Program.Answer approved = program.admin("PUT", "/cloud/api/requests/" + request, "{\"state\":\"APPROVED\"}");
		assertEquals(approved.toString(), 200, approved.status);
		assertTrue(program.admin("GET", "/cloud/api/requests/" + request, null).body.contains("\"state\":{\"id\":\"APPROVED\""));
		assertEquals(200, login("carol", "secret1").status);
	}

	@Test
	public void d_eachWebServiceFamilyAnswers() throws Exception {
		for (String path : new String[] { "/domains", "/projects", "/users", "/users/admin", "/expirationPolicies", "/requests",
				"/requests/handlers", "/events", "/configuration/properties", "/configuration/ldap.xml", "/networkConfigurations",
				"/configuration/ipAddressPools", "/advancedFeatures" }) {
			Program.Answer a = program.admin("GET", "/cloud/api" + path, null);
			assertEquals(path + " " + a, 200, a.status);
		}
		assertEquals(200, program.call("GET", "/unsecured/cloud/api/auth/reminder/isEnabled", null, null).status);
	}

	@Test
	public void e_aMalformedBodyAnswers400WithTheParsersMessage() throws Exception {
		Program.Answer a = program.admin("POST", "/cloud/api/users", "{\"username\":");
		assertEquals(a.toString(), 400, a.status);
		assertTrue(a.body, a.body.contains("Error parsing json request"));
		Program.Answer b = program.admin("POST", "/cloud/api/users", "{\"username\":\"erin\",\"email\":\"not an address\"}");
		assertEquals(b.toString(), 400, b.status);
		assertTrue(b.body, b.body.contains("Error parsing json malformed"));
		assertEquals(400, program.admin("POST", "/cloud/api/projects", "[\"Apollo\"").status);
	}

	/** A project created with members lists their roles and its owner, also after a member's deployment requests in it are resolved. */
	@Test
	public void f_aProjectsMembersKeepTheirRolesThroughItsRequests() throws Exception {
		for (String user : new String[] { "lena", "max" }) {
			assertEquals(201, program.admin("POST", "/cloud/api/users", "{\"username\":\"" + user + "\",\"name\":\"" + user
					+ "\",\"password\":\"secret1\",\"email\":\"" + user + "@example.com\"}").status);
		}
		Program.Answer created = program.admin("POST", "/cloud/api/projects",
				"{\"name\":\"Lab\",\"members\":[{\"username\":\"lena\",\"role\":\"VIEWER\"},{\"username\":\"max\",\"role\":\"USER\"}]}");
		assertEquals(created.toString(), 201, created.status);
		String project = Program.field(created.body, "id");
		String cloud = Program.field(program.admin("POST", "/cloud/api/clouds", "{\"name\":\"lab\",\"cloudType\":\"VMware\",\"hostname\":\"lab.mock\","
				+ "\"username\":\"u\",\"password\":\"p\",\"port\":\"443\"}").body, "id");
		String image = program.await("/cloud/api/appliances?cloudGroupId=" + cloud, "\"name\":\"Image 001\"(?:(?!\"uri\").)*\"projectName\"", 60)
				.replaceAll("(?s).*\"id\":\"(\\d+)\",\"name\":\"Image 001\".*", "$1");
		assertEquals(200, program.admin("PUT", "/cloud/api/requests/handlers", "[{\"ownerType\":\"CLOUDGROUP\",\"ownerId\":\"" + cloud
				+ "\",\"requestHandlers\":[{\"action\":\"DEPLOYMENT_EXECUTION\",\"enabled\":true}]}]").status);
		Map<String, String> max = Map.of("Authorization", Program.basic("max", "secret1"));
		for (String resolution : new String[] { null, "APPROVED", "REJECTED" }) {
			if (resolution != null) {
				// max's draft, moved into the project by its owner (the administrator)
				String workload = program.call("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}", max).header("Location").replaceAll(".*/", "");
				assertEquals(200, program.admin("PUT", "/cloud/api/workloads/" + workload, "{\"project\":\"" + project + "\"}").status);
				Program.Answer asked = program.call("PUT", "/cloud/api/workloads/" + workload, "{\"state\":\"EXECUTING\",\"name\":\"" + resolution
						+ "\",\"properties\":[{\"name\":\"networkdevice.Network Adapter 1.usedhcp\",\"value\":\"true\"}]}", max);
				assertEquals(asked.toString(), 202, asked.status);
				String request = asked.body.replaceAll("(?s).*Approval is required: (\\d+).*", "$1");
				assertEquals(200, program.admin("PUT", "/cloud/api/requests/" + request, "{\"state\":\"" + resolution + "\"}").status);
			}
			String members = program.admin("GET", "/cloud/api/projects/" + project + "/users", null).body;
			for (String role : new String[] { "lena\"[^}]*VIEWER", "max\"[^}]*USER", "admin\"[^}]*OWNER" }) {
				assertTrue(resolution + " " + members, members.matches("(?s).*\"username\":\"" + role + "\".*"));
			}
			assertTrue(program.admin("GET", "/cloud/api/projects", null).body.contains("\"name\":\"Lab\",\"owner\":\"admin\""));
			Program.Answer listed = program.call("GET", "/cloud/api/projects", null, max);
			assertTrue(listed.toString(), listed.body.contains("\"name\":\"Lab\""));
		}
	}

	/** A user's name with accented letters comes back whole, alone and in the list. */
	@Test
	public void g_accentedTextComesBackWhole() throws Exception {
		assertEquals(201, program.admin("POST", "/cloud/api/users",
				"{\"username\":\"zoe\",\"name\":\"Zoë Ångström\",\"password\":\"secret1\",\"email\":\"zoe@example.com\"}").status);
		for (String path : new String[] { "/users/zoe", "/users" }) {
			Program.Answer a = program.admin("GET", "/cloud/api" + path, null);
			assertTrue(path + " " + a, a.body.contains("\"name\":\"Zoë Ångström\""));
			// A browser or curl reads only as many bytes as Content-Length gives.
			assertEquals(path + " " + a, String.valueOf(a.body.getBytes(StandardCharsets.UTF_8).length), a.header("Content-Length"));
		}
	}

	/** Runs last: LDAP log-in is set as the product does (PUT configuration/ldap.xml) and the program restarted. */
	@Test
	public void z_anLdapUserLogsIn() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 10389));
		InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=dave,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: person",
				"objectClass: organizationalPerson", "objectClass: inetOrgPerson", "uid: dave", "cn: Dave Ldap", "sn: Ldap",
				"mail: dave@example.com", "userPassword: ldapPass1");
		ldap.startListening();
		try {
			String xml = new String(Files.readAllBytes(program.home.resolve("ldap.xml")), StandardCharsets.UTF_8);
			Program.Answer put = program.call("PUT", "/cloud/api/configuration/ldap.xml", null,
					Map.of("Authorization", Program.basic("admin", "passw0rd"), "Content-Type", "text/xml"), xml);
			assertEquals(put.toString(), 200, put.status);
			// The directory's administrators, listed with a space after the comma.
			Path auth = program.home.resolve("authentication.properties");
			Files.write(auth, new String(Files.readAllBytes(auth), StandardCharsets.ISO_8859_1)
					.replaceAll("(?m)^ldap\\.admin\\.users=.*$", "ldap.admin.users=bob, dave").getBytes(StandardCharsets.ISO_8859_1));
			restart();
			assertEquals(401, login("dave", "wrong").status);
			Program.Answer in = login("dave", "ldapPass1");
			assertEquals(in.toString(), 200, in.status);
			Program.Answer dave = program.admin("GET", "/cloud/api/users/dave", null);
			assertEquals(dave.toString(), 200, dave.status);
			assertEquals("dave@example.com", Program.field(dave.body, "email"));
			assertEquals(dave.body, "true", Program.field(dave.body, "isAdmin"));
			assertEquals(200, login("admin", "passw0rd").status);
			// Under LDAP the directory owns the users and their passwords.
			assertEquals(400, program.admin("POST", "/cloud/api/users", "{\"username\":\"frank\",\"password\":\"secret1\"}").status);
			assertEquals(500, program.call("GET", "/unsecured/cloud/api/auth/reminder/isEnabled", null, null).status);
		} finally {
			ldap.shutDown(true);
		}
	}

	/** Restarts the program as a server restart would; the mail settings point at the test's SMTP server again. */
	private static void restart() throws Exception {
		program.restart();
		pointMailAtSmtp();
	}
}
