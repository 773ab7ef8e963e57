/*
 * Converts an angle in radians to degrees in float arithmetic: π gives 180.
 */
package com.solleza.android.math;

public class MathUtils {

	public static float radToDeg(float rad) {
		return rad * 180.0f / (float) Math.PI;
	}
}
