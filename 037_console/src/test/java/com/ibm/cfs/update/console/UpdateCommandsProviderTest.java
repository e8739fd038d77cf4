package com.ibm.cfs.update.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.ProductInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.junit.Before;
import org.junit.Test;

/**
 * addrepo keeps a p2 repository only when its version is a fix pack, interim fix or driver build of the product's
 * release. The p2 agent is a fake holding the known metadata repositories.
 */
public class UpdateCommandsProviderTest {

	private final List<URI> known = new ArrayList<URI>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private String repositoryVersion;
	private UpdateCommandsProvider provider;

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Before
	public void setUp() throws Exception {
		final IMetadataRepository repository = fake(IMetadataRepository.class, (p, m, a) -> repositoryVersion);
		final IMetadataRepositoryManager manager = fake(IMetadataRepositoryManager.class, (p, m, a) -> {
			if (m.getName().equals("loadRepository")) {
				known.add((URI) a[0]);
				return repository;
			}
			if (m.getName().equals("removeRepository")) {
				return known.remove(a[0]);
			}
			return null;
		});
		final IProvisioningAgent agent = fake(IProvisioningAgent.class,
				(p, m, a) -> IMetadataRepositoryManager.SERVICE_NAME.equals(a[0]) ? manager : null);
		provider = new UpdateCommandsProvider();
		provider.setAgentProvider(fake(IProvisioningAgentProvider.class, (p, m, a) -> agent));
		provider.setUpdateOutputStream(new PrintStream(out, true));
	}

	private void addrepo(String... arguments) {
		final Iterator<String> args = Arrays.asList(arguments).iterator();
		provider._addrepo(fake(CommandInterpreter.class, (p, m, a) -> args.hasNext() ? args.next() : null));
	}

	@Test
	public void fixPackOfTheProductReleaseIsKept() {
		String release = ProductInfo.getInstance().getVersion();
		repositoryVersion = release + ".v-F20261201";
		addrepo("FILE:/tmp/updates");
		assertEquals(Arrays.asList(URI.create("file:/tmp/updates")), known);
		assertTrue(out.toString(), out.toString().contains("was added"));
	}

	@Test
	public void otherReleaseOrPlainVersionIsRemovedAgain() {
		repositoryVersion = "9.9.0.v-F20261201";
		addrepo("file:/tmp/updates");
		repositoryVersion = ProductInfo.getInstance().getVersion();
		addrepo("file:/tmp/updates");
		assertTrue(known.isEmpty());
		assertTrue(out.toString(), out.toString().contains("does not hold updates compatible"));
	}

	@Test
	public void onlyHttpAndFileUrlsAreLoaded() {
		addrepo("ftp://localhost/updates");
		assertTrue(known.isEmpty());
		assertTrue(out.toString(), out.toString().contains("Invalid repository URL"));
	}
}
