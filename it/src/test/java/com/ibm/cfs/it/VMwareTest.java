/*
 * Integration tests for a VMware cloud that is added through the REST API, against an in-memory
 * vCenter. Setup turns billing off, tests the connection with test=true, keeps that answer for the
 * first test, then adds the cloud and keeps its id. Helpers poll the images listing, draft a
 * workload from Image 001, deploy it as a linked clone on DHCP, and poll a workload until it
 * reaches a given state. The tests chain these helpers to check the listings, the usage totals, a
 * deploy, power-off, power-on and delete cycle, and a failing disk request.
 */
package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

/** The VMware cloud's jobs, on the program's in-memory vCenter (a '.mock' host). */
public class VMwareTest {
	private static final String CLOUD = "{\"name\":\"vc\",\"cloudType\":\"VMware\",\"hostname\":\"vcenter.mock\",\"username\":\"u\",\"password\":\"p\",\"port\":\"443\"}";
	private static final String HOST = "MOCK_Host1000";
	private static Program program;
	private static String cloudId;
	/**
	 * The test-connection answer is not asserted in setup. It is checked in
	 * theCloudIsPingedAndListsItsImagesTargetsNetworksAndStorage.
	 */
	private static Program.Answer ping;

	@BeforeClass
	public static void start() throws Exception {
		// Billing's account check is another area's job; a deployment here is not charged.
		System.setProperty("com.ibm.cfs.billing.enabled", "false");
		program = Program.get();
		// The connection is tested (pinged) before the cloud is added, as the add dialog does.
		ping = program.admin("POST", "/cloud/api/clouds?test=true", CLOUD);
		Program.Answer added = program.admin("POST", "/cloud/api/clouds", CLOUD);
		assertEquals(added.toString(), 201, added.status);
		// The new cloud's id comes from the 201 body's id field.
		cloudId = Program.field(added.body, "id");
	}

	/**
	 * Any status other than 200 fails the calling test, with the whole answer as the message.
	 */
	private static Program.Answer get(String path) throws Exception {
		Program.Answer a = program.admin("GET", path, null);
		assertEquals(a.toString(), 200, a.status);
		return a;
	}

	@Test
	public void theCloudIsPingedAndListsItsImagesTargetsNetworksAndStorage() throws Exception {
		assertTrue(ping.toString(), ping.body.contains("\"status\":\"Cloud state ok\""));
		String cloud = get("/cloud/api/clouds/" + cloudId).body;
		assertTrue(cloud, cloud.contains("\"hostname\":\"vcenter.mock\"") && cloud.contains("\"state\":{\"id\":\"OK\""));
		String images = images();
		assertTrue(images, images.contains("\"name\":\"Image 001\"") && images.contains("\"name\":\"Image 002\""));
		String target = "cloud://" + cloudId + "/" + HOST;
		String targets = get("/cloud/api/targets?cloudGroupId=" + cloudId).body;
		assertTrue(targets, targets.contains("\"id\":\"" + target + "\""));
		assertTrue(get("/cloud/api/networks?cloudGroupId=" + cloudId).body.contains("vSwitchPortGroup1"));
		target = URLEncoder.encode(target, "UTF-8");
		assertTrue(get("/cloud/api/targets/" + target + "/networks").body.contains("\"name\":\"vSwitchPortGroup1\""));
		assertTrue(get("/cloud/api/targets/" + target + "/storages").body.contains("\"name\":\"datastore1\""));
	}

	@Test
	public void theUsageOverAllCloudsIsTheSumOfTheClouds() throws Exception {
		// The test first waits up to 60 s for this cloud's CPU figure to start with a digit from 1
		// to 9, then expects the all-clouds CPU and MEMORY to equal this cloud's.
		String cloud = program.await("/cloud/api/stats/usage?cloudId=" + cloudId, "\"CPU\":[1-9]", 60);
		String all = get("/cloud/api/stats/usage").body;
		assertEquals(all, Program.field(cloud, "CPU"), Program.field(all, "CPU"));
		assertEquals(all, Program.field(cloud, "MEMORY"), Program.field(all, "MEMORY"));
	}

	/** The cloud's images, once its templates are found. */
	private static String images() throws Exception {
		String images = null;
		// There are up to 120 tries, 250 ms apart (about 30 s). The tempered group (?:(?!"uri").)*
		// forbids a "uri" key between Image 001's name and "projectName", so only a projectName in
		// the same entry matches. If no try matches, the last body is returned anyway.
		for (int i = 0; i < 120 && !(images = get("/cloud/api/appliances?cloudGroupId=" + cloudId).body).matches("(?s).*\"name\":\"Image 001\"(?:(?!\"uri\").)*\"projectName\".*"); i++) {
			Thread.sleep(250);
		}
		return images;
	}

