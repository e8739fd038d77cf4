/*
 * Supplies the shared plumbing for deployment delegates that run subdeployments on worker threads,
 * while concrete subclasses supply both execute methods and the Runnable body. Pool size and pool
 * timeout are each read from the deployment configuration and fall back to a default when the
 * value is absent, not an integer or below one. SubDeploymentThreadFactory gives worker threads
 * numbered names. runAttemptedProcessor walks a deployment tree and hands every node to whatever
 * deployment-attempt processor is registered for that node's cloud type, version and hypervisor.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A deployment delegate that runs subdeployments in separate threads.
 * 
 */
public abstract class ThreadedDeploymentDelegate implements DeploymentDelegate, Runnable {

    /**
     * Scales with the host, so a machine reporting 4 processors gets a default of 5 threads.
     */
    protected static final int DEFAULT_THREAD_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    protected static final int DEFAULT_THREAD_POOL_TIMEOUT = 3600;
    /**
     * Unlike the timeout key, this value is a message key; getThreadPoolSize resolves it through
     * MESSAGES to get the actual property name before looking it up.
     */
    protected static final String THREAD_POOL_SIZE_PROPERTY = "constant.threadeddeploymentdelegate.thread.pool.size.property";
    protected static final String THREAD_POOL_TIMEOUT_PROPERTY = "com.ibm.csk.deployments.threads.timeout";

    private static final LocalizedMessages MESSAGES = Messages.getInstance();    

    /**
     * A factory for new deployment subthreads.
     * 
     */
    protected static class SubDeploymentThreadFactory implements ThreadFactory {

        /**
         * Starts at 1 and is atomic, so concurrent newThread calls still get distinct numbers.
         */
        private final AtomicInteger threadNumber;
        private final String namePrefix;
        /**
         * Created threads keep the default factory's settings; only the name is replaced.
         */
        private final ThreadFactory baseFactory = Executors.defaultThreadFactory();

        /**
         * Builds a new thread factory, with every thread name prefixed by the
         * given prefix.
         * 
         * @param threadNamePrefix
         *            prefix for the names of created threads
         */
        public SubDeploymentThreadFactory(String threadNamePrefix) {
            this.threadNumber = new AtomicInteger(1);
            this.namePrefix = threadNamePrefix;
        }

        /**
         * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
         */
        @Override
        public Thread newThread(Runnable r) {
            Thread t = baseFactory.newThread(r);
            // With prefix "deploy-", names run "deploy-1", "deploy-2" and so on.
            t.setName(namePrefix + threadNumber.getAndIncrement());
            return t;
        }

    }

    /**
     * Runs, synchronously, the deployment attempt processor registered through
     * the processor extensions, for the deployment and each of its
     * subdeployments
     * 
     * @param cloud
     *            The cloud on which the attempted deployment took place
     * @param deployment
     *            the attempted deployment
     */
    protected void runAttemptedProcessor(Cloud cloud, Deployment deployment) {
        // Recursing first means every subdeployment, at any depth, is processed before its parent.
        if (deployment instanceof MultiDeployment) {
            for (Deployment subDeployment : ((MultiDeployment) deployment).getDeployments()) {
                runAttemptedProcessor(cloud, subDeployment);
            }
        }
        // A fresh provider is built on each call, including each recursive one.
        final CloudProcessors processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
        CloudGroup cloudInfo = deployment.getCloudInfo();
        // The lookup is per node, so parent and subdeployments may get different processors
        // depending on their own cloud info and hypervisor.
        AbstractProcessor attemptedProcessor = processorExtensions.getDeploymentAttemptProcessor(cloudInfo.getCloudType(),
                cloudInfo.getVersion(), deployment.getHypervisor());
        if (attemptedProcessor != null) {
            try {
                // Only DeploymentPreparationException is caught and logged; a failure in one
                // subdeployment therefore does not stop its siblings or its parent, but other
                // exceptions escape to the caller.
                attemptedProcessor.process(deployment);
            } catch (DeploymentPreparationException e1) {
                Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.threadeddeploymentdelegate.error.running", new Object[] { e1.getMessage() })); 
            }
        } else {
            Log.getInstance().info(MESSAGES.getString("log.severe.threadeddeploymentdelegate.no.deployment.processors.registered"));
        }
    }

    /**
     * Obtain the maximum size of the deployment processing thread pool from the
     * deployment configuration
     * 
     * @return the configured pool size, or the default if missing or invalid
     */
    protected static Integer getThreadPoolSize() {
        final Properties deploymentProperties = ConfigFileManager.getInstance().deploymentConfig();
        // A missing property yields null, which selects the default branch below.
        String sizeString = deploymentProperties.getProperty(MESSAGES.getString(THREAD_POOL_SIZE_PROPERTY), null);
        Integer threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
        if (sizeString == null) {
            Log.getInstance().finer("Using default deployment thread pool size: " + threadPoolSize);
        } else {
            try {
                final Integer desired = Integer.valueOf(sizeString);
                // Values parsed but below one are routed into the same handler as unparsable text.
                // For example, "0" and "abc" both log a warning and keep the default, while "8"
                // yields 8.
                if (desired < 1) {
                    throw new NumberFormatException();
                }
                threadPoolSize = desired;
            } catch (NumberFormatException e) {
                Log.getInstance().warning(
                        MESSAGES.getDetailedMessage("log.warning.threadeddeploymentdelegate.invalid.property", new Object[] { sizeString }));
            }
        }
        Log.getInstance().fine("Deployment threads: " + threadPoolSize);
        return threadPoolSize;
    }

    /**
     * Obtain the deployment processing thread pool timeout from the
     * deployment configuration
     * 
     * @return the configured timeout, or the default if missing or invalid
     */
    protected static Integer getThreadPoolTimeout() {
        final Properties deploymentProperties = ConfigFileManager.getInstance().deploymentConfig();
        // The property name is used directly, without message lookup.
        String timeoutString = deploymentProperties.getProperty(THREAD_POOL_TIMEOUT_PROPERTY, null);
        Integer timeout = DEFAULT_THREAD_POOL_TIMEOUT;
        if (timeoutString == null) {
            Log.getInstance().finer("Using default deployment thread pool timeout: " + timeout);
        } else {
            try {
                final Integer desired = Integer.valueOf(timeoutString);
                // Same rule as the pool size: "-5" or "ten" falls back to the default of 3600,
                // while "600" gives 600.
                if (desired < 1) {
                    throw new NumberFormatException();
                }
                timeout = desired;
            } catch (NumberFormatException e) {
                Log.getInstance().warning(
                        MESSAGES.getDetailedMessage("log.warning.threadeddeploymentdelegate.invalid.property.for.thread.pool", new Object[] { timeoutString }));
            }
        }
        Log.getInstance().fine("Deployment thread pool timeout: " + timeout);
        return timeout;
    }

    @Override
    public abstract void execute(String deploymentId) throws DeploymentException;

    @Override
    public abstract void execute(Deployment deployment) throws DeploymentException;

}
