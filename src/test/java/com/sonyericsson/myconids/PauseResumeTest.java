/*
 * Checks that pausing, or hiding the canvas behind another screen, stops growth, and that resuming
 * or showing the canvas again restarts it. The check plants a fresh tree, expects it to stay at
 * stage 0, and then waits for it to grow.
 */
package com.sonyericsson.myconids;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;

public class PauseResumeTest{
	@Test
	public void pauseAndHideSuspendTheLoopResumeAndShowRestartIt() throws Exception{
		Myconids midlet = Emulator.start(Emulator.JAD);
		MIDletAccess lifecycle = Emulator.lifecycle(midlet);
		// Two rounds show the loop can be stopped and restarted more than once.
		for(int i = 0; i < 2; i++){
			lifecycle.pauseApp();
			Emulator.assertStandsStill(Emulator.plantTree());
			lifecycle.startApp();
			Emulator.await(() -> MyconidCanvas.branches[0].leftStage > 0);
		}
		// Another screen in front hides the canvas
		Display display = lifecycle.getDisplayAccess().getDisplay();
		Displayable canvas = display.getCurrent();
		// An empty Form replaces the canvas as the current screen without pausing the MIDlet.
		display.setCurrent(new Form(""));
		Emulator.assertStandsStill(Emulator.plantTree());
		display.setCurrent(canvas);
		Emulator.await(() -> MyconidCanvas.branches[0].leftStage > 0);
	}
}
