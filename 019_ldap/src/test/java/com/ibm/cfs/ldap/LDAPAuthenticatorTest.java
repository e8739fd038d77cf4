/*
 * Starts an in-memory LDAP directory holding one user, points the shipped ldap.xml at it, and
 * parses that file into one LDAPConfig that every test shares. Each test builds its own
 * LDAPAuthenticator from that config and checks the result of a login.
 */
package com.ibm.cfs.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LDAP log-in through the shipped ldap.xml against a real directory on localhost.
 */
public class LDAPAuthenticatorTest {

	private static InMemoryDirectoryServer server;
	private static LDAPConfig config;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Set first, before the directory is built or the configuration parsed, so the run uses an
		// empty temporary home.
		System.setProperty("skc.home", Files.createTempDirectory("skc").toString());
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the system choose a free port, which is read back below with getListenPort.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		server = new InMemoryDirectoryServer(cfg);
		// Parents are added before children, since the directory refuses an entry whose parent is
		// missing.
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		server.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		server.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
				"cn: Alice Smith", "sn: Smith", "mail: alice@example.com", "userPassword: secret");
		server.startListening();
		// The path is relative to the working directory, and only the exact URL with port 10389 is
		// rewritten; any other URL in the file stays unchanged.
		String xml = new String(Files.readAllBytes(Paths.get("../home/ldap.xml")), StandardCharsets.UTF_8)
				.replace("ldap://localhost:10389", "ldap://localhost:" + server.getListenPort());
		config = new LDAPConfigXMLParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	@Test
	public void userLogsInAndNameAndMailAreRead() throws Exception {
		LDAPResultant result = new LDAPAuthenticator(config).authenticate("alice", "secret");
		assertTrue(result.isAuthenticated());
		// These expectations hold only if ldap.xml maps fullname to cn and email to mail.
		assertEquals("Alice Smith", result.getAttribute("fullname"));
		assertEquals("alice@example.com", result.getAttribute("email"));
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		assertFalse(new LDAPAuthenticator(config).authenticate("alice", "wrong").isAuthenticated());
		assertFalse(new LDAPAuthenticator(config).authenticate("bob", "secret").isAuthenticated());
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		assertFalse(new LDAPAuthenticator(config).authenticate("alice", "").isAuthenticated());
	}
}
