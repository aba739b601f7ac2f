/*
 * Drives the egg-shooting play screen one update at a time: the shared setup walks from the menu
 * into play and freezes the loop, so every test calls update itself. Each test starts with
 * newGame, which pushes the spawn timer far below zero so that only eggs placed with putEgg are on
 * the field. Keys are pressed by setting Screen.keys entries before stepping, with 4 firing and 7
 * undoing. The later tests check the high-score record EggHS, the kept-game flag and the settings
 * record EggCfg, and each stored score is compared as four big-endian bytes.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the play screen and the game's records, stepped frame by frame with the MIDlet's
 * loop frozen.
 */
public class PlayRulesTest {
	private static Images play;
	private static int gunY;

	@BeforeClass
	public static void startGame() {
		Egg.startToMenu();
		Egg.choose(0);
		Egg.choose(0);
		// Waits until the play screen is current before freezing, so the screen and gun captured
		// below are the live ones.
		Egg.waitScreen("play", GameCanvas.playScreen);
		Egg.freeze();
		play = GameCanvas.playScreen;
		// The gun's row is read once; tests place eggs relative to it, for example gunY - 60 lies
		// a short shot above the gun.
		gunY = Egg.gun().y;
	}

	/** A new game in the given mode, with no eggs coming on their own. */
	private static void newGame(int mode) {
		play.newGame(mode);
		// The timer is set a million below zero, so no egg spawns within the few dozen updates a
		// test makes.
		Egg.set(play, "spawnTimer", Integer.valueOf(-1000000));
		// Clears keys left pressed by the previous test.
		Screen.clearKeys();
	}

	private static void fire() {
		Screen.keys[4] = true;
	}

	/** Steps until the shot is gone, returning whether it ever moved left. */
	private static boolean stepShot() {
		boolean left = false;
		// The condition parses as (i < 60 && flying) || i == 0. The first update always runs, so a
		// shot fired by the key just set is launched even though it is not flying yet. Stepping
		// then goes on while the shot flies, for at most 60 updates.
		for (int i = 0; i < 60 && Egg.shotFlying() || i == 0; i++) {
			play.update();
			// A negative dx on any frame marks that the shot travelled left at some point, which
			// is how the wall bounce is detected.
			left |= Egg.shot().dx < 0;
		}
		return left;
	}