	/** A draft of Image 001 (Linux, one adapter); its id. */
	private String draft() throws Exception {
		String images = images();
		// The regex captures the digits of the id just before Image 001's name. If it does not
		// match, replaceAll returns the whole body unchanged, and the POST below then fails its
		// 201 check.
		String image = images.replaceAll("(?s).*\"id\":\"(\\d+)\",\"name\":\"Image 001\".*", "$1");
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
		assertEquals(draft.toString(), 201, draft.status);
		return draft.header("Location").replaceAll(".*/", "");
	}

	/** Deploys the draft as a linked clone on DHCP, with the given further properties. */
	private Program.Answer execute(String id, String name, String properties) throws Exception {
		// Callers pass "" or a string beginning with a comma, which is appended after the DHCP
		// property inside the array.
		return program.admin("PUT", "/cloud/api/workloads/" + id, "{\"state\":\"EXECUTING\",\"name\":\"" + name + "\",\"properties\":["
				+ "{\"name\":\"VMWareUseLinkedClones\",\"value\":\"true\"},"
				+ "{\"name\":\"networkdevice.Network Adapter 1.usedhcp\",\"value\":\"true\"}" + properties + "]}");
	}

	/**
	 * The poll makes up to 120 GETs, 500 ms apart (about 60 s). A poll counts only on status 200
	 * with that state id. On timeout, an AssertionError carries the last body read.
	 */
	private String waitForState(String id, String state) throws Exception {
		String body = null;
		// the program polls the in-memory vCenter (deployment.properties: poll, every com.ibm.cfs.cloud.refresh.interval s)
		for (int i = 0; i < 120; i++) {
			Program.Answer a = program.admin("GET", "/cloud/api/workloads/" + id, null);
			body = a.body;
			if (a.status == 200 && body.contains("\"state\":{\"id\":\"" + state + "\"")) {
				return body;
			}
			Thread.sleep(500);
		}
		throw new AssertionError("workload " + id + " not " + state + ": " + body);
	}

	@Test
	public void aLinkedCloneIsDeployedPoweredOffAndOnAndDeleted() throws Exception {
		String id = draft();
		Program.Answer run = execute(id, "lc1", "");
		assertEquals(run.toString(), 200, run.status);
		assertTrue(waitForState(id, "OK").contains("\"cloudId\":\"cloud://" + cloudId + "/"));
		assertTrue(get("/cloud/api/workloads/" + id + "/virtualServers").body.contains("\"hostname\":\"lc1\""));

		assertEquals(200, program.admin("PUT", "/cloud/api/workloads/" + id, "{\"state\":\"STOPPED\"}").status);
		waitForState(id, "STOPPED");
		assertEquals(200, program.admin("PUT", "/cloud/api/workloads/" + id, "{\"state\":\"OK\"}").status);
		waitForState(id, "OK");
		String events = get("/cloud/api/events?all=true&count=50").body;
		// Each pattern needs the event text, then its object's closing brace, then "name":"lc1"
		// with no "]" in between. This ties each event to the deployment named lc1.
		assertTrue(events, events.matches("(?s).*Deployment started[^}]*\\}[^]]*\"name\":\"lc1\".*")
				&& events.matches("(?s).*Deployment stopped[^}]*\\}[^]]*\"name\":\"lc1\".*"));

		assertEquals(200, program.admin("DELETE", "/cloud/api/workloads/" + id, null).status);
		// Deletion completes after the 200, so the listing is polled until the id is gone, then
		// checked once more.
		for (int i = 0; i < 120 && get("/cloud/api/workloads").body.contains("\"id\":\"" + id + "\""); i++) {
			Thread.sleep(500);
		}
		assertFalse(get("/cloud/api/workloads").body.contains("\"id\":\"" + id + "\""));
	}

	@Test
	public void aDeploymentWithABadDiskRequestFailsWithTheCodesMessage() throws Exception {
		String id = draft();
		// AddDisks with the value 0 is outside the valid disk range.
		Program.Answer run = execute(id, "bad1", ",{\"name\":\"AddDisks\",\"values\":[\"0\"]}");
		// The PUT itself succeeds, and the bad request shows up only later, as the FAILED state
		// and a line in the log.
		assertEquals(run.toString(), 200, run.status);
		waitForState(id, "FAILED");
		String log = get("/cloud/api/workloads/" + id + "/log").body;
		// Only the message's start is compared, since the upper bound of the range follows "from 1
		// to ".
		assertTrue(log, log.contains("The request to add the disk 0 is not valid: a disk must be from 1 to "));
	}
}
