/*
 * Tests UserPasswordAuthenticatorImpl against a proxy user store that holds one user whose
 * password was set in plain text. setUp copies the shipped authentication.properties into a
 * temporary directory and points skc.home at it before building the authenticator. The tests then
 * expect one accepted log-in and three refused ones.
 */
package com.ibm.cfs.services.auth.impl.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.stores.UserStore;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Local log-in: the password is checked against the stored hash of the user's password.
 */
public class UserPasswordAuthenticatorImplTest {

	private static UserPasswordAuthenticatorImpl authenticator;

	@BeforeClass
	public static void setUp() throws Exception {
		File home = Files.createTempDirectory("skc").toFile();
		Files.copy(new File("../home/authentication.properties").toPath(), new File(home, "authentication.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// System properties are JVM-wide, so this setting stays in force for any later test run in
		// the same JVM.
		System.setProperty("skc.home", home.getPath());

		final User bob = new User();
		bob.setUsername("bob");
		bob.setPlainTextPassword("s3cret");
		// A user store holding the one user; only getUser and updateUser are asked for.
		UserStore store = (UserStore) Proxy.newProxyInstance(UserStore.class.getClassLoader(), new Class<?>[] { UserStore.class },
				(proxy, method, args) -> method.getName().equals("getUser") ? ("bob".equals(args[0]) ? bob : null) : Boolean.TRUE);
		authenticator = new UserPasswordAuthenticatorImpl(store);
	}

	@Test
	public void rightPasswordLogsIn() {
		assertTrue(authenticator.authenticate("bob", "s3cret"));
	}

	@Test
	public void badPasswordUnknownUserOrBlankPasswordIsRefused() {
		assertFalse(authenticator.authenticate("bob", "wrong"));
		// The right password under an unknown name is refused, because the store returns null for
		// any name other than the one user.
		assertFalse(authenticator.authenticate("alice", "s3cret"));
		// A password of a single space is refused even though the user exists.
		assertFalse(authenticator.authenticate("bob", " "));
	}
}
