/*
 * Drives the pair-matching puzzle through the emulator and checks its rules: which paths join,
 * what a wrong pick does, level change and time allowance, time-out, and the stored records. The
 * start routine boots the midlet once for the class. newGame then resets the single shared board
 * before each test, because every test changes the same GameCanvas.board. The helpers fill the
 * inner 10 by 10 cells with obstacles, open chosen cells, and pick cells by setting the private
 * cursor reflectively and pressing SELECT. A join's result is read back from the board cells.
 */
package beju.game;

import static beju.game.CMidletTest.field;
import static beju.game.CMidletTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;

/**
 * The rules the jobs rest on: joining paths, picks, levels, time-out, and the stored records.
 */
public class PuzzleRulesTest {
    /**
     * Obstacle cell value: it is not -1 (empty) and not the gift 0 that join places, so a path has
     * to go around it, and it still counts as a filled cell.
     */
    static final int BLOCK = 23;

    @BeforeClass
    public static void start() {
        Emulator.start("beju.game.CMidlet");
        // The first screen shown is a TextScreen, labelled the sound question; SOFT2 answers it,
        // and waiting out the title lets every test start from a settled game.
        Emulator.waitFor("sound question", 10000, new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.current instanceof TextScreen;
            }
        });
        Emulator.press("SOFT2");
        CMidletTest.waitTitleEnd();
    }

    PuzzleScreen p;

    /** a new game, started as NEW GAME starts it */
    @Before
    public void newGame() {
        // Score and level are reset before startLevel(0) because they are static to the shared
        // board and earlier tests leave them changed; clearKeys drops presses a previous test left
        // queued.
        p = GameCanvas.board;
        p.score = 0;
        p.level = 0;
        p.startLevel(0);
        p.show();
        CMidlet.playTrack(1);
        GameCanvas.clearKeys();
    }

    /** every inner cell blocked, then the given cells emptied */
    void blockAllBut(int[][] empty) {
        // Only indices 1 to 10 are written, so the border ring at 0 and 11 keeps whatever
        // startLevel put there.
        for (int x = 1; x < 11; x++) {
            for (int y = 1; y < 11; y++) {
                p.grid[x][y] = BLOCK;
            }
        }
        for (int i = 0; i < empty.length; i++) {
            // -1 marks an empty cell that a joining path may cross.
            p.grid[empty[i][0]][empty[i][1]] = -1;
        }
    }

    /**
     * The cursor fields are private, so they are set by reflection; SELECT then acts on them
     * exactly as it does after real cursor moves.
     */
    void pick(int x, int y) {
        set(p, "selX", new Integer(x));
        set(p, "selY", new Integer(y));
        Emulator.press("SELECT");
    }

    /** places gift 0 at both cells, picks them, and tells whether they were joined */
    boolean join(int x1, int y1, int x2, int y2) {
        // Both cells get gift 0 so they match; success means the game removed both, leaving -1 in
        // each.
        p.grid[x1][y1] = 0;
        p.grid[x2][y2] = 0;
        pick(x1, y1);
        pick(x2, y2);
        return p.grid[x1][y1] == -1 && p.grid[x2][y2] == -1;
    }

    @Test
    public void pathsJoinWithAtMostTwoTurns() {
        // With no empty cells only a direct neighbour pair can join; the scores below fit one
        // point per step of the path: 1, then 4 for the four-step one-turn path, then 5 for the
        // five-step two-turn path.
        blockAllBut(new int[0][]);
        assertTrue("neighbours", join(3, 3, 4, 3));
        assertEquals(1, p.score);

        blockAllBut(new int[][] {{4, 3}, {5, 3}, {5, 4}});
        // Path: right to (5,3), then down to (5,5), with its one turn at (5,3).
        assertTrue("one turn", join(3, 3, 5, 5));
        assertEquals(5, p.score);

        blockAllBut(new int[][] {{4, 3}, {4, 4}, {4, 5}, {4, 6}});
        // Path: right to (4,3), down to (4,6), right to (5,6), with turns at (4,3) and (4,6).
        assertTrue("two turns", join(3, 3, 5, 6));
        assertEquals(10, p.score);

        blockAllBut(new int[][] {{4, 3}, {4, 4}, {5, 4}});
        // The only open route, (4,3), (4,4), (5,4), turns three times, so the pair stays and the
        // score stays at 10.
        assertFalse("three turns", join(3, 3, 5, 5));
        assertEquals(10, p.score);
        // A failed join clears the first pick instead of keeping it for the next SELECT.
        assertNull(field(p, "firstPick"));
    }

    @Test
    public void mismatchedPickIsDropped() {
        blockAllBut(new int[0][]);
        // Adjacent cells, so a path exists; only the differing values keep them from joining.
        p.grid[3][3] = 1;
        p.grid[4][3] = 2;
        pick(3, 3);
        pick(4, 3);
        assertEquals(1, p.grid[3][3]);
        assertEquals(2, p.grid[4][3]);
        // A mismatch drops the first pick and removes neither cell.
        assertNull(field(p, "firstPick"));
        assertEquals(0, p.score);
    }

    @Test
    public void clearedBoardStartsNextLevelWithLessTime() {
        // The allowance is timeLimit minus timeStart: 1000 at level 0 and 960 at level 1, so 40
        // less per level, and 1000 - 25 * 40 = 0 at level 25.
        long limit0 = ((Long) field(p, "timeLimit")).longValue() - ((Long) field(p, "timeStart")).longValue();
        assertEquals(1000, limit0);
        blockAllBut(new int[0][]);
        set(p, "matchedPairs", new Integer(49));
        join(3, 3, 4, 3);
        assertEquals(1, p.level);
        assertEquals(1, p.score);
        // 49 pairs plus this join make 50, the 100 inner cells, so the board is clear and the
        // counter restarts at 0.
        assertEquals(0, ((Integer) field(p, "matchedPairs")).intValue());
        long limit1 = ((Long) field(p, "timeLimit")).longValue() - ((Long) field(p, "timeStart")).longValue();
        assertEquals(960, limit1);
        // Each of the 100 inner cells of the new level must hold a gift again.
        int filled = 0;
        for (int x = 1; x < 11; x++) {
            for (int y = 1; y < 11; y++) {
                if (p.grid[x][y] >= 0) {
                    filled++;
                }
            }
        }
        assertEquals(100, filled);
        // From level 25 on no time is left: that level is over at once.
        p.level = 24;
        set(p, "matchedPairs", new Integer(49));
        // The new level refilled the board, so it is blocked again to make the neighbour join the
        // only possible move.
        blockAllBut(new int[0][]);
        join(3, 3, 4, 3);
        assertEquals(25, p.level);
        // isOver is set by the game's own timing, not by the join call, hence the wait.
        Emulator.waitFor("level 25 over", 3000, new Emulator.Condition() {
            public boolean holds() {
                return ((Boolean) field(p, "isOver")).booleanValue();
            }
        });
    }

    @Test
    public void timeOutEndsIntoHighScores() throws Exception {
        // A score this high is sure to enter the stored table.
        p.score = 1000000;
        set(p, "timeLimit", new Long(System.currentTimeMillis() / 1000L - 2));
        // timeLimit is in seconds, so setting it 2 seconds in the past expires the level; the
        // pause lets the game notice it.
        Emulator.sleep(200);
        assertTrue(((Boolean) field(p, "isOver")).booleanValue());
        // keys other than OK do nothing and are not kept for the next screen
        Emulator.press("SOFT2");
        Emulator.press("SELECT");
        // The screen stays on the board after the non-OK keys.
        assertSame(p, GameCanvas.current);
        Emulator.press("SOFT1");
        CMidletTest.waitCurrent(GameCanvas.highScoreScreen);
        // After the high-score screen opens, this pause checks that no earlier key carried over
        // and moved it on.
        Emulator.sleep(200);
        assertSame(GameCanvas.highScoreScreen, GameCanvas.current);
        // The ended game's score is the one now stored at the top of the record.
        assertEquals(1000000, CMidletTest.firstStoredScore());
    }

    @Test
    public void endGameWithoutHighScoreReturnsToMenuMusic() {
        // EggHS holds five 4-byte scores; byte 2 of each set to 0x7F reads back as 0x7F00.
        byte[] full = new byte[20];
        for (int i = 0; i < 20; i += 4) {
            full[i + 2] = 0x7F; // five scores of 0x7F00
        }
        Resources.saveBytes(full, "EggHS");
        set(GameCanvas.highScoreScreen, "scores", new int[] {0x7F00, 0x7F00, 0x7F00, 0x7F00, 0x7F00});
        // SOFT1 opens a menu from play, and two DOWNs with SELECT choose the entry that ends the
        // game.
        Emulator.press("SOFT1");
        Emulator.press("DOWN");
        Emulator.press("DOWN");
        Emulator.press("SELECT");
        Emulator.sleep(200);
        assertSame(GameCanvas.menu, GameCanvas.current);
        assertEquals(Strings.MENU_MAIN, ((Integer) field(GameCanvas.menu, "selectedMenu")).intValue());
        // Track 0 is playing again, against the track 1 that newGame started.
        assertEquals(0, CMidletTest.track());
    }

    @Test
    public void storedRecordsAreReadBack() {
        // Five 4-byte big-endian values 9, 8, 7, 6, 5, read back in that order.
        Resources.saveBytes(new byte[] {0, 0, 0, 9, 0, 0, 0, 8, 0, 0, 0, 7, 0, 0, 0, 6, 0, 0, 0, 5}, "EggHS");
        int[] scores = (int[]) field(new HighScoreScreen(), "scores");
        assertEquals(9, scores[0]);
        assertEquals(5, scores[4]);
        // A 4-byte record is shorter than the five scores, and the first score reads back as 0
        // rather than 9.
        Resources.saveBytes(new byte[] {0, 0, 0, 9}, "EggHS");
        scores = (int[]) field(new HighScoreScreen(), "scores");
        assertEquals(0, scores[0]);

        Resources.saveBytes(new byte[] {0, 0, 0, Strings.LANG_ENGLISH, 0}, "EggCfg");
        // The MenuScreen constructor reads EggCfg, as the asserts after it show.
        new MenuScreen();
        assertFalse(CMidlet.vibration);
        assertEquals(Strings.LANG_ENGLISH, Strings.language);
        // The four-byte record gives vibration on and Vietnamese, where the five-byte one gave
        // vibration off and English.
        Resources.saveBytes(new byte[] {0, 0, 0, 0}, "EggCfg");
        new MenuScreen();
        assertTrue(CMidlet.vibration);
        assertEquals(Strings.LANG_VIETNAMESE, Strings.language);
    }
}
