package com.ibm.cfs.it;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.hooks.service.EventListenerHook;
import org.osgi.framework.hooks.service.FindHook;
import org.osgi.framework.hooks.service.ListenerHook.ListenerInfo;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The whole program for the tests: Equinox started in this JVM with the host's bundles
 * (runtime/target/plugins) and every built part and stand-in, a fresh home folder filled from
 * home/, and the HTTP port free on localhost. The licence filter's registration is left out
 * (hidden from the APIs by service hooks), so the jobs behind the licence check can be tried.
 * One program serves all tests of the JVM.
 */
public final class Program {
	private static Program program;

	public final Framework framework;
	public final int port;
	public final Path home;

	public static synchronized Program get() throws Exception {
		if (program == null) {
			program = new Program(home -> { });
		}
		return program;
	}

	/** As get(), with prepareHome run on the fresh home folder before the framework starts. */
	public static synchronized Program get(java.util.function.Consumer<Path> prepareHome) throws Exception {
		if (program == null) {
			program = new Program(prepareHome);
		}
		return program;
	}

	private Program(java.util.function.Consumer<Path> prepareHome) throws Exception {
		Path root = Paths.get(System.getProperty("cfs.root", "..")).toAbsolutePath().normalize();
		home = Files.createTempDirectory("skc-home");
		copy(root.resolve("home"), home);
		prepareHome.accept(home);
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("skc.home", home.toString());
		Map<String, String> config = new HashMap<>();
		Path area = Files.createTempDirectory("osgi");
		writeProfile(root, area);
		config.put("org.osgi.framework.storage", area.resolve("configuration").toString());
		config.put("osgi.install.area", area.toString());
		config.put("eclipse.p2.profile", "DefaultProfile");
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("org.osgi.service.http.port", String.valueOf(port));
		config.put("org.apache.felix.http.host", "localhost");
		config.put("skc.home", home.toString());
		config.put("org.osgi.framework.system.packages.extra", "javax.rmi");
		config.put("org.osgi.framework.bootdelegation", "javax.xml.*,org.xml.sax,org.xml.sax.*,org.w3c.dom,org.w3c.dom.*");
		config.put("eclipse.ignoreApp", "true");
		config.put("osgi.console.enable.builtin", "false");
		FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
		framework = factory.newFramework(config);
		framework.init();
		BundleContext context = framework.getBundleContext();
		hideLicenceFilter(context);
		List<Bundle> bundles = new ArrayList<>();
		List<Path> jars = new ArrayList<>();
		try (Stream<Path> plugins = Files.list(root.resolve("runtime/target/plugins"))) {
			plugins.filter(p -> !p.getFileName().toString().startsWith("org.eclipse.osgi-")).forEach(jars::add);
		}
		try (Stream<Path> parts = Files.list(root)) {
			parts.filter(p -> p.getFileName().toString().matches("\\d{3}_.*")).forEach(p -> jars.add(p.resolve("target/" + p.getFileName() + "-1.0.0.jar")));
		}
		try (Stream<Path> stubs = Files.list(root.resolve("stubs"))) {
			stubs.forEach(s -> {
				File[] built = s.resolve("target").toFile().listFiles((d, n) -> n.endsWith(".jar"));
				if (built != null) {
					for (File f : built) {
						jars.add(f.toPath());
					}
				}
			});
		}
		for (Path jar : jars) {
			if (Files.exists(jar)) {
				bundles.add(context.installBundle(jar.toUri().toString()));
			}
		}
		framework.start();
		for (Bundle b : bundles) {
			if (b.getHeaders().get("Fragment-Host") == null) {
				b.start();
			}
		}
		awaitApi();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				framework.stop();
				framework.waitForStop(20000);
			} catch (Exception e) {
			}
		}));
	}

	/** Waits (two minutes at most) until the REST API answers. */
	private void awaitApi() throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			try {
				if (call("GET", "/cloud/api/productInfo/version", null, null).status != 404) {
					return;
				}
			} catch (IOException e) {
				// not listening yet
			}
			Thread.sleep(500);
		}
	}

	/**
	 * Stops the whole program and starts it again on the same home folder and port, as a server
	 * restart would, with the licence filter's registration still left out.
	 */
	public void restart() throws Exception {
		framework.stop();
		framework.waitForStop(60000);
		framework.init();
		hideLicenceFilter(framework.getBundleContext());
		framework.start();
		awaitApi();
	}

	/** GETs path as the administrator until its body matches regex, within seconds; returns that body. */
	public String await(String path, String regex, int seconds) throws Exception {
		String body = null;
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(500)) {
			body = admin("GET", path, null).body;
			if (body.matches("(?s).*" + regex + ".*")) {
				return body;
			}
		}
		throw new AssertionError(path + " never matched " + regex + ": " + body);
	}

	/** The first value of name in a JSON text (quoted or not), or null. */
	public static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** The id of the item named name in a JSON list (the id just before its name). */
	public static String idOf(String json, String name) {
		return json.replaceAll("(?s).*\"id\":\"([^\"]+)\",\"name\":\"" + name + "\".*", "$1");
	}

	/** Writes p2's profile DefaultProfile into the p2 data area beside the configuration (area/p2), as run.sh does. */
	private static void writeProfile(Path root, Path area) throws IOException {
		String version = Files.readString(root.resolve("009_core/src/main/resources/product.properties")).replaceAll("(?s).*\nversion=(\\S+).*", "$1");
		String now = String.valueOf(System.currentTimeMillis());
		Path profile = Files.createDirectories(area.resolve("p2/org.eclipse.equinox.p2.engine/profileRegistry/DefaultProfile.profile"));
		Files.writeString(profile.resolve(now + ".profile"), Files.readString(root.resolve("runtime/DefaultProfile.profile"))
				.replace("@VERSION@", version).replace("@INSTALL@", area.toString()).replace("@TIMESTAMP@", now));
	}

	/** Hides every RestFilter service of the licence bundle from the other bundles. */
	private static void hideLicenceFilter(BundleContext context) {
		context.registerService(FindHook.class, (BundleContext ctx, String name, String filter, boolean allServices,
				Collection<ServiceReference<?>> references) -> references.removeIf(Program::isLicenceFilter), null);
		context.registerService(EventListenerHook.class, (ServiceEvent event, Map<BundleContext, Collection<ListenerInfo>> listeners) -> {
			if (isLicenceFilter(event.getServiceReference())) {
				listeners.clear();
			}
		}, null);
	}

	private static boolean isLicenceFilter(ServiceReference<?> reference) {
		String[] classes = (String[]) reference.getProperty("objectClass");
		return classes != null && classes[0].equals("com.ibm.cfs.rest.apis.RestFilter")
				&& "com.ibm.cfs.license".equals(reference.getBundle().getSymbolicName());
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Iterator<Path> i = files.iterator(); i.hasNext();) {
				Path f = i.next();
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** An HTTP answer: status, headers and body. */
	public static final class Answer {
		public final int status;
		public final String body;
		public final Map<String, List<String>> headers;

		Answer(int status, String body, Map<String, List<String>> headers) {
			this.status = status;
			this.body = body;
			this.headers = headers;
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (name.equalsIgnoreCase(e.getKey())) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		public String toString() {
			return status + " " + body;
		}
	}

	/** Basic authorization header value for user and password. */
	public static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** Calls the program on localhost; headers alternate name, value. JSON body when given. */
	public Answer call(String method, String path, String body, Map<String, String> headers) throws IOException {
		return call(method, path, body, headers, null);
	}

	/** As call, with a raw body (form) whose Content-Type the headers give. */
	public Answer call(String method, String path, String body, Map<String, String> headers, String raw) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/json, */*;q=0.5");
		if (headers != null) {
			headers.forEach(c::setRequestProperty);
		}
		if (body != null || raw != null) {
			c.setDoOutput(true);
			if (raw == null) {
				c.setRequestProperty("Content-Type", "application/json");
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write((raw != null ? raw : body).getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
			in.close();
		}
		return new Answer(status, bytes.toString(StandardCharsets.UTF_8), c.getHeaderFields());
	}

	/** Calls as the shipped administrator (HTTP basic). */
	public Answer admin(String method, String path, String body) throws IOException {
		return call(method, path, body, Map.of("Authorization", basic("admin", "passw0rd")));
	}
}
