package com.sonyericsson.myconids;

/**
 * Screen layout constants; the large values apply when the screen is 240 pixels wide.
 * baseSize: height of the upper background, 117 (175 for large).
 * fullSize: 234 (350 for large).
 * branchLength: pixel-length of branch, 13 (19 for large).
 * spacing: 49 (100 for large).
 * angleStep: angular offset between branches, 45 (55 for large).
 */
public final class ScreenConfig{
	public static boolean large = false;
	public static int baseSize = 117;
	public static int fullSize = 234;
	public static int branchLength = 13;
	public static int spacing = 49;
	public static int angleStep = 45;

	/**
	 * Only an exact width of 240 selects the large values. The defaults are never restored, so
	 * this should be called once.
	 */
	public static void applyScreenSize(int width){
		large = (width == 240);
		if(large){
			baseSize = 175;
			fullSize = 350;
			branchLength = 19;
			spacing = 100;
			angleStep = 55;
		}
	}
}
