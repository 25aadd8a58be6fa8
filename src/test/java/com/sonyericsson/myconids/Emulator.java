package com.sonyericsson.myconids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless in MicroEmulator, in the test's own JVM, so tests see its statics.
 */
final class Emulator{
	static final String JAD = "src/main/jad/myconids.jad";

	static Myconids start(String jad, String... deviceArgs) throws Exception{
		List<String> args = new ArrayList<String>(Arrays.asList(deviceArgs));
		// The system class loader keeps the MIDlet on this loader, so it writes the same
		// MyconidCanvas statics the test reads.
		args.addAll(Arrays.asList("--usesystemclassloader", "--propertiesjad", jad, Myconids.class.getName()));
		Headless.main(args.toArray(new String[0]));
		// Both the MIDlet and the second tree must exist before the statics are read.
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof Myconids && MyconidCanvas.branches[1] != null);
		Myconids midlet = (Myconids) MIDletBridge.getCurrentMIDlet();
		await(() -> lifecycle(midlet).getDisplayAccess().getCurrent() instanceof MyconidCanvas);
		return midlet;
	}

	static MIDletAccess lifecycle(Myconids midlet){
		return MIDletBridge.getMIDletAccess(midlet);
	}

	/**
	 * Polls every 20 ms and fails the test after 10 seconds.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException{
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean()){
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Lets the loop finish its pass, then plants a fresh first tree: it grows only while the loop runs.
	 */
	static ForkedBranch plantTree() throws InterruptedException{
		Thread.sleep(300);
		return MyconidCanvas.branches[0] = new ForkedBranch(MyconidCanvas.width / 3, 0, ScreenConfig.baseSize, 0, 0, 0);
	}

	static void assertStandsStill(ForkedBranch tree) throws InterruptedException{
		// 700 ms with no stage means the loop is held, not just slow between passes.
		Thread.sleep(700);
		assertEquals(0, tree.leftStage);
	}

	/**
	 * A zone in which the clock reads the given hour now.
	 */
	static TimeZone zoneAtHour(int hour){
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offset from UTC that shows the wanted hour; the +24 keeps it non-negative. For example,
		// hour 13 at 20 UTC gives 17 hours.
		return new SimpleTimeZone((hour - utcHour + 24) % 24 * 3600000, "hour" + hour);
	}
}
