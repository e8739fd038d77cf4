/*
 * Exercises the console's addrepo and rollbackupdates commands against JDK dynamic proxies
 * standing in for the p2 services. The fake metadata and artifact managers add each loaded URI to
 * known or knownArtifacts and take it out again on removeRepository. Each test therefore reads
 * those lists after the command to see which repositories stayed. A test picks what a repository
 * reports by setting repositoryVersion, and optionally artifactVersion, before calling addrepo.
 * The agent looks services up in the services map when they are asked for, so a test can register
 * the profile registry, planner and engine after setUp has run.
 */
package com.ibm.cfs.update.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.ProductInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.junit.Before;
import org.junit.Test;

/**
 * addrepo keeps a p2 repository only when its version is a fix pack, interim fix or driver build of the product's
 * release. The p2 agent is a fake holding the known metadata and artifact repositories and the profile snapshots.
 */
public class UpdateCommandsProviderTest {

	/**
	 * URIs handed to the fake metadata manager's loadRepository and not yet removed. A URI loaded
	 * twice appears twice, and removeRepository drops only the first equal entry.
	 */
	private final List<URI> known = new ArrayList<URI>();
	private final List<URI> knownArtifacts = new ArrayList<URI>();
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Read when each call on the fake repository is made, not in setUp. Changing it between two
	 * addrepo calls therefore changes what the second repository reports. For the artifact
	 * repository, a non-null artifactVersion takes its place.
	 */
	private String repositoryVersion;
	private String artifactVersion;
	private UpdateCommandsProvider provider;

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		// Builds a proxy for the one interface; whatever the handler returns becomes the result of
		// the call. A handler that returns null for a method with a primitive return type would
		// make that call throw NullPointerException.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Before
	public void setUp() throws Exception {
		// Every method of the repository answers with the current repositoryVersion, whichever
		// query the provider makes.
		final IMetadataRepository repository = fake(IMetadataRepository.class, (p, m, a) -> repositoryVersion);
		final IMetadataRepositoryManager manager = fake(IMetadataRepositoryManager.class, (p, m, a) -> {
			if (m.getName().equals("loadRepository")) {
				known.add((URI) a[0]);
				return repository;
			}
			if (m.getName().equals("removeRepository")) {
				// List.remove(Object) drops the first equal URI and returns whether it found one,
				// which becomes removeRepository's boolean result.
				return known.remove(a[0]);
			}
			return null;
		});
		final IArtifactRepository artifacts = fake(IArtifactRepository.class,
				(p, m, a) -> artifactVersion != null ? artifactVersion : repositoryVersion);
		services.put(IMetadataRepositoryManager.SERVICE_NAME, manager);
		services.put(IArtifactRepositoryManager.SERVICE_NAME, fake(IArtifactRepositoryManager.class, (p, m, a) -> {
			if (m.getName().equals("loadRepository")) {
				knownArtifacts.add((URI) a[0]);
				return artifacts;
			}
			return m.getName().equals("removeRepository") ? knownArtifacts.remove(a[0]) : null;
		}));
		// Any call on the agent uses its first argument as the key into services. A service that
		// has not been put in the map comes back as null.
		final IProvisioningAgent agent = fake(IProvisioningAgent.class, (p, m, a) -> services.get(a[0]));
		provider = new UpdateCommandsProvider();
		provider.setAgentProvider(fake(IProvisioningAgentProvider.class, (p, m, a) -> agent));
		provider.setUpdateOutputStream(new PrintStream(out, true));
	}

	private void addrepo(String... arguments) {
		final Iterator<String> args = Arrays.asList(arguments).iterator();
		// Each call on the fake interpreter, whatever its name, yields the next argument in order,
		// and null once they run out.
		provider._addrepo(fake(CommandInterpreter.class, (p, m, a) -> args.hasNext() ? args.next() : null));
	}

	@Test
	public void fixPackOfTheProductReleaseIsKept() {
		String release = ProductInfo.getInstance().getVersion();
		repositoryVersion = release + ".v-F20261201";
		addrepo("FILE:/tmp/updates");
		// The argument's scheme is upper case but the expected URI is lower case, so the test
		// expects the scheme to be normalised before loading.
		assertEquals(Arrays.asList(URI.create("file:/tmp/updates")), known);
		assertTrue(out.toString(), out.toString().contains("was added"));
	}

	@Test
	public void otherReleaseOrPlainVersionIsRemovedAgain() {
		// First a qualified version of another release, then the bare release version with no
		// qualifier. The test expects both repositories to be loaded and removed again, leaving
		// known empty.
		repositoryVersion = "9.9.0.v-F20261201";
		addrepo("file:/tmp/updates");
		repositoryVersion = ProductInfo.getInstance().getVersion();
		addrepo("file:/tmp/updates");
		assertTrue(known.isEmpty());
		assertTrue(out.toString(), out.toString().contains("does not hold updates compatible"));
	}

	@Test
	public void repositoryWhoseArtifactsAreOfAnotherReleaseIsRemovedFromBothLists() {
		repositoryVersion = ProductInfo.getInstance().getVersion() + ".v-F20261201";
		// The metadata matches the release but the artifact repository reports another one. The
		// test expects the URI to be gone from both lists.
		artifactVersion = "9.9.0.v-F20261201";
		addrepo("file:/tmp/updates");
		assertTrue(known.toString(), known.isEmpty() && knownArtifacts.isEmpty());
		assertTrue(out.toString(), out.toString().contains("does not hold updates compatible"));
	}

	/** A rollback whose plan the engine fails to perform leaves the install as it was, and says so. */
	@Test
	public void failedRollbackIsNotReportedDone() {
		// The registry gives two timestamps and answers every other query with the same empty
		// profile. Every planner call returns null.
		final IProfile profile = fake(IProfile.class, (p, m, a) -> null);
		services.put(IProfileRegistry.SERVICE_NAME, fake(IProfileRegistry.class,
				(p, m, a) -> m.getName().equals("listProfileTimestamps") ? new long[] { 1L, 2L } : profile));
		services.put(IPlanner.SERVICE_NAME, fake(IPlanner.class, (p, m, a) -> null));
		// Every engine call returns an error status. The test expects that status's message to be
		// printed and no success message.
		services.put(IEngine.SERVICE_NAME, fake(IEngine.class,
				(p, m, a) -> new Status(IStatus.ERROR, "org.eclipse.equinox.p2.engine", "artifact missing")));
		provider._rollbackupdates(fake(CommandInterpreter.class, (p, m, a) -> null));
		assertFalse(out.toString(), out.toString().contains("Rolled back"));
		assertTrue(out.toString(), out.toString().contains("artifact missing"));
	}

	@Test
	public void onlyHttpAndFileUrlsAreLoaded() {
		// The test expects an ftp URL to be refused before any loadRepository call, so known stays
		// empty.
		addrepo("ftp://localhost/updates");
		assertTrue(known.isEmpty());
		assertTrue(out.toString(), out.toString().contains("Invalid repository URL"));
	}
}
