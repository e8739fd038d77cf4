/*
 * Checks the web shell through program.call with no extra headers: placeholder substitution and
 * the Dojo prefix in pages, JSON tabs and pods, branding images, gzip encoding, and 404s for
 * missing or out-of-tree files. The only shared state is the Program.
 */
package com.ibm.cfs.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web UI shell: pages, prefixes, widgets, branding and the filters around every servlet. */
public class WebTest {
	private static Program program;

	@BeforeClass
	public static void start() throws Exception {
		program = Program.get();
	}

	@Test
	public void pagesRenderWithThePrefixesAndLoadDojoFromItsPrefix() throws Exception {
		for (String page : new String[] { "/cloud/web/login.html", "/cloud/web/index.html" }) {
			Program.Answer a = program.call("GET", page, null, null);
			assertEquals(200, a.status);
			// Each page must load dojo.js and the idx modules from versioned prefixes, and no
			// {dojoprefix} placeholder may be left unreplaced.
			assertTrue(a.body, a.body.contains("src=\"/dojo-1.17.3/dojo.js\""));
			assertTrue(a.body, a.body.contains("/idx-1.0.0/idx"));
			assertTrue(a.body, a.body.contains("<title>CFS Server</title>"));
			assertFalse(a.body, a.body.contains("{"+ "dojoprefix}"));
		}
		Program.Answer dojo = program.call("GET", "/dojo-1.17.3/dojo.js", null, null);
		assertEquals(200, dojo.status);
		assertTrue(dojo.body.contains("dojo"));
	}

	@Test
	public void tabsAndPodsAnswerJsonAndBrandingItsImages() throws Exception {
		Program.Answer tabs = program.call("GET", "/cloud/web/tabs", null, null);
		assertTrue(tabs.body, tabs.body.contains("\"Deployments\""));
		Program.Answer pods = program.call("GET", "/cloud/web/pods", null, null);
		assertEquals("application/json", pods.header("Content-Type"));
		// (?s) lets .* cross line breaks. The pods must start with CloudStatus and then contain
		// WorkloadStatus, ResourceUsageStatus and RecentEvents in that order.
		assertTrue(pods.body, pods.body.matches("(?s)\\{ \"pods\": \\[ \\{ \"id\": \"CloudStatus\".*WorkloadStatus.*ResourceUsageStatus.*RecentEvents.*"));
		Program.Answer icon = program.call("GET", "/cloud/web/branding/product.icon.16x16.png", null, null);
		assertEquals("image/png", icon.header("Content-Type"));
		// Branding is served under /cloud/web, and a branding path at the root answers 404.
		assertEquals(404, program.call("GET", "/branding/nothing.png", null, null).status);
	}

	@Test
	public void gzipIsAnsweredCompressedAndMissingFilesAre404() throws Exception {
		Program.Answer zipped = program.call("GET", "/cloud/web/index.html", null, Map.of("Accept-Encoding", "gzip"));
		assertEquals("gzip", zipped.header("Content-Encoding"));
		assertEquals(200, program.call("GET", "/cloud/web/cfs/cfs.css", null, null).status);
		assertEquals(404, program.call("GET", "/cloud/web/cfs/missing.css", null, null).status);
		// A ".." segment must not reach home/web.properties, and the request answers 404.
		assertEquals(404, program.call("GET", "/cloud/web/../home/web.properties", null, null).status);
	}
}
