/*
 * Fires the canvas's Exit command through the emulator's display. It then waits until the
 * emulator's current MIDlet is no longer this one, and checks that the growth loop has stopped.
 */
package com.sonyericsson.myconids;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class ExitTest{
	@Test
	public void exitCommandStopsTheLoopAndTellsTheHost() throws Exception{
		Myconids midlet = Emulator.start(Emulator.JAD);
		DisplayAccess display = Emulator.lifecycle(midlet).getDisplayAccess();
		Enumeration commands = display.getCurrentUI().getCommandsUI().elements();
		Command exit = null;
		// The test expects an Exit command among the canvas's commands. If there is none,
		// nextElement throws and the test fails.
		while(exit == null){
			Command command = ((CommandUI) commands.nextElement()).getCommand();
			if(command.getLabel().equals("Exit")) exit = command;
		}
		// The command is delivered to the current screen as if the user had chosen it.
		display.commandAction(exit, display.getCurrent());
		// The host's launcher takes over from the destroyed MIDlet
		Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		// plantTree waits 300 ms, then replaces the first tree. assertStandsStill waits a further
		// 700 ms and requires that tree to still be at stage 0.
		Emulator.assertStandsStill(Emulator.plantTree());
	}
}
