/*
 * Starts the egg shooter up to its menu and keeps its canvas and partner splash. Then it has the
 * emulator destroy the MIDlet and construct a new one in the same VM. The new run must begin with
 * fresh objects and every checked static back at its first value, then show the partner splash
 * again and reach the game's splash.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;

/** The egg shooter started again in the same VM starts from its first state (ButtonAction block 20531). */
public class CleanupTest {

	@BeforeClass
	public static void start() {
		Emulator.start("app.game.CMidlet");
	}

	@Test
	public void startedAgainFromItsSplashWithFirstState() {
		Egg.answerSound(true);
		Egg.waitScreen("menu", GameCanvas.menuScreen);
		assertEquals(1, Strings.language); // nothing stored: Vietnamese
		assertEquals(0, Egg.getInt(CMidlet.class, "currentTrack"));
		Object partnerSplash = AdSplashCanvas.instance;
		Object canvas = GameCanvas.instance;

		Emulator.restart();

		assertNotSame(partnerSplash, AdSplashCanvas.instance);
		assertNull(GameCanvas.instance); // set once the partner splash ends
		assertNull(GameCanvas.menuScreen);
		assertNull(Egg.get(CMidlet.class, "player"));
		// These values are read straight after the restart, before the new partner splash ends: no
		// music player, track -1, language 0 and no loaded texts.
		assertEquals(-1, Egg.getInt(CMidlet.class, "currentTrack"));
		assertEquals(0, Strings.language);
		assertNull(Strings.yesText);
		Emulator.waitFor("partner logo on white", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Emulator.pixel(88, 110) == 0x2040A0 && Emulator.pixel(2, 2) == 0xFFFFFF;
			}
		});
		Emulator.waitFor("the game's splash", 5000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.screen instanceof SplashScreen;
			}
		});
		assertNotSame(canvas, GameCanvas.instance);
	}
}
