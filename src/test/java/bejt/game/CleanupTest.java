/*
 * Plays the race MIDlet into a running race, restarts the emulator in the same VM, and then checks
 * that the game's static fields are back at their first values. It also checks that the new MIDlet
 * still answers the main menu. Values are read directly from the statics, and screens are awaited
 * through GameMidletTest's helpers.
 */
package bejt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Emulator;

/** The race started again in the same VM starts from its first state (ButtonAction block 20533). */
public class CleanupTest {

	@BeforeClass
	public static void start() {
		Emulator.start("bejt.game.GameMidlet");
		GameMidletTest.waitState(4);
	}

	@Test
	public void startedAgainFromItsLogoMenuWithFirstState() throws Exception {
		Emulator.press("SELECT");
		GameMidletTest.waitState(11);
		GameMidletTest.pressUntilTrack(2);
		Emulator.press("SELECT");
		GameMidletTest.waitState(12);
		Emulator.press("SELECT");
		GameMidletTest.waitCountdown();
		// Driving for half a second changes the race's statics, so the checks after the restart
		// have something to undo.
		Emulator.hold("RIGHT", 500);
		// The old canvas is kept so the first check can prove that the restart built a new one.
		Object canvas = GameMidlet.gameCanvas;

		Emulator.restart();

		assertNotSame(canvas, GameMidlet.gameCanvas);
		assertEquals(4, GameCanvas.screenState);
		assertNull(RaceScene.racers);
		assertEquals(0, RaceScene.trackIndex);
		assertEquals(0, RaceScene.phase);
		assertEquals(0, TileMap.width);
		assertEquals(0, GameMidlet.level);
		assertNull(GameCanvas.dialogText);
		Emulator.waitFor("the logo menu", 2000, new Emulator.Condition() {
			public boolean holds() {
				// This is the same pixel test that GameMidletTest uses for the main menu on
				// launch.
				return Emulator.pixel(2, 80) == 0x333333;
			}
		});
		// the loop of the canvas made before ends without destroying the new MIDlet
		Emulator.sleep(300);
		assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
		// A menu move and a menu pick both have to work, which proves the new MIDlet has live
		// input.
		Emulator.press("DOWN");
		GameMidletTest.expect("mainMenuIndex", 1);
		Emulator.press("SELECT");
		GameMidletTest.waitState(12);
	}
}
