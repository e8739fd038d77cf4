/*
 * Drives MigrateCommandsProvider with dynamic proxies acting as the product, its migration
 * services and the console. The fake product reports ON until a shutdown is recorded and OFF after
 * it. The calls list keeps shutdowns and migration calls in order, so each test can check that
 * shutdown comes first and which argument reached the services.
 */
package com.ibm.cfs.migration.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.CFSState;
import com.ibm.cfs.app.services.MigrationServices;
import com.ibm.cfs.util.EncodingUtils;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console commands read their arguments and hand the location to the migration services of a
 * running product, shutting it down first.
 */
public class MigrateCommandsProviderTest {

	private static File home;
	/**
	 * Fresh for each test; each entry is a method name, followed by its first argument for
	 * migration calls.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final StringBuilder out = new StringBuilder();
	private MigrateCommandsProvider provider;

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@BeforeClass
	public static void setUpHome() throws Exception {
		home = Files.createTempDirectory("skc").toFile();
		System.setProperty("skc.home", home.getAbsolutePath());
	}

	@Before
	public void setUp() {
		// a is null for methods without parameters, so this relies on each migration method called
		// taking at least one.
		final MigrationServices migration = fake(MigrationServices.class, (p, m, a) -> calls.add(m.getName() + " " + a[0]));
		provider = new MigrateCommandsProvider();
		provider.setCFS(fake(CFS.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getState": return calls.contains("shutdown") ? CFSState.OFF : CFSState.ON;
			case "getMigrationServices": return migration;
			case "shutdown": return calls.add("shutdown");
			// Null is only safe for CFS methods returning objects or void; a primitive return type
			// would make the proxy throw.
			default: return null;
			}
		}));
	}

	private CommandInterpreter console(String... arguments) {
		// Arguments are handed out in order, and null once they run out.
		final Iterator<String> args = Arrays.asList(arguments).iterator();
		return fake(CommandInterpreter.class, (p, m, a) -> {
			if (m.getName().equals("nextArgument"))
				return args.hasNext() ? args.next() : null;
			out.append(a == null ? "" : a[0]).append('\n');
			return null;
		});
	}

	@Test
	public void upgradeShutsDownAndPassesTheFolderWithSeparator() throws Exception {
		provider._upgradeDatabase(console(home.getPath()));
		assertEquals(Arrays.asList("shutdown", "upgradeDataBase " + home.getPath() + File.separator), calls);
	}

	@Test
	public void upgradeWithCredentialsPassesThemEncoded() throws Exception {
		provider._upgradeDatabase(console("//db2host:50000/CFS", "db2inst1", "pa$s"));
		// Index 1 skips the shutdown entry; splitting on $ yields three parts only because the
		// encoding leaves no literal $, which the password pa$s tests.
		String[] parts = calls.get(1).substring("upgradeDataBase ".length()).split("\\$");
		assertEquals(Arrays.asList("//db2host:50000/CFS", "db2inst1", "pa$s"),
				Arrays.asList(EncodingUtils.decode(parts[0]), EncodingUtils.decode(parts[1]), EncodingUtils.decode(parts[2])));
	}

	@Test
	public void missingOrAbsentFolderIsReportedWithoutMigrating() throws Exception {
		provider._migrateConfig(console());
		provider._migrateConfig(console(new File(home, "nothing").getPath()));
		provider._upgradeDatabase(console(new File(home, "nothing").getPath()));
		// Across all three commands there is exactly one shutdown and no migration call.
		assertEquals(Arrays.asList("shutdown"), calls);
		assertTrue(out.toString(), out.toString().startsWith("No directory was specified."));
		assertTrue(out.toString(), out.toString().contains("nothing does not exist."));
	}

	@Test
	public void databaseMigrationNeedsDb2() throws Exception {
		provider._migrateDatabase(console(home.getPath()));
		assertTrue(calls.isEmpty());
	}
}
