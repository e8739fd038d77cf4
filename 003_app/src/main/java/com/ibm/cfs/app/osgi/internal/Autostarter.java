/*
 * Sets up JDK logging once, when the class is loaded, and then, as the OSGi bundle activator, logs
 * an initialization message when the bundle starts. The static initializer makes sure the logs
 * directory exists and loads logging.properties from the CFS home directory into the global
 * LogManager. It then puts CFSLogFormatter on every handler found from the application logger up
 * to the root. Problems are printed to standard error rather than thrown, so bundle startup always
 * goes on.
 */
package com.ibm.cfs.app.osgi.internal;

import com.ibm.cfs.app.impl.internal.Log;
import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Autostarter sets up CFS logging and reports CFS initialization on OSGi startup.
 */
public class Autostarter implements BundleActivator {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    static {
        // A static initializer runs once, on first use of the class, so logging is set up before
        // start() writes its first message.
        initFrameworkLogging();
    }

    private static void initFrameworkLogging() {
        ProductInfo productInfo = ProductInfo.getInstance();
        String productShortname = productInfo.getShortname();

        String homeDirectory = FileUtils.getCFSHome();

        // Check logs directory
        File logsDirectory = new File(homeDirectory + "logs");
        if (!logsDirectory.exists()) {
            System.err.println(MESSAGES.getString("cfs.missing.logs.dir", productShortname));
            // If mkdirs fails, the failure is only reported and setup goes on; handlers that write
            // under logs may then fail on their own.
            if (logsDirectory.mkdirs()) {
                System.out.println(MESSAGES.getString("cfs.created.logs.dir", productShortname, logsDirectory.getAbsolutePath()));
            } else {
                System.err.println(MESSAGES.getString("cfs.problem.creating.logs.dir", productShortname));
            }
        }

        // Check logging.properties
        File loggingPropertiesFile = new File(homeDirectory, "logging.properties");
        // Without the properties file the method returns early: the JDK default configuration
        // stays in effect and the "logging started" message at the end is never logged.
        if (!loggingPropertiesFile.exists()) {
            System.err.println(MESSAGES.getString("log.warning.log.cannot.find.logging", productShortname));
            return;
        }

        FileInputStream loggingPropertiesStream = null;
        try {
            loggingPropertiesStream = new FileInputStream(loggingPropertiesFile);
            // readConfiguration resets the LogManager and applies the file's properties, so
            // handlers and levels set earlier are replaced.
            LogManager.getLogManager().readConfiguration(loggingPropertiesStream);

            // The loop climbs the parent chain from the application logger, so handlers on any
            // ancestor also get the CFS formatter, including those on the root logger.
            Logger logger = Log.getInstance();
            while (logger != null) {
                Handler[] handlers = logger.getHandlers();
                if (handlers != null && handlers.length > 0) {
                    for (int i = 0; i < handlers.length; i++) {
                        handlers[i].setFormatter(new CFSLogFormatter());
                    }
                }
                logger = logger.getParent();
            }
        } catch (SecurityException e) {
            // Both read failures are only reported, and control still reaches the final fine()
            // call below.
            System.err.println(MESSAGES.getString("log.warning.log.error.accessing.logging", productShortname));
        } catch (IOException e) {
            System.err.println(MESSAGES.getString("log.warning.log.error.reading.logging", productShortname));
        } finally {
            // Closing in finally releases the file even when reading the configuration throws.
            if (loggingPropertiesStream != null) {
                try {
                    loggingPropertiesStream.close();
                } catch (IOException e) {
                    // Nothing useful can be done if closing fails.
                }
            }
        }

        Log.getInstance().fine(MESSAGES.getString("cfs.logging.started", productShortname));
    }

    /**
     * Called when the bundle is started.
     * 
     * @param bundleContext
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // ProductInfo is passed as the message argument, so its string form appears in the log
        // line.
        Log.getInstance().info(MESSAGES.getString("cfs.initializing", ProductInfo.getInstance()));
    }

    /**
     * Called when the bundle is stopped.
     * 
     * @param bundleContext
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
    }
}
