package com.ibm.cfs.services.cloud.ds.internal;

import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.services.network.NetworkPatternsProvider;

/**
 * <p>
 * Repository for storing network patterns information for use by the cloud & delegate services.
 * </p>
 */
public class DSNetworkPatternsProxy {
	/* ------------------------------------------------------------- */
	/** network patterns provider */
	private static NetworkPatternsProvider networkPatternProvider;

	/* ------------------------------------------------------------- */
	/**
	 * @return A <code>NetworkPatterns</code>
	 */
	public static NetworkPatterns getNetworkPatterns() {
		// Throws NullPointerException if no provider is set. Call assertNetworkPatternProvider
		// first to get an IllegalStateException instead.
		return networkPatternProvider.getNetworkPatterns();
	}

	/* ------------------------------------------------------------- */
	/** Assert that a network patterns provider has been configured */
	public static void assertNetworkPatternProvider() {
		if (networkPatternProvider == null) {
			throw new IllegalStateException(Messages.getInstance().getString(
					"illegal.state.no.network.patterns.provider.available")); //$NON-NLS-1$
		}
	}

	/* ------------------------------------------------------------- */
	/**
	 * @param networkPatterns
	 *            A <code>NetworkPatternsProvider</code>
	 */
	public void setNetworkPatternsProvider(
			NetworkPatternsProvider networkPatterns) {
		// This instance setter writes a static field shared by every caller of the static getter.
		DSNetworkPatternsProxy.networkPatternProvider = networkPatterns;
	}
}
