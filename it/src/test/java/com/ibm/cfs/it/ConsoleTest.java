package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.qpid.client.AMQConnection;
import org.apache.qpid.client.AMQTopic;
import org.apache.qpid.framing.AMQShortString;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * What the services store read back after a restart, the migration and update console commands, and the events
 * published to an AMQP 0-10 broker.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConsoleTest {
	private static Program program;
	private static Object broker;
	private static final List<String> log = new ArrayList<>();
	private static final Logger[] loggers = { Logger.getLogger("com.ibm.cfs.services.migration"), Logger.getLogger("com.ibm.cfs.migration.console") };
	private static final Handler collector = new Handler() {
		public void publish(LogRecord record) {
			log.add(new SimpleFormatter().formatMessage(record));
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		program = Program.get();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		if (broker != null) {
			broker.getClass().getMethod("shutdown").invoke(broker);
		}
	}

	/** Runs first (the upgrade matches each current cloud with one of the earlier database, by host name). */
	@Test
	public void consoleMigrationsAndStoredDataAreReadBackAfterARestart() throws Exception {
		assertEquals(201, program.admin("POST", "/cloud/api/users",
				"{\"username\":\"dora\",\"name\":\"Dora\",\"password\":\"secret1\",\"email\":\"dora@example.com\"}").status);
		assertEquals(201, program.admin("POST", "/cloud/api/projects", "{\"name\":\"Apollo\",\"description\":\"moon\"}").status);
		assertTrue(new File(program.home.toFile(), "Database").isDirectory());

		// An earlier home folder: its configuration files and a database in the earlier schema, with users, a cloud, and
		// projects with members in the default domain and in a second one.
		Path old = Files.createTempDirectory("skc-old");
		Files.write(old.resolve("deployment.properties"), "com.ibm.cfs.project.creation.by.user=true\n".getBytes());
		Files.write(old.resolve("authentication.properties"), "admin.password=old\n".getBytes());
		Files.write(old.resolve("metering.properties"), "com.ibm.cfs.metering.data.interval=5\n".getBytes());
		try (Connection c = derby("jdbc:derby:" + old.resolve("Database") + ";create=true;user=cfs"); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE users (username VARCHAR(255) NOT NULL PRIMARY KEY, name VARCHAR(255), email VARCHAR(255), domain_id VARCHAR(255), password BLOB)");
			s.execute("INSERT INTO users VALUES ('olduser', 'Old User', 'old@example.com', NULL, NULL)");
			s.execute("CREATE TABLE cloudgroups (id VARCHAR(255) NOT NULL PRIMARY KEY, cloudgroupname VARCHAR(255), cloudtype VARCHAR(255),"
					+ " hostname VARCHAR(255), cloudport INTEGER, username VARCHAR(255))");
			s.execute("INSERT INTO cloudgroups VALUES ('7', 'Old', 'VMware', 'old.mock', 443, 'u')");
			s.execute("CREATE TABLE DomainEntity (id VARCHAR(255) NOT NULL PRIMARY KEY, name VARCHAR(256), defaultDomain SMALLINT, enabled SMALLINT)");
			s.execute("INSERT INTO DomainEntity VALUES ('1', 'Default', 1, 1), ('2', 'Research', 0, 1)");
			s.execute("CREATE TABLE ProjectEntity (id VARCHAR(255) NOT NULL PRIMARY KEY, name VARCHAR(256), domain_id VARCHAR(255), publicProject SMALLINT)");
			s.execute("INSERT INTO ProjectEntity VALUES ('10', 'Public', '1', 1), ('11', 'Moon', '1', 0), ('12', 'Mars', '2', 0), ('13', 'Public', '2', 1)");
			s.execute("CREATE TABLE ProjectEntity_users (projects_id VARCHAR(255), members_username VARCHAR(255))");
			s.execute("INSERT INTO ProjectEntity_users VALUES ('11', 'ann'), ('12', 'ben'), ('12', 'cid')");
			s.execute("CREATE TABLE ProjectEntity_roles (ProjectEntity_id VARCHAR(255), key0 VARCHAR(255), value VARCHAR(512))");
			s.execute("INSERT INTO ProjectEntity_roles VALUES ('11', 'ann', 'OWNER'), ('12', 'ben', 'OWNER'), ('12', 'cid', 'VIEWER')");
			PreparedStatement user = c.prepareStatement("INSERT INTO users VALUES (?, ?, ?, ?, ?)");
			for (String[] u : new String[][] { { "ann", "1" }, { "ben", "2" }, { "cid", "2" } }) {
				user.setString(1, u[0]);
				user.setString(2, u[0]);
				user.setString(3, u[0] + "@example.com");
				user.setString(4, u[1]);
				user.setBytes(5, MessageDigest.getInstance("SHA1").digest("secret1".getBytes()));
				user.execute();
			}
		}
		for (Logger logger : loggers) {
			logger.addHandler(collector);
		}
		console("migrateConfig " + old);
		console("migrateDatabase " + old);
		assertTrue(log.toString(), log.toString().contains("supported only when the configured database is DB2"));
		String upgrade = console("upgradeDatabase " + old);
		for (String step : new String[] { "clouds: 1", "domains: 2", "users: 4", "password resets", "projects: 4", "expiration policies", "events",
				"sequences", "network configurations", "images", "deployments", "requests", "accounts", "metrics" }) {
			assertTrue(step + upgrade + log, log.toString().contains("Migrated " + step));
		}
		assertTrue(upgrade + log, log.contains("Database migration complete."));

		program.restart();
		Program.Answer dora = program.call("GET", "/cloud/api/users/dora", null, Map.of("Authorization", Program.basic("dora", "secret1")));
		assertEquals(dora.toString(), 200, dora.status);
		// the administrator's password of the earlier home is not carried over
		assertEquals(200, program.admin("GET", "/cloud/api/users/admin", null).status);
		assertTrue(program.admin("GET", "/cloud/api/projects", null).body.contains("\"name\":\"Apollo\""));
		assertTrue(program.admin("GET", "/cloud/api/users/olduser", null).body.contains("\"name\":\"Old User\""));
		assertTrue(program.admin("GET", "/cloud/api/clouds", null).body.contains("\"hostname\":\"old.mock\""));
		assertEquals(200, program.call("GET", "/cloud/api/users/ann", null, Map.of("Authorization", Program.basic("ann", "secret1"))).status);
		String projects = program.admin("GET", "/cloud/api/projects", null).body;
		String mars = projects.replaceAll("(?s).*\"id\":\"(\\w+)\",\"name\":\"Mars\".*", "$1");
		String members = program.admin("GET", "/cloud/api/projects/" + mars + "/users", null).body;
		assertTrue(projects, projects.contains("\"name\":\"Moon\",\"owner\":\"ann\"") && projects.contains("\"name\":\"Mars\",\"owner\":\"ben\""));
		assertTrue(members, members.matches("(?s).*\"username\":\"cid\"[^}]*VIEWER.*"));
		String research = program.admin("GET", "/cloud/api/domains", null).body.replaceAll("(?s).*\"id\":\"(\\w+)\",\"name\":\"Research\".*", "$1");
		String users = program.admin("GET", "/cloud/api/users?domainId=" + research, null).body;
		assertTrue(users, users.contains("\"username\":\"cid\"") && !users.contains("\"username\":\"ann\""));
		Program.Answer bens = program.call("GET", "/cloud/api/projects?user=ben&domainId=" + research, null, Map.of("Authorization", Program.basic("ben", "secret1")));
		assertTrue(bens.toString(), bens.body.contains("\"name\":\"Mars\"") && bens.body.contains("\"name\":\"Public\""));
		String deployment = new String(Files.readAllBytes(program.home.resolve("deployment.properties")));
		assertTrue(deployment, deployment.contains("com.ibm.cfs.project.creation.by.user=true"));
		assertTrue(Files.exists(program.home.resolve("metering.properties")));
	}

	@Test
	public void migrateConfigCarriesARenamedKeyOverAndTheLogCommandSetsALevel() throws Exception {
		Path old = Files.createTempDirectory("skc-old");
		Files.write(old.resolve("deployment.properties"), "com.ibm.cfs.change.isd.none.exist.workloads.state.interval=7\n".getBytes());
		console("migrateConfig " + old);
		assertTrue(Files.readString(program.home.resolve("deployment.properties")).contains("com.ibm.cfs.process.hunging.deployments.interval=7"));
		String missing = console("migrateConfig " + old.resolve("none"));
		assertTrue(missing, missing.contains("Give the path of an existing directory") && !missing.contains("!"));

		// As the console's login profile (run.sh's gosh.home) sets the scope, the help's example reaches the parts' log command.
		String set = console("source " + new File(System.getProperty("cfs.root", ".."), "runtime/etc/gosh_profile").toURI() + "; log setlevel com.ibm.cfs=FINE; log list");
		assertTrue(set, set.contains("The level of logger com.ibm.cfs is now FINE.") && set.contains("com.ibm.cfs=FINE"));
		String noLogger = console("cfslog setlevel");
		assertTrue(noLogger, noLogger.contains("No logger was specified.") && noLogger.contains("at least one <logger>=<level>") && !noLogger.contains("!"));
		console("equinox:log setlevel com.ibm.cfs=INFO");
	}

	/** The product's update 1.0.1 from a local p2 repository, installed and rolled back on the profile run.sh writes. */
	@Test
	public void updateCommandsInstallAndRollBackAnUpdateFromALocalP2Repository() throws Exception {
		Path repo = Files.createTempDirectory("p2repo");
		String header = "<repository name='updates' type='%s' version='1.0.1.v-F20261217-0400'><properties size='0'/>";
		String unit = "<unit id='com.ibm.cfs.%s' version='1.0.1'>%s<provides size='1'><provided namespace='org.eclipse.equinox.p2.iu'"
				+ " name='com.ibm.cfs.%1$s' version='1.0.1'/></provides>%s</unit>";
		Files.write(repo.resolve("content.xml"), ("<?xml version='1.0' encoding='UTF-8'?><?metadataRepository version='1.1.0'?>"
				+ String.format(header, "org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository") + "<units size='2'>"
				+ String.format(unit, "product", "<update id='com.ibm.cfs.product' range='[0.0.0,1.0.1)' severity='0'/>", "<requires size='1'>"
						+ "<required namespace='org.eclipse.equinox.p2.iu' name='com.ibm.cfs.update.console' range='[1.0.1,1.0.1]'/></requires>")
				+ String.format(unit, "update.console", "", "") + "</units></repository>").getBytes());
		Files.write(repo.resolve("artifacts.xml"), ("<?xml version='1.0' encoding='UTF-8'?><?artifactRepository version='1.1.0'?>"
				+ String.format(header, "org.eclipse.equinox.p2.artifact.repository.simpleRepository")
				+ "<mappings size='1'><rule filter='(&amp; (classifier=osgi.bundle))' output='${repoUrl}/plugins/${id}_${version}.jar'/></mappings>"
				+ "<artifacts size='0'/></repository>").getBytes());
		String uri = repo.toUri().toString();
		String update = "com.ibm.cfs.product 1.0.0 ==> com.ibm.cfs.product 1.0.1";

		assertEquals("1.0.0", console("version").trim());
		assertTrue(console("checkupdates").contains("No updates found"));
		assertTrue(console("rollbackupdates").contains("No update timestamps"));
		assertTrue(console("addrepo " + uri).contains("was added"));
		String shown = console("showrepos");
		assertTrue(shown, shown.indexOf("\t" + uri) > 0 && shown.indexOf("\t" + uri) < shown.indexOf("Artifact repositories:"));
		assertTrue(console("checkupdates").contains(update));
		String installed = console("installupdates");
		assertTrue(installed, installed.contains(update) && installed.contains("are installed"));
		String timestamps = console("updatetimestamps");
		assertTrue(timestamps, timestamps.matches("Update timestamps:\\R\\d+: .*: 1\\.0\\.0\\R\\d+: .*: 1\\.0\\.1\\R"));
		assertTrue(console("rollbackupdates").contains("Rolled back"));
		assertTrue(console("checkupdates").contains(update));
		assertTrue(console("delrepo " + uri).contains("was removed"));
		assertFalse(console("showrepos").contains(uri));
	}

	@Test
	public void deploymentEventsArePublishedToTheBroker() throws Exception {
		int port = startBroker();
		Files.write(program.home.resolve("messaging.properties"), ("com.ibm.cfs.messaging.enabled=true\ncom.ibm.cfs.messaging.port=" + port
				+ "\ncom.ibm.cfs.messaging.password=admin\ncom.ibm.cfs.messaging.ssl.enabled=false\ncom.ibm.cfs.messaging.topic=sce.events\n").getBytes());
		program.restart();
		javax.jms.Connection subscriber = new AMQConnection("amqp://admin:admin@subscriber/test?brokerlist='tcp://localhost:" + port + "'");
		try {
			Session session = subscriber.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(new AMQTopic(new AMQShortString("sce.events"), new AMQShortString("")));
			subscriber.start();
			assertEquals(201, program.admin("POST", "/cloud/api/clouds", "{\"name\":\"Events\",\"cloudType\":\"VMware\","
					+ "\"hostname\":\"events.mock\",\"port\":\"443\",\"username\":\"u\",\"password\":\"p\"}").status);
			List<String> events = new ArrayList<>();
			String image = null;
			while (image == null) {
				TextMessage m = (TextMessage) consumer.receive(20000);
				assertTrue("no image discovered: " + events, m != null);
				events.add(m.getStringProperty("subject"));
				image = "IMAGE_DISCOVERY".equals(m.getStringProperty("subject")) ? m.getStringProperty("object") : null;
			}
			Program.Answer created = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
			assertEquals(created.toString(), 201, created.status);
			String id = created.header("Location").replaceAll(".*/", "");
			// deployed and deleted for real: the program polls the in-memory vCenter and sees the machine go
			System.setProperty("com.ibm.cfs.billing.enabled", "false"); // not charged: billing is another area's job
			assertEquals(200, program.admin("PUT", "/cloud/api/workloads/" + id, "{\"state\":\"EXECUTING\",\"name\":\"ev1\",\"properties\":["
					+ "{\"name\":\"VMWareUseLinkedClones\",\"value\":\"true\"},{\"name\":\"networkdevice.Network Adapter 1.usedhcp\",\"value\":\"true\"}]}").status);
			program.await("/cloud/api/workloads/" + id, "\"state\":\\{\"id\":\"OK\"", 60);
			assertEquals(200, program.admin("DELETE", "/cloud/api/workloads/" + id + "?hard=true", null).status);
			List<String> deployment = new ArrayList<>();
			for (TextMessage m; deployment.size() < 3 && (m = (TextMessage) consumer.receive(30000)) != null;) {
				events.add(m.getStringProperty("subject"));
				if (id.equals(m.getStringProperty("object")) && m.getStringProperty("subject").matches("DEPLOYMENT_(CREATION|DELETION_REQUEST|DELETION)")) {
					assertTrue(m.getText(), m.getText().contains("\"uri\":\"/cloud/api/workloads/" + id + "\""));
					deployment.add(m.getStringProperty("subject"));
				}
			}
			assertEquals(events.toString(), List.of("DEPLOYMENT_CREATION", "DEPLOYMENT_DELETION_REQUEST", "DEPLOYMENT_DELETION"), deployment);
			assertTrue(events.toString(), events.contains("CLOUD_CREATED"));
		} finally {
			subscriber.close();
		}
	}


	/** Runs a line in the program's console (Gogo, where the parts' CommandProviders are registered); returns its output. */
	private static String console(String line) throws Exception {
		BundleContext context = program.framework.getBundleContext();
		ServiceReference<?> reference = context.getServiceReference("org.apache.felix.service.command.CommandProcessor");
		Class<?> processor = reference.getBundle().loadClass("org.apache.felix.service.command.CommandProcessor");
		Class<?> session = reference.getBundle().loadClass("org.apache.felix.service.command.CommandSession");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream print = new PrintStream(out, true);
		Object s = processor.getMethod("createSession", InputStream.class, OutputStream.class, OutputStream.class)
				.invoke(context.getService(reference), new ByteArrayInputStream(new byte[0]), print, print);
		try {
			session.getMethod("execute", CharSequence.class).invoke(s, line);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace(print);
		}
		session.getMethod("close").invoke(s);
		return out.toString();
	}

	/** A connection to an embedded Derby database through the program's Derby engine. */
	private static Connection derby(String url) throws Exception {
		for (Bundle b : program.framework.getBundleContext().getBundles()) {
			if ("derby".equals(b.getSymbolicName())) {
				return ((Driver) b.loadClass("org.apache.derby.jdbc.EmbeddedDriver").getConstructor().newInstance()).connect(url, new Properties());
			}
		}
		throw new IllegalStateException("no Derby bundle");
	}

	/** A Qpid 6.1.7 broker (AMQP 0-10, user admin/admin, virtual host test) in a class loader of its own, as 001's test runs it. */
	private static int startBroker() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path work = Files.createTempDirectory("qpid");
		Path config = work.resolve("broker.json");
		Files.write(config, ("{\"name\":\"broker\",\"modelVersion\":\"6.1\",\"authenticationproviders\":[{\"name\":\"plain\",\"type\":\"Plain\","
				+ "\"users\":[{\"name\":\"admin\",\"type\":\"managed\",\"password\":\"admin\"}]}],"
				+ "\"ports\":[{\"name\":\"AMQP\",\"port\":" + port + ",\"protocols\":[\"AMQP_0_10\"],\"authenticationProvider\":\"plain\","
				+ "\"virtualhostaliases\":[{\"name\":\"nameAlias\",\"type\":\"nameAlias\"}]}],"
				+ "\"virtualhostnodes\":[{\"name\":\"test\",\"type\":\"Memory\",\"virtualHostInitialConfiguration\":\"{\\\"type\\\":\\\"Memory\\\"}\"}]}").getBytes());
		File[] jars = new File(System.getProperty("cfs.root", ".."), "001_cfs/target/qpid-broker").listFiles();
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) {
			urls[i] = jars[i].toURI().toURL();
		}
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			Class<?> options = loader.loadClass("org.apache.qpid.server.BrokerOptions");
			Object o = options.getConstructor().newInstance();
			options.getMethod("setConfigurationStoreType", String.class).invoke(o, "Memory");
			options.getMethod("setInitialConfigurationLocation", String.class).invoke(o, config.toUri().toString());
			options.getMethod("setConfigProperty", String.class, String.class).invoke(o, "qpid.work_dir", work.toString());
			broker = loader.loadClass("org.apache.qpid.server.Broker").getConstructor().newInstance();
			broker.getClass().getMethod("startup", options).invoke(broker, o);
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		return port;
	}
}
