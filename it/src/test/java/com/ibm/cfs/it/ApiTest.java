package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The REST API's jobs, behind the licence check. */
public class ApiTest {
	private static Program program;

	@BeforeClass
	public static void start() throws Exception {
		program = Program.get();
	}

	@Test
	public void productInfoAnswersNameAndVersion() throws Exception {
		Program.Answer name = program.admin("GET", "/cloud/api/productInfo/name", null);
		assertEquals(name.toString(), 200, name.status);
		assertEquals("CFS Server", name.body);
		assertEquals("1.0.0", program.admin("GET", "/cloud/api/productInfo/version", null).body);
	}

	@Test
	public void withoutCredentialsTheApiAnswers401() throws Exception {
		assertEquals(401, program.call("GET", "/cloud/api/users", null, null, null).status);
	}

	@Test
	public void theAdministratorLogsInAndItsTokenServesLaterCalls() throws Exception {
		Program.Answer login = program.call("POST", "/unsecured/cloud/api/auth", null,
				Map.of("Content-Type", "application/x-www-form-urlencoded"), "username=admin&password=passw0rd");
		assertEquals(login.toString(), 200, login.status);
		String token = login.body.replaceAll(".*\"id\"\\s*:\\s*\"([^\"]+)\".*", "$1");
		Program.Answer again = program.call("GET", "/cloud/api/users/admin", null, Map.of("simpletoken", token), null);
		assertEquals(login.body + " " + again, 200, again.status);
		assertEquals(401, program.call("GET", "/cloud/api/users/admin", null, Map.of("simpletoken", "x" + token), null).status);
		assertEquals(401, program.call("POST", "/unsecured/cloud/api/auth", null,
				Map.of("Content-Type", "application/x-www-form-urlencoded"), "username=admin&password=wrong").status);
	}

	@Test
	public void theRequestAndEventExportsAnswerTheirCsv() throws Exception {
		long now = System.currentTimeMillis();
		Program.Answer requests = program.admin("GET", "/cloud/api/requests/requestcsv?endTime=" + now, null);
		assertEquals(requests.toString(), 200, requests.status);
		assertTrue(requests.body, requests.body.startsWith("Request #,User,Status"));
		Program.Answer events = program.admin("GET", "/cloud/api/events/eventcsv?startTime=&endTime=" + now, null);
		assertEquals(events.toString(), 200, events.status);
		assertTrue(events.body, events.body.startsWith("EventID #,Event,Severity"));
	}
}
