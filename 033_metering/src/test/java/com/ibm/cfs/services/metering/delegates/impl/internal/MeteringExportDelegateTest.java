/*
 * Runs the hourly usage export twice against fake metric stores and checks the files it leaves
 * under the home folder. The first run gets no records and must write nothing. The second gets an
 * open virtual-machine record and a closed block-storage record. The test then reads back the CSV
 * files and the digest file, and checks the date window the export asked the store for.
 */
package com.ibm.cfs.services.metering.delegates.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.util.MD5Util;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hourly export: the records of the last whole hour go to that hour's usage-record files under
 * the home folder, one file per object type with its digest, clipped to the hour.
 */
public class MeteringExportDelegateTest {
	/**
	 * Holds the two Date arguments of each store call in call order; the first export's query is
	 * entry 0, so the second export's query is entry 1.
	 */
	private final List<Date[]> windows = new ArrayList<Date[]>();

	@BeforeClass
	public static void home() throws Exception {
		// The property is only set when absent, so a home folder already chosen in the same JVM is
		// kept.
		if (System.getProperty("skc.home") == null) {
			System.setProperty("skc.home", Files.createTempDirectory("skc").toString());
		}
	}

	private MetricStore store(MetricInfo... records) {
		// Every call on the proxy, whatever its method, is taken to pass two Dates first, and is
		// answered with a fresh list of the given records.
		return (MetricStore) Proxy.newProxyInstance(MetricStore.class.getClassLoader(), new Class<?>[] { MetricStore.class }, (p, m, a) -> {
			windows.add(new Date[] { (Date) a[0], (Date) a[1] });
			return new ArrayList<MetricInfo>(Arrays.asList(records));
		});
	}

	private static MetricInfo record(String id, MetricInfo.ObjectType type, Date start, Date end) {
		MetricInfo info = new MetricInfo();
		info.setId(id);
		info.setObjectId("o" + id);
		info.setObjectType(type);
		info.setUserId("bob");
		info.setStartDateTime(start);
		info.setEndDateTime(end);
		info.addMetricValue(new MetricValue("CPU", null, 2.0));
		return info;
	}

	@Test
	public void theLastHoursRecordsAreWrittenClippedToItWithADigestUnderTheHomeFolder() throws Exception {
		// Truncating the current time to the whole hour gives the end of the last complete hour;
		// its start lies 3600000 ms, one hour, earlier.
		Calendar hour = Calendar.getInstance();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		Date end = hour.getTime();
		Date start = new Date(end.getTime() - 3600000);
		// 12600000 ms is 210 minutes, so this record began 3.5 hours before the hour's end; with
		// no end date it is still open.
		MetricInfo open = record("42", MetricInfo.ObjectType.VIRTUAL_MACHINE, new Date(end.getTime() - 12600000), null);
		// Starts 10 minutes into the hour and ends 10 minutes later, so it lies wholly inside the
		// hour and needs no clipping.
		MetricInfo volume = record("7", MetricInfo.ObjectType.STORAGE_BLOCK, new Date(start.getTime() + 600000), new Date(start.getTime() + 1200000));

		File folder = new File(MeteringUtil.getUDRDataFilePath(), new SimpleDateFormat("yyyyMM").format(end));
		String stamp = new SimpleDateFormat("yyyyMMddHH").format(end);
		File udr = new File(folder, "UDR_" + stamp + ".csv");
		// An hour without records writes nothing.
		new MeteringExportDelegate(store()).exportToFiles();
		assertFalse(udr.exists());

		new MeteringExportDelegate(store(open, volume)).exportToFiles();
		// The second export asks the store for exactly the last whole hour, from start to end.
		assertEquals(start, windows.get(1)[0]);
		assertEquals(end, windows.get(1)[1]);
		String time = new SimpleDateFormat("HH:mm:ss").format(start) + "," + new SimpleDateFormat("HH:mm:ss").format(end);
		// Begun 3.5 hours before the hour's end: its id tells the whole hours, its times the hour.
		String line = new String(Files.readAllBytes(udr.toPath()));
		assertTrue(line, line.startsWith("42_3,") && line.contains("," + time + ", ,") && line.contains("User_Id,bob")
				&& line.contains("CPU,2.0"));
		// The digest file beside each CSV holds that CSV's MD5; trim drops any trailing line break
		// before comparing.
		assertEquals(MD5Util.getFileMD5(udr), new String(Files.readAllBytes(new File(folder, udr.getName() + ".digest").toPath())).trim());
		assertTrue(folder.getPath(), folder.getCanonicalPath().startsWith(new File(System.getProperty("skc.home"), "metricsdata").getCanonicalPath()));
		// Block-storage records go to a separate UDR_Volume_ file for the same hour, and the
		// virtual-machine record must not appear there.
		String volumes = new String(Files.readAllBytes(new File(folder, "UDR_Volume_" + stamp + ".csv").toPath()));
		assertTrue(volumes, volumes.startsWith("7,") && !volumes.contains("42_3"));
	}
}
