/*
 * Sends a real password-reset notice through NotificationServicesImpl to an in-process GreenMail
 * SMTP server and reads it back. setUp copies the shipped e-mail settings and the reset template
 * into a temporary skc.home and starts GreenMail on a free port. It then writes that port into the
 * SMTP properties of the DefaultEmailProperties singleton by reflection, and tearDown stops the
 * server after each test. The test expects one message to the user's address, with a reset subject
 * and a link built from the scheme, host, username and key.
 */
package com.ibm.cfs.services.base.notification.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.services.base.impl.internal.NotificationServicesImpl;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A password-recovery notice goes out through the shipped e-mail settings and template to a real
 * SMTP server on localhost.
 */
public class PasswordResetEmailTest {

	private GreenMail smtp;

	@Before
	public void setUp() throws Exception {
		Path home = Files.createTempDirectory("skc");
		// The template goes in an email subdirectory of the home, next to email.properties at its
		// top level.
		Path email = Files.createDirectories(home.resolve("email"));
		Files.copy(Paths.get("../home/email.properties"), home.resolve("email.properties"));
		Files.copy(Paths.get("../home/email/password-reset.properties"), email.resolve("password-reset.properties"));
		System.setProperty("skc.home", home.toString());
		// Port 0 lets the server pick a free port, which is read back below through
		// getSmtp().getPort().
		smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The shipped settings name the relay host only (port 25); point them at this server's port.
		Method defaults = Class.forName("com.ibm.cfs.email.DefaultEmailProperties").getMethod("getInstance");
		defaults.setAccessible(true);
		// getInstance is static, so it is invoked with a null target.
		Object instance = defaults.invoke(null);
		Method smtpProperties = instance.getClass().getMethod("getSmtpProperties");
		smtpProperties.setAccessible(true);
		((Properties) smtpProperties.invoke(instance)).put("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@After
	public void tearDown() {
		smtp.stop();
	}

	@Test
	public void resetNoticeIsSent() throws Exception {
		User user = new User();
		user.setUsername("bob");
		user.setName("Bob");
		user.setEmail("bob@example.com");
		user.setLocale(Locale.getDefault());
		PasswordReset reset = new PasswordReset("bob");
		reset.setKey("k-123");
		// The limit date is simply the current time; only the recipient, the subject and the link
		// are checked.
		reset.setLimitDate(new Date());

		new NotificationServicesImpl().notifyAboutResetPassword(user, reset, "http", "localhost:8080");

		// Delivery may finish after the call returns, so this waits up to 5000 ms for one message.
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("bob@example.com", received[0].getAllRecipients()[0].toString());
		assertTrue(received[0].getSubject().contains("Password reset"));
		String body = GreenMailUtil.getBody(received[0]);
		// The link joins the scheme and host arguments with the username and the key set above.
		assertTrue(body, body.contains("http://localhost:8080/?username=bob&key=k-123"));
	}
}
