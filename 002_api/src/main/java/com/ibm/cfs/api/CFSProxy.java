package com.ibm.cfs.api;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The CFS proxy which holds the CFS implementation providing access to the CFS
 * runtime for OSGi CFS application components, including specifically the JAX
 * RS API contributed by the CFS API bundle.
 */
public class CFSProxy {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final ProductInfo PRODUCT = ProductInfo.getInstance();

	/**
	 * The CFS instance activated as an OSGi service.
	 */
	private static CFS cfs;

	/**
	 * The bundle context, which enables registering REST API components to the
	 * CFS runtime.
	 */
	private static BundleContext bundleContext;

	/**
	 * Called on activation, to capture the bundle context.
	 * 
	 * @param bundleContext
	 *            the bundle context.
	 */
	public void activate(BundleContext bundleContext) {
		// Stored in a static field, so the context from the most recent activation is what every
		// static getter sees.
		CFSProxy.bundleContext = bundleContext;
	}

	/**
	 * Return the CFS object.
	 * 
	 * @return the CFS of the application.
	 * @exception IllegalStateException
	 *                the CFS object has not been set.
	 */
	public static CFS getCFS() {
		// Stays null until setCFS runs, and passing null to setCFS brings this failure back.
		if (cfs == null) {
			throw new IllegalStateException(
					MESSAGES.getString("error.cfs.start",
							new Object[] { PRODUCT.getName(), PRODUCT.getShortname() }));
		}
		return cfs;
	}

	/**
	 * Sets the CFS object.
	 * 
	 * @param cfs
	 *            the initiated CFS object.
	 */
	public void setCFS(CFS cfs) {
		// An instance method writing static state: every caller of getCFS shares this value.
		CFSProxy.cfs = cfs;
	}

	/**
	 * If the API OSGi bundle is already activated, the bundle object
	 * of the application.
	 * @return the API OSGi bundle, or <code>null</code> if not activated.
	 */
	public static Bundle getBundle() {
		// Null until activate has run, so callers must handle a null bundle.
		if (bundleContext == null) {
			return null;
		} else {
			return bundleContext.getBundle();
		}
	}

	/**
	 * If the API OSGi bundle is already activated, return the bundle context.
	 * 
	 * @return the bundle context for registering REST API components.
	 */
	public static BundleContext getBundleContext() {
		return bundleContext;
	}

}
