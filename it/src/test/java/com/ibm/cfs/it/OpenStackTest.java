package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The OpenStack cloud's jobs, against the program's in-memory OpenStack (a '.mock' host). */
public class OpenStackTest {
	private static final String CLOUD = "{\"name\":\"os1\",\"cloudType\":\"OpenStack\",\"hostname\":\"os1.mock\",\"port\":\"5000\","
			+ "\"username\":\"admin\",\"password\":\"secret\",\"version\":\"v3\"}";
	private static Program program;
	private static String cloudId;

	/** Adds the cloud (an OpenStack cloud without region goes through the IaaS gateway) unless one is there. */
	@BeforeClass
	public static void start() throws Exception {
		Locale.setDefault(Locale.US);
		// the boot volume choice is shown, so a draft offers the cloud's volumes
		program = Program.get(home -> {
			try {
				Files.writeString(home.resolve("openstack.properties"), "com.ibm.openstack.cloud.boot.volume.deployment.property.hidden=false\n", StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		cloudId = Program.field(program.admin("GET", "/cloud/api/clouds?cloudType=OpenStack", null).body, "id");
		if (cloudId == null) {
			Program.Answer add = program.admin("POST", "/cloud/api/clouds", CLOUD);
			assertEquals(add.toString(), 201, add.status);
			assertTrue(add.body, add.body.contains("\"cloudType\":\"OpenStack\",\"regionName\":\"RegionOne\""));
			cloudId = Program.field(add.body, "id");
		}
		// billing is on: the deployer and the volume requests need an account
		String account = program.admin("POST", "/cloud/api/accounts", "{\"name\":\"os\",\"owner\":\"admin\",\"currency\":\"USD\",\"startingBalance\":\"1000\"}").header("Location");
		program.admin("POST", account.replaceAll(".*/cloud/api", "/cloud/api") + "/users", "{\"users\":[{\"username\":\"admin\"}]}");
	}

	/** GETs path until its body holds text (the program polls the cloud), within seconds. */
	private static String waitFor(String path, String text, int seconds) throws Exception {
		return program.await(path, Pattern.quote(text), seconds);
	}


	@Test
	public void theMockCloudIsPingedAndListsItsImagesTargetsNetworksKeypairsAndVolumes() throws Exception {
		Program.Answer ping = program.admin("POST", "/cloud/api/clouds?test=true", CLOUD);
		assertTrue(ping.toString(), ping.body.contains("\"state\":{\"id\":\"OK\""));
		assertTrue(program.admin("GET", "/cloud/api/clouds/" + cloudId, null).body.contains(".mock\""));
		String images = waitFor("/cloud/api/appliances?cloudGroupId=" + cloudId, "\"name\":\"cirros-0.3.4-x86_64\"", 30);
		assertTrue(images, images.contains("\"hypervisor\":\"KVM\""));
		String targets = program.admin("GET", "/cloud/api/targets?cloudGroupId=" + cloudId, null).body;
		assertTrue(targets, targets.contains("\"name\":\"compute1.localdomain\"") && targets.contains("\"totalMem\":\"32768.0\""));
		String networks = program.admin("GET", "/cloud/api/networks?cloudGroupId=" + cloudId, null).body;
		assertTrue(networks, networks.contains("\"value\":\"private\""));
		String keypairs = program.admin("GET", "/cloud/api/keypairs?cloudId=" + cloudId, null).body;
		assertTrue(keypairs, keypairs.contains("\"name\":\"default-key\""));
		String volumes = program.admin("GET", "/cloud/api/volumes", null).body;
		assertTrue(volumes, volumes.contains("\"name\":\"data-volume-1\",\"description\":\"A 10 GB data volume\",\"size\":10240"));
	}

	@Test
	public void aCloudAtABadAddressIsUnreachableWithTheReason() throws Exception {
		Program.Answer ping = program.admin("POST", "/cloud/api/clouds?test=true", CLOUD.replace("os1.mock", "nowhere.invalid"));
		assertEquals(ping.toString(), 200, ping.status);
		assertTrue(ping.body, ping.body.contains("\"state\":{\"id\":\"UNREACHABLE\",\"label\":\"Unreachable\",\"status\":\"The cloud cannot be reached: "));
	}

	@Test
	public void aWorkloadIsDeployedStoppedStartedAndDeletedAndAVolumeIsCreatedAttachedAndDeleted() throws Exception {
		String images = waitFor("/cloud/api/appliances?cloudGroupId=" + cloudId, "cirros", 30);
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + Program.field(images, "id") + "\"}");
		assertEquals(draft.toString(), 201, draft.status);
		assertTrue(draft.body, draft.body.contains("\"name\":\"openstack.flavors\",\"values\":[\"") && draft.body.contains("m1.small"));
		assertTrue(draft.body, draft.body.contains("data-volume-1"));
		String wl = "/cloud/api/workloads/" + draft.header("Location").replaceAll(".*/", "");
		Program.Answer run = program.admin("PUT", wl, "{\"state\":\"EXECUTING\",\"name\":\"os-wl\"}");
		assertTrue(run.toString(), run.body.startsWith("Success executing deployment"));
		assertTrue(program.admin("GET", wl, null).body.contains("\"state\":{\"id\":\"EXECUTING\""));
		// the in-memory OpenStack builds a server in 15 s; the program sees it at its next poll
		String workload = waitFor(wl, "\"state\":{\"id\":\"OK\"", 60);
		assertTrue(workload, workload.contains("\"cloudId\":\"cloud://" + cloudId + "/"));
		String servers = program.admin("GET", "/cloud/api/openstack/" + cloudId + "/services/nova/v2/" + adminTenant() + "/servers", null).body;
		assertTrue(servers, servers.contains("\"name\":\"os-wl"));
		String glance = program.admin("GET", "/cloud/api/openstack/" + cloudId + "/services/glance/v2/images", null).body;
		assertTrue(glance, glance.contains("\"name\":\"cirros-0.3.4-x86_64\""));

		Program.Answer created = program.admin("POST", "/cloud/api/volumes",
				"{\"name\":\"os-v1\",\"size\":1024,\"cloudId\":\"cloud://" + cloudId + "/" + cloudId + "\",\"project\":\"" + project("admin") + "\"}");
		assertEquals(created.toString(), 201, created.status);
		String volumes = waitFor("/cloud/api/volumes", "\"name\":\"os-v1\"", 30);
		String volume = volumes.replaceAll("(?s).*\"name\":\"os-v1\".*?\"id\":\"([^\"]+)\".*", "$1");
		String cinderId = volumes.replaceAll("(?s).*\"name\":\"os-v1\".*?\"cloudId\":\"[^\"]*/([^\"/]+)\".*", "$1");
		String server = "/cloud/api/virtualServers/" + Program.field(program.admin("GET", wl + "/virtualServers", null).body, "id");
		Program.Answer attached = program.admin("POST", server + "/volumes", "{\"attachments\":[{\"volume_id\":\"" + cinderId + "\",\"device\":\"/dev/vdb\"}]}");
		assertEquals(attached.toString(), 200, attached.status);
		String inUse = waitFor("/cloud/api/volumes/" + volume, "\"id\":\"IN_USE\"", 30);
		assertTrue(inUse, inUse.contains("\"device\":\"/dev/vdb\""));
		assertEquals(202, program.admin("DELETE", server + "/volumes/" + cinderId, null).status);
		waitFor("/cloud/api/volumes/" + volume, "\"id\":\"AVAILABLE\"", 30);
		Program.Answer deleted = program.admin("DELETE", "/cloud/api/volumes/" + volume, null);
		assertTrue(deleted.toString(), deleted.status < 300);
		assertTrue(!program.admin("GET", "/cloud/api/volumes", null).body.contains("\"os-v1\""));

		assertTrue(program.admin("PUT", wl, "{\"state\":\"STOPPED\"}").body.startsWith("Success powering off"));
		waitFor(wl, "\"state\":{\"id\":\"STOPPED\"", 60);
		assertTrue(program.admin("PUT", wl, "{\"state\":\"OK\"}").body.startsWith("Success powering on"));
		waitFor(wl, "\"state\":{\"id\":\"OK\"", 60);
		assertEquals(200, program.admin("DELETE", wl + "?hard=true", null).status);
		long end = System.currentTimeMillis() + 60000;
		while (program.admin("GET", wl, null).status != 404 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertEquals(404, program.admin("GET", wl, null).status);
	}

	@Test
	public void aVolumeIsCreatedListedShownAndDeletedThroughTheOpenStackApi() throws Exception {
		String volumes = "/cloud/api/openstack/" + cloudId + "/services/cinder/v2/" + adminTenant() + "/volumes";
		Program.Answer created = program.admin("POST", volumes, "{\"volume\":{\"name\":\"os-api-v1\",\"size\":2}}");
		assertEquals(created.toString(), 200, created.status);
		String id = Program.field(created.body, "id");
		assertTrue(created.body, created.body.contains("\"name\":\"os-api-v1\"") && created.body.contains("\"status\":\"available\""));
		String list = program.admin("GET", volumes, null).body;
		assertTrue(list, list.startsWith("{\"volumes\":[") && list.contains("\"id\":\"" + id + "\""));
		Program.Answer shown = program.admin("GET", volumes + "/" + id, null);
		assertTrue(shown.toString(), shown.body.startsWith("{\"volume\":{\"id\":\"" + id + "\",\"name\":\"os-api-v1\""));
		assertEquals(200, program.admin("DELETE", volumes + "/" + id, null).status);
		list = program.admin("GET", volumes + "/detail", null).body;
		assertTrue(list, list.startsWith("{\"volumes\":[") && !list.contains(id));
	}

	@Test
	public void flavorsCreatedWithoutAnIdGetOne() throws Exception {
		String flavor = "{\"flavor\":{\"name\":\"%s\",\"vcpus\":1,\"ram\":256,\"disk\":1}}";
		Program.Answer first = program.admin("POST", "/cloud/admin/" + cloudId + "/compute/flavors", String.format(flavor, "os-f1"));
		Program.Answer second = program.admin("POST", "/cloud/admin/" + cloudId + "/compute/flavors", String.format(flavor, "os-f2"));
		assertEquals(second.toString(), 200, second.status);
		String id = Program.field(first.body, "id");
		assertTrue(first.body, !id.isEmpty() && !id.equals(Program.field(second.body, "id")));
	}

	@Test
	public void volumesListEachVolumeOnce() throws Exception {
		Program.Answer created = program.admin("POST", "/cloud/api/volumes",
				"{\"name\":\"os-public\",\"size\":1024,\"cloudId\":\"cloud://" + cloudId + "/" + cloudId + "\",\"project\":\"" + project("Public") + "\"}");
		assertEquals(created.toString(), 201, created.status);
		String volumes = waitFor("/cloud/api/volumes", "\"name\":\"os-public\"", 30);
		assertEquals(volumes, 1, volumes.split("\"name\":\"os-public\"").length - 1);
		assertEquals(volumes, 1, volumes.split("\"name\":\"data-volume-1\"").length - 1);
	}

	/** The OpenStack tenant of the admin project: the last part of its cloud id. */
	private static String adminTenant() throws Exception {
		String projects = program.admin("GET", "/cloud/api/projects", null).body;
		return projects.replaceAll("(?s).*\"name\":\"admin\",\"cloudId\":\"[^\"]*/([^\"/]+)\".*", "$1");
	}

	private static String project(String name) throws Exception {
		String projects = program.admin("GET", "/cloud/api/projects", null).body;
		return Program.idOf(projects, name);
	}
}