	/**
	 * DataOutputStream writes each int as four big-endian bytes, so five scores give the 20-byte
	 * form the tests compare with EggHS.
	 */
	private static byte[] ints(int[] v) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		for (int i = 0; i < v.length; i++) data.writeInt(v[i]);
		return out.toByteArray();
	}

	@Before
	public void showPlay() {
		play.show();
	}

	@Test
	public void straightShotHitsOnlyTheEggInItsColumn() {
		newGame(0);
		Egg.gun().x = 40;
		Egg.putEgg(0, 0, 40, 60, 0, 0);
		Egg.putEgg(1, 0, 100, 60, 0, 0);
		fire();
		play.update();
		// After one update the shot sits in the gun's column at x 40, so only egg 0 at x 40 is on
		// its path. Egg 1 at x 100 must stay kind 0, and the score is 10 for the single hit.
		assertEquals(40, Egg.shot().x);
		stepShot();
		assertEquals(-1, Egg.kind(0));
		assertEquals(0, Egg.kind(1));
		assertEquals(10, Egg.score());
	}

	@Test
	public void slantingShotBouncesOffWallThenHits() {
		newGame(1);
		// The gun is 10 left of the right bound in mode 1 and the egg is 62 left of that bound and
		// 80 above the gun. The shot is expected to reach the egg only after turning left off the
		// wall.
		Egg.gun().x = Ball.bound - 10;
		Egg.putEgg(0, 0, Ball.bound - 62, gunY - 80, 0, 0);
		fire();
		assertTrue("bounced back left", stepShot());
		assertEquals(-1, Egg.kind(0));
		assertEquals(10, Egg.score());
	}

	@Test
	public void specialEggToolCaughtMissedOrShotThrough() {
		newGame(0);
		Egg.gun().x = 40;
		Egg.putEgg(0, 1, 40, gunY - 60, 0, 0);
		fire();
		stepShot();
		// A shot kind 1 egg becomes kind 2, a falling tool, worth 10; catching it with the gun
		// adds 100, so 10 becomes 110.
		assertEquals(2, Egg.kind(0));
		assertEquals(10, Egg.score());
		// Up to 40 updates let the tool fall onto the gun at x 40.
		for (int i = 0; i < 40 && Egg.kind(0) == 2; i++) play.update();
		assertEquals("caught", -1, Egg.kind(0));
		assertEquals(110, Egg.score());

		Egg.putEgg(1, 2, 40, gunY - 100, 0, 0);
		fire();
		stepShot();
		assertEquals("shots pass through tools", 2, Egg.kind(1));
		assertEquals(110, Egg.score());

		// With the gun moved to x 0 and the tool at the right bound near the bottom, the tool
		// leaves without touching the gun and scores nothing.
		Egg.gun().x = 0;
		Egg.putEgg(1, 2, Ball.bound, GameCanvas.height - 3, 0, 2048);
		play.update();
		play.update();
		assertEquals("missed tool falls away", -1, Egg.kind(1));
		assertEquals(110, Egg.score());
	}

	@Test
	public void undoRestoresEggsAndScoreOneLevel() {
		newGame(0);
		// Egg 1 moves, since its y grows during the shot. This lets undo be checked on its
		// position as well as on the removed egg 0 and on the score, which goes 40 + 10 = 50.
		Egg.set(play, "score", Integer.valueOf(40));
		Egg.gun().x = 40;
		Egg.putEgg(0, 0, 40, gunY - 60, 0, 0);
		Egg.putEgg(1, 0, 120, 20, 512, 256);
		fire();
		stepShot();
		assertEquals(-1, Egg.kind(0));
		assertEquals(50, Egg.score());
		assertTrue(Egg.egg(1).y > 20);
		Screen.keys[7] = true;
		play.update();
		assertEquals(0, Egg.kind(0));
		assertEquals(gunY - 60, Egg.egg(0).y);
		assertEquals(120, Egg.egg(1).x);
		assertEquals(20, Egg.egg(1).y);
		assertEquals(40, Egg.score());
		// After 40 more updates with no new shot, a second undo must leave egg 1 where it is, so
		// only the state before the last shot is kept.
		for (int i = 0; i < 40; i++) play.update();
		int y = Egg.egg(1).y;
		Screen.keys[7] = true;
		play.update();
		assertEquals("one level only", y, Egg.egg(1).y);
	}

	@Test
	public void eggReachingGunEndsGameIntoTable() throws IOException {
		int[] scores = (int[]) Egg.get(GameCanvas.scoreScreen, "scores");
		// With a table of 100, 70, 50, 0, 0 and a final score of 70, the tie is placed after the
		// stored 70. This gives 100, 70, 70, 50, 0 with row 2 highlighted.
		System.arraycopy(new int[] {100, 70, 50, 0, 0}, 0, scores, 0, 5);
		newGame(0);
		Images.saveExists = true;
		Egg.set(play, "score", Integer.valueOf(70));
		// Egg 0 starts one sprite height plus 2 pixels above the gun row. The first update still
		// shows play, and the second ends the game.
		Egg.putEgg(0, 0, 0, gunY - Images.eggSprites.frameHeight - 2, 0, 1024);
		play.update();
		assertSame(play, GameCanvas.screen);
		play.update();
		assertSame(GameCanvas.scoreScreen, GameCanvas.screen);
		assertArrayEquals(new int[] {100, 70, 70, 50, 0}, scores);
		assertEquals("a tie goes below", 2, Egg.getInt(GameCanvas.scoreScreen, "highlight"));
		// Ending the game writes the table to EggHS and drops the kept save.
		assertArrayEquals(ints(scores), GameAssets.loadBytes("EggHS"));
		assertEquals(0, Egg.menuPage());
		assertFalse(Images.saveExists);
	}

	@Test
	public void mainMenuKeepsGameAndLoadGameContinuesIt() {
		newGame(0);
		Egg.set(play, "score", Integer.valueOf(20));
		Egg.putEgg(0, 0, 30, 50, 0, 0);
		// Selecting row 1 of the pause menu keeps the game and returns to menu page 0. Row 1 of
		// menu 0 then brings back the same play screen, with score 20 and egg 0 at y 50, and
		// clears the flag.
		GameCanvas.menuScreen.openScreen(Strings.PAUSE_MENU, 1);
		Screen.keys[4] = true;
		GameCanvas.menuScreen.update();
		assertTrue(Images.saveExists);
		assertEquals(0, Egg.menuPage());
		GameCanvas.menuScreen.openScreen(0, 1);
		Screen.keys[4] = true;
		GameCanvas.menuScreen.update();
		assertSame(play, GameCanvas.screen);
		assertFalse(Images.saveExists);
		assertEquals(20, Egg.score());
		assertEquals(50, Egg.egg(0).y);
		// keepSaved runs before the new game, and newGame(1) must still leave no kept game.
		play.keepSaved();
		newGame(1);
		assertFalse("a new game drops the kept one", Images.saveExists);
	}

	@Test
	public void highScoreRecordShortOrFull() throws IOException {
		// A 7-byte record is not a whole number of four-byte scores, and the table must come out
		// as five zeros.
		GameAssets.saveBytes(new byte[7], "EggHS");
		assertArrayEquals(new int[5], (int[]) Egg.get(new HighScoreScreen(), "scores"));
		GameAssets.saveBytes(ints(new int[] {5, 4, 3, 2, 1}), "EggHS");
		HighScoreScreen table = new HighScoreScreen();
		// Against 5, 4, 3, 2, 1, a score of 1 only ties the fifth and is not entered, so highlight
		// is -1. A score of 6 goes to the top, and the record is rewritten as 6, 5, 4, 3, 2.
		table.addScore(1);
		assertEquals("not above fifth", -1, Egg.getInt(table, "highlight"));
		table.addScore(6);
		assertEquals(0, Egg.getInt(table, "highlight"));
		assertArrayEquals(ints(new int[] {6, 5, 4, 3, 2}), GameAssets.loadBytes("EggHS"));
	}

	@Test
	public void scorePageShowsTheWholeStoredScore() {
		// Bytes 94 and 95 are set to 1 and 0x90. The expected 400 is 1 * 256 + 144, so the score
		// is read big-endian from them and shown after the play-menu label.
		byte[] line = new byte[97];
		line[94] = 1;
		line[95] = (byte) 0x90; // 400
		GameAssets.saveBytes(line, "line0");
		GameCanvas.menuScreen.openScreen(Strings.SCORE_MENU, 0);
		assertEquals(Strings.menuTexts[Strings.PLAY_MENU][0] + ": 400", Strings.menuTexts[Strings.SCORE_MENU][0]);
	}

	@Test
	public void settingsRecordOfOtherLengthGivesDefaults() {
		// A 3-byte settings record is not the expected length. Building a MenuScreen must restore
		// the defaults, vibration on and language 1, over the values set here.
		GameAssets.saveBytes(new byte[3], "EggCfg");
		CMidlet.vibrationOn = false;
		Strings.language = 0;
		new MenuScreen();
		assertTrue(CMidlet.vibrationOn);
		assertEquals(1, Strings.language);
	}
}
