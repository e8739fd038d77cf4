package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.NoSuchFileException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metering and billing of a deployment on the in-memory vCenter ('.mock' host): its virtual server
 * is metered from the deployment's events, and the metering start opens a bill whose products a
 * collector charges to the buyer's account.
 */
public class MeteringTest {
	private static final String CLOUD = "{\"name\":\"metered\",\"cloudType\":\"VMware\",\"hostname\":\"metered.mock\",\"username\":\"u\",\"password\":\"p\",\"port\":\"443\"}";
	private static Program program;

	@BeforeClass
	public static void start() throws Exception {
		Locale.setDefault(Locale.US);
		System.setProperty("com.ibm.cfs.billing.enabled", "true");
		// The VMware processor is charged every 2 seconds instead of every hour.
		program = Program.get(home -> {
			try {
				Path cpu = home.resolve("products/vmware-cpu.xml");
				Files.writeString(cpu, Files.readString(cpu).replace("interval=\"3600\"", "interval=\"2\""));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/** Polls GET path until its body matches the pattern (40 s at most); returns that body. */
	private static String await(String path, String regex) throws Exception {
		return program.await(path, regex, 40);
	}

	/** Polls the folder until a file's name matches the pattern; returns that file. */
	private static Path awaitFile(Path folder, String regex, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(1000)) {
			try (java.util.stream.Stream<Path> files = Files.list(folder)) {
				Optional<Path> found = files.filter(f -> f.getFileName().toString().matches(regex)).findFirst();
				if (found.isPresent()) {
					return found.get();
				}
			} catch (NoSuchFileException e) {
				// not written yet
			}
		}
		throw new AssertionError("no " + regex + " in " + folder + " after " + seconds + " s");
	}

	@Test
	public void aDeploymentIsMeteredAndItsAccountBilled() throws Exception {
		Program.Answer cloud = program.admin("POST", "/cloud/api/clouds", CLOUD);
		assertEquals(cloud.toString(), 201, cloud.status);
		String cloudId = Program.field(cloud.body, "id");
		Program.Answer account = program.admin("POST", "/cloud/api/accounts",
				"{\"name\":\"metered\",\"owner\":\"admin\",\"currency\":\"USD\",\"startingBalance\":\"1000\"}");
		assertEquals(account.toString(), 201, account.status);
		String accountId = Program.field(account.body, "id");
		assertEquals(201, program.admin("POST", "/cloud/api/accounts/" + accountId + "/users", "{\"users\":[{\"username\":\"admin\"}]}").status);

		String images = await("/cloud/api/appliances?cloudGroupId=" + cloudId, "\"name\":\"Image 001\"(?:(?!\"uri\").)*\"projectName\"");
		String image = images.replaceAll("(?s).*\"id\":\"(\\d+)\",\"name\":\"Image 001\".*", "$1");
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
		assertEquals(draft.toString(), 201, draft.status);
		String id = draft.header("Location").replaceAll(".*/", "");
		Program.Answer run = program.admin("PUT", "/cloud/api/workloads/" + id, "{\"state\":\"EXECUTING\",\"name\":\"m1\",\"properties\":["
				+ "{\"name\":\"networkdevice.Network Adapter 1.usedhcp\",\"value\":\"true\"}]}");
		assertEquals(run.toString(), 200, run.status);
		await("/cloud/api/workloads/" + id, "\"state\":\\{\"id\":\"OK\"");

		// The usage record of its virtual server, for its buyer.
		String udr = await("/cloud/api/udrs", "\"workloadName\":\"m1\"").replaceAll("(?s).*(\\{\"id\"[^{]*\\{[^}]*\"workloadName\":\"m1\".*?\"uri\").*", "$1");
		assertTrue(udr, udr.contains("\"objectType\":\"virtual machine\"") && udr.contains("\"workloadId\":\"" + id + "\"")
				&& udr.contains("\"CPU\":2.0") && udr.contains("\"userId\":\"admin\""));
		// Its bill on the buyer's account, charged by the processor's collector.
		String bills = await("/cloud/api/accounts/" + accountId + "/bills", "\"resourceName\":\"m1\"");
		assertTrue(bills, bills.contains("\"resourceID\":\"" + id + "\",\"creator\":\"admin\""));
		String charges = await("/cloud/api/accounts/" + accountId + "/charges", "\"id\":\"vmware.cpu\",\"unitPrice\":0.05,\"units\":\"[1-9]");
		// One product per metered resource: the processors and memory are not charged a second time.
		assertFalse(charges, charges.matches("(?s).*\"id\":\"com.ibm.cfs.cloud.vmware.products.(cpu|memory)\".*"));
		String balance = program.admin("GET", "/cloud/api/accounts/" + accountId, null).body.replaceAll("(?s).*\"balance\":([-0-9.E]+).*", "$1");
		assertTrue(balance, Double.parseDouble(balance) < 1000);

		// A minute past the hour (the program's clock starts just before one: see it/pom.xml) the hourly
		// export writes the past hour's usage records, with their digest, under the home folder.
		Path csv = awaitFile(program.home.resolve("metricsdata/" + new SimpleDateFormat("yyyyMM").format(new Date())), "UDR_\\d{10}\\.csv", 150);
		String record = Files.readString(csv);
		assertTrue(record, record.contains(id) && record.contains("m1"));
		Path digest = csv.resolveSibling(csv.getFileName() + ".digest");
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(csv)))),
				Files.readString(awaitFile(digest.getParent(), digest.getFileName().toString(), 5)).trim());
	}
}
