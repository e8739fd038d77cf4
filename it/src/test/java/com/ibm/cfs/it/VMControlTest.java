package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleWiring;

/** The VMControl cloud's jobs, on the program's director and VMControl mocks (a '.mock' host). */
public class VMControlTest {
	/**
	 * addCloud parses this body into the group it creates. The last test posts it to the REST API
	 * with the name vmc changed to vmc2, and the cloud type left as VMControl.
	 */
	private static final String CLOUD = "{\"name\":\"vmc\",\"cloudType\":\"VMControl\",\"hostname\":\"memory.vmcontrol.mock\","
			+ "\"username\":\"u\",\"password\":\"p\",\"version\":\"2.4.1.x\",\"port\":\"8422\"}";
	private static Program program;
	private static String cloudId;

	@BeforeClass
	public static void start() throws Exception {
		// Billing is on by default and the administrator has no billing account, which cancels deployments.
		System.setProperty("com.ibm.cfs.billing.enabled", "false");
		// The memory mock fails 5 % of its deployments at random unless told otherwise.
		System.setProperty("com.ibm.cfs.director.vmc.mock.deploy.success.rate", "100");
		program = Program.get();
		cloudId = addCloud(CLOUD);
	}

	/**
	 * Adds a cloud group as POST /clouds does after its type check (which refuses VMControl): through the
	 * program's own cloud group, request lifecycle and expiration policy services, as the system user.
	 */
	private static String addCloud(String json) throws Exception {
		// The CFS service is held as a plain Object and reached only through call, by method name.
		BundleContext ctx = program.framework.getBundleContext();
		Object cfs = ctx.getService(ctx.getServiceReference("com.ibm.cfs.app.CFS"));
		ClassLoader api = null;
		// The loop takes the class loader of the bundle named com.ibm.cfs.api so that its classes
		// can be loaded by name. If no bundle has that name, api stays null and the loadClass
		// below throws a NullPointerException.
		for (Bundle b : ctx.getBundles()) {
			if (b.getSymbolicName().equals("com.ibm.cfs.api")) {
				api = b.adapt(BundleWiring.class).getClassLoader();
			}
		}
		Object parser = api.loadClass("com.ibm.cfs.api.parsers.CloudGroupResourceParser").getConstructor().newInstance();
		// parse returns a resource wrapper, and getBaseObject unwraps the cloud group model that
		// createCloudGroup takes.
		Object group = call(call(parser, "parse", json), "getBaseObject");
		// SYSTEM_CONTEXT is a static field, so Field.get ignores its argument and null is passed.
		Object context = api.loadClass("com.ibm.cfs.core.resources.CFSContext").getField("SYSTEM_CONTEXT").get(null);
		call(call(cfs, "getCloudGroupServices", context), "createCloudGroup", group);
		// The id is read from the same group object after createCloudGroup returns. The two calls
		// below are keyed by that id.
		String id = (String) call(group, "getId");
		call(call(cfs, "getRequestLifecycleService", context), "createLifecycleActions", "CLOUDGROUP", id);
		// The owner type is spelled "CLOUDGROUP" for the lifecycle service and "cloudGroup" for
		// the expiration policy service, each passed as that service takes it.
		call(call(cfs, "getExpirationPolicyServices"), "createDefaultExpirationPolicy", id, "cloudGroup");
		return id;
	}

	/**
	 * The first public method, inherited ones included, whose name and parameter count both match
	 * is invoked. Parameter types are not compared, and getMethods has no fixed order, so
	 * overloads of equal arity are picked arbitrarily. setAccessible lets a public method declared
	 * on a non-public implementation class be invoked. If nothing matches, a NoSuchMethodException
	 * carrying the name is thrown.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Polls GET path until its body matches the pattern (60 s at most; the clouds are polled); returns that body. */
	private static String await(String path, String regex) throws Exception {
		return program.await(path, regex, 60);
	}

	@Test
	public void theCloudIsPingedAndListsItsAppliancesTargetsAndNetworks() throws Exception {
		Program.Answer cloud = program.admin("GET", "/cloud/api/clouds/" + cloudId, null);
		// A state id of OK on the cloud shows that its ping succeeded.
		assertTrue(cloud.toString(), cloud.body.contains("\"cloudType\":\"VMControl\"") && cloud.body.contains("\"state\":{\"id\":\"OK\""));
		// The pattern is a regex, so the image name's parentheses are escaped: a double backslash
		// in Java source is one backslash in the regex.
		String images = await("/cloud/api/appliances", "\"name\":\"MyApp on AIX Image \\(dual-NIC\\)\"");
		assertTrue(images, images.contains("\"hypervisor\":\"PowerVM\""));
		Program.Answer targets = program.admin("GET", "/cloud/api/targets", null);
		assertTrue(targets.toString(), targets.body.contains("\"total\":9"));
		assertTrue(targets.body, targets.body.contains("{\"id\":\"cloud://" + cloudId + "/3\",\"name\":\"SystemPool3\",\"type\":{\"id\":\"SYSTEM_POOL\""));
		assertTrue(targets.body, targets.body.contains("\"name\":\"Host1\",\"type\":{\"id\":\"HOST\",\"label\":\"Host\"},\"cloudGroupId\":\"" + cloudId
				+ "\",\"parent\":\"cloud://" + cloudId + "/3\""));
		assertTrue(targets.body, targets.body.contains("{\"id\":\"cloud://" + cloudId + "/9\",\"name\":\"KVMHost9\",\"type\":{\"id\":\"HOST\""));
		// the memory mock knows no networks
		Program.Answer networks = program.admin("GET", "/cloud/api/networks?cloudGroupId=" + cloudId, null);
		assertEquals(networks.toString(), 200, networks.status);
		assertTrue(networks.body, networks.body.contains("\"networks\":[]"));
	}

