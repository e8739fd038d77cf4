/*
 * Exercises AnyPoolOrHost, AnyHost, TargetByName, TargetByID and AnyPool against deployment
 * targets whose type is a stub returning one string. Between them the tests cover a pool preferred
 * over a host, case-sensitive matching on the type name, the first match among duplicates, and a
 * null list.
 */
package com.ibm.cfs.cloud.strategies;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTargetType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class TargetSelectionStrategiesTest {

	private static DeploymentTarget target(String id, String name, final String typeName) {
		DeploymentTarget target = new DeploymentTarget(id);
		target.setName(name);
		// The stub returns the same string for its localized text, name and typeName, so the
		// strategies see it whichever one they read.
		target.setType(new DeploymentTargetType() {
			public String toLocalizedString(Locale locale) {
				return typeName;
			}

			public String name() {
				return typeName;
			}

			public String typeName() {
				return typeName;
			}
		});
		return target;
	}

	private final DeploymentTarget host = target("h1", "host one", "VMware-HOST");
	private final DeploymentTarget pool = target("p1", "pool one", "VMControl-SYSTEM_POOL");
	private final DeploymentTarget cluster = target("c1", "cluster one", "VMware-CLUSTER");

	@Test
	public void poolOrHostPrefersAnyPoolThenFallsBackToAHost() {
		// The pool is last in the list yet still chosen, so all targets are searched for a pool
		// before any host is taken. With only a cluster, nothing matches and the result is null.
		assertSame(pool, new AnyPoolOrHost().selectTarget(Arrays.asList(host, cluster, pool)));
		assertSame(host, new AnyPoolOrHost().selectTarget(Arrays.asList(cluster, host)));
		assertNull(new AnyPoolOrHost().selectTarget(Arrays.asList(cluster)));
	}

	@Test
	public void hostMatchIsACaseSensitiveSubstringOfTheTypeName() {
		DeploymentTarget lowerCase = target("h2", "host two", "host");
		// "host" in lower case does not contain "HOST", so neither target here matches, while
		// VMware-HOST does in the next line.
		assertNull(new AnyHost().selectTarget(Arrays.asList(lowerCase, pool)));
		assertSame(host, new AnyHost().selectTarget(Arrays.asList(lowerCase, host)));
	}

	@Test
	public void byIdAndByNamePickTheFirstExactMatch() {
		// The namesake shares host's name, so the name search must return host, which comes
		// earlier. The id search finds h3 but misses H3, which differs only in case.
		DeploymentTarget namesake = target("h3", "host one", "VMware-HOST");
		List<DeploymentTarget> targets = Arrays.asList(cluster, host, namesake);
		assertSame(host, new TargetByName("host one").selectTarget(targets));
		assertSame(namesake, new TargetByID("h3").selectTarget(targets));
		assertNull(new TargetByID("H3").selectTarget(targets));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMissingListIsRejected() {
		new AnyPool().selectTarget(null);
	}
}
