/*
 * Builds a MultiCloud of two proxy clouds, c1 with region r1 and c2 with r2, each with a proxy
 * access service that knows one project. It checks two things about the combined access service. A
 * project lookup reaches the cloud named in the unified id and returns the project under a unified
 * id. The region lists of both clouds are merged.
 */
package com.ibm.cfs.cloud.impl.internal;

import static org.junit.Assert.assertEquals;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.resources.Project;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class MultiCloudAccessServiceTest {

	/** A cloud whose access service knows one project, "p-" + the cloud's id, named after the cloud. */
	private static Cloud cloud(final String id, final String region) {
		final CloudAccessService access = (CloudAccessService) Proxy.newProxyInstance(CloudAccessService.class.getClassLoader(),
				new Class<?>[] { CloudAccessService.class }, (proxy, method, args) -> {
					// Only the bare id p-<cloud id> is known, so a project comes back only if
					// MultiCloud strips the unified id first. The project's cloud id is set to
					// that bare id.
					if (method.getName().equals("getProject") && args[0].equals("p-" + id)) {
						Project project = new Project();
						project.setCloudId((String) args[0]);
						project.setName(id);
						return project;
					}
					// getRegionList returns the single region; every other method returns null.
					return method.getName().equals("getRegionList") ? Arrays.asList(region) : null;
				});
		// The Cloud proxy answers getId and getAccessService and returns null for every other
		// method.
		return (Cloud) Proxy.newProxyInstance(Cloud.class.getClassLoader(), new Class<?>[] { Cloud.class },
				(proxy, method, args) -> method.getName().equals("getId") ? id
						: method.getName().equals("getAccessService") ? access : null);
	}

	private final MultiCloud multiCloud = new MultiCloud();
	{
		multiCloud.addCloud(cloud("c1", "r1"));
		multiCloud.addCloud(cloud("c2", "r2"));
	}

	@Test
	public void aProjectIsFoundInWhicheverCloudHasIt() {
		for (String cloudId : Arrays.asList("c1", "c2")) {
			Project project = multiCloud.getAccessService().getProject(MultiCloud.UnifiedId.build(cloudId, "p-" + cloudId));
			assertEquals(cloudId, project.getName());
			// The bare p-c1 set by the proxy must come back wrapped as the unified id of c1, and
			// likewise for c2.
			assertEquals(MultiCloud.UnifiedId.build(cloudId, "p-" + cloudId), project.getCloudId());
		}
	}

	@Test
	public void theRegionsOfEveryCloudAreListed() {
		// Compared as sets, so the order in which the clouds' lists are merged does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("r1", "r2")), new HashSet<String>(multiCloud.getAccessService().getRegionList()));
	}
}
