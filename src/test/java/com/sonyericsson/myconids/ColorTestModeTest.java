/*
 * Checks that with COLORTEST set to True in the descriptor, the palette moves on by one at start
 * and again at each resume, wrapping from 3 back to 0, and that tree colours change with it. The
 * test runs on its own copy of the descriptor.
 */
package com.sonyericsson.myconids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletAccess;

public class ColorTestModeTest{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void colorTestStepsThePaletteOnEachResume() throws Exception{
		File jad = new File(folder.getRoot(), "colortest.jad");
		Files.copy(Paths.get(Emulator.JAD), jad.toPath());
		// Appending to the copy in the temporary folder leaves the shipped descriptor at
		// Emulator.JAD unchanged for the other tests.
		Files.write(jad.toPath(), "COLORTEST: True\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
		// Fixing the clock at hour 13 makes the starting palette predictable before the test mode
		// steps it.
		TimeZone.setDefault(Emulator.zoneAtHour(13));
		MIDletAccess lifecycle = Emulator.lifecycle(Emulator.start(jad.getPath()));
		// The hour's palette 1, stepped once by the start
		assertEquals(2, MyconidCanvas.palette);
		int color = MyconidCanvas.branches[1].color;
		// Expecting 3 and then 0 shows the step wraps after palette 3.
		for(int palette : new int[]{3, 0}){
			lifecycle.pauseApp();
			lifecycle.startApp();
			assertEquals(palette, MyconidCanvas.palette);
		}
		// The colour was read at palette 2. After two steps the palette is 0, so the first tree
		// must have been recoloured.
		assertNotEquals(color, MyconidCanvas.branches[1].color);
	}
}
