/*
 * Keeps one lazily created TokenServicesImpl in static fields, shared by every instance of this
 * factory along with the started flag. After startup, getTokenServices and newTokenServices return
 * that instance, creating it on first use; shutdown stops and drops it and clears the flag, so a
 * later restart creates a new one.
 */
package com.ibm.cfs.services.auth.factories.impl.internal;

import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.TokenServicesFactory;
import com.ibm.cfs.services.auth.impl.internal.TokenServicesImpl;
import com.ibm.cfs.util.Assertions;

public class TokenServicesFactoryImpl implements TokenServicesFactory {
	private static final Object LOCK = new Object();
	private static volatile TokenServicesImpl INSTANCE;
	private static volatile boolean STARTED = false;

	public void startup() {
		synchronized (LOCK) {
			STARTED = true;
		}
	}

	public void shutdown() {
		synchronized (LOCK) {
			if (INSTANCE != null) {
				INSTANCE.shutdown();
				INSTANCE = null;
			}
			STARTED = false;
		}
	}

	public static TokenServices getTokenServices() {
		return getInstance();
	}

	private static TokenServices getInstance() {
		Assertions.Stateful.assertTrue("token service started", STARTED); //$NON-NLS-1$
		// One volatile read into a local keeps the null check and the return consistent; the
		// locked re-check below stops two first callers from each creating an instance.
		TokenServicesImpl instance = INSTANCE;
		if (instance != null) {
			return instance;
		}

		synchronized (LOCK) {
			if (INSTANCE != null) {
				return INSTANCE;
			}

			INSTANCE = new TokenServicesImpl();
			return INSTANCE;
		}
	}

	@Override
	public TokenServices newTokenServices() {
		return getInstance();
	}
}
