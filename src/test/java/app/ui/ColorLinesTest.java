/*
 * Plays Color Lines end to end through the emulator. Keys, pointer taps and pixel checks drive one
 * MIDlet that lives across all ten tests. The tests run in name order, and each begins where the
 * one before left off. The run covers the splash and sound prompt, the menus, settings and help,
 * and a game with moves, clears, combos and undo. It goes on through saving, the score table and
 * name entry, loading, the other two game types, pausing the app and confirming exit. Ui helpers
 * read and set private fields by name, so assertions follow board, menu and music state directly.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import app.Emulator;

/** The jobs of Color Lines, played with the keys (and touch) on the MIDlet MicroEmulator starts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ColorLinesTest {
	/**
	 * Counts vibrate calls seen by the device proxy installed in t05.
	 */
	private static int vibrations;

	@BeforeClass
	public static void start() {
		Emulator.start("app.ui.CMidlet");
		// Settings kept from an earlier run: volume 0, no vibration, no preview, English.
		Resources.saveBytes(new byte[5], "linecfg");
	}

	private static LineMenu menu() {
		return GameCanvas.menuScene;
	}

	@Test
	public void t01_startSplashSoundPromptIntro() throws Exception {
		assertTrue(GameCanvas.currentScene instanceof SplashScreen);
		assertTrue(((Thread) Ui.get(MusicPlayer.class, "musicThread")).isAlive());
		Emulator.waitFor("a frame", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Emulator.frame() != null;
			}
		});
		// The screen pixel at (88,110) must match the logo image's colour at (50,25).
		assertEquals(Ui.rgb("/logo.png", 50, 25), Emulator.pixel(88, 110));
		Emulator.waitFor("sound prompt", 6000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.currentScene instanceof MessageScreen;
			}
		});
		assertNotNull(GameCanvas.boardScene);
		assertNotNull(GameCanvas.scoreScene);
		assertNotNull(GameCanvas.helpScene);
		assertSame(Texts.soundPrompt, Ui.get(GameCanvas.messageScene, "prompt"));
		assertFalse(CMidlet.vibrationEnabled);
		assertFalse(ColorLinesBoard.showNext);
		// SOFT1 answers yes, so sound comes on at volume 3 and a player is created.
		Ui.press("SOFT1");
		assertSame(menu(), GameCanvas.currentScene);
		assertEquals(3, MusicPlayer.volume);
		assertNotNull(Ui.get(MusicPlayer.class, "currentPlayer"));
		Ui.press("DOWN"); // not taken during the intro
		int speed = 0;
		long end = System.currentTimeMillis() + 8000;
		// While the title drops, the smallest titleSpeed seen is kept. A negative value shows it
		// bounced before settling at (220 - 30) / 2 = 95.
		while (((Boolean) Ui.get(menu(), "intro")).booleanValue() && System.currentTimeMillis() < end) {
			speed = Math.min(speed, Ui.num(menu(), "titleSpeed"));
			Emulator.sleep(5);
		}
		assertTrue("bounced", speed < 0);
		assertEquals((220 - 30) / 2, Ui.num(menu(), "titleY"));
		assertEquals(0, Ui.num(menu(), "selectedItem"));
		// Waits for the menu fade to end, so that the next test's keys are taken.
		Ui.waitFor(menu(), "fadeFrames", 0);
	}

	@Test
	public void t02_menuKeysTouchAndHighScore() {
		// UP on the first row stays there.
		Ui.press("UP");
		assertEquals(0, Ui.num(menu(), "selectedItem"));
		Ui.press("SELECT");
		assertEquals(Texts.gameTypeMenu, Ui.num(menu(), "menuId"));
		Ui.press("DOWN");
		Ui.press("DOWN");
		// From row 0, three DOWNs reach row 4 and one UP returns to row 2, so the empty row 3 is
		// skipped both ways.
		Ui.press("DOWN");
		assertEquals(4, Ui.num(menu(), "selectedItem")); // the "" row is skipped
		Ui.press("UP");
		assertEquals(2, Ui.num(menu(), "selectedItem"));
		// A press on row 3, the empty one, leaves no row selected.
		Ui.display().pointerPressed(60, Ui.num(menu(), "startY") + 3 * Ui.num(menu(), "lineHeight") + 5);
		Ui.settle(3);
		assertEquals(-1, Ui.num(menu(), "selectedItem"));
		Ui.tapRow(4); // BACK
		assertEquals(0, Ui.num(menu(), "menuId"));
		assertEquals(0, Ui.num(menu(), "selectedItem"));
		// Leaving the submenu by BACK clears previousMenuId to -1 and puts the selection on row 0.
		assertEquals(-1, Ui.num(menu(), "previousMenuId"));
		Ui.pick(2);
		assertSame(GameCanvas.scoreScene, GameCanvas.currentScene);
		Ui.press("SOFT2");
		assertSame(menu(), GameCanvas.currentScene);
	}

	@Test
	public void t03_settingsAndTheirRecord() throws Exception {
		Ui.pick(3);
		assertEquals(Texts.settingsMenu, Ui.num(menu(), "menuId"));
		for (int i = 0; i < 3; i++) {
			Ui.press("SELECT");
		}
		assertEquals(0, MusicPlayer.volume); // 3, 4, 5, then back to 0
		Ui.press("SELECT");
		assertEquals(1, MusicPlayer.volume);
		// Each DOWN then SELECT toggles the next setting in turn: vibration, preview, then
		// language.
		Ui.press("DOWN");
		Ui.press("SELECT");
		assertTrue(CMidlet.vibrationEnabled);
		Ui.press("DOWN");
		Ui.press("SELECT");
		assertTrue(ColorLinesBoard.showNext);
		Ui.press("DOWN");
		Ui.press("SELECT");
		// Language 1 changes the soft-key labels of the message, board, score and help scenes.
		// Another SELECT on the same row gives back YES and NEXT.
		assertEquals(1, Texts.language);
		assertEquals("C\u00d3", GameCanvas.messageScene.leftText);
		assertEquals("L\u00d9I", GameCanvas.boardScene.rightText);
		assertEquals("TR\u1ede V\u1ec0", GameCanvas.scoreScene.rightText);
		assertEquals("TI\u1ebeP T\u1ee4C", GameCanvas.helpScene.leftText);
		Ui.press("SELECT");
		assertEquals("YES", GameCanvas.messageScene.leftText);
		assertEquals("NEXT", GameCanvas.helpScene.leftText);
		Ui.press("DOWN");
		Ui.press("SELECT"); // BACK
		assertEquals(0, Ui.num(menu(), "menuId"));
		// The record written by BACK holds volume 1, vibration on and preview on, followed by
		// language 0 and a last zero byte.
		assertArrayEquals(new byte[] {1, 1, 1, 0, 0}, Ui.record("linecfg"));
	}

	@Test
	public void t04_helpPages() {
		Ui.pick(4);
		assertSame(GameCanvas.helpScene, GameCanvas.currentScene);
		Ui.press("SOFT1");
		Ui.press("SOFT1");
		Ui.press("SOFT1");
		// Three SOFT1 presses reach page 6, and the fourth wraps to 0.
		assertEquals(6, Ui.num(GameCanvas.helpScene, "pageIndex"));
		Ui.press("SOFT1");
		assertEquals(0, Ui.num(GameCanvas.helpScene, "pageIndex"));
		Ui.press("SOFT2");
		assertSame(menu(), GameCanvas.currentScene);
	}

	@Test
	public void t05_linesGameMovesClearsUndo() throws Exception {
		Ui.pick(0);
		Ui.pick(0);
		ColorLinesBoard b = GameCanvas.boardScene;
		assertSame(b, GameCanvas.currentScene);
		assertEquals(0, Ui.num(b, "mode"));
		assertEquals(9, Ui.num(b, "boardSize"));
		assertEquals(3, Ui.balls());
		// With sound on, starting a game leaves no music player.
		assertNull(Ui.get(MusicPlayer.class, "currentPlayer"));
		// Stop the effects thread, so the effect asked for stays readable.
		Ui.set(MusicPlayer.class, "running", Boolean.FALSE);
		((Thread) Ui.get(MusicPlayer.class, "musicThread")).join(1000);
		// Score 998. Colour 1 is on (0..3,0) and (4,6), colour 2 on (0..3,2) and (5,2), and colour
		// 3 on (4,4). The next balls are colour 4 at (8,8), colour 3 at (7,8) and colour 4 at
		// (6,8).
		b.loadState(Ui.state(0, 998, new int[] {0, 0, 1, 1, 0, 1, 2, 0, 1, 3, 0, 1, 4, 6, 1, 0, 2, 2, 1, 2, 2,
				2, 2, 2, 3, 2, 2, 5, 2, 2, 4, 4, 3}, new int[] {8, 8, 4, 7, 8, 3, 6, 8, 4}));
		Ui.settle(2);
		// With the preview on, the next ball at (8,8) must match the ball sheet sampled 9 pixels
		// into cell (4,3) of its 19-pixel grid.
		int[] p = Ui.at(8, 8);
		assertEquals(Ui.rgb("/176x220/ball.png", 4 * 19 + 9, 3 * 19 + 9), Emulator.pixel(p[0], p[1]));
		// SELECT takes the ball in column 4, the colour 3 ball at (4,4). Moving it to (3,4) makes
		// no line, so the three next balls drop.
		Ui.press("SELECT");
		assertEquals(4, Ui.num(b, "selectedX"));
		Ui.cursorTo(3, 4);
		Ui.press("SELECT");
		Ui.waitFor(b, "moveAnimStep", -1);
		assertEquals(0, Ui.cell(4, 4));
		assertEquals(3, Ui.cell(3, 4));
		assertEquals(4, Ui.cell(8, 8));
		assertEquals(3, Ui.cell(7, 8));
		assertEquals(4, Ui.cell(6, 8));
		// No line was made, so the effect asked for is track 0; the clear below asks for track 1.
		assertEquals(0, Ui.num(MusicPlayer.class, "pendingTrack"));
		int[] next = (int[]) Ui.get(b, "nextCells");
		for (int i = 0; i < 3; i++) {
			assertEquals(0, Ui.cell(next[i] & 15, next[i] >> 4));
		}
		Ui.cursorTo(1, 4);
		Emulator.hold("LEFT", 600); // repeats, and wraps from column 0 to 8
		assertTrue(Ui.num(b, "cursorX") > 1);
		assertEquals(4, Ui.num(b, "cursorY"));

		// Touch: a press moves the cursor, its release selects.
		p = Ui.at(4, 6);
		Ui.display().pointerPressed(p[0], p[1]);
		Ui.settle(3);
		assertEquals(4, Ui.num(b, "cursorX"));
		assertEquals(6, Ui.num(b, "cursorY"));
		// The press alone only moves the cursor, and selectedX stays -1 until the release.
		assertEquals(-1, Ui.num(b, "selectedX"));
		Ui.display().pointerReleased(p[0], p[1]);
		Ui.settle(3);
		assertEquals(6, Ui.num(b, "selectedY"));
		final Device device = DeviceFactory.getDevice();
		// The device is swapped for a proxy that counts vibrate calls and forwards every call to
		// the real device. The finally block puts the real device back even if an assertion fails.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] {Device.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						vibrations += m.getName().equals("vibrate") ? 1 : 0;
						return m.invoke(device, args);
					}
				}));
		try {
			Ui.tapCell(4, 0); // five in row 0
			Ui.waitFor(b, "moveAnimStep", -1);
			assertEquals("+ 5", Ui.get(b, "popupText"));
			assertEquals(1, Ui.num(MusicPlayer.class, "pendingTrack"));
			// One clear of five gives popup + 5, track 1 and a single vibration.
			assertEquals(1, vibrations);
		} finally {
			DeviceFactory.setDevice(device);
		}
		// 998 + 5 = 1003 once the points are added, and cells (0,0) to (4,0) are then empty.
		Ui.waitFor(b, "score", 1003);
		assertEquals(0, Ui.cell(0, 0) + Ui.cell(4, 0));
		assertEquals(2, Ui.num(b, "level"));
		Ui.waitFor(b, "displayScore", 1003);
		Ui.settle(2);
		// The rightmost digit drawn is checked against row 3 of the 15-pixel digit strip, matching
		// the last digit of 1003.
		assertEquals(Ui.rgb("/num.png", 5, 3 * 15 + 7), Emulator.pixel(GameCanvas.screenWidth - 9, 11));
		// In the top band, white pixels mark the SCORE label and yellow ones the game name.
		boolean label = false, name = false;
		for (int x = 0; x < 100; x++) {
			for (int y = 4; y < 16; y++) {
				label |= Emulator.pixel(x + 60, y) == 0xFFFFFF;
				name |= Emulator.pixel(x, y) == 0xFFFF00;
			}
		}
		assertTrue("SCORE and LINES drawn", label && name);

		// (5,2) is selected and moved to (4,2). On the turn right after a clear the 5 points are
		// doubled, giving + 10, COMBO x 2 and a score of 1013.
		Ui.tapCell(5, 2);
		Ui.tapCell(4, 2); // five in row 2 on the next turn: combo
		Ui.waitFor(b, "moveAnimStep", -1);
		assertEquals("+ 10 COMBO x 2", Ui.get(b, "popupText"));
		Ui.waitFor(b, "score", 1013);
		// SOFT2 undoes one turn, back to 1003 with (5,2) refilled. Code -22 is taken the same way
		// and undoes to 998, with (4,6) refilled.
		Ui.press("SOFT2");
		assertEquals(1003, Ui.num(b, "score"));
		assertEquals(2, Ui.cell(5, 2));
		Ui.key(-22); // the other right soft-key code
		assertEquals(998, Ui.num(b, "score"));
		assertEquals(1, Ui.cell(4, 6));
		Ui.key(-21); // the other left soft-key code: pause menu
		assertSame(menu(), GameCanvas.currentScene);
		assertEquals(Texts.pauseMenu, Ui.num(menu(), "menuId"));
	}

	@Test
	public void t06_pauseMenuSaveAndEndGame() throws Exception {
		ColorLinesBoard b = GameCanvas.boardScene;
		// The pause menu opens on RESUME.
		Ui.press("SELECT"); // RESUME
		assertSame(b, GameCanvas.currentScene);
		Ui.press("SOFT1");
		Ui.pick(1); // SAVE GAME
		assertEquals(Texts.saveMenu, Ui.num(menu(), "menuId"));
		// Slot 2 is shown as ... while empty, and picking it saves there.
		assertEquals("...", Texts.menuItems[Texts.saveMenu][2]);
		Ui.pick(2);
		assertSame(b, GameCanvas.currentScene);
		byte[] state = new byte[97];
		b.saveState(state);
		// The save in record line2 matches the board's own 97 bytes, and byte 95 holds the low
		// byte of 998.
		assertArrayEquals(state, Ui.record("line2"));
		assertEquals(998 & 0xFF, state[95] & 0xFF);

		Ui.press("SOFT1");
		Ui.tapRow(2); // HIGH SCORE
		assertSame(GameCanvas.scoreScene, GameCanvas.currentScene);
		Ui.press("SOFT2");
		Ui.tapRow(3); // SETTINGS
		assertEquals(Texts.settingsMenu, Ui.num(menu(), "menuId"));
		Ui.tapRow(4); // BACK
		assertEquals(Texts.pauseMenu, Ui.num(menu(), "menuId"));
		Ui.tapRow(4); // HELP
		assertSame(GameCanvas.helpScene, GameCanvas.currentScene);
		Ui.press("SOFT2");
		Ui.tapRow(5); // END GAME: 998 enters the LINES table
		assertFalse(((Boolean) Ui.get(b, "running")).booleanValue());
		Emulator.waitFor("name box", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Ui.display().getCurrent() instanceof TextBox;
			}
		});
		// Cancelling the name box returns to the canvas and keeps the score under the placeholder
		// name ...
		Ui.press("SOFT1"); // CANCEL
		assertSame(GameCanvas.instance, Ui.display().getCurrent());
		assertEquals("...", ((String[]) Ui.get(GameCanvas.scoreScene, "names"))[0]);
		byte[] table = Ui.record("linehs");
		// linehs holds 15 rows of 8 bytes, and row 0's score is big-endian at bytes 6 and 7.
		assertEquals(120, table.length);
		assertEquals(998, (table[6] & 0xFF) << 8 | table[7] & 0xFF);
		assertSame(GameCanvas.scoreScene, GameCanvas.currentScene);
		Ui.press("SOFT1");
		// SOFT1 or a tap in the left soft-key zone steps through pages 0, 1, 2 and back to 0.
		assertEquals(1, Ui.num(GameCanvas.scoreScene, "page"));
		Ui.tap(10, 215); // the left soft-key zone
		assertEquals(2, Ui.num(GameCanvas.scoreScene, "page"));
		Ui.press("SOFT1");
		assertEquals(0, Ui.num(GameCanvas.scoreScene, "page"));
		Ui.tap(170, 215); // the right soft-key zone: BACK
		assertSame(menu(), GameCanvas.currentScene);
		assertEquals(0, Ui.num(menu(), "menuId"));
	}

	@Test
	public void t07_loadGame() throws Exception {
		Ui.pick(1); // LOAD GAME
		assertEquals(Texts.loadMenu, Ui.num(menu(), "menuId"));
		// The load menu labels slot 2 with the game name and score, and empty slot 0 with ...
		assertEquals("LINES: 998", Texts.menuItems[Texts.loadMenu][2]);
		assertEquals("...", Texts.menuItems[Texts.loadMenu][0]);
		Ui.pick(2);
		ColorLinesBoard b = GameCanvas.boardScene;
		assertSame(b, GameCanvas.currentScene);
		byte[] state = new byte[97];
		b.saveState(state);
		assertArrayEquals(Ui.record("line2"), state);
		assertEquals(998, Ui.num(b, "score"));
	}

	@Test
	public void t08_fullBoardGameOverAndName() throws Exception {
		ColorLinesBoard b = GameCanvas.boardScene;
		// One of the three next balls is planned on (4,4), the cell the move frees, so all three
		// find room and fill the board.
		b.loadState(Ui.state(0, 500, Ui.full(4, 3, 0, 8, 8, 8), new int[] {0, 8, 1, 8, 8, 1, 4, 4, 2}));
		Ui.press("SELECT");
		Ui.cursorTo(4, 3);
		Ui.press("SELECT"); // (4,4) to (4,3): the three next balls fill the board
		Emulator.waitFor("name box", 3000, new Emulator.Condition() {
			public boolean holds() {
				return Ui.display().getCurrent() instanceof TextBox;
			}
		});
		assertTrue(((Boolean) Ui.get(b, "finished")).booleanValue());
		// Keys 2, 3 and 4 pressed once each enter A, D and G. OK stores ADG in row 1, below 998,
		// with 500 at bytes 14 and 15.
		Ui.press("2");
		Ui.press("3");
		Ui.press("4");
		Ui.press("SOFT2"); // OK
		assertEquals("ADG", ((String[]) Ui.get(GameCanvas.scoreScene, "names"))[1]);
		byte[] table = Ui.record("linehs");
		assertEquals("ADG", new String(table, 8, 3));
		assertEquals(500, (table[14] & 0xFF) << 8 | table[15] & 0xFF);
		assertSame(GameCanvas.scoreScene, GameCanvas.currentScene);
		Ui.press("SOFT2");
		Ui.pick(6); // BACK from the load menu
		assertEquals(0, Ui.num(menu(), "menuId"));
	}

	@Test
	public void t09_squaresBlocksAndAppPause() throws Exception {
		ColorLinesBoard b = GameCanvas.boardScene;
		Ui.pick(0);
		// Game type 1 starts squares on an 8x8 board with 3 balls, and type 2 starts blocks on
		// 9x9.
		Ui.pick(1);
		assertEquals(8, Ui.num(b, "boardSize"));
		assertEquals(1, Ui.num(b, "mode"));
		assertEquals(3, Ui.balls());
		Ui.press("SOFT1");
		Ui.tapRow(5); // END GAME
		Ui.pick(0);
		Ui.pick(2);
		assertEquals(9, Ui.num(b, "boardSize"));
		assertEquals(2, Ui.num(b, "mode"));
		// Pausing and restarting the app through the emulator toggles the canvas's paused flag and
		// returns to the board with no music player.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(((Boolean) Ui.get(GameCanvas.class, "paused")).booleanValue());
		MIDletBridge.getMIDletAccess().startApp();
		assertFalse(((Boolean) Ui.get(GameCanvas.class, "paused")).booleanValue());
		assertSame(b, GameCanvas.currentScene);
		assertNull(Ui.get(MusicPlayer.class, "currentPlayer"));
	}

	@Test
	public void t10_exitAsksFirst() {
		// The blocks game is ended first; EXIT at row 5 then asks through the message scene.
		Ui.press("SOFT1");
		Ui.tapRow(5); // END GAME
		Ui.pick(5);
		assertSame(GameCanvas.messageScene, GameCanvas.currentScene);
		assertSame(Texts.exitPrompt, Ui.get(GameCanvas.messageScene, "prompt"));
		Ui.press("SOFT2"); // NO
		assertSame(menu(), GameCanvas.currentScene);
		Ui.pick(5);
		// YES stops the canvas loop, and the wait passes once the emulator no longer holds a
		// CMidlet.
		Ui.press("SOFT1"); // YES
		assertFalse(((Boolean) Ui.get(GameCanvas.class, "running")).booleanValue());
		Emulator.waitFor("the MIDlet destroyed", 5000, new Emulator.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof CMidlet);
			}
		});
	}
}
