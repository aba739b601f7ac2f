/*
 * Checks that restarting the MIDlet in the same VM returns it to its splash with first-run state.
 * The first test turns settings on at the sound prompt and then restarts. It expects a new canvas,
 * cleared scenes and texts, reset settings, the old music thread ended and a new one running. The
 * second test calls the cleanup dispatcher with a wrong type, group or index and expects no effect
 * until the exact call 20710, 0, 3 clears showNext.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ButtonAction;
import app.Emulator;

/** Color Lines started again in the same VM starts from its first state (ButtonAction block 20710). */
public class CleanupTest {

	@BeforeClass
	public static void start() {
		Emulator.start("app.ui.CMidlet");
	}

	@Test
	public void startedAgainFromItsSplashWithFirstState() throws Exception {
		Emulator.waitFor("sound prompt", 8000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.currentScene instanceof MessageScreen;
			}
		});
		Ui.press("SOFT1");
		assertEquals(3, MusicPlayer.volume);
		assertTrue(CMidlet.vibrationEnabled);
		assertTrue(ColorLinesBoard.showNext);
		// These references are kept from before the restart to prove the canvas was replaced and
		// the old music thread stopped.
		Object canvas = GameCanvas.instance;
		Thread music = (Thread) Ui.get(MusicPlayer.class, "musicThread");

		Emulator.restart();

		assertTrue(GameCanvas.currentScene instanceof SplashScreen);
		assertNotSame(canvas, GameCanvas.instance);
		assertNull(GameCanvas.boardScene);
		assertNull(GameCanvas.menuScene);
		assertNull(Ui.get(MusicPlayer.class, "currentPlayer"));
		assertEquals(0, MusicPlayer.volume);
		assertFalse(CMidlet.vibrationEnabled);
		assertFalse(ColorLinesBoard.showNext);
		assertNull(Texts.yesLabel);
		assertFalse(music.isAlive());
		assertTrue(((Thread) Ui.get(MusicPlayer.class, "musicThread")).isAlive());
		// The logo image's colour at (50,25) must appear on screen at (88,110), which shows the
		// splash is drawn again.
		final int logo = Ui.rgb("/logo.png", 50, 25);
		Emulator.waitFor("the splash logo", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Emulator.pixel(88, 110) == logo;
			}
		});
	}

	@Test
	public void unknownTypeGroupOrIndexDoesNothing() {
		ColorLinesBoard.showNext = true;
		// Each of these calls differs from 20710, 0, 3 in the type, the group or the index, and
		// showNext set above must stay true through all of them.
		ButtonAction.dispatchCleanup(20532, 0, 3); // no game has id 52
		ButtonAction.dispatchCleanup(-26, 0, 3); // the id without 0x5000
		ButtonAction.dispatchCleanup(20710, 1, 3);
		ButtonAction.dispatchCleanup(20710, 0, 7);
		ButtonAction.dispatchCleanup(20710, 0, -1);
		assertTrue(ColorLinesBoard.showNext);
		ButtonAction.dispatchCleanup(20710, 0, 3);
		assertFalse(ColorLinesBoard.showNext);
	}
}
