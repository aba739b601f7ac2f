/*
 * Drives the race MIDlet in the emulator with button presses and checks each step through the
 * game's static fields and its saved records. The tests run in name order and depend on it: c
 * creates the career profile, d uses the money and track it saved, e continues that profile, and z
 * ends the game loop, so it must come last. Key effects reach the game loop late, so every check
 * of a changed value polls instead of reading it once.
 */
package bejt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Emulator;

/** The single-player jobs, played with keys in the race's own MIDlet; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMidletTest {
	/**
	 * The character chosen in c, which d and e use to find the player's racer and saved choice.
	 */
	private static int career;

	@BeforeClass
	public static void start() {
		Emulator.start("bejt.game.GameMidlet");
		waitState(4);
	}

	/**
	 * Polls GameCanvas.screenState for up to 8 seconds; state 4 is the one the MIDlet reaches on
	 * launch.
	 */
	static void waitState(final int state) {
		Emulator.waitFor("screen state " + state, 8000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.screenState == state;
			}
		});
	}

	/**
	 * Both the screen state and the race phase must match before a test touches RaceScene.racers.
	 */
	static void waitCountdown() {
		Emulator.waitFor("race phase 1", 8000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.screenState == 1 && RaceScene.phase == 1;
			}
		});
	}

	/**
	 * The field is static, so getInt gets null as its object; this also reads fields that are
	 * private.
	 */
	static int scene(String name) throws Exception {
		Field f = RaceScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Waits for a RaceScene static int to reach the value (keys reach the game loop a little later). */
	static void expect(final String name, final int value) {
		// The condition cannot throw checked exceptions, so reflection failures are rethrown
		// unchecked.
		Emulator.waitFor(name + " = " + value, 3000, new Emulator.Condition() {
			public boolean holds() {
				try {
					return scene(name) == value;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Only presses DOWN, because the four items wrap; for example, going from 3 to 1 passes
	 * through 0 after two presses.
	 */
	static void menu(int index) throws Exception {
		while (scene("mainMenuIndex") != index) {
			int next = (scene("mainMenuIndex") + 1) % 4;
			Emulator.press("DOWN");
			expect("mainMenuIndex", next);
		}
	}

	static void pressUntilTrack(int index) {
		while (RaceScene.trackIndex != index) {
			int before = RaceScene.trackIndex;
			// The forward distance round nine tracks decides the way: from 0 to 7 the distance is
			// 7, so it presses UP, expecting 8 and then 7.
			boolean down = (index - before + 9) % 9 <= 4;
			Emulator.press(down ? "DOWN" : "UP");
			expect("trackIndex", (before + (down ? 1 : 8)) % 9);
		}
	}

	@Test
	public void a_launchIntoMainMenuThatWraps() throws Exception {
		assertNotNull(Assets.image);
		expect("mainMenuIndex", 0);
		Emulator.press("UP");
		expect("mainMenuIndex", 3);
		Emulator.press("DOWN");
		expect("mainMenuIndex", 0);
		assertEquals(0x333333, Emulator.pixel(2, 80));
	}

	@Test
	public void b_practiceOnTwoTracks() throws Exception {
		int[] tracks = {1, 3};
		for (int i = 0; i < tracks.length; i++) {
			Emulator.press("SELECT");
			waitState(11);
			pressUntilTrack(tracks[i]);
			Emulator.press("SELECT");
			waitState(12);
			int c = scene("characterIndex");
			Emulator.press("RIGHT");
			// One RIGHT and two LEFTs leave the character one below where it started, so with c =
			// 0 the result is 3.
			expect("characterIndex", (c + 1) % 4);
			Emulator.press("LEFT");
			Emulator.press("LEFT");
			expect("characterIndex", (c + 3) % 4);
			Emulator.press("SELECT");
			waitCountdown();
			// GameMidlet.level is one more than the track index picked.
			assertEquals(tracks[i] + 1, GameMidlet.level);
			Player2 me = RaceScene.racers[0];
			assertEquals((c + 3) % 4, me.type);
			// A practice race fills only the first racer slot.
			assertNull(RaceScene.racers[1]);
			int x = me.x;
			Emulator.hold("RIGHT", 1000);
			assertTrue(me.x > x + 100);
			Emulator.press("UP");
			assertTrue(me.y < 24 * 10);
			Emulator.press("SOFT2");
			waitState(4);
		}
	}

	@Test
	public void c_careerNewProfileRaceAndPrize() throws Exception {
		// -1 means no character is saved yet, so this test must run before any other test creates
		// a profile.
		assertEquals(-1, GameMidlet.readSavedCharacter());
		menu(1);
		Emulator.press("SELECT");
		waitState(12);
		career = (scene("characterIndex") + 1) % 4;
		Emulator.press("RIGHT");
		expect("characterIndex", career);
		Emulator.press("SOFT1");
		waitState(13);
		Emulator.sleep(300);
		assertEquals(13, GameCanvas.screenState);
		assertEquals(career, GameMidlet.readSavedCharacter());
		assertEquals("50", new String(GameMidlet.readRecord("xbmoney")));
		Emulator.press("SELECT");
		waitState(11);
		pressUntilTrack(0);
		// Going DOWN to track 1 and picking it raises a dialog; SELECT dismisses it, and UP
		// returns to track 0, where the race starts.
		Emulator.press("DOWN");
		Emulator.press("SELECT");
		assertNotNull(GameCanvas.dialogText);
		Emulator.press("SELECT");
		assertNull(GameCanvas.dialogText);
		Emulator.press("UP");
		Emulator.press("SELECT");
		waitCountdown();
		assertEquals(16755456, Emulator.pixel(40, 3));
		Player2 me = RaceScene.racers[career];
		// The player's racer has controlType 2, and the next racer has 0 and must move by itself
		// within 500 ms.
		assertEquals(2, me.controlType);
		Player2 ai = RaceScene.racers[(career + 1) % 4];
		assertEquals(0, ai.controlType);
		int aiX = ai.x;
		Emulator.sleep(500);
		assertTrue(ai.x > aiX);

		// The lap and position are set directly so that 600 ms of RIGHT finishes the race, which
		// the next assertion requires.
		me.lap = 2;
		me.x = 6840;
		Emulator.hold("RIGHT", 600);
		assertTrue(RaceScene.raceFinished);
		assertEquals(career, RaceScene.rankings[0]);
		assertNotNull(GameCanvas.dialogText);
		Emulator.press("SELECT");
		waitState(11);
		// The win raises the money from 50 to 150 and moves to track 1, and both values are
		// already saved in records.
		assertEquals(150, RaceScene.money);
		assertEquals(1, RaceScene.trackIndex);
		assertEquals("150", new String(GameMidlet.readRecord("xbmoney")));
		assertEquals(1, GameMidlet.readRecord("xblv")[0]);
	}

	@Test
	public void d_feeConfirmedLossClosedAndLeavingTheRace() throws Exception {
		assertEquals(1, RaceScene.trackIndex);
		// SOFT2 declines the dialog, leaving the screen and the money unchanged.
		Emulator.press("SELECT");
		assertNotNull(GameCanvas.dialogText);
		Emulator.press("SOFT2");
		assertNull(GameCanvas.dialogText);
		assertEquals(11, GameCanvas.screenState);
		assertEquals(150, RaceScene.money);
		Emulator.press("SELECT");
		// SOFT1 accepts it this time, which takes 70 from 150 and saves the new total at once.
		Emulator.press("SOFT1");
		waitState(1);
		assertEquals(80, RaceScene.money);
		assertEquals("80", new String(GameMidlet.readRecord("xbmoney")));
		assertEquals(2, GameMidlet.level);
		waitCountdown();
		Player2 me = RaceScene.racers[career];
		// A rival is placed first in advance, so the player finishes second.
		RaceScene.rankings[0] = (career + 1) % 4;
		me.lap = 2;
		me.x = 6840;
		Emulator.hold("RIGHT", 600);
		assertEquals(career, RaceScene.rankings[1]);
		assertNotNull(GameCanvas.dialogText);
		Emulator.press("SELECT");
		assertNull(GameCanvas.dialogText);
		assertEquals(1, GameCanvas.screenState);
		// Every pixel of the 56 by 16 area must read 0 once the dialog has closed.
		for (int x = 60; x < 116; x++)
			for (int y = 204; y < 220; y++)
				assertEquals("bar at " + x + "," + y, 0, Emulator.pixel(x, y));
		Emulator.press("SOFT2");
		waitState(4);
	}

	@Test
	public void e_newOrContinueCareer() throws Exception {
		menu(1);
		Emulator.press("SELECT");
		// A saved career leads to state 7 instead of state 12, which a new profile reaches.
		waitState(7);
		// Money is cleared in memory, so continuing must reload 80 from the record.
		RaceScene.money = 0;
		Emulator.press("SELECT");
		waitState(13);
		assertEquals(80, RaceScene.money);
		expect("highestUnlocked", 1);
		expect("selectedChar", career);
		Emulator.press("SOFT2");
		waitState(4);
		Emulator.press("SELECT");
		waitState(7);
		// UP and then SOFT1 raise a dialog, and SOFT2 cancels it without leaving state 7.
		Emulator.press("UP");
		Emulator.press("SOFT1");
		assertNotNull(GameCanvas.dialogText);
		Emulator.press("SOFT2");
		assertNull(GameCanvas.dialogText);
		assertEquals(7, GameCanvas.screenState);
		Emulator.press("SELECT");
		Emulator.press("SOFT1");
		waitState(12);
		Emulator.press("SOFT2");
		waitState(4);
	}

	@Test
	public void z_exitEndsTheLoop() {
		// SOFT2 on the main menu exits, and running turns false only after the loop ends.
		Emulator.press("SOFT2");
		Emulator.waitFor("loop end", 3000, new Emulator.Condition() {
			public boolean holds() {
				return !GameCanvas.running;
			}
		});
		assertFalse(GameCanvas.running);
	}
}
