package com.sonyericsson.myconids;

/**
 * Trigonometry on angles in whole degrees.
 * Screen y grows downward, so -90 degrees points straight up.
 */
public final class Trig{

	/**
	 * Cosine of an angle.
	 * @param degrees	Angle in degrees
	 * @return	Cosine of the angle
	 */
	public static double cos(int degrees){
		// The angle passes through radians, so cos(90) comes out a tiny nonzero value rather than
		// exactly 0.
		return Math.cos(Math.toRadians(degrees));
	}

	/**
	 * Sine of an angle.
	 * @param degrees	Angle in degrees
	 * @return	Sine of the angle
	 */
	public static double sin(int degrees){
		return Math.sin(Math.toRadians(degrees));
	}
}
