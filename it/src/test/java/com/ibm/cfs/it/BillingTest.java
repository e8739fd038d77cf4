package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Billing of deployments on the in-memory OpenStack ('.mock' host): a deployment runs through the
 * contributed processors once its buyer belongs to an account, and the account's delinquency
 * policy decides whether a delinquent account may deploy.
 */
public class BillingTest {
	private static final String ENABLED = "com.ibm.cfs.billing.enabled";
	private static Program program;

	@BeforeClass
	public static void start() throws Exception {
		// An account takes its currency from the default locale, which needs a country.
		Locale.setDefault(Locale.US);
		// The home folder ships billing off; the JVM property turns it on, read at each use.
		System.setProperty(ENABLED, "true");
		program = Program.get();
	}

	@AfterClass
	public static void stop() {
		System.clearProperty(ENABLED);
	}


	/** Drafts a deployment of the image and executes it; returns the answer and the workload. */
	private static Program.Answer[] deploy(String image) throws Exception {
		Program.Answer draft = program.admin("POST", "/cloud/api/workloads", "{\"appliance\":\"" + image + "\"}");
		assertEquals(draft.toString(), 201, draft.status);
		String id = draft.header("Location").replaceAll(".*/", "");
		Program.Answer run = program.admin("PUT", "/cloud/api/workloads/" + id, "{\"state\":\"EXECUTING\",\"name\":\"b" + id + "\"}");
		return new Program.Answer[] { run, program.admin("GET", "/cloud/api/workloads/" + id, null) };
	}

	@Test
	public void aDeploymentRunsOnlyForAnAccountMemberAndADelinquentAccountFollowsItsPolicy() throws Exception {
		Program.Answer cloud = program.admin("POST", "/cloud/api/clouds", "{\"name\":\"billing\",\"hostname\":\"billing.mock\","
				+ "\"cloudType\":\"OpenStack\",\"username\":\"admin\",\"password\":\"admin\",\"port\":\"5000\",\"mock\":\"true\"}");
		assertEquals(cloud.toString(), 201, cloud.status);
		String cloudId = Program.field(cloud.body, "id");
		String images = null;
		String image = null;
		for (int tries = 0; image == null && tries < 60; tries++) {
			if (tries > 0) {
				Thread.sleep(500);
			}
			images = program.admin("GET", "/cloud/api/appliances", null).body;
			for (String one : images.split("\\{\"uri\"")) {
				if (one.contains("\"cloudGroupId\":\"" + cloudId + "\"")) {
					image = Program.field(one, "id");
				}
			}
		}
		assertTrue(images, image != null);

		// Without an account the billing listener cancels the execution.
		Program.Answer[] orphan = deploy(image);
		assertEquals(orphan[0].toString(), 500, orphan[0].status);
		assertTrue(orphan[1].body, orphan[1].body.contains("\"state\":{\"id\":\"CANCELED\""));

		// An account without funds is delinquent from its creation.
		Program.Answer account = program.admin("POST", "/cloud/api/accounts",
				"{\"name\":\"billed\",\"owner\":\"admin\",\"currency\":\"USD\",\"startingBalance\":\"0\"}");
		assertEquals(account.toString(), 201, account.status);
		String accountId = Program.field(account.body, "id");
		assertEquals(account.body, "true", Program.field(program.admin("GET", "/cloud/api/accounts/" + accountId, null).body, "isDelinquent"));
		Program.Answer member = program.admin("POST", "/cloud/api/accounts/" + accountId + "/users", "{\"users\":[{\"username\":\"admin\"}]}");
		assertEquals(member.toString(), 201, member.status);

		// The default policy (shut down) takes no new charges from a delinquent account.
		Program.Answer[] refused = deploy(image);
		assertEquals(refused[0].toString(), 500, refused[0].status);
		assertTrue(refused[0].body, refused[0].body.contains("canceled"));

		// "Do nothing" lets the delinquent account deploy: the deployment reaches the cloud.
		Program.Answer policy = program.admin("PUT", "/cloud/api/accounts/" + accountId,
				"{\"delinquencyPolicy\":\"com.ibm.cfs.services.billing.policies.do.nothing\"}");
		assertEquals(policy.toString(), 200, policy.status);
		Program.Answer[] ran = deploy(image);
		assertEquals(ran[0].toString(), 200, ran[0].status);
		assertTrue(ran[1].body, ran[1].body.contains("\"state\":{\"id\":\"EXECUTING\"") && ran[1].body.contains("\"cloudId\":\"cloud://" + cloudId + "/"));
	}

	@Test
	public void aPaymentGoesToTheOnlyAuthorizerWhichDeniesIt() throws Exception {
		assertTrue(program.admin("GET", "/cloud/api/billing/paymentAuthorizers", null).body.contains("\"org.example.payment.denying\""));
		Program.Answer account = program.admin("POST", "/cloud/api/accounts",
				"{\"name\":\"payer\",\"owner\":\"admin\",\"currency\":\"USD\",\"startingBalance\":\"0\"}");
		assertEquals(account.toString(), 201, account.status);
		Program.Answer paid = program.admin("POST", "/cloud/api/accounts/" + Program.field(account.body, "id") + "/credits?payment=true", "{\"amount\":\"10\"}");
		assertEquals(paid.toString(), 500, paid.status);
		assertTrue(paid.body, paid.body.contains("Problem authorizing your payment: the payment processor is a stand-in that denies every payment."));
	}
}
