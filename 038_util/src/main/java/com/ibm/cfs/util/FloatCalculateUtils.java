package com.ibm.cfs.util;

import java.math.BigDecimal;

/**
 * Float arithmetic done in decimal, so 0.1f + 0.2f gives 0.3f and 1.1f * 3 gives 3.3f, without
 * the binary rounding noise of plain float operations.
 */
public class FloatCalculateUtils {

	public static float add(float v1, float v2) {
		return decimal(v1).add(decimal(v2)).floatValue();
	}

	public static float sub(float v1, float v2) {
		return decimal(v1).subtract(decimal(v2)).floatValue();
	}

	public static float mul(float v1, float v2) {
		return decimal(v1).multiply(decimal(v2)).floatValue();
	}

	private static BigDecimal decimal(float value) {
		return new BigDecimal(Float.toString(value));
	}
}
