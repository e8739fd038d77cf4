package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The point of what time the cfs was shutdown at last time, the precision is
 * 10s.
 * 
 */
public class ShutDownTimeUtils {
	
    /**
     * The point of what time the shutdown happened at last time, cached in OS file cache.
     */
	private static MappedByteBuffer shutdownTimeBuffer = null;
	
	/**
	 * number of bytes of the cached time in milliseconds in bytebuffer.
	 */
	private static final int SHUTDOWN_TIME_CACHE_SIZE = 13;
	
	/**
	 * the interval second of refresh timer.
	 */
	private static final int SHUTDOWN_TIME_CACHE_REFRESH_INTERVAL = 10;

	/**
	 * shutdown time cache file name
	 */
	private static final String SHUTDOWN_TIME_CACHE_FILE_NAME = "ShutdownTimeCache";
	
	/**
	 * cfs home path.
	 */
	private static final String CACHE_FILE_PATH = FileUtils.getCFSHome();

	/**
	 * shut down time point of last shut down.
	 */
	private static Date lastShutDownTime = null;

	/**
	 * Scheduler, which executes at given interval to refresh shutdown timepoint.
	 */
	private static ScheduledExecutorService SCHEDULER = null;

	/**
	 * Initialize shutdown time point state, when startup system.
	 * 
	 * @return true when initialize success, false when failed.
	 */
	private static boolean initShutdownTimeBuffer() {
		// Creates the home directory and cache file if absent, maps the first
		// SHUTDOWN_TIME_CACHE_SIZE bytes and loads the value left by the previous run. The file
		// name is appended to CACHE_FILE_PATH with no separator, so that path must already end
		// with one.
		try {
			File cacheFile = new File(CACHE_FILE_PATH);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			cacheFile = new File(CACHE_FILE_PATH
					+ SHUTDOWN_TIME_CACHE_FILE_NAME);
			if (!cacheFile.exists()) {
				cacheFile.createNewFile();
			}

			RandomAccessFile outputFile = null;
			outputFile = new RandomAccessFile(cacheFile, "rw");
			try {
				FileChannel outChannel = outputFile.getChannel();
				// Mapping READ_WRITE past the end of a new empty file extends it to 13 zero bytes. 13
				// bytes hold a 13-digit decimal millisecond count.
				shutdownTimeBuffer = outChannel.map(FileChannel.MapMode.READ_WRITE,
						0, SHUTDOWN_TIME_CACHE_SIZE);
			} finally {
				// The mapping stays valid after the file is closed.
				outputFile.close();
			}
			// A fresh file holds zero bytes, which fail to parse, so lastShutDownTime stays null
			// when no earlier run was recorded.
			lastShutDownTime = getShutdownTime();
			return true;
		} catch (IOException ioe) {
			Log.getInstance().fine(
					"Shutdown time point init failed, system will retry later. exception message "
							+ ioe.getLocalizedMessage());
			return false;
		}
	}
	
	/**
	 * Return the latest shutdown time point.
	 * 
	 * @return the latest shutdown time point
	 */
	public static Date getLastShutdownTime() {
		return lastShutDownTime;
	}

	/**
	 * get shutdown time point from cache file on OS.
	 * 
	 * @return shutdown time point when it is parsed and converted successfully, null when failed.
	 */
	private static Date getShutdownTime() {
		try {
			// Needs a mapped buffer; this is only reached after map succeeds.
			synchronized (shutdownTimeBuffer) {
				byte[] temp = new byte[SHUTDOWN_TIME_CACHE_SIZE];
				for (int i = 0; i < SHUTDOWN_TIME_CACHE_SIZE; i++) {
					temp[i] = shutdownTimeBuffer.get(i);
				}
				return new Date(Long.parseLong(new String(temp)));
			}
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Start monitoring local system and refresh the point of shutdown time,
	 * every SHUTDOWN_TIME_CACHE_REFRESH_INTERVAL seconds.
	 */
	public static void startRefreshShutdownTime() {
		// Starting twice keeps a single scheduler.
		if (SCHEDULER != null) {
			return;
		}
		// The result is ignored here; a failed mapping is retried on each tick inside run.
		initShutdownTimeBuffer();
		SCHEDULER = Executors.newScheduledThreadPool(1);
		// First write comes after 1 s, then every 10 s, so the stored time trails the real stop by
		// up to SHUTDOWN_TIME_CACHE_REFRESH_INTERVAL seconds.
		SCHEDULER.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					// Lock on the class so a failed initialization can be retried
					synchronized (ShutDownTimeUtils.class) {
						if (shutdownTimeBuffer == null) {
							if (!initShutdownTimeBuffer()) {
								return;
							}
						}
						Calendar now = Calendar.getInstance();

						// clear resets the position to 0, so each put overwrites the value from
						// the start instead of running past the 13-byte limit.
						shutdownTimeBuffer.clear();
						shutdownTimeBuffer
								.put(new Long(now.getTimeInMillis()).toString()
										.getBytes());
					}
				} catch (Exception e) {
					Log.getInstance().fine(
							"Shutdown time point record failed, exception message "
									+ e.getLocalizedMessage());
				}
			}
		}, 1, SHUTDOWN_TIME_CACHE_REFRESH_INTERVAL, TimeUnit.SECONDS);
		
		
	}

	/**
	 * Stop monitoring local system and refresh the point of shutdown time, while get system shutdown signal.
	 */
	public static void stopRefreshShutdownTime(){
		if(SCHEDULER == null){
			return;
		}
		// A tick already running may finish, but no more are scheduled, so the last value written
		// stands as the recorded shutdown time.
		SCHEDULER.shutdown();
		SCHEDULER = null;
	}

}
