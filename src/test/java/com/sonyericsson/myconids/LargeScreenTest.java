/*
 * Starts the emulator with the large device descriptor. It checks the 240-pixel layout, where the
 * first tree is placed and how its children are spaced, and that frames keep rendering with
 * full-size leaves.
 */
package com.sonyericsson.myconids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LargeScreenTest{
	@Test
	public void screen240WideUsesLargeLayoutAndFullSizeLeaves() throws Exception{
		Emulator.start(Emulator.JAD, "--device", "org/microemu/device/large/device.xml");
		assertEquals(240, MyconidCanvas.width);
		assertTrue(ScreenConfig.large);
		assertEquals(80, MyconidCanvas.branches[0].posX);
		assertEquals(175, MyconidCanvas.branches[0].posY);
		assertEquals(175, MyconidCanvas.branches[0].mirroredY);
		// Children 55 degrees apart, 19 pixels away
		assertEquals(95, MyconidCanvas.branches[0].leftChild.posX);
		assertEquals(165, MyconidCanvas.branches[0].leftChild.posY);
		// The /1 backgrounds fit: frames keep rendering
		Emulator.await(() -> MyconidCanvas.branches[0].leftStage == 3);
		// Leaf images 7 to 9 are 2 + 2i pixels wide: 16, 18 and 20.
		for(int i = 7; i < 10; i++) assertEquals(2 + 2 * i, MyconidCanvas.leafImages[i].getWidth());
	}
}
