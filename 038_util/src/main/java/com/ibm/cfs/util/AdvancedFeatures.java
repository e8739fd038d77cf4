package com.ibm.cfs.util;

/**
 * The switch for the product's advanced features, set through the advancedFeatures REST resource.
 * It is held in memory only, and starts off.
 */
public class AdvancedFeatures {
	private static volatile boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		AdvancedFeatures.enabled = enabled;
	}
}
