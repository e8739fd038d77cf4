/*
 * Integration tests of the jobs on deployed workloads. Setup adds a VMware and an OpenStack cloud
 * and creates the project wl. It deploys one workload on each cloud, the VMware one in a single
 * PUT that also carries project, description, expiry and linked-clone and DHCP properties. It then
 * waits for both workloads to reach OK and keeps each one's virtual server id. The tests run
 * project, target, resize, capture, backup, snapshot, disk, customization, migration, approval,
 * user-deletion and credential checks on these shared ids, and several of them change the shared
 * workloads.
 */
package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs on a deployed workload and its virtual server, on the program's in-memory VMware (one
 * host) and OpenStack (two hosts) clouds: one workload deployed on each, in a project of its own.
 */
public class WorkloadsTest {
	private static Program program;
	/**
	 * Cloud, project and workload ids come from REST answers. The server ids are the id field read
	 * from each workload's virtualServers listing.
	 */
	private static String vmware, openstack, project, vmwareWorkload, openstackWorkload, vmwareServer, openstackServer;

	@BeforeClass
	public static void start() throws Exception {
		// Billing's account check is another area's job; a deployment here is not charged.
		System.setProperty("com.ibm.cfs.billing.enabled", "false");
		program = Program.get();
		vmware = Program.field(post("/cloud/api/clouds", "{\"name\":\"vc\",\"cloudType\":\"VMware\",\"hostname\":\"vcenter.mock\",\"username\":\"u\",\"password\":\"p\",\"port\":\"443\"}").body, "id");
		openstack = Program.field(post("/cloud/api/clouds", "{\"name\":\"os1\",\"cloudType\":\"OpenStack\",\"hostname\":\"os1.mock\",\"port\":\"5000\","
				+ "\"username\":\"admin\",\"password\":\"secret\",\"version\":\"v3\"}").body, "id");
		// The project must exist before the VMware PUT below names it.
		project = project("wl");
		// one step: the draft goes to the named project with its description and expiry as it is deployed
		vmwareWorkload = draft(vmware, "Image 001");
		Program.Answer run = program.admin("PUT", "/cloud/api/workloads/" + vmwareWorkload, "{\"state\":\"EXECUTING\",\"name\":\"vm-wl\",\"project\":\"" + project
				+ "\",\"description\":\"one step\",\"expirationDays\":\"7\",\"properties\":[{\"name\":\"VMWareUseLinkedClones\",\"value\":\"true\"},"
				+ "{\"name\":\"networkdevice.Network Adapter 1.usedhcp\",\"value\":\"true\"}]}");
		assertEquals(run.toString(), 200, run.status);
		openstackWorkload = draft(openstack, "cirros");
		// The OpenStack workload is deployed with only a name.
		run = program.admin("PUT", "/cloud/api/workloads/" + openstackWorkload, "{\"state\":\"EXECUTING\",\"name\":\"os-wl\"}");
		assertEquals(run.toString(), 200, run.status);
		// the in-memory OpenStack builds a server in 15 s; the program sees it at its next poll
		program.await("/cloud/api/workloads/" + vmwareWorkload, "\"state\":\\{\"id\":\"OK\"", 60);
		// The OpenStack workload gets 90 s against VMware's 60, since the in-memory build takes 15
		// s plus a poll.
		program.await("/cloud/api/workloads/" + openstackWorkload, "\"state\":\\{\"id\":\"OK\"", 90);
		vmwareServer = Program.field(get("/cloud/api/workloads/" + vmwareWorkload + "/virtualServers"), "id");
		openstackServer = Program.field(get("/cloud/api/workloads/" + openstackWorkload + "/virtualServers"), "id");
	}

	private static Program.Answer post(String path, String body) throws Exception {
		Program.Answer a = program.admin("POST", path, body);
		// Any status below 300 passes, which covers 200, 201 and 202.
		assertTrue(a.toString(), a.status < 300);
		return a;
	}

	private static String get(String path) throws Exception {
		Program.Answer a = program.admin("GET", path, null);
		assertEquals(a.toString(), 200, a.status);
		return a.body;
	}

	/** A new project; its id. */
	private static String project(String name) throws Exception {
		post("/cloud/api/projects", "{\"name\":\"" + name + "\"}");
		// The POST's answer is not read; the id is found by name in the project listing.
		return Program.idOf(get("/cloud/api/projects"), name);
	}

	/** A draft of the cloud's image of that name; its id. */
	private static String draft(String cloud, String image) throws Exception {
		// once the image is in its project
		String images = program.await("/cloud/api/appliances?cloudGroupId=" + cloud, "\"name\":\"" + image + "(?:(?!\"uri\").)*\"projectName\"", 60);
		// The image name goes into the regex unescaped; "Image 001" and "cirros" hold no regex
		// metacharacters. The digits just before the name are captured as the id.
		String id = images.replaceAll("(?s).*\"id\":\"(\\d+)\",\"name\":\"" + image + ".*", "$1");
		return post("/cloud/api/workloads", "{\"appliance\":\"" + id + "\"}").header("Location").replaceAll(".*/", "");
	}

