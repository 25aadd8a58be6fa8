/*
 * At hour 13, start loads palette 1 with the given light and dark rows. While the MIDlet is
 * paused, the canvas's own calendar is moved to a zone that reads hour 19, and resuming switches
 * to palette 2 and recolours the trees.
 */
package com.sonyericsson.myconids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.microemu.MIDletAccess;

public class PaletteTest{
	@Test
	public void paletteFollowsTheHourAndReloadsOnResume() throws Exception{
		// The default zone must be set before start, because the start reads the hour.
		TimeZone.setDefault(Emulator.zoneAtHour(13));
		Myconids midlet = Emulator.start(Emulator.JAD);
		assertEquals(1, MyconidCanvas.palette);
		assertArrayEquals(new int[]{0xA8, 0xD8, 0xFF}, MyconidCanvas.lightColors[1]);
		assertArrayEquals(new int[]{0x3C, 0x5A, 0x28}, MyconidCanvas.darkColors[1]);
		int dayColor = MyconidCanvas.branches[1].color;

		// The MIDlet's clock moves on to the evening while it is paused
		MIDletAccess lifecycle = Emulator.lifecycle(midlet);
		lifecycle.pauseApp();
		// The private calendar field is reached by reflection. The check only passes if resuming
		// reads the hour through that same calendar rather than the default zone.
		Field calendar = MyconidCanvas.class.getDeclaredField("calendar");
		calendar.setAccessible(true);
		((Calendar) calendar.get(lifecycle.getDisplayAccess().getCurrent())).setTimeZone(Emulator.zoneAtHour(19));
		lifecycle.startApp();
		assertEquals(2, MyconidCanvas.palette);
		// dayColor was captured under palette 1, so a different colour shows the trees were
		// recoloured after the palette change.
		assertNotEquals(dayColor, MyconidCanvas.branches[1].color);
	}
}
