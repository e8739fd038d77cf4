/*
 * Runs SingleCloudWrapper over a proxy Cloud whose id is c1. It checks that the definitions
 * returned carry images and targets under unified ids built from c1. The proxy tags each image's
 * cloud id with "image:" or "vs:" and the id it received. That shows which lookup the wrapper
 * delegated to, and that it passed the bare id rather than the unified one.
 */
package com.ibm.cfs.cloud.ds.internal;

import static org.junit.Assert.assertEquals;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.impl.internal.MultiCloud.UnifiedId;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

public class SingleCloudWrapperTest {

	/**
	 * A cloud that, like the real ones, answers with an image carrying only its cloud id: "image:" + the image id for the
	 * two virtualization lookups by image, "vs:" + the id for the lookup by virtual server.
	 */
	private final SingleCloudWrapper wrapper = new SingleCloudWrapper((Cloud) Proxy.newProxyInstance(
			Cloud.class.getClassLoader(), new Class<?>[] { Cloud.class }, (proxy, method, args) -> {
				// The unified ids the tests build all use c1, the id returned here.
				if (method.getName().equals("getId")) {
					return "c1";
				}
				// Every method whose name lacks "Virtua" returns null; the substring also matches
				// getTargetlessVirtuallizationProperties.
				if (!method.getName().contains("Virtua")) {
					return null;
				}
				Image image = new Image();
				// Only a two-argument getVirtualizationProperties counts as the lookup by virtual
				// server; the three-argument form (image, target, locale) is by image.
				boolean byVirtualServer = method.getName().equals("getVirtualizationProperties") && args.length == 2;
				image.setCloudId((byVirtualServer ? "vs:" : "image:") + args[0]);
				DeploymentDefinition definition = new DeploymentDefinition();
				definition.setImage(image);
				// Only the three-argument call carries a target, its bare id in args[1], which
				// becomes the definition's target.
				if (args.length == 3) {
					definition.setTarget(new DeploymentTarget((String) args[1]));
				}
				return definition;
			}));

	@Test
	public void theImageOfTheVirtualizationPropertiesKeepsItsUnifiedCloudId() {
		DeploymentDefinition definition = wrapper.getVirtualizationProperties(UnifiedId.build("c1", "i1"), UnifiedId.build("c1", "t1"),
				Locale.ENGLISH);
		// The cloud saw the bare i1 and tagged it image:. The wrapper must therefore unwrap the id
		// before the call and wrap the returned image's id under c1 again. Likewise the target t1
		// comes back unified.
		assertEquals(UnifiedId.build("c1", "image:i1"), definition.getImage().getCloudId());
		assertEquals(UnifiedId.build("c1", "t1"), definition.getTarget().getId());
	}

	@Test
	public void theTargetlessPropertiesAreAskedByImage() {
		// This two-argument call takes the image id and locale, and must reach the cloud with the
		// bare image id, so image:i1 comes back under c1.
		DeploymentDefinition definition = wrapper.getTargetlessVirtuallizationProperties(UnifiedId.build("c1", "i1"), Locale.ENGLISH);
		assertEquals(UnifiedId.build("c1", "image:i1"), definition.getImage().getCloudId());
	}
}