	@Test
	public void aOneStepDeploymentLandsInTheNamedProjectWithItsDescriptionAndExpiryAndRecordsTheMove() throws Exception {
		String workload = get("/cloud/api/workloads/" + vmwareWorkload);
		// The deployment's project, description and seven-day expiry are all checked on the
		// workload after deployment.
		assertTrue(workload, workload.contains("/cloud/api/projects/" + project + "\"") && workload.contains("\"description\":\"one step\"")
				&& workload.contains("\"expirationDays\":7"));
		String events = get("/cloud/api/events?all=true&count=200");
		assertTrue(events, events.contains("Deployment updated project change"));
	}

	@Test
	public void theWorkloadsTargetIsItsHost() throws Exception {
		String target = get("/cloud/api/workloads/" + vmwareWorkload + "/target");
		// The target id must be a host of the VMware cloud.
		assertTrue(target, target.contains("\"id\":\"cloud://" + vmware + "/MOCK_Host"));
	}

	@Test
	public void aResizeHandsTheNewFlavorToTheCloud() throws Exception {
		// the in-memory OpenStack takes a known flavor of an active server (the in-memory vCenter ignores cpu and memory)
		Program.Answer resized = program.admin("PUT", "/cloud/api/workloads/" + openstackWorkload, "{\"state\":\"RESIZING\",\"properties\":[{\"name\":\"openstack.flavors\",\"value\":\"3\"}]}");
		assertTrue(resized.toString(), resized.body.startsWith("Success resizing"));
		// The OpenStack server's uuid is the last segment of its cloudId.
		String uuid = Program.field(get("/cloud/api/virtualServers/" + openstackServer), "cloudId").replaceAll(".*/", "");
		// The server is read back from the cloud through the program's nova path, and the test
		// waits until its flavor id is 3.
		program.await("/cloud/api/openstack/" + openstack + "/services/nova/v2/any/servers/" + uuid, "\"flavor\":\\{\"id\":\"3\"", 30);
	}

	@Test
	public void aCapturedWorkloadIsListedAsAnImage() throws Exception {
		// A POST to appliances with a workload id captures that workload as a new image.
		post("/cloud/api/appliances", "{\"workload\":\"" + vmwareWorkload + "\",\"name\":\"captured-wl\"}");
		program.await("/cloud/api/appliances?cloudGroupId=" + vmware, "\"name\":\"captured-wl\"", 60);
	}

	@Test
	public void aBackupIsListedAndFoundAtItsLocation() throws Exception {
		String location = post("/cloud/api/virtualServers/" + vmwareServer + "/backups", "{\"name\":\"bk1\",\"description\":\"first\"}").header("Location");
		program.await("/cloud/api/virtualServers/" + vmwareServer + "/backups", "\"name\":\"bk1\"", 60);
		// The Location header is absolute. Everything before /cloud/api is stripped, so
		// "<scheme>://<host>:<port>/cloud/api/x" becomes "/cloud/api/x" for get.
		assertTrue(get(location.replaceAll(".*/cloud/api", "/cloud/api")).contains("\"name\":\"bk1\""));
	}

	@Test
	public void aSnapshotIsRecordedAsAnEvent() throws Exception {
		post("/cloud/api/virtualServers/" + vmwareServer + "/snapshots", "{\"name\":\"snap1\",\"description\":\"first\"}");
		program.await("/cloud/api/events?all=true&count=200", "Deployment create snapshot", 30);
	}

	@Test
	public void aDiskListedOnTheServerIsRemoved() throws Exception {
		String storages = "/cloud/api/virtualServers/" + vmwareServer + "/storages";
		// The first disk id in the server's storages listing is taken.
		String disk = Program.field(get(storages), "id");
		Program.Answer removed = program.admin("DELETE", storages + "/" + disk, null);
		assertEquals(removed.toString(), 200, removed.status);
		// Removal finishes after the 200, so the storages listing is polled (up to 120 times, 500
		// ms apart) until the id is gone.
		for (int i = 0; i < 120 && get(storages).contains("\"id\":\"" + disk + "\""); i++) {
			Thread.sleep(500);
		}
		assertFalse(get(storages).contains("\"id\":\"" + disk + "\""));
	}

	@Test
	public void theServersCustomizationIsItsWorkloads() throws Exception {
		String customization = get("/cloud/api/virtualServers/" + vmwareServer + "/customization");
		assertTrue(customization, customization.contains("\"name\":\"VMWareUseLinkedClones\""));
	}

