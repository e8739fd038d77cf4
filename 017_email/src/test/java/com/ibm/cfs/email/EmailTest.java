/*
 * Integration tests that send mail through a GreenMail SMTP server started once on a free
 * localhost port. setUp writes an email.properties into a temporary folder and points the skc.home
 * system property at it before reading DefaultEmailProperties, so the settings come from that
 * file. It then writes the server's real port into the SMTP properties object. All tests share
 * that one Properties object; unreachableServerFailsTheSend changes the port and puts it back in
 * finally so later tests still reach the server.
 */
package com.ibm.cfs.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * E-mails built from the settings in the home folder go to an SMTP server on localhost.
 */
public class EmailTest {

	private static GreenMail smtp;
	private static Properties session;

	@BeforeClass
	public static void setUp() throws Exception {
		Path home = Files.createTempDirectory("skc");
		// The relay host value has spaces around it, and default.notifications is "yes"; the first
		// test still expects notifyByDefault to be false.
		Files.write(home.resolve("email.properties"), ("com.ibm.cfs.email.relay.host= localhost \n"
				+ "com.ibm.cfs.email.from.address=admin@localhost.localdomain\n"
				+ "com.ibm.cfs.email.subject.prefix=[Cloud]\n"
				+ "com.ibm.cfs.email.default.notifications=yes\n").getBytes());
		System.setProperty("skc.home", home.toString());
		// Port 0 lets the system pick a free port; the real one is read back after start.
		smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		session = DefaultEmailProperties.getInstance().getSmtpProperties();
		// The tests expect mail sent later by new Email objects to use this port, so the change
		// must land in the very object that getSmtpProperties returned.
		session.put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterClass
	public static void tearDown() {
		smtp.stop();
	}

	@Test
	public void mailGoesToEveryRecipientWithPrefixedSubject() throws Exception {
		assertTrue(Email.isEnabled());
		assertFalse(Email.notifyByDefault());
		Email email = new Email();
		assertTrue(email.addToAddress("bob@example.com"));
		assertTrue(email.addToAddress("ann@example.com"));
		// The configured prefix "[Cloud]" plus " Deployment ready" gives the subject "[Cloud]
		// Deployment ready"; the null body piece adds nothing, so the body is "Your deployment is
		// ready.".
		email.appendToSubject(" Deployment ready");
		email.appendToBody("Your deployment ");
		email.appendToBody(null);
		email.appendToBody("is ready.");
		email.send();

		// This waits up to 5000 ms for two deliveries, one for each recipient.
		assertTrue(smtp.waitForIncomingEmail(5000, 2));
		MimeMessage received = smtp.getReceivedMessages()[0];
		assertEquals("[Cloud] Deployment ready", received.getSubject());
		assertEquals(Arrays.asList(new InternetAddress("bob@example.com"), new InternetAddress("ann@example.com")),
				Arrays.asList(received.getAllRecipients()));
		assertEquals("admin@localhost.localdomain", ((InternetAddress) received.getFrom()[0]).getAddress());
		assertEquals("Your deployment is ready.", GreenMailUtil.getBody(received));
	}

	@Test
	public void addressesAreCheckedAndIncompleteMailIsNotSent() {
		Email email = new Email();
		// An invalid To or From address is refused, and From keeps the configured default; adding
		// the same recipient again is refused, so one remains.
		assertFalse(email.addToAddress("not-an-address"));
		assertFalse(email.setFrom("nobody", "Nobody"));
		assertEquals("admin@localhost.localdomain", email.getFromAddress());
		assertTrue(email.addToAddress("bob@example.com"));
		assertFalse(email.addToAddress("bob@example.com"));
		assertEquals(1, email.getToAddresses().size());
		// Without a body the mail is incomplete, and send must throw EmailFailureException.
		assertFalse(email.isComplete());
		try {
			email.send();
			fail("a mail without body was sent");
		} catch (EmailFailureException expected) {
			// refused before any connection
		}

		email.setSubject("Other");
		email.setBody("text");
		// clear empties the recipients, sets the body to null and resets the subject to the bare
		// prefix.
		email.clear();
		assertTrue(email.getToAddresses().isEmpty());
		assertEquals("[Cloud]", email.getSubject());
		assertEquals(null, email.getBody());
	}

	@Test
	public void unreachableServerFailsTheSend() throws Exception {
		// The original port is saved so finally can restore it for the other tests.
		Object port = session.get("mail.smtp.port");
		// The socket is closed as soon as its port is read, so nothing listens there and the
		// connection fails.
		try (ServerSocket free = new ServerSocket(0)) {
			session.put("mail.smtp.port", String.valueOf(free.getLocalPort()));
		}
		Email email = new Email();
		email.addToAddress("bob@example.com");
		email.setBody("text");
		try {
			email.send();
			fail("sent without a server");
		} catch (EmailFailureException expected) {
			// the connection failure is reported
		} finally {
			session.put("mail.smtp.port", port);
		}
	}
}