	@Test
	public void aPowerWorkloadIsDeployedWithItsDisksStoppedStartedAndDeleted() throws Exception {
		// The listing is awaited on a looser pattern, and idOf then picks the id of the dual-NIC
		// image by its escaped name.
		String image = Program.idOf(await("/cloud/api/appliances", "MyApp on AIX Image"), "MyApp on AIX Image \\(dual-NIC\\)");
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
		assertEquals(draft.toString(), 201, draft.status);
		// one storage pool property per disk of the image, defaulted to the pool table's pool
		assertTrue(draft.body, draft.body.contains("\"name\":\"storagemapping-1\",\"values\":[\"pool1\"]"));
		// The workload id is the Location header's last path segment; for example
		// ".../workloads/42" becomes "42".
		String id = draft.header("Location").replaceAll(".*/", "");
		String path = "/cloud/api/workloads/" + id;
		// Target 3 is SystemPool3, which the first test finds in the targets listing.
		Program.Answer run = program.admin("PUT", path, "{\"state\":\"EXECUTING\",\"name\":\"aix1\",\"target\":\"cloud://" + cloudId + "/3\"}");
		assertEquals(run.toString(), "Success executing deployment: " + id, run.body);
		// Right after the PUT, the workload already reads EXECUTING; OK comes only once the mock
		// finishes.
		assertTrue(program.admin("GET", path, null).body.contains("\"state\":{\"id\":\"EXECUTING\""));
		await(path, "\"state\":\\{\"id\":\"OK\""); // the memory mock finishes a deployment after 10 s
		// A PUT of state STOPPED powers the deployment off and one of OK powers it back on, and
		// each answers with a plain-text message naming the id.
		assertEquals("Success powering off deployment: " + id, program.admin("PUT", path, "{\"state\":\"STOPPED\"}").body);
		assertEquals("Success powering on deployment: " + id, program.admin("PUT", path, "{\"state\":\"OK\"}").body);
		Program.Answer deleted = program.admin("DELETE", path, null);
		assertEquals(deleted.toString(), 200, deleted.status);
	}

	@Test
	public void aKVMWorkloadIsDeployedWithItsDisksStoppedStartedAndDeleted() throws Exception {
		String images = await("/cloud/api/appliances", "\"name\":\"MyApp on KVM Image\"");
		String image = Program.idOf(images, "MyApp on KVM Image");
		assertTrue(images, images.contains("\"cloudName\":\"MyApp on KVM Image\",\"hypervisor\":\"KVM\",\"architecture\":\"x86\""));
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
		assertEquals(draft.toString(), 201, draft.status);
		// the KVM pool table is "storagepools"
		assertTrue(draft.body, draft.body.contains("\"name\":\"storagemapping-1\",\"values\":[\"dirpool1\"]"));
		String path = "/cloud/api/workloads/" + draft.header("Location").replaceAll(".*/", "");
		// Target 9 is KVMHost9 from the targets listing.
		Program.Answer run = program.admin("PUT", path, "{\"state\":\"EXECUTING\",\"name\":\"kvm1\",\"target\":\"cloud://" + cloudId + "/9\"}");
		assertTrue(run.toString(), run.body.startsWith("Success executing deployment"));
		String executed = await(path, "\"state\":\\{\"id\":\"OK\"");
		assertTrue(executed, executed.contains("\"hypervisor\":\"KVM\""));
		assertTrue(program.admin("PUT", path, "{\"state\":\"STOPPED\"}").body.startsWith("Success powering off"));
		assertTrue(program.admin("PUT", path, "{\"state\":\"OK\"}").body.startsWith("Success powering on"));
		Program.Answer deleted = program.admin("DELETE", path, null);
		assertEquals(deleted.toString(), 200, deleted.status);
	}

	@Test
	public void aDeploymentOnAnUnknownTargetFailsWithTheCodesMessage() throws Exception {
		String image = Program.idOf(await("/cloud/api/appliances", "MyApp on AIX Image"), "MyApp on AIX Image \\(dual-NIC\\)");
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
		String path = "/cloud/api/workloads/" + draft.header("Location").replaceAll(".*/", "");
		// Id 99 is not among the nine targets the cloud lists.
		String unknown = "cloud://" + cloudId + "/99";
		Program.Answer run = program.admin("PUT", path, "{\"state\":\"EXECUTING\",\"name\":\"nowhere\",\"target\":\"" + unknown + "\"}");
		assertTrue(run.toString(), run.status >= 400 && run.body.contains("\"message\":\"Deployment target invalid target id: " + unknown + "\""));
		// The failed execution leaves the workload in DRAFT, so it is not half-deployed.
		assertTrue(program.admin("GET", path, null).body.contains("\"state\":{\"id\":\"DRAFT\""));
	}

	@Test
	public void theRestApiRefusesToAddAVMControlCloud() throws Exception {
		Program.Answer refused = program.admin("POST", "/cloud/api/clouds", CLOUD.replace("\"vmc\"", "\"vmc2\""));
		// This is the type check that addCloud goes around.
		assertEquals(refused.toString(), 400, refused.status);
		assertTrue(refused.body, refused.body.contains("cloudtype invalid"));
	}
}
