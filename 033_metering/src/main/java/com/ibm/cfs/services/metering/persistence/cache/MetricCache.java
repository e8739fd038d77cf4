/*
 * Keeps an in-memory map from resource id to MetricInfo, with one lazily created instance for each
 * of three cache kinds, each backed by its own memory-mapped file under the CFS home directory.
 * Construction maps the file and reloads its entries; cacheToFile writes the map back as text
 * lines between a begin and an end marker. Only each key and record id are persisted, so reloaded
 * MetricInfo objects carry nothing else. All map access is synchronized on the map.
 */
package com.ibm.cfs.services.metering.persistence.cache;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetricCache {

	private static final String CACHE_FILE_PATH = FileUtils.getCFSHome();
	private static final String CACHE_FILE_NAME = "MetricCache";
	private static final String VOLUME_CACHE_FILE_NAME = "VolumeMetricCache";
	private static final String SNAPSHOT_CACHE_FILE_NAME = "SnapshotMetricCache";

	private static final String CACHE_FILE_FLAG_BEGIN = "#CACHE_DATA_BEGIN";
	private static final String CACHE_FILE_FLAG_END = "#CACHE_DATA_END";

	private static final String CACHE_FILE_RECORD_ITEM_SEPARATOR = "\t";
	private static final String CACHE_FILE_RECORD_SEPARATOR = "\r\n";

	/**
	 * Size in bytes of the mapped region; mapping READ_WRITE grows a shorter file to this length.
	 */
	private static final int CACHE_SIZE = 1024 * 1024;

	private final Map<String, MetricInfo> map = new HashMap<String, MetricInfo>();

	private static MetricCache statsDataCache;
	private static MetricCache volumeStatsDataCache;
	private static MetricCache snapshotStatsDataCache;

	private MappedByteBuffer metricCacheBuffer;

	private String cacheFileName;

	private MetricCache(String fileName) {
		this.cacheFileName = fileName;
		initMetricCacheBuffer();
		fileToCache();
	}

	/**
	 * Maps the cache file into memory, creating it if needed.
	 *
	 * @return true if the buffer was mapped, false otherwise
	 */
	private boolean initMetricCacheBuffer() {
		try {
			File cacheFile = new File(CACHE_FILE_PATH);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			// The file name is appended with no separator, so the home path must already end with
			// one.
			cacheFile = new File(CACHE_FILE_PATH + this.cacheFileName);

			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}

			RandomAccessFile outputFile = null;
			try {
				outputFile = new RandomAccessFile(cacheFile, "rw");

				FileChannel outChannel = outputFile.getChannel();
				this.metricCacheBuffer = outChannel.map(FileChannel.MapMode.READ_WRITE, 0, CACHE_SIZE);

				return true;
			} finally {
				if (outputFile != null) {
					// Closing the file does not unmap the buffer, which stays usable after this.
					outputFile.close();
				}
			}
		} catch (IOException e) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.metering.task.cache.init.failed"));
			return false;
		}
	}

	public void cacheToFile() {
		synchronized (map) {
			if (this.metricCacheBuffer == null) {
				if (!initMetricCacheBuffer()) {
					return;
				}
			}

			// clear only resets the position to zero; bytes from an older, longer write stay in
			// the file, but reading stops at the end marker.
			this.metricCacheBuffer.clear();
			this.metricCacheBuffer.put((CACHE_FILE_FLAG_BEGIN + CACHE_FILE_RECORD_SEPARATOR).getBytes());

			for (String key : map.keySet()) {
				MetricInfo info = map.get(key);
				StringBuilder builder = new StringBuilder();
				// Each record line has the form key, tab, record id, CRLF.
				builder.append(key);
				builder.append(CACHE_FILE_RECORD_ITEM_SEPARATOR);
				builder.append(info.getId());
				builder.append(CACHE_FILE_RECORD_SEPARATOR);
				this.metricCacheBuffer.put(builder.toString().getBytes());
			}

			this.metricCacheBuffer.put((CACHE_FILE_FLAG_END + CACHE_FILE_RECORD_SEPARATOR).getBytes());
		}
	}

	private void fileToCache() {
		if (this.metricCacheBuffer == null) {
			if (!initMetricCacheBuffer()) {
				return;
			}
		}

		// The whole region is read; a newly created file is all zero bytes, so its first line is
		// not the begin marker and the map stays empty.
		byte[] temp = new byte[CACHE_SIZE];
		int i = 0;
		for (i = 0; i < CACHE_SIZE; i++) {
			temp[i] = this.metricCacheBuffer.get(i);
		}

		String fileContent = new String(temp);

		// split takes a regular expression, which here matches the literal CRLF.
		String[] cacheLines = fileContent.split(CACHE_FILE_RECORD_SEPARATOR);

		if (!cacheLines[0].equals(CACHE_FILE_FLAG_BEGIN)) {
			this.metricCacheBuffer.clear();
			return;
		}
		i = 1;
		for (i = 1; i < cacheLines.length; i++) {
			if (cacheLines[i].equals(CACHE_FILE_FLAG_END)) {
				break;
			}

			String[] record = cacheLines[i].split(CACHE_FILE_RECORD_ITEM_SEPARATOR);

			// Lines without exactly two tab-separated fields are skipped.
			if (record.length == 2) {
				MetricInfo metricInfo = new MetricInfo();
				metricInfo.setObjectId(record[0]);
				metricInfo.setId(record[1]);
				map.put(record[0], metricInfo);
			}
		}
	}

	public Set<String> getAllCachedKey() {
		// Returns a copy, so callers can iterate it without holding the lock.
		Set<String> keySet = new HashSet<String>();
		synchronized (map) {
			keySet.addAll(map.keySet());
		}
		return keySet;
	}

	public MetricInfo getMetricInfo(String virtualServerID) {
		synchronized (map) {
			return map.get(virtualServerID);
		}
	}

	public boolean isCached(String virtualServerID) {
		synchronized (map) {
			return map.containsKey(virtualServerID);
		}
	}

	public void cache(String virtualServerID, MetricInfo metricInfo) {
		synchronized (map) {
			map.put(virtualServerID, metricInfo);
		}
	}

	public void unCache(String virtualServerID) {
		synchronized (map) {
			map.remove(virtualServerID);
		}
	}

	/**
	 * Clearing also rewrites the file so that it holds only the two markers.
	 */
	public void clearCache() {
		synchronized (map) {
			map.clear();
			cacheToFile();
		}
	}

	/**
	 * Created on first call; each instance reads its file once, in its constructor.
	 */
	public static MetricCache getInstance() {
		if (statsDataCache == null) {
			statsDataCache = new MetricCache(CACHE_FILE_NAME);
		}
		return statsDataCache;
	}

	public static MetricCache getVolumeCacheInstance() {
		if (volumeStatsDataCache == null) {
			volumeStatsDataCache = new MetricCache(VOLUME_CACHE_FILE_NAME);
		}
		return volumeStatsDataCache;
	}

	public static MetricCache getSnapshotCacheInstance() {
		if (snapshotStatsDataCache == null) {
			snapshotStatsDataCache = new MetricCache(SNAPSHOT_CACHE_FILE_NAME);
		}
		return snapshotStatsDataCache;
	}
}
