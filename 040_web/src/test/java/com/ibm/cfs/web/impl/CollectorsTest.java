/*
 * Checks how the dashboard's collectors build their lists. The pod test writes a web.properties
 * file into a temporary home folder and expects its order and per-pod settings to apply. The tab
 * test looks up built-in tabs by id and then adds one.
 */
package com.ibm.cfs.web.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.web.widget.Module;
import com.ibm.cfs.web.widget.Pod;
import com.ibm.cfs.web.widget.Tab;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pods follow web.properties in the home folder; the tabs are the built-in ones.
 */
public class CollectorsTest {

	@BeforeClass
	public static void setUpHome() throws Exception {
		// The home property must be set before any collector is created, which is why this runs
		// once in @BeforeClass.
		Path home = Files.createTempDirectory("skc");
		// The order line has stray spaces, lowercase 'cloudstatus' and an unknown name. The
		// expected ids show these are trimmed, matched and dropped, and the disabled
		// WorkloadsStatus is left out.
		Files.write(home.resolve("web.properties"), ("com.ibm.cfs.web.pods.order= RecentEvents, cloudstatus ,Unknown,WorkloadsStatus\n"
				+ "com.ibm.cfs.web.pods.workloadsstatus.enabled=false\n"
				+ "com.ibm.cfs.web.pods.cloudstatus.closed=false\n"
				+ "com.ibm.cfs.web.pods.cloudstatus.refresh.interval=0\n"
				+ "com.ibm.cfs.web.pods.recentevents.closed=true\n"
				+ "com.ibm.cfs.web.pods.recentevents.refresh.interval=5\n").getBytes());
		System.setProperty("skc.home", home.toString());
	}

	@Test
	public void podsFollowTheConfiguredOrderAndSettings() throws Exception {
		List<Pod> pods = new PodCollector().getList();
		List<String> ids = new ArrayList<String>();
		for (Pod pod : pods) {
			ids.add(pod.getId());
		}
		// the disabled pod is left out, the unlisted one is appended with its defaults
		assertEquals(Arrays.asList("RecentEvents", "CloudStatus", "ResourceUsageStatus"), ids);
		// RecentEvents is configured closed with interval 5 and is expected at 5000, so the value
		// is read as seconds. CloudStatus's interval of 0 comes back as 1000, and the unlisted
		// ResourceUsageStatus keeps defaults of closed and 30000.
		assertTrue(pods.get(0).getClosed());
		assertEquals(5000, pods.get(0).getRefreshInterval());
		assertFalse(pods.get(1).getClosed());
		assertEquals(1000, pods.get(1).getRefreshInterval());
		assertTrue(pods.get(2).getClosed());
		assertEquals(30000, pods.get(2).getRefreshInterval());
	}

	@Test
	public void tabsAreFoundByExactId() throws Exception {
		TabCollector tabs = new TabCollector();
		Tab cloud = tabs.getTabById("Cloud");
		assertEquals(3, cloud.getPages().size());
		assertTrue(cloud.getAdminOnly());
		assertEquals("RecentEvents", tabs.getTabById("RecentEvents").getClassName());
		// Lookup by id is case-sensitive, and a null id answers null.
		assertNull(tabs.getTabById("cloud"));
		assertNull(tabs.getTabById(null));

		// Taken before addTab and still 7 entries afterwards, so getList must hand out a list that
		// the later add doesn't change.
		List<Tab> before = tabs.getList();
		Tab extra = new Tab(new Module("cfs.extra", "/cloud/web/cfs/extra"), "Extra", "Extra");
		tabs.addTab(extra);
		assertSame(extra, tabs.getTabById("Extra"));
		assertEquals(7, before.size());
		assertEquals(8, tabs.getList().size());
	}
}
