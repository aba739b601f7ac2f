/*
 * Checks the board's rules by calling its private methods through Ui's reflection helpers. The
 * MIDlet is left at its menu after answering No to the sound prompt. Tests run in name order and
 * share one board. Each loads its own position with Ui.state(mode, score, balls, next), where
 * balls are (x, y, colour) triples built by line and join. It then calls findMatches,
 * selectOrMove, commitNext or navigateHistory, or paints frames off screen to advance animations.
 * The last tests check the 97-byte save round trip, the score table record linehs and the settings
 * record linecfg.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.Emulator;

/** The rules under the jobs, on the board of a running MIDlet while its menu is shown. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ColorLinesBoardTest {
	private static ColorLinesBoard b;
	/**
	 * An empty next-ball list made of three zeroed (x, y, colour) triples.
	 */
	private static final int[] NONE = new int[9];

	@BeforeClass
	public static void start() {
		Emulator.start("app.ui.CMidlet");
		Emulator.waitFor("sound prompt", 8000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.currentScene instanceof MessageScreen;
			}
		});
		Ui.press("SOFT2"); // no sound
		b = GameCanvas.boardScene;
	}

	/** n balls of one colour from (x, y) on, stepping dx, dy. */
	private static int[] line(int x, int y, int dx, int dy, int n, int colour) {
		// Three ints per ball, x, y then colour, the layout Ui.state takes.
		int[] balls = new int[3 * n];
		for (int i = 0; i < n; i++) {
			balls[3 * i] = x + i * dx;
			balls[3 * i + 1] = y + i * dy;
			balls[3 * i + 2] = colour;
		}
		return balls;
	}

	private static int[] join(int[] a, int[] c) {
		int[] r = new int[a.length + c.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(c, 0, r, a.length, c.length);
		return r;
	}

	private static int points(int mode, int[] balls) {
		// findMatches returns the points for the lines on the loaded board; the tests treat zero
		// or less as no match.
		b.loadState(Ui.state(mode, 0, balls, NONE));
		return ((Integer) Ui.call(b, "findMatches")).intValue();
	}

	/** Selects the ball at (x, y), then aims at (tx, ty). */
	private static void move(int x, int y, int tx, int ty) {
		Ui.set(b, "cursorX", x);
		Ui.set(b, "cursorY", y);
		// The first call selects the ball under the cursor, and the second tries to move it to the
		// target.
		Ui.call(b, "selectOrMove");
		Ui.set(b, "cursorX", tx);
		Ui.set(b, "cursorY", ty);
		Ui.call(b, "selectOrMove");
	}

	@Test
	public void a_soundPromptNo() {
		assertSame(GameCanvas.menuScene, GameCanvas.currentScene);
		assertEquals(0, MusicPlayer.volume);
	}

	@Test
	public void linesInRowsColumnsAndDiagonals() {
		// In mode 0 the expected values fit n balls scoring n plus 2 for each ball beyond five: 4
		// in a row score nothing, 6 give 8 and 5 on a diagonal give 5.
		assertTrue(points(0, line(0, 0, 1, 0, 4, 1)) <= 0);
		assertEquals(8, points(0, line(6, 1, 0, 1, 6, 2))); // six: 6 + 2
		assertEquals(5, points(0, line(2, 2, 1, 1, 5, 3)));
		// a row and a rising diagonal sharing a ball: 9 balls, 9 + 8
		assertEquals(17, points(0, join(line(0, 4, 1, 0, 5, 1), line(5, 3, 1, -1, 4, 1))));
		// The row covers x 0 to 4 on y 4, and the diagonal goes on from (5,3) to (8,0). The ball
		// at (4,4) belongs to both lines but is counted once, giving 5 + 4 = 9 balls.
		assertEquals(9, Ui.num(b, "matchCount"));
	}

	@Test
	public void squaresOnTheEightByEightBoard() {
		// Mode 1 wants 2x2 squares of one colour. One square scores 4, a 3x2 block holding two
		// overlapping squares scores 10 for its 6 balls, and mixed colours score nothing.
		assertEquals(4, points(1, join(line(0, 0, 1, 0, 2, 1), line(0, 1, 1, 0, 2, 1))));
		assertEquals(10, points(1, join(line(3, 3, 1, 0, 3, 2), line(3, 4, 1, 0, 3, 2)))); // two squares, 6 balls
		assertTrue(points(1, join(line(0, 0, 1, 0, 2, 1), line(0, 1, 1, 0, 2, 2))) <= 0);
		assertTrue(points(1, join(line(7, 0, 1, 0, 2, 1), line(7, 1, 1, 0, 2, 1))) <= 0); // column 8 is off the board
	}

	@Test
	public void blocksOfSevenEachRegionScoring() {
		// Mode 2 counts regions joined by shared sides. The ball at (6,1) only touches (5,0) at a
		// corner, while (5,1) sits under (5,0) and completes a region of 7 worth 7.
		assertTrue(points(2, join(line(0, 0, 1, 0, 6, 1), line(6, 1, 0, 1, 1, 1))) <= 0); // corner only: 6 + 1
		assertEquals(7, points(2, join(line(0, 0, 1, 0, 6, 1), line(5, 1, 0, 1, 1, 1))));
		// a region of 7 and one of 8 at once: 7 + 10
		assertEquals(17, points(2, join(line(0, 0, 1, 0, 7, 1), join(line(0, 5, 1, 0, 7, 2), line(0, 6, 0, 1, 1, 2)))));
		// Row 0 holds 7 balls of colour 1, and row 5 plus (0,6) holds 8 of colour 2. That makes 7
		// + 8 = 15 balls for 7 + 10 points.
		assertEquals(15, Ui.num(b, "matchCount"));
	}

	@Test
	public void shortestFreePathAndABlockedOne() {
		// A wall at x 1, rows 0-2: from (0,0) to (2,0) round its end, 9 cells.
		b.loadState(Ui.state(0, 0, join(line(0, 0, 0, 1, 1, 1), line(1, 0, 0, 1, 3, 2)), NONE));
		// Cells are packed as x | y << 4, and the path is stored from the target back: path[0] is
		// (2,0) = 2 and path[8] is (0,0) = 0. Each step must move one cell in x or y through empty
		// cells, and the start is left out of the empty check.
		move(0, 0, 2, 0);
		int[] path = (int[]) Ui.get(b, "pathCells");
		assertEquals(9, Ui.num(b, "pathLength"));
		assertEquals(2, path[0]);
		assertEquals(0, path[8]);
		for (int i = 0; i < 8; i++) {
			assertEquals(1, Math.abs((path[i] & 15) - (path[i + 1] & 15)) + Math.abs((path[i] >> 4) - (path[i + 1] >> 4)));
			assertEquals(0, Ui.cell(path[i] & 15, path[i] >> 4));
		}
		// The move animation for this 9-cell path is expected to start at step 7.
		assertEquals(7, Ui.num(b, "moveAnimStep"));
		// Walled in at (0,0): it does not move.
		b.loadState(Ui.state(0, 0, join(line(0, 0, 0, 1, 1, 1), join(line(1, 0, 1, 0, 1, 2), line(0, 1, 1, 0, 1, 2))), NONE));
		// Cells (1,0) and (0,1) are taken, so no path exists. The ball stays, the selection is
		// dropped and no move starts.
		move(0, 0, 4, 4);
		assertEquals(1, Ui.cell(0, 0));
		assertEquals(-1, Ui.num(b, "selectedX"));
		assertEquals(-1, Ui.num(b, "moveAnimStep"));
	}

	/** Paints the board off screen, a frame at a time, as the loop does. */
	private static void frames(int n) {
		Graphics g = Image.createImage(176, 220).getGraphics();
		for (int i = 0; i < n; i++) {
			b.paint(g);
		}
	}

	@Test
	public void bonusBlastPausesThenTakesInputAgain() {
		b.loadState(Ui.state(0, 0, join(line(0, 0, 1, 0, 1, 8), join(line(3, 0, 1, 0, 1, 2), line(8, 8, 1, 0, 1, 3))), NONE));
		// bonusMode is a static flag. It is set only for this blast and cleared again after the
		// frames, so later tests start without it.
		Ui.set(ColorLinesBoard.class, "bonusMode", Boolean.TRUE);
		move(3, 0, 1, 0); // lands beside the 8: both blow
		frames(40);
		Ui.set(ColorLinesBoard.class, "bonusMode", Boolean.FALSE);
		assertEquals(0, Ui.cell(0, 0) + Ui.cell(1, 0));
		// After 40 frames the pause that follows the blast is over (pauseTimer -1), and selecting
		// the ball at (8,8) works again.
		assertEquals(-1, Ui.num(b, "pauseTimer"));
		Ui.set(b, "cursorX", 8);
		Ui.set(b, "cursorY", 8);
		Ui.call(b, "selectOrMove");
		assertEquals(8, Ui.num(b, "selectedX"));
	}

	@Test
	public void nextBallsDropThenAFullBoardEndsTheGame() {
		b.loadState(Ui.state(0, 0, line(0, 0, 1, 0, 1, 1), new int[] {1, 0, 2, 0, 0, 3, 2, 0, 4}));
		// commitNext drops the planned balls and then picks a new list. Its three cells must be
		// empty and distinct, with colours from 1 to 4.
		Ui.call(b, "commitNext");
		assertEquals(2, Ui.cell(1, 0));
		assertEquals(4, Ui.cell(2, 0));
		assertEquals(4, Ui.balls()); // the 3 planned on a taken cell went elsewhere
		int[] next = (int[]) Ui.get(b, "nextCells");
		int[] colours = (int[]) Ui.get(b, "nextColors");
		for (int i = 0; i < 3; i++) {
			assertEquals(0, Ui.cell(next[i] & 15, next[i] >> 4));
			assertTrue(colours[i] >= 1 && colours[i] <= 4);
		}
		assertTrue(next[0] != next[1] && next[1] != next[2] && next[0] != next[2]);
		// Ui.full gives a full position, and committing the next balls must finish and stop the
		// game.
		b.loadState(Ui.state(0, 50, Ui.full(0, 0, 8, 8, 4, 4), new int[] {0, 0, 1, 8, 8, 2, 4, 4, 3}));
		Ui.call(b, "commitNext");
		assertTrue(((Boolean) Ui.get(b, "finished")).booleanValue());
		assertFalse(((Boolean) Ui.get(b, "running")).booleanValue());
	}

	@Test
	public void undoGoesBackNineTurnsAtMost() {
		b.loadState(Ui.state(0, 0, line(0, 0, 1, 0, 1, 1), NONE));
		// Eleven turns are recorded with navigateHistory(0), turn s having score s and cell (0,0)
		// = s % 7 + 1. One undo gives turn 10, so the cell is 10 % 7 + 1 = 4 and the combo is
		// cleared. Nine more undos stop at score 2, nine turns back from 11.
		for (int s = 1; s <= 11; s++) {
			Ui.set(b, "score", s);
			((int[][]) Ui.get(b, "board"))[0][0] = s % 7 + 1;
			Ui.call(b, "navigateHistory", 0);
		}
		Ui.set(b, "comboCount", 2);
		Ui.call(b, "navigateHistory", 1);
		assertEquals(10, Ui.num(b, "score"));
		assertEquals(4, Ui.cell(0, 0));
		assertEquals(0, Ui.num(b, "comboCount"));
		for (int i = 0; i < 9; i++) {
			Ui.call(b, "navigateHistory", 1);
		}
		assertEquals(2, Ui.num(b, "score"));
		// Undo while a ball is still moving is ignored: the ball lands and is not doubled.
		b.loadState(Ui.state(0, 0, line(0, 0, 1, 0, 1, 1), NONE));
		Ui.call(b, "navigateHistory", 0); // a second turn to go back to
		move(0, 0, 4, 0);
		// Key 7 is pressed while the ball from (0,0) to (4,0) is still moving; after 20 frames the
		// ball must be at (4,0) only.
		Scene.keys[7] = true;
		b.update();
		frames(20);
		assertEquals(0, Ui.cell(0, 0));
		assertEquals(1, Ui.cell(4, 0));
	}

	@Test
	public void titleDropEndsOnATallScreen() {
		Graphics g = Image.createImage(176, 400).getGraphics();
		int height = GameCanvas.screenHeight;
		// screenHeight is a static that LineMenu reads. It is set to 400 for this menu and
		// restored before asserting, so later tests see the real height.
		GameCanvas.screenHeight = 400;
		LineMenu m = new LineMenu();
		for (int i = 0; i < 300; i++) {
			m.paint(g);
		}
		GameCanvas.screenHeight = height;
		assertFalse(((Boolean) Ui.get(m, "intro")).booleanValue());
	}

	@Test
	public void saveThenLoadEachVariant() {
		// For each mode, the game is saved into 97 bytes, then switched to the next mode with
		// bonusMode turned on, then loaded. The mode and board size must come back (8 for squares,
		// 9 otherwise), bonusMode must be off, and saving again must give identical bytes.
		for (int mode = 0; mode < 3; mode++) {
			b.startGame(mode, 0);
			Ui.set(b, "score", 4321);
			byte[] saved = new byte[97];
			b.saveState(saved);
			b.startGame((mode + 1) % 3, 0);
			Ui.set(ColorLinesBoard.class, "bonusMode", Boolean.TRUE);
			b.loadState(saved);
			assertEquals(mode, Ui.num(b, "mode"));
			assertEquals(mode == 1 ? 8 : 9, Ui.num(b, "boardSize"));
			assertFalse(((Boolean) Ui.get(ColorLinesBoard.class, "bonusMode")).booleanValue());
			byte[] again = new byte[97];
			b.saveState(again);
			assertArrayEquals(saved, again);
		}
	}

	@Test
	public void newGameOrLoadMidTurnHasNoComboBlinkOrMove() {
		byte[] saved = new byte[97];
		b.saveState(saved);
		// The combo, clear blink and move animation are set as if mid-turn. Both startGame and
		// loadState must reset them to 0, -1 and -1.
		Ui.set(b, "comboCount", 3);
		Ui.set(b, "clearAnimStep", 5);
		Ui.set(b, "moveAnimStep", 5);
		b.startGame(0, 0);
		assertEquals(0, Ui.num(b, "comboCount"));
		assertEquals(-1, Ui.num(b, "clearAnimStep"));
		assertEquals(-1, Ui.num(b, "moveAnimStep"));
		Ui.set(b, "comboCount", 3);
		Ui.set(b, "clearAnimStep", 5);
		Ui.set(b, "moveAnimStep", 5);
		b.loadState(saved);
		assertEquals(0, Ui.num(b, "comboCount"));
		assertEquals(-1, Ui.num(b, "clearAnimStep"));
		assertEquals(-1, Ui.num(b, "moveAnimStep"));
	}

	@Test
	public void scoreTableInsertsInOrderAndKeepsItsRecord() throws Exception {
		ScoreScreen s = GameCanvas.scoreScene;
		int[] scores = (int[]) Ui.get(s, "scores");
		// Table 2 fills rows 10 to 14 of the shared arrays. The second 300 goes below the first,
		// and 150 lands in row 13, the row saveName then names.
		s.insertScore(300, 2);
		s.insertScore(200, 2);
		s.insertScore(300, 2); // below the equal one
		s.insertScore(100, 2); // no better than the last: left out
		s.insertScore(150, 2);
		assertArrayEquals(new int[] {300, 300, 200, 150, 100}, java.util.Arrays.copyOfRange(scores, 10, 15));
		// Each row of linehs is 8 bytes. The name takes the first five bytes, trimmed, uppercased
		// and padded with zero bytes, and the score ends at offset 7, so 150 is read at 13 * 8 +
		// 7.
		s.saveName(" ann ", 13);
		byte[] table = Ui.record("linehs");
		assertEquals("ANN\0\0", new String(table, 13 * 8, 5));
		assertEquals(150, table[13 * 8 + 7] & 0xFF);
		// A fresh ScoreScreen reads linehs back: the top of table 2 is 300, and row 13 keeps its
		// name and score.
		ScoreScreen read = new ScoreScreen();
		assertEquals(300, read.getScore(2));
		assertEquals("ANN", ((String[]) Ui.get(read, "names"))[13].trim());
		assertEquals(150, ((int[]) Ui.get(read, "scores"))[13]);
	}

	@Test
	public void settingsRecordWrittenAndReadBack() throws Exception {
		// Settings are set here, written by BACK and then overwritten in memory. A new LineMenu
		// must read 5, off and on back from linecfg.
		LineMenu m = new LineMenu();
		MusicPlayer.volume = 5;
		CMidlet.vibrationEnabled = false;
		ColorLinesBoard.showNext = true;
		Ui.set(m, "menuId", Texts.settingsMenu);
		Ui.set(m, "selectedItem", 4);
		Ui.call(m, "activateItem"); // BACK writes the record
		MusicPlayer.volume = 1;
		CMidlet.vibrationEnabled = true;
		ColorLinesBoard.showNext = false;
		new LineMenu();
		assertEquals(5, MusicPlayer.volume);
		assertFalse(CMidlet.vibrationEnabled);
		assertTrue(ColorLinesBoard.showNext);
		Resources.saveBytes(new byte[4], "linecfg"); // any other length: defaults
		new LineMenu();
		// These are the defaults: volume 3, vibration on and language 0.
		assertEquals(3, MusicPlayer.volume);
		assertTrue(CMidlet.vibrationEnabled);
		assertEquals(0, Texts.language);
	}
}
