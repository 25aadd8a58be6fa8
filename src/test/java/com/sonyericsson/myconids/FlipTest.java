/*
 * While the flip-open property is 0, the first tree stays at stage 0. Setting the property to 1
 * lets it grow to stage 3.
 */
package com.sonyericsson.myconids;

import org.junit.Test;

public class FlipTest{
	@Test
	public void closedFlipHoldsTheLoopUntilOpened() throws Exception{
		System.setProperty("com.sonyericsson.flipopen", "0");
		Emulator.start(Emulator.JAD);
		Emulator.assertStandsStill(MyconidCanvas.branches[0]);
		System.setProperty("com.sonyericsson.flipopen", "1");
		Emulator.await(() -> MyconidCanvas.branches[0].leftStage == 3);
	}
}
