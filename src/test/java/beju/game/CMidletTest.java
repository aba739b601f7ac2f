/*
 * Plays the puzzle through keys, taps and system calls on one MIDlet. The tests run in name order,
 * and each starts from the screen, menu item and board the previous one left, so removing or
 * reordering one breaks the next. field() and set() reach private fields by reflection, static
 * ones when given a Class. The small helpers built on them read the menu selection, current track
 * and current scene, polling where the MIDlet changes state on its own thread.
 */
package beju.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.Emulator;

/**
 * The jobs of the puzzle, played in order on one running MIDlet with the keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CMidletTest {

    @BeforeClass
    public static void start() {
        Emulator.start("beju.game.CMidlet");
    }

    static Object field(Object owner, String name) {
        try {
            // A Class owner means a static field read with a null receiver; otherwise the owner's
            // runtime class is searched, and getDeclaredField looks at that class only, not its
            // superclasses.
            Class c = owner instanceof Class ? (Class) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked so tests need no try blocks.
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Class c = owner instanceof Class ? (Class) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int selected() {
        return ((Integer) field(GameCanvas.menu, "selectedItem")).intValue();
    }

    static int track() {
        // currentTrack reads 0 on the menu, 1 in a game and -1 after a restart, as the tests
        // check.
        return ((Integer) field(CMidlet.class, "currentTrack")).intValue();
    }

    static void waitCurrent(final Scene scene) {
        Emulator.waitFor("scene", 5000, new Emulator.Condition() {
            public boolean holds() {
                // Compared by identity, and for up to 5 seconds, since scenes switch on the
                // MIDlet's thread.
                return GameCanvas.current == scene;
            }
        });
    }

    static void waitTitleEnd() {
        Emulator.waitFor("title intro", 20000, new Emulator.Condition() {
            public boolean holds() {
                return !((Boolean) field(GameCanvas.menu, "showTitle")).booleanValue();
            }
        });
    }

    static int firstStoredScore() throws Exception {
        byte[] b = Resources.loadBytes("EggHS");
        // The high-score record must be 20 bytes; its first 4 bytes are read as a big-endian int.
        assertEquals(20, b.length);
        return new DataInputStream(new ByteArrayInputStream(b)).readInt();
    }

    @Test
    public void t01_startSplashAndSoundQuestion() {
        assertTrue(GameCanvas.current instanceof SplashScreen);
        assertTrue(((Boolean) field(GameCanvas.class, "running")).booleanValue());
        // The sound question is a TextScreen whose text is held by exitDialog; SOFT1 answers it
        // and must leave sound on.
        Emulator.waitFor("sound question", 10000, new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.current instanceof TextScreen;
            }
        });
        assertEquals(176, GameCanvas.width);
        assertEquals(220, GameCanvas.height);
        assertSame(Strings.soundPrompt, field(GameCanvas.exitDialog, "text"));
        // nothing stored: Vietnamese
        assertEquals(Strings.LANG_VIETNAMESE, Strings.language);

        Emulator.press("SOFT1");
        waitCurrent(GameCanvas.menu);
        assertFalse(CMidlet.soundMuted);
        assertEquals(0, track());
    }

    @Test
    public void t02_titleIgnoresKeys() {
        // A SELECT during the title must not move the selection, which is still item 0 once the
        // title ends.
        assertTrue(((Boolean) field(GameCanvas.menu, "showTitle")).booleanValue());
        Emulator.press("SELECT");
        waitTitleEnd();
        Emulator.sleep(200);
        assertSame(GameCanvas.menu, GameCanvas.current);
        assertEquals(0, selected());
    }

    @Test
    public void t03_menuKeysAndHighScoreBack() {
        // DOWN and 8 step down, 2 and UP step up: 0, 1, 2, then back to 1 and 0; 5 selects like
        // FIRE, so item 1 opens the high scores.
        Emulator.press("DOWN");
        assertEquals(1, selected());
        Emulator.press("8");
        assertEquals(2, selected());
        Emulator.press("2");
        Emulator.press("UP");
        assertEquals(0, selected());
        Emulator.press("DOWN");
        Emulator.press("5");
        waitCurrent(GameCanvas.highScoreScreen);
        // a FIRE ignored here must not start a game after BACK
        Emulator.press("SELECT");
        Emulator.press("SOFT2");
        Emulator.sleep(200);
        assertSame(GameCanvas.menu, GameCanvas.current);
    }

    @Test
    public void t04_touchOpensHelpAndHelpPages() {
        int listTop = ((Integer) field(GameCanvas.menu, "listTop")).intValue();
        // Menu rows are 24 px below listTop: the press lands 5 px into row 3 and selects it, and
        // the release opens Help.
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(80, listTop + 3 * 24 + 5);
        Emulator.sleep(200);
        assertEquals(3, selected());
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(80, listTop + 3 * 24 + 5);
        waitCurrent(GameCanvas.helpScreen);

        // SOFT1 turns pages; page 2 after one press and page 0 after three shows that the pages
        // wrap.
        Emulator.press("SOFT1");
        assertEquals(2, ((Integer) field(GameCanvas.helpScreen, "page")).intValue());
        Emulator.press("SOFT1");
        Emulator.press("SOFT1");
        assertEquals(0, ((Integer) field(GameCanvas.helpScreen, "page")).intValue());

        // a tap and a FIRE on Help must not reopen it after BACK
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(80, 100);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(80, 100);
        Emulator.press("SELECT");
        Emulator.press("SOFT2");
        Emulator.sleep(300);
        assertSame(GameCanvas.menu, GameCanvas.current);
    }

    @Test
    public void t05_settingsSavedOnBack() throws Exception {
        // Item 3, Help, is still selected from t04; UP reaches Settings, which opens a submenu on
        // the same menu object.
        assertEquals(3, selected());
        Emulator.press("UP");
        assertEquals(2, selected());
        Emulator.press("SELECT");
        assertEquals(Strings.MENU_SETTINGS, ((Integer) field(GameCanvas.menu, "selectedMenu")).intValue());

        // In the submenu each SELECT toggles the selected setting, and the English choice must
        // also switch the menu texts.
        Emulator.press("SELECT"); // sound off
        assertTrue(CMidlet.soundMuted);
        Emulator.press("SELECT"); // sound on
        assertFalse(CMidlet.soundMuted);
        Emulator.press("DOWN");
        Emulator.press("SELECT"); // vibration off
        assertFalse(CMidlet.vibration);
        Emulator.press("DOWN");
        Emulator.press("SELECT"); // English
        assertEquals(Strings.LANG_ENGLISH, Strings.language);
        assertEquals("NEW GAME", Strings.menuItems[0][0]);
        Emulator.press("DOWN");
        Emulator.press("SELECT"); // BACK
        assertEquals(Strings.MENU_MAIN, ((Integer) field(GameCanvas.menu, "selectedMenu")).intValue());
        // Going back writes the 5-byte config record; byte 1 is 0 here and byte 3 holds the
        // language code.
        byte[] cfg = Resources.loadBytes("EggCfg");
        assertEquals(5, cfg.length);
        assertEquals(0, cfg[1]);
        assertEquals(Strings.LANG_ENGLISH, cfg[3]);
    }

    @Test
    public void t06_newGameBoard() {
        // Two UPs from Settings (item 2) reach item 0, the new game.
        Emulator.press("UP");
        Emulator.press("UP");
        Emulator.press("SELECT");
        waitCurrent(GameCanvas.board);
        PuzzleScreen p = GameCanvas.board;
        assertEquals(0, p.score);
        assertEquals(0, p.level);
        Emulator.waitFor("game track", 5000, new Emulator.Condition() {
            public boolean holds() {
                return track() == 1;
            }
        });

        // The 12 x 12 grid has a ring of -1 cells around a 10 x 10 board of tile ids 0..23, and
        // each id must occur an even number of times.
        int[] counts = new int[24];
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                boolean border = x == 0 || y == 0 || x == 11 || y == 11;
                assertEquals(border, p.grid[x][y] == -1);
                if (!border) {
                    counts[p.grid[x][y]]++;
                }
            }
        }
        for (int i = 0; i < 24; i++) {
            assertEquals(0, counts[i] % 2);
        }
    }

    @Test
    public void t07_cursorMovesAndWraps() {
        PuzzleScreen p = GameCanvas.board;
        // The cursor starts at column 6; 4 and LEFT each step left, 6 steps right.
        assertEquals(6, ((Integer) field(p, "selX")).intValue());
        Emulator.press("4");
        Emulator.press("LEFT");
        assertEquals(4, ((Integer) field(p, "selX")).intValue());
        Emulator.press("6");
        assertEquals(5, ((Integer) field(p, "selX")).intValue());
        // Five downs from row 6 pass rows 7 to 10 and wrap to 1, and UP wraps back to 10.
        for (int i = 0; i < 5; i++) {
            Emulator.press("8");
        }
        // from row 10 down wraps to row 1
        assertEquals(1, ((Integer) field(p, "selY")).intValue());
        Emulator.press("UP");
        assertEquals(10, ((Integer) field(p, "selY")).intValue());
        Emulator.sleep(1500);
        // After the pause the camera must have settled at its lowest position, following the
        // cursor to row 10.
        assertEquals(field(PuzzleScreen.class, "maxCameraY"), field(PuzzleScreen.class, "cameraY"));
    }

    @Test
    public void t08_joinAPair() {
        PuzzleScreen p = GameCanvas.board;
        int x = ((Integer) field(p, "selX")).intValue();
        int y = ((Integer) field(p, "selY")).intValue();
        // Two equal tiles are written side by side under the cursor so the pair can be joined by
        // selecting one, moving right and selecting the other.
        p.grid[x][y] = 7;
        p.grid[x + 1][y] = 7;
        Emulator.press("SELECT");
        Emulator.press("RIGHT");
        Emulator.press("SELECT");
        assertEquals(-1, p.grid[x][y]);
        assertEquals(-1, p.grid[x + 1][y]);
        assertEquals(1, p.score);
        assertTrue(field(p, "connectPath") != null);
    }

    @Test
    public void t09_pauseResume() {
        // SOFT1 opens the pause menu; its first item resumes the same board.
        Emulator.press("SOFT1");
        waitCurrent(GameCanvas.menu);
        assertEquals(Strings.MENU_PAUSE, ((Integer) field(GameCanvas.menu, "selectedMenu")).intValue());
        Emulator.press("SELECT");
        waitCurrent(GameCanvas.board);
    }

    @Test
    public void t10_rearrangeCostsTenPercentAndKeepsTiles() {
        PuzzleScreen p = GameCanvas.board;
        // Rearranging costs 10% of the score rounded down: 257 loses 25 and becomes 232, and every
        // tile count must stay the same.
        p.score = 257;
        int[] before = tileCounts(p);
        Emulator.press("SOFT1");
        Emulator.press("DOWN");
        Emulator.press("SELECT");
        waitCurrent(GameCanvas.board);
        assertEquals(232, p.score);
        assertTrue(java.util.Arrays.equals(before, tileCounts(p)));
    }

    static int[] tileCounts(PuzzleScreen p) {
        // Index value + 1, so the -1 cells count in slot 0 and ids 0..23 in slots 1..24.
        int[] counts = new int[25];
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                counts[p.grid[x][y] + 1]++;
            }
        }
        return counts;
    }

    @Test
    public void t11_endGameToHighScores() throws Exception {
        // The third pause item ends the game: 232 must be stored as the top score and highlighted
        // in row 0, and SOFT2 returns to the main menu with track 0.
        Emulator.press("SOFT1");
        Emulator.press("DOWN");
        Emulator.press("DOWN");
        Emulator.press("SELECT");
        waitCurrent(GameCanvas.highScoreScreen);
        assertEquals(232, firstStoredScore());
        assertEquals(0, ((Integer) field(GameCanvas.highScoreScreen, "highlightIndex")).intValue());
        Emulator.press("SOFT2");
        waitCurrent(GameCanvas.menu);
        assertEquals(Strings.MENU_MAIN, ((Integer) field(GameCanvas.menu, "selectedMenu")).intValue());
        assertEquals(0, track());
    }

    @Test
    public void t12_systemPauseStopsTheLoop() {
        // A system pause must set paused and a system start must clear it; startApp declares a
        // checked exception, which is rethrown unchecked.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(((Boolean) field(GameCanvas.class, "paused")).booleanValue());
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertFalse(((Boolean) field(GameCanvas.class, "paused")).booleanValue());
    }

    @Test
    public void t13_exitAsks() {
        // Four downs from item 0 reach Exit; SOFT2 cancels to the menu with Exit still selected,
        // so SELECT asks again and SOFT1 confirms, which must stop the loop.
        for (int i = 0; i < 4; i++) {
            Emulator.press("DOWN");
        }
        Emulator.press("SELECT");
        waitCurrent(GameCanvas.exitDialog);
        assertSame(Strings.exitPrompt, field(GameCanvas.exitDialog, "text"));
        Emulator.press("SOFT2");
        waitCurrent(GameCanvas.menu);
        Emulator.press("SELECT");
        waitCurrent(GameCanvas.exitDialog);
        Emulator.press("SOFT1");
        Emulator.sleep(200);
        assertFalse(((Boolean) field(GameCanvas.class, "running")).booleanValue());
    }
}