	@Test
	public void aServerMigratesOnlyToTheOtherHostsOfItsCloud() throws Exception {
		// The server's current host name comes from the targets listing filtered by vsId.
		String current = Program.field(get("/cloud/api/targets?vsId=" + openstackServer), "name");
		String targets = get("/cloud/api/targets/migration?virtualServers=" + openstackServer);
		// The migration targets are .localdomain hosts, never the current host and never the
		// VMware cloud's MOCK_Host.
		assertTrue(targets, targets.contains(".localdomain\"") && !targets.contains("\"" + current + "\"") && !targets.contains("MOCK_Host"));
		assertEquals(404, program.admin("GET", "/cloud/api/targets/migration?virtualServers=999999", null).status);
		// a body without a state starts no migration
		assertEquals(200, program.admin("PUT", "/cloud/api/virtualServers/" + openstackServer, "{\"target\":\"" + current + "\"}").status);
	}

	@Test
	public void aWithdrawnDeploymentRequestDeletesItsDraft() throws Exception {
		// The new project turns off the cloud approval policy and enables its own handlers for
		// execution and deletion, so the deployment below becomes a request.
		String approving = project("approving");
		assertEquals(200, program.admin("PUT", "/cloud/api/projects/" + approving, "{\"name\":\"approving\",\"useCloudApprovalPolicy\":false}").status);
		assertEquals(200, program.admin("PUT", "/cloud/api/requests/handlers", "[{\"ownerType\":\"PROJECT\",\"ownerId\":\"" + approving + "\",\"requestHandlers\":["
				+ "{\"action\":\"DEPLOYMENT_EXECUTION\",\"enabled\":true},{\"action\":\"DEPLOYMENT_DELETION\",\"enabled\":true}]}]").status);
		String draft = draft(vmware, "Image 001");
		Program.Answer asked = program.admin("PUT", "/cloud/api/workloads/" + draft, "{\"state\":\"EXECUTING\",\"project\":\"" + approving + "\",\"expirationDays\":\"7\"}");
		// A 202 means an approval request was made instead of a deployment, and the request id is
		// the last segment of Location.
		assertEquals(asked.toString(), 202, asked.status);
		String request = "/cloud/api/requests/" + asked.header("Location").replaceAll(".*/", "");
		Program.Answer withdrawn = program.admin("PUT", request, "{\"state\":\"WITHDRAWN\"}");
		assertEquals(withdrawn.toString(), 200, withdrawn.status);
		assertTrue(get(request).contains("\"state\":{\"id\":\"WITHDRAWN\""));
		// Withdrawing the request removes the draft, and the workload GET answers 404.
		assertEquals(404, program.admin("GET", "/cloud/api/workloads/" + draft, null).status);
	}

	@Test
	public void aUserWhoOwnsADraftIsNotDeleted() throws Exception {
		post("/cloud/api/users", "{\"username\":\"dora\",\"name\":\"Dora Ray\",\"password\":\"secret1\",\"email\":\"dora@example.com\"}");
		String image = Program.idOf(get("/cloud/api/appliances?cloudGroupId=" + vmware), "Image 001");
		// The new user creates the draft with its own basic credentials, so the user owns it.
		Program.Answer drafted = program.call("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}", Map.of("Authorization", Program.basic("dora", "secret1")));
		assertEquals(drafted.toString(), 201, drafted.status);
		Program.Answer deleted = program.admin("DELETE", "/cloud/api/users/dora", null);
		// The deletion answer must name the owned deployments.
		assertTrue(deleted.toString(), deleted.body.contains("owns the deployments"));
	}

	@Test
	public void onlyTheProjectsOwnerUpdatesAServersCredentials() throws Exception {
		post("/cloud/api/users", "{\"username\":\"vic\",\"name\":\"Vic Roe\",\"password\":\"secret1\",\"email\":\"vic@example.com\"}");
		// The second user joins the workload's project with the role USER.
		post("/cloud/api/projects/" + project + "/users", "{\"username\":\"vic\",\"role\":\"USER\"}");
		String credentials = "/cloud/api/workloads/" + vmwareWorkload + "/virtualServers/" + vmwareServer + "/credentials";
		String body = "{\"username\":\"root\",\"password\":\"changed1\"}";
		Program.Answer refused = program.call("PUT", credentials, body, Map.of("Authorization", Program.basic("vic", "secret1")));
		// The USER member is refused by name, while the administrator's identical PUT below
		// succeeds.
		assertTrue(refused.toString(), refused.body.contains("Deployment not authorized: vic"));
		Program.Answer updated = program.admin("PUT", credentials, body);
		assertEquals(updated.toString(), 200, updated.status);
	}
}
