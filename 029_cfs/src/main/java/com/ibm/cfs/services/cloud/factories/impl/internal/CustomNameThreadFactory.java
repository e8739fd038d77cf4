/*
 * Creates threads through the JDK default thread factory, then renames each to the prefix, a dash
 * and a counter starting at 1; prefix "deploy" yields "deploy-1", then "deploy-2".
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomNameThreadFactory implements ThreadFactory {
	private final AtomicInteger threadNumber;
	private final String namePrefix;

	private final ThreadFactory baseFactory = Executors.defaultThreadFactory();

	public CustomNameThreadFactory(String threadNamePrefix) {
		this.threadNumber = new AtomicInteger(1);
		this.namePrefix = threadNamePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = baseFactory.newThread(r);
		// getAndIncrement is atomic, so concurrent calls never get the same number.
		t.setName(namePrefix + "-" + threadNumber.getAndIncrement());
		return t;
	}
}
